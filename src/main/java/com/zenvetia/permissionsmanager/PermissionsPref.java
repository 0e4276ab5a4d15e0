package com.zenvetia.permissionsmanager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Settings for a permission request shown by the permission manager.
 */
public class PermissionsPref implements Serializable {
    //region Variables
    public final static String PERMISSION_PREF = "PERMISSION_PREF";

    /** Permission list, This array list is permission and the permission has to include in AndroidManifest.xml. */
    public ArrayList<String> mManifestPermission;

    /** Rationale string list, A string list explains why the app needs this permission. */
    public ArrayList<String> mDialogRationaleString;

    /** Don't ask again string list, strings shown for the "Don't ask again" case. */
    public ArrayList<String> mDontAskAgainString;

    /** Is necessary permission, Necessary permission means users have to give this permission. */
    public boolean mIsNecessary;

    /** Positive button ID. */
    public int mPositiveID;

    /** Negative button ID. */
    public int mNegativeID;
    //endregion

    //region Construct
    /**
     * Constructor.
     *
     * @param aManifestPermission   Permission array list.
     * @param aDialogRationaleString   Rationale string array list.
     * @param aDontAskAgainString   Don't ask again array list.
     * @param aIsNecessary   Necessary permission.
     * @param aPositiveID   Positive button ID.
     * @param aNegativeID   Negative button ID.
     */
    public PermissionsPref(ArrayList<String> aManifestPermission, ArrayList<String> aDialogRationaleString, ArrayList<String> aDontAskAgainString, boolean aIsNecessary, int aPositiveID, int aNegativeID){
        // The lists are stored by reference, not copied, so later changes the caller makes to them
        // show up here. No argument is checked, and null lists are kept as given.
        mManifestPermission = aManifestPermission;
        mDialogRationaleString = aDialogRationaleString;
        mDontAskAgainString = aDontAskAgainString;
        // Any field added to this class must also be serializable, or serializing the whole object
        // fails. ArrayList, String and primitives already are.
        mIsNecessary = aIsNecessary;
        mPositiveID = aPositiveID;
        mNegativeID = aNegativeID;
    }
    //endregion
}
