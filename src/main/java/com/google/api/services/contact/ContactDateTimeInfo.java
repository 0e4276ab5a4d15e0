/*
 * Holds one contact date as a DateTime that starts at zero, plus an integer type code and two
 * label strings.
 */
package com.google.api.services.contact;

import com.google.gdata.data.DateTime;

public class ContactDateTimeInfo {
	
	public final static String	ANNIVERSARY_LABEL = "anniversary";
	public final static String	OTHER_LABEL = "other";
	
	public DateTime 	mValue = null;
	public int			mType;
	
	public ContactDateTimeInfo(){
		mValue = new DateTime();
		mValue.setValue(0);
	}
}
