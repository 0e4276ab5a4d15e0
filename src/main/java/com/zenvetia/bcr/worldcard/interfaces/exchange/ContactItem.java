package com.zenvetia.bcr.worldcard.interfaces.exchange;

/**
 * One phone contact in the import list: its name, contact and raw contact ids, and whether it is
 * chosen.
 */
public class ContactItem {
    private final String mDisplayName;
    private final String mContactID;
    private final String mRawContactID;
    private boolean mIsSelected = false;

    public ContactItem(String aDisplayName, String aContactID, String aRawContactID) {
        mDisplayName = aDisplayName;
        mContactID = aContactID;
        mRawContactID = aRawContactID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getContactID() {
        return mContactID;
    }

    public String getRawContactID() {
        return mRawContactID;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean aIsSelected) {
        mIsSelected = aIsSelected;
    }
}
