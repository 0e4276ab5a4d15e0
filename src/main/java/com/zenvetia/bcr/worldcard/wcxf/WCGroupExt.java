/*
 * Holds a group's ID, name and extended name, and only the names start non-null, as empty strings.
 */
package com.zenvetia.bcr.worldcard.wcxf;

public class WCGroupExt {
	public String mGroupID;
	public String mGroupName;
	public String mGroupNameExt;

	public WCGroupExt() {
		this.mGroupName = new String();
		this.mGroupNameExt = new String();
	}
}
