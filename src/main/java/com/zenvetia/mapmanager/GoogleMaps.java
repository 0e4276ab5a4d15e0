package com.zenvetia.mapmanager;

/**
 * Google's map service (provider 1): geocoding in the device's language; the map itself is
 * GoogleMapsFragment.
 */
public class GoogleMaps extends MapBase
{
    private static GoogleMaps mInstance = new GoogleMaps();

    private GoogleMaps()
    {
        super(null);
    }

    public static GoogleMaps getInstance()
    {
        return mInstance;
    }
}
