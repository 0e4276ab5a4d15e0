package com.zenvetia.mapmanager;

public class MapUtil
{
    /**
     * Gives "" for null, so map texts and table values are never null.
     */
    public static String filterNull(String string)
    {
        return string == null ? "" : string;
    }
}
