package com.zenvetia.mapmanager;

import java.util.Locale;

/**
 * Baidu's map service (provider 2, chosen for China): geocoding in Simplified Chinese; navigation
 * goes through BaiduMapNavigation in MapManager.
 */
public class BaiduMaps extends MapBase
{
    private static BaiduMaps mInstance = new BaiduMaps();

    private BaiduMaps()
    {
        super(Locale.SIMPLIFIED_CHINESE);
    }

    public static BaiduMaps getInstance()
    {
        return mInstance;
    }
}
