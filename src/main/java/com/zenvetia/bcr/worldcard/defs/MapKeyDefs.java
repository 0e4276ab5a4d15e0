package com.zenvetia.bcr.worldcard.defs;

import android.content.Context;

/**
 * Map service keys. The key is a placeholder: no real key is kept in the source.
 */
public class MapKeyDefs
{
    public static String getBaiduMapsAkForHttpQuery(Context aContext)
    {
        return "YOUR_BAIDU_MAPS_AK";
    }
}
