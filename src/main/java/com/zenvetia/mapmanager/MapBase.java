package com.zenvetia.mapmanager;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.zenvetia.mapmanager.model.MapAddress;
import com.zenvetia.mapmanager.model.MapGeoPoint;
import com.zenvetia.mapmanager.model.MapInitListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One map service. Addresses are geocoded through Android's Geocoder in the service's locale; the
 * calls block, so callers run them off the main thread.
 */
public abstract class MapBase
{
    private static final String TAG = MapBase.class.getSimpleName();

    protected String[] mKeys = null;
    protected Application mApplication = null;
    private Locale mLocale;

    protected MapBase(Locale locale)
    {
        mLocale = locale;
    }

    /**
     * Keeps the service's access keys. Returns false when no non-empty key is given.
     */
    public boolean setKey(String... keyStrings)
    {
        mKeys = keyStrings;
        if (keyStrings != null)
        {
            for (String key : keyStrings)
            {
                if (key != null && key.length() > 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Geocoding needs the application until uninitialize. The listener hears the outcome before
     * this returns.
     */
    public boolean initialize(Application application, MapInitListener mapInitListener)
    {
        mApplication = application;
        boolean success = Geocoder.isPresent();
        mapInitListener.onInitFinished(success);
        return success;
    }

    public boolean uninitialize(Application application)
    {
        if (mApplication != application)
        {
            return false;
        }
        mApplication = null;
        return true;
    }

    /**
     * Returns the first point found for the address, or null when there is none, the address is
     * empty or the service is not initialized.
     */
    public MapGeoPoint getGeoPoint(String address)
    {
        List<MapGeoPoint> points = geocode(address, 1);
        return points.isEmpty() ? null : points.get(0);
    }

    public MapGeoPoint getGeoPoint(MapAddress mapAddress)
    {
        return getGeoPoint(MapManager.normalizeAddressString(mapAddress.mProvince, mapAddress.mCity, mapAddress.mCounty, mapAddress.mAddress, mapAddress.mCountry));
    }

    /**
     * The points of the addresses in their order, one per address found, at most
     * maxNumberOfResults of them.
     */
    public ArrayList<MapGeoPoint> getGeoPointList(ArrayList<MapAddress> inputAddressList, int maxNumberOfResults)
    {
        ArrayList<MapGeoPoint> geoPointList = new ArrayList<>();
        for (MapAddress mapAddress : inputAddressList)
        {
            if (geoPointList.size() >= maxNumberOfResults)
            {
                break;
            }
            MapGeoPoint geoPoint = mapAddress == null ? null : getGeoPoint(mapAddress);
            if (geoPoint != null)
            {
                geoPointList.add(geoPoint);
            }
        }
        return geoPointList;
    }

    /**
     * The two-letter code of the country at the point, or null when it cannot be found.
     */
    public String getCountryCode(Context context, double latitude, double longitude)
    {
        if (context == null)
        {
            return null;
        }
        try
        {
            List<Address> addresses = newGeocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
            {
                return addresses.get(0).getCountryCode();
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            Log.d(TAG, "getCountryCode: " + e.getMessage());
        }
        return null;
    }

    private List<MapGeoPoint> geocode(String address, int maxResults)
    {
        List<MapGeoPoint> points = new ArrayList<>();
        if (mApplication == null || address == null || address.trim().length() == 0)
        {
            return points;
        }
        try
        {
            List<Address> addresses = newGeocoder(mApplication).getFromLocationName(address, maxResults);
            if (addresses != null)
            {
                for (Address found : addresses)
                {
                    if (found.hasLatitude() && found.hasLongitude())
                    {
                        points.add(new MapGeoPoint(found.getLatitude(), found.getLongitude()));
                    }
                }
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            Log.d(TAG, "geocode: " + e.getMessage());
        }
        return points;
    }

    private Geocoder newGeocoder(Context context)
    {
        return mLocale == null ? new Geocoder(context) : new Geocoder(context, mLocale);
    }
}
