package com.zenvetia.bcr.worldcard.defs;

import android.content.Context;

/**
 * Cloud storage keys. The app key is a placeholder: no real key is kept in the source.
 */
public class CloudStorageDefs
{
    public static String getDropboxKey(Context aContext)
    {
        return "YOUR_DROPBOX_APP_KEY";
    }
}
