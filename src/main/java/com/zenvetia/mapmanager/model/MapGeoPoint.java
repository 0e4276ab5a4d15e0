package com.zenvetia.mapmanager.model;

/**
 * A point on the map in degrees (WGS 84, as Android's Location and Geocoder give it).
 */
public class MapGeoPoint
{
    public double mLatitude;
    public double mLongitude;

    public MapGeoPoint(double latitude, double longitude)
    {
        mLatitude = latitude;
        mLongitude = longitude;
    }
}
