package com.zenvetia.bcr.worldcard.models.group;

import java.io.Serializable;

/**
 * One WCGroup row: mName is GroupName, mNameExt is GroupNameExt, the name shown.
 */
public class GroupModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mID;
    public String mName;
    public String mNameExt;
}
