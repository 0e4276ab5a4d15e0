/*
 * Sets up a retained map fragment. Once the map is ready, it connects to the fused location
 * service, waits for a fix, puts a marker there, centres the camera on it and sends a finish
 * message to an optional Handler. Callers add more markers under string ids of their own. One
 * table maps those ids to markers, so a marker tap can be reported to the Handler as an id. A
 * second table, keyed by the map's marker id, gives the info-window adapter an avatar path for
 * each marker. Screen rotation is locked at attach while no fix is known, and released when a fix
 * arrives or the permission check fails.
 */
package com.zenvetia.mapmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvetia.mapmanager.model.MapGeoPoint;

import java.util.Hashtable;
import java.util.Map;

public class GoogleMapsFragment extends SupportMapFragment
{
    /**
     * Reserved id for the user's own position: addMarker gives it the "current" icon, and
     * showInfoWindow never opens its info window.
     */
    public static final String CURRENT_MARKER_ID = "current_marker_id";

    private static final String TAG = GoogleMapsFragment.class.getSimpleName();

    /**
     * Zoom level used for every camera move made through moveCameraPosition(MapGeoPoint).
     */
    private static final float MAP_ZOOM = 15f;

    /**
     * Set in onAttach and cast back to Activity for orientation changes, navigation and the
     * info-window adapter.
     */
    private Context mContext = null;
    /**
     * Optional receiver of the location-finish and marker-click messages; every send is skipped
     * while it is null.
     */
    private Handler mHandler = null;

    private GoogleMap mMap = null;
    private GoogleApiClient mGoogleApiClient = null;
    private LocationRequest mLocationRequest = null;
    /**
     * Created in onConnected, so requestLocationUpdates returns false until the client has
     * connected.
     */
    private LocationListener mLocationListener = null;
    /**
     * Null until a fix arrives, and set back to null by init, so null means no fix since the last
     * reset.
     */
    private MapGeoPoint mCurrentLocation = null;

    /**
     * The three drawable ids default to 0; addMarker uses its built-in icons unless an id is
     * greater than 0.
     */
    private int mCurrentMarkerDrawableID;
    private int mOtherMarkerDrawableID;
    private int mInfoWindowDrawableID;

    /**
     * Static, so it outlives the fragment instance; written by each successful camera move.
     */
    private static CameraPosition mLastCameraPosition = null;
    /**
     * Static; showInfoWindow records the last id here and init resets it to the current-location
     * id.
     */
    private static String mLastShowingMarkerID = CURRENT_MARKER_ID;

    /**
     * Both icons are built on the first addMarker and then kept for the process because they are
     * static, so marker drawable ids set after that point are not applied.
     */
    private static BitmapDescriptor mBitmapMarkerCurrent = null;
    private static BitmapDescriptor mBitmapMarkerOther = null;

    /**
     * Caller id to marker; used to turn a tapped marker back into its id and to find a marker for
     * showInfoWindow.
     */
    private Hashtable<String, Marker> mMarkerTable = new Hashtable<>();
    /**
     * Keyed by the map's own marker id, not the caller id, and handed to the info-window adapter;
     * addMarker fills both tables together.
     */
    private Hashtable<String, String> mMarkerAvatarPathTable = new Hashtable<>();

    //-------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mContext = activity;

        // Locks rotation while no fix is known; unlockOrientation releases it after the first fix
        // or a failed permission check.
        if (mCurrentLocation == null) {
            lockOrientation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the map, client and markers across activity recreation,
        // when the bundle below is normally non-null and setup is skipped.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        return mapView;
    }

