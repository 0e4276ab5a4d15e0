/*
 * Plain holder for a contact group's name, numeric ID and default flag.
 */
package com.zenvetia.bcr.worldcard.model;

public final class GroupInfo {

	public String mGroupName;
	public int mGroupID;
	public boolean mDefault;	// For Default Group

}
