/*
 * Routes every map operation through one shared instance to the Google or Baidu backend picked by
 * a static provider number. The backend is looked up again on each call, so changing the provider
 * takes effect on the next call. With no backend, the instance methods return false or null and do
 * nothing. Navigation is built here directly: a maps URL intent for Google, and the Baidu
 * navigation SDK for Baidu. normalizeAddressString is a static helper that sends address parts to
 * a native converter.
 */
package com.zenvetia.mapmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.mapmanager.model.MapAddress;
import com.zenvetia.mapmanager.model.MapGeoPoint;
import com.zenvetia.mapmanager.model.MapInitListener;

import java.util.ArrayList;

public class MapManager
{
    private static final String TAG = MapManager.class.getSimpleName();

    /**
     * Created eagerly, so getInstance always returns the same object.
     */
    private static MapManager mInstance = new MapManager();

    protected static int mServiceProvider = 0;  // 1: Google maps, 2: Baidu maps, others: none

    //-----------------------------------------------------------------------------------

    private MapManager()
    {
    }

    public static MapManager getInstance()
    {
        return mInstance;
    }

    public static void setServiceProvider(int serviceProvider)
    {
        mServiceProvider = serviceProvider;
    }

    public static int getServiceProvider()
    {
        return mServiceProvider;
    }

    /**
     * Maps the provider number to a backend singleton, or null for 0 and any unlisted value.
     */
    protected MapBase getServiceInstance()
    {
        MapBase mapBase = null;
        switch (mServiceProvider)
        {
            case 0:
                break;

            case 1:
                mapBase = GoogleMaps.getInstance();
                break;

            case 2:
                mapBase = BaiduMaps.getInstance();
                break;

            default:
                break;
        }
        return mapBase;
    }

    public boolean setKey(String... keyStrings)
    {
        // False when there is no backend; otherwise the backend's own result.
        return getServiceInstance() != null && getServiceInstance().setKey(keyStrings);
    }

    public boolean initialize(Application application, MapInitListener mapInitListener)
    {
        // A null application or listener returns false without reaching the backend.
        return getServiceInstance() != null && application != null && mapInitListener != null && getServiceInstance().initialize(application, mapInitListener);
    }

    public boolean uninitialize(Application application)
    {
        return getServiceInstance() != null && application != null && getServiceInstance().uninitialize(application);
    }

    //---------------------------------------------------------------------------

    public MapGeoPoint getGeoPoint(String address)
    {
        MapGeoPoint geoPoint = null;
        if (getServiceInstance() != null)
        {
            // The address goes through MapUtil.filterNull before it reaches the backend.
            geoPoint = getServiceInstance().getGeoPoint(MapUtil.filterNull(address));
        }
        return geoPoint;
    }

    public MapGeoPoint getGeoPoint(MapAddress mapAddress)
    {
        MapGeoPoint geoPoint = null;
        if (getServiceInstance() != null && mapAddress != null)
        {
            geoPoint = getServiceInstance().getGeoPoint(mapAddress);
        }
        return geoPoint;
    }

    public ArrayList<MapGeoPoint> getGeoPointList(ArrayList<MapAddress> inputAddressList, int maxNumberOfResults)
    {
        ArrayList<MapGeoPoint> geoPointList = null;
        // A null or empty list, or a maxNumberOfResults below 1, returns null without calling the
        // backend.
        if (getServiceInstance() != null && inputAddressList != null && inputAddressList.size() > 0 && maxNumberOfResults >= 1)
        {
            geoPointList = getServiceInstance().getGeoPointList(inputAddressList, maxNumberOfResults);
        }
        return geoPointList;
    }

    public String getCountryCode(Context context, double latitude, double longitude)
    {
        String code = null;
        if (getServiceInstance() != null)
        {
            code = getServiceInstance().getCountryCode(context, latitude, longitude);
        }
        return code;
    }

    public boolean startNavigation(Activity activity, MapGeoPoint start, MapGeoPoint end)
    {
        // Delegates with empty start and end names.
        return startNavigation(activity, start, end, "", "");
    }

    public boolean startNavigation(Activity activity, MapGeoPoint start, MapGeoPoint end, String startName, String endName)
    {
        if (getServiceInstance() != null && activity != null && start != null && end != null)
        {
            switch (mServiceProvider)
            {
                case 0:
                    return false;

                case 1:
                    // Example: start (1.5, 2.5) and end (3.0, 4.0) give
                    // saddr=1.5,2.5&daddr=3.0,4.0, opened by whatever handles ACTION_VIEW.
                    String url = "http://maps.google.com/maps?saddr=" + start.mLatitude + "," + start.mLongitude + "&daddr=" + end.mLatitude + "," + end.mLongitude;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;

                case 2:
                    LatLng startLatLng = new LatLng(start.mLatitude, start.mLongitude);
                    LatLng endLatLng = new LatLng(end.mLatitude, end.mLongitude);

                    // Both names go through MapUtil.filterNull before being passed to the Baidu
                    // options.
                    NaviParaOption para = new NaviParaOption().startPoint(startLatLng).endPoint(endLatLng).startName(MapUtil.filterNull(startName)).endName(MapUtil.filterNull(endName));
                    try
                    {
                        Log.d(TAG, "openBaiduMapBikeNavi start");
                        BaiduMapNavigation.openBaiduMapNavi(para, activity);
                    }
                    catch (BaiduMapAppNotSupportNaviException e)
                    {
                        Log.d(TAG, "BaiduMapAppNotSupportNaviException: " + e.getMessage());
                        e.printStackTrace();
                    }

                    Log.d(TAG, "openBaiduMapBikeNavi end");
                    return true;

                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Joins the address parts through the native converter. Null or empty parts are passed as null
     * arrays, and a non-empty country must have at least two characters, since its second
     * character is read.
     */
    public static String normalizeAddressString(String province, String city, String county, String address, String country)
    {
        char[] tmpProvince = null;
        char[] tmpCity = null;
        char[] tmpCounty = null;
        char[] tmpAddress = null;
        char[] tmpCountry = new char[3];
        char[] tmpNormalizeAddress = null;

        int buffLen = 0;
        if (province != null && province.length() > 0)
        {
            buffLen += province.length();
            tmpProvince = province.toCharArray();
        }

        if (city != null && city.length() > 0)
        {
            buffLen += city.length();
            tmpCity = city.toCharArray();
        }

        if (county != null && county.length() > 0)
        {
            buffLen += county.length();
            tmpCounty = county.toCharArray();
        }

        if (address != null && address.length() > 0)
        {
            buffLen += address.length();
            tmpAddress = address.toCharArray();
        }

        if (country != null && country.length() > 0)
        {
            tmpCountry[0] = country.charAt(0);
            tmpCountry[1] = country.charAt(1);
            tmpCountry[2] = 0;
        }

        // The output buffer is twice the combined length of the non-empty parts; for province
        // "AB", city "CD" and address "EFG", buffLen is 7 and the buffer holds 14 chars.
        tmpNormalizeAddress = new char[2 * buffLen];
        if (JNISDK_ADDR.GoogleMapAddress(tmpProvince, tmpCity, tmpCounty, tmpAddress, tmpCountry, tmpNormalizeAddress) >= 0)
        {
            // Unused buffer slots remain '\0', which trim removes because it strips all chars at
            // or below a space from both ends.
            String normalizedAddressString = String.valueOf(tmpNormalizeAddress);
            return normalizedAddressString.trim();
        }

        // A negative native result gives an empty string rather than null.
        return "";
    }
}