    /**
     * Empties only the tables and the fix; markers stay drawn until clearMarkers, which is why the
     * callers in this file run clearMarkers before init.
     */
    private void init()
    {
        mLastShowingMarkerID = CURRENT_MARKER_ID;
        mMarkerTable.clear();
        mMarkerAvatarPathTable.clear();

        mCurrentLocation = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // All map and location setup happens only on a first creation, not on a restore.
        if (savedInstanceState == null)
        {
            init();

            getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    mMap = googleMap;

                    if (mMap != null)
                    {
                        mMap.getUiSettings().setAllGesturesEnabled(true);

                        // High-accuracy request with no interval or count set, so the
                        // LocationRequest defaults apply.
                        mLocationRequest = new LocationRequest();
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                            {
                                @Override
                                public void onConnected(Bundle bundle)
                                {
                                    Log.d(TAG, "onConnected");

                                    // Each fix wipes every marker, including ones the caller
                                    // added, then redraws only the current-location marker.
                                    mLocationListener = new LocationListener()
                                    {
                                        @Override
                                        public void onLocationChanged(Location location)
                                        {
                                            Log.d(TAG, "onLocationChanged");

                                            // Clearing must come before init, because init drops
                                            // the table entries without removing the drawn
                                            // markers.
                                            clearMarkers();
                                            init();

                                            mCurrentLocation = new MapGeoPoint(location.getLatitude(), location.getLongitude());
                                            addMarker(CURRENT_MARKER_ID, mCurrentLocation, getString(R.string.map_current_location), "", "");
                                            // For the current-location id this only records the
                                            // id; no info window opens.
                                            showInfoWindow(CURRENT_MARKER_ID);
                                            moveCameraPositionToCurrentLocation();

                                            if (mHandler != null)
                                            {
                                                Message message = new Message();
                                                message.what = R.id.map_get_current_location_finish;
                                                mHandler.sendMessage(message);
                                            }

                                            // Runs on every fix; later calls simply set the same
                                            // user orientation again.
                                            unlockOrientation();
                                        }
                                    };

                                    // Without either location permission no updates are
                                    // requested; the Handler still gets the finish message and
                                    // rotation is unlocked.
                                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                                    {
                                        if (mHandler != null)
                                        {
                                            Message message = new Message();
                                            message.what = R.id.map_get_current_location_finish;
                                            mHandler.sendMessage(message);
                                        }
                                        unlockOrientation();
                                        return;
                                    }
                                    // Updates keep arriving until onDestroy removes this listener.
                                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
                                }

                                @Override
                                public void onConnectionSuspended(int i)
                                {
                                }
                            })
                            .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
                            {
                                @Override
                                public void onConnectionFailed(ConnectionResult connectionResult)
                                {
                                    // Only a missing Play services error is shown to the user;
                                    // other connection failures pass silently.
                                    if (connectionResult != null && connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING)
                                    {
                                        Toast.makeText(mContext, R.string.map_google_play_service_missing, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .addApi(LocationServices.API)
                            .build();

                        if (!mGoogleApiClient.isConnected())
                        {
                            mGoogleApiClient.connect();
                        }

                        // Tapping a marker reports its caller id in the bundle under
                        // "bundle_selected_marker_id".
                        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                        {
                            @Override
                            public boolean onMarkerClick(Marker marker)
                            {
                                if (mHandler != null)
                                {
                                    // Linear search of the table by value, since the map hands
                                    // back the Marker object and not the caller id.
                                    for (Map.Entry<String, Marker> entry : mMarkerTable.entrySet())
                                    {
                                        if (marker.equals(entry.getValue()))
                                        {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("bundle_selected_marker_id", entry.getKey());
                                            Message message = new Message();
                                            message.what = R.id.click_info_window;
                                            message.setData(bundle);
                                            mHandler.sendMessage(message);
                                            break;
                                        }
                                    }
                                }
                                // Returning false keeps the map's default tap handling, which
                                // centres on the marker and opens its info window.
                                return false;
                            }
                        });

                        // The info-window drawable id is read only here, so it must be set before
                        // the map becomes ready.
                        mMap.setInfoWindowAdapter(new ContactInfoWindowAdapter((Activity)mContext, mInfoWindowDrawableID, mMarkerAvatarPathTable));

                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
                        {
                            @Override
                            public void onInfoWindowClick(Marker marker)
                            {
                                if (marker != null && mCurrentLocation != null)
                                {
                                    LatLng position = marker.getPosition();
                                    // Navigation starts only when both latitude and longitude of
                                    // the tapped marker differ from the fix, and it always runs
                                    // from the current fix.
                                    if (position.latitude != mCurrentLocation.mLatitude && position.longitude != mCurrentLocation.mLongitude)
                                    {
                                        MapManager.getInstance().startNavigation((Activity)mContext, mCurrentLocation, new MapGeoPoint(marker.getPosition().latitude, marker.getPosition().longitude));
                                    }
                                }
                            }
                        });
                    }
                    else
                    {
                        // Without a map there can be no fix, so the Handler is told the lookup
                        // finished with a null location.
                        mCurrentLocation = null;

                        if (mHandler != null)
                        {
                            Message message = new Message();
                            message.what = R.id.map_get_current_location_finish;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        clearMarkers();

        if (mGoogleApiClient != null)
        {
            // Updates are removed before disconnecting, because removeLocationUpdates needs a
            // connected client.
            if (mLocationListener != null && mGoogleApiClient.isConnected())
            {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
            }
            mGoogleApiClient.disconnect();
        }

        super.onDestroy();
    }

    //-------------------------------------------------------------------------------------------

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    public void setCurrentMarkerDrawableID(int iconResourceID)
    {
        mCurrentMarkerDrawableID = iconResourceID;
    }

    public void setOtherMarkerDrawableID(int iconResourceID)
    {
        mOtherMarkerDrawableID = iconResourceID;
    }

    public void setInfoWindowDrawableID(int iconResourceID)
    {
        mInfoWindowDrawableID = iconResourceID;
    }

    //-------------------------------------------------------------------------------------------

    private boolean isFragmentValid()
    {
        // Every map call and orientation change in this class is guarded by this check: added, not
        // being removed, not detached.
        return  isAdded() && !isRemoving() && !isDetached();
    }

    public MapGeoPoint getCurrentLocation()
    {
        return mCurrentLocation;
    }

    /**
     * Restarts the location lookup: it wipes markers and the fix, then requests updates. It
     * returns true even when no permission is held and nothing is requested, and false only before
     * the client and listener exist.
     */
    public boolean requestLocationUpdates()
    {
        if (mGoogleApiClient != null && mLocationRequest != null && mLocationListener != null)
        {
            clearMarkers();
            init();

            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
            return true;
        }
        return false;
    }

    /**
     * The only path that moves the camera; a successful move also records the position in the
     * static field.
     */
    private boolean moveCameraPosition(CameraPosition cameraPosition)
    {
        if (isFragmentValid() && mMap != null && cameraPosition != null)
        {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            mMap.animateCamera(cameraUpdate);
            mLastCameraPosition = cameraPosition;
            return true;
        }
        return false;
    }
    
    /**
     * geoPoint must be non-null; it is dereferenced with no check.
     */
    public boolean moveCameraPosition(MapGeoPoint geoPoint)
    {
        if (isFragmentValid() && mMap != null)
        {
            return moveCameraPosition(new CameraPosition.Builder().target(new LatLng(geoPoint.mLatitude, geoPoint.mLongitude)).zoom(MAP_ZOOM).build());
        }
        return false;
    }

    public boolean moveCameraPositionToCurrentLocation()
    {
        // False when there is no fix yet, for example right after init.
        if (mCurrentLocation != null)
        {
            return moveCameraPosition(mCurrentLocation);
        }
        return false;
    }

    /**
     * Synchronized so concurrent callers do not interleave table updates. A duplicate id replaces
     * the table entry, while the earlier marker stays drawn until the next clearMarkers.
     */
    public synchronized boolean addMarker(String id, MapGeoPoint location, String title, String message, String avatarPath)
    {
        if (isFragmentValid() && mMap != null)
        {
            MarkerOptions markerOptions;

            if (mBitmapMarkerCurrent == null)
            {
                int drawableID = R.drawable.map_ic_marker_current;
                // Example: with the id left at 0, the built-in current-location drawable is used;
                // with a positive id, the caller's drawable is used.
                if (mCurrentMarkerDrawableID > 0)
                {
                    drawableID = mCurrentMarkerDrawableID;
                }
                mBitmapMarkerCurrent = BitmapDescriptorFactory.fromResource(drawableID);
            }

            if (mBitmapMarkerOther == null)
            {
                int drawableID = R.drawable.map_ic_marker_other;
                if (mOtherMarkerDrawableID > 0)
                {
                    drawableID = mOtherMarkerDrawableID;
                }
                mBitmapMarkerOther = BitmapDescriptorFactory.fromResource(drawableID);
            }

            markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(location.mLatitude, location.mLongitude))
                .title(title)
                .snippet(message)
                .icon(CURRENT_MARKER_ID.equals(id)? mBitmapMarkerCurrent: mBitmapMarkerOther);
            Marker marker = mMap.addMarker(markerOptions);
            if (marker != null)
            {
                mMarkerTable.put(id, marker);
                // A Hashtable rejects null values, so the avatar path goes through
                // MapUtil.filterNull before being stored.
                mMarkerAvatarPathTable.put(marker.getId(), MapUtil.filterNull(avatarPath));
                return true;
            }
        }
        // False when the fragment is not valid, the map is not ready, or the map returned no
        // marker.
        return false;
    }

    public boolean clearMarkers()
    {
        if (isFragmentValid() && mMap != null)
        {
            // Removes every drawn marker but leaves both tables untouched; init empties those.
            mMap.clear();
            return true;
        }
        return  false;
    }

    public void showInfoWindow(String id)
    {
        Marker marker = mMarkerTable.get(id);
        // The id is recorded even when no marker has it or when it is the current-location id.
        if (marker != null && !CURRENT_MARKER_ID.equals(id))
        {
            marker.showInfoWindow();
        }
        mLastShowingMarkerID = id;
    }

    private void lockOrientation()
    {
        if (mContext != null && isFragmentValid())
        {
            Configuration configuration = getResources().getConfiguration();
            // The sensor variants still allow a 180-degree flip within the current orientation.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else
            {
                ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    private void unlockOrientation()
    {
        if (mContext != null && isFragmentValid())
        {
            ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }
}
