/*
 * Lists the cards whose geocoded address lies within the distance picked in the spinner, measured
 * from the device. onCreate checks airplane mode, network and location in that order, then
 * initializes MapManager. Its success callback starts locating, either through the map fragment's
 * handler messages or through LocationManager, with a 30-second timeout armed meanwhile. The first
 * fix starts LoadContactsTask, which reads and geocodes the cards off the main thread once into
 * mLocatedContacts. Every later fix or spinner change only re-measures and re-sorts that list into
 * mNearbyContacts, which the adapter, the map markers and the handler's row actions all index.
 */
package com.zenvetia.nearbycontacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.mapmanager.GoogleMapsFragment;
import com.zenvetia.mapmanager.MapManager;
import com.zenvetia.mapmanager.model.MapAddress;
import com.zenvetia.mapmanager.model.MapGeoPoint;
import com.zenvetia.mapmanager.model.MapInitListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Cards whose address lies within the chosen distance of the device, nearest first, in the unit of
 * the setting (0 = miles, 1 = kilometres). With Google's service (provider 1) GoogleMapsFragment
 * shows them on a map and gives the location; otherwise the list alone is shown and the location
 * comes from Android's LocationManager. A screen that cannot start returns its reason as
 * bundle_return_code (-1 airplane mode on, -2 no network, -3 location off, -4 no location).
 */
public class NearbyContactsActivity extends FragmentActivity
{
    /**
     * Intent extra holding the provider number; onCreate reads it and uses 0 when it is absent.
     */
    public static final String BUNDLE_SERVICE_PROVIDER = "bundle_nearby_contacts_service_provider";
    public static final String BUNDLE_RETURN_CODE = "bundle_return_code";

    public static final int RETURN_TURN_OFF_AIRPLANE_MODE = -1;
    public static final int RETURN_TURN_ON_NETWORK = -2;
    public static final int RETURN_TURN_ON_GPS = -3;
    public static final int RETURN_LOCATION_FAILED = -4;

    private static final String TAG_MAP = "nearby_contacts_map";
    /**
     * Milliseconds from startLocating until the screen gives up with RETURN_LOCATION_FAILED,
     * unless a fix clears it first.
     */
    private static final long LOCATION_TIMEOUT = 30000;
    /**
     * Kilometres times this gives miles, e.g. 16 km × 0.62137 ≈ 9.94 mi.
     */
    private static final double MILES_PER_KM = 0.62137;

    /** The card of the row and marker picked last; its row is drawn pressed. */
    public String mSelectedCardID = null;

    private int mServiceProvider = 0;
    private GoogleMapsFragment mMapFragment = null;
    private LocationManager mLocationManager = null;
    /**
     * Last fix received. While it is null, showNearbyContacts returns early and the navigation
     * action does nothing.
     */
    private MapGeoPoint mCurrentLocation = null;

    /**
     * Range values read from resources, in the unit of the setting, indexed by the spinner
     * position.
     */
    private int[] mDistanceRanges;
    private Spinner mSpinnerDistance;
    private RecyclerView mRecyclerView;
    private TextView mTextViewNoContacts;
    private View mProgressBar;
    private ContactInfoAdapter mAdapter;

    /** Every card with an address that was found, with its point; null until loaded. */
    private ArrayList<ContactInfo> mLocatedContacts = null;
    /**
     * Located cards within range, nearest first. It is replaced by a new list on each recompute,
     * and it is the list that adapter rows, row clicks and arg1 indices refer to.
     */
    private ArrayList<ContactInfo> mNearbyContacts = new ArrayList<>();
    /**
     * Non-null only while a load runs, so a second fix cannot start another load.
     */
    private LoadContactsTask mLoadContactsTask = null;

    /**
     * Runs on the main thread, as do the location and task callbacks, so they all touch these
     * fields in turn without locking.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            // The fragment is asked again for the point, and a message that finds none is ignored.
            if (message.what == R.id.map_get_current_location_finish)
            {
                if (mMapFragment != null && mMapFragment.getCurrentLocation() != null)
                {
                    onLocationFound(mMapFragment.getCurrentLocation());
                }
            }
            else if (message.what == R.id.click_info_window)
            {
                // Marker ids are card ids. The device's own marker carries CURRENT_MARKER_ID and
                // selects nothing.
                String cardID = message.getData().getString("bundle_selected_marker_id");
                if (!GoogleMapsFragment.CURRENT_MARKER_ID.equals(cardID))
                {
                    selectContact(cardID);
                }
            }
            else if (message.what == R.id.click_adapter_item_action)
            {
                // arg1 is taken as a row index into mNearbyContacts and checked against its size,
                // since the list may have been rebuilt. Navigation also needs a fix to start from.
                if (message.arg1 >= 0 && message.arg1 < mNearbyContacts.size() && mCurrentLocation != null)
                {
                    ContactInfo contactInfo = mNearbyContacts.get(message.arg1);
                    MapManager.getInstance().startNavigation(NearbyContactsActivity.this, mCurrentLocation, contactInfo.mGeoPoint,
                        getString(R.string.map_current_location), contactInfo.mPrimaryText);
                }
            }
        }
    };

    private Runnable mLocationTimeout = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs only when no fix has removed it within LOCATION_TIMEOUT.
            finishWithReturnCode(RETURN_LOCATION_FAILED, R.string.nearby_contacts_location_failed);
        }
    };

    private LocationListener mLocationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            // One fix is enough for the list.
            mLocationManager.removeUpdates(this);
            onLocationFound(new MapGeoPoint(location.getLatitude(), location.getLongitude()));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }
    };

    //-------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearbycontacts);

        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing key give provider 0, the LocationManager path.
        mServiceProvider = extras == null ? 0 : extras.getInt(BUNDLE_SERVICE_PROVIDER, 0);
        // Set before any MapManager.getInstance() call in this screen.
        MapManager.setServiceProvider(mServiceProvider);

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mProgressBar = findViewById(R.id.progressBar_Loading);
        mTextViewNoContacts = (TextView) findViewById(R.id.textView_NoContacts);

        mAdapter = new ContactInfoAdapter(this);
        mAdapter.setOnItemClickListener(new ContactInfoAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int viewType, int position, int id)
            {
                // position indexes the list last handed to the adapter, mNearbyContacts.
                selectContact(mNearbyContacts.get(position).mID);
            }

            @Override
            public boolean onItemLongClick(View view, int viewType, int position, int id)
            {
                return false;
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_NearbyContacts);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // The spinner is set up before the checks below, so its listener may fire before anything
        // is loaded; showNearbyContacts then returns at once.
        setUpDistanceSpinner();

        // Each failed check finishes with its code and returns. In that case MapManager is not
        // initialized and no location is requested.
        if (Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
        {
            finishWithReturnCode(RETURN_TURN_OFF_AIRPLANE_MODE, R.string.nearby_contacts_airplane_mode_on);
            return;
        }
        if (!NetworkUtil.isConnected(this))
        {
            finishWithReturnCode(RETURN_TURN_ON_NETWORK, R.string.nearby_contacts_network_off);
            return;
        }
        if (!isLocationEnabled())
        {
            finishWithReturnCode(RETURN_TURN_ON_GPS, R.string.nearby_contacts_location_off);
            return;
        }

        // Locating begins only from the callback's success. A false return means initialization
        // could not start, and the screen gives up with RETURN_LOCATION_FAILED.
        boolean initialized = MapManager.getInstance().initialize(getApplication(), new MapInitListener()
        {
            @Override
            public void onInitFinished(boolean success)
            {
                if (success)
                {
                    startLocating();
                }
            }
        });
        if (!initialized)
        {
            finishWithReturnCode(RETURN_LOCATION_FAILED, R.string.nearby_contacts_map_unavailable);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Drops a pending timeout and any queued map or row messages, so none of them act on the
        // finished activity.
        mHandler.removeCallbacksAndMessages(null);
        if (mLocationManager != null)
        {
            mLocationManager.removeUpdates(mLocationListener);
        }
        if (mLoadContactsTask != null)
        {
            // Interrupts the load. doInBackground stops at its next isCancelled check, and
            // AsyncTask then skips onPostExecute.
            mLoadContactsTask.cancel(true);
        }
        if (mMapFragment != null)
        {
            mMapFragment.setHandler(null);
        }
        MapManager.getInstance().uninitialize(getApplication());
        super.onDestroy();
    }

    //-------------------------------------------------------------------------------------------

    private void setUpDistanceSpinner()
    {
        mDistanceRanges = getResources().getIntArray(R.array.nearby_contacts_distance_ranges);
        // Setting 0 picks the miles label and anything else kilometres, matching the unit test in
        // showNearbyContacts.
        int unitResID = AppPreferenceManager.getInstance().getNearbyContactsDistanceUnit(this) == 0 ? R.string.nearby_contacts_range_mi : R.string.nearby_contacts_range_km;
        ArrayList<String> items = new ArrayList<>();
        for (int range : mDistanceRanges)
        {
            // Each range number fills the format string of the chosen unit.
            items.add(getString(unitResID, range));
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinnerDistance = (Spinner) findViewById(R.id.spinner_Distance);
        mSpinnerDistance.setAdapter(spinnerAdapter);
        // The default index comes from resources. It must lie within the range array, because
        // showNearbyContacts indexes mDistanceRanges by the selection.
        mSpinnerDistance.setSelection(getResources().getInteger(R.integer.nearby_contacts_default_range_index));
        mSpinnerDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // A new range re-filters the already located cards without any new lookup.
                showNearbyContacts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    private boolean isLocationEnabled()
    {
        // Either the GPS or the network provider being on is enough.
        return mLocationManager != null && (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Google's service finds the location through its map; any other through LocationManager,
     * with no map shown.
     */
    private void startLocating()
    {
        // Armed before either path, so both share one deadline; onLocationFound or
        // finishWithReturnCode removes it.
        mHandler.postDelayed(mLocationTimeout, LOCATION_TIMEOUT);
        if (mServiceProvider == 1)
        {
            // Reuses a fragment the manager still holds under TAG_MAP, such as after recreation,
            // instead of adding a second one.
            mMapFragment = (GoogleMapsFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAP);
            if (mMapFragment == null)
            {
                mMapFragment = new GoogleMapsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_Map, mMapFragment, TAG_MAP).commit();
            }
            // From here on, the fragment's location and info-window messages reach mHandler.
            mMapFragment.setHandler(mHandler);
        }
        else
        {
            // This provider shows no map, so the list takes the space.
            findViewById(R.id.frameLayout_Map).setVisibility(View.GONE);
            requestLocation();
        }
    }

    private void requestLocation()
    {
        // Fails only when neither fine nor coarse location is granted; either one alone is enough
        // to go on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            finishWithReturnCode(RETURN_LOCATION_FAILED, R.string.nearby_contacts_location_failed);
            return;
        }
        // Every enabled provider is asked. Whichever fix comes first wins, and the listener then
        // removes itself from all of them.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
        {
            if (mLocationManager.isProviderEnabled(provider))
            {
                // Zero time and zero distance ask for updates as soon as they are available;
                // callbacks come on the main looper.
                mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
            }
        }
    }

    /**
     * Each fix (the map sends one on every update) measures the list again from there; the cards
     * are read and geocoded only once.
     */
    private void onLocationFound(MapGeoPoint location)
    {
        // Any fix cancels the timeout.
        mHandler.removeCallbacks(mLocationTimeout);
        // Stored before any load starts, so a load that finishes later measures from the newest
        // fix.
        mCurrentLocation = location;
        if (mLocatedContacts != null)
        {
            showNearbyContacts();
        }
        else if (mLoadContactsTask == null)
        {
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadContactsTask = new LoadContactsTask();
            mLoadContactsTask.execute();
        }
    }

    /**
     * Keeps the located cards within the chosen range of the current location, nearest first, and
     * puts them in the list and on the map.
     */
    private void showNearbyContacts()
    {
        // Called from the spinner, from every fix and at the end of the load; it needs both the
        // cards and a fix.
        if (mLocatedContacts == null || mCurrentLocation == null)
        {
            return;
        }
        boolean inMiles = AppPreferenceManager.getInstance().getNearbyContactsDistanceUnit(this) == 0;
        int range = mDistanceRanges[mSpinnerDistance.getSelectedItemPosition()];

        mNearbyContacts = new ArrayList<>();
        float[] results = new float[1];
        for (ContactInfo contactInfo : mLocatedContacts)
        {
            // distanceBetween writes the distance in metres into results[0].
            Location.distanceBetween(mCurrentLocation.mLatitude, mCurrentLocation.mLongitude, contactInfo.mGeoPoint.mLatitude, contactInfo.mGeoPoint.mLongitude, results);
            // Stored in km on the shared ContactInfo, so each call overwrites the distance from
            // the previous fix.
            contactInfo.mDistance = results[0] / 1000.0;
            // In miles, a card 16 km away counts as about 9.94 and is kept for a 10 mi range. In
            // kilometres, the 16 itself is compared.
            if ((inMiles ? contactInfo.mDistance * MILES_PER_KM : contactInfo.mDistance) <= range)
            {
                mNearbyContacts.add(contactInfo);
            }
        }
        // Sorting by km gives the same order as sorting by miles, since the conversion is a single
        // factor.
        Collections.sort(mNearbyContacts, new Comparator<ContactInfo>()
        {
            @Override
            public int compare(ContactInfo left, ContactInfo right)
            {
                return Double.compare(left.mDistance, right.mDistance);
            }
        });

        mAdapter.putData(mNearbyContacts, mHandler);
        // The empty text shows when no located card is in range, including when no card could be
        // located at all.
        mTextViewNoContacts.setVisibility(mNearbyContacts.isEmpty() ? View.VISIBLE : View.GONE);

        if (mMapFragment != null)
        {
            // Each fix leaves only the current-location marker on the map: put the cards back.
            for (ContactInfo contactInfo : mNearbyContacts)
            {
                mMapFragment.addMarker(contactInfo.mID, contactInfo.mGeoPoint, contactInfo.mPrimaryText, contactInfo.mSecondaryText, ImageManager.getProfileImagePath(contactInfo.mID));
            }
        }
    }

    private void selectContact(String cardID)
    {
        // Stored even when the card is not in the current list. notifyDataSetChanged redraws every
        // row, so the old pressed row is cleared and the new one shown.
        mSelectedCardID = cardID;
        mAdapter.notifyDataSetChanged();
        // Linear search by id. The first match is scrolled to and, when there is a map, centred
        // with its info window open.
        for (int i = 0; i < mNearbyContacts.size(); i++)
        {
            ContactInfo contactInfo = mNearbyContacts.get(i);
            if (contactInfo.mID.equals(cardID))
            {
                mRecyclerView.scrollToPosition(i);
                if (mMapFragment != null)
                {
                    mMapFragment.showInfoWindow(cardID);
                    mMapFragment.moveCameraPosition(contactInfo.mGeoPoint);
                }
                break;
            }
        }
    }

    private void finishWithReturnCode(int returnCode, int messageResID)
    {
        // Removed so the timeout cannot call finish a second time.
        mHandler.removeCallbacks(mLocationTimeout);
        Toast.makeText(this, messageResID, Toast.LENGTH_LONG).show();
        Intent data = new Intent();
        data.putExtra(BUNDLE_RETURN_CODE, returnCode);
        // RESULT_OK is set for every code; the caller tells the cases apart by BUNDLE_RETURN_CODE.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Reads every card and finds the point of its first address that can be found.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<ContactInfo>>
    {
        @Override
        protected ArrayList<ContactInfo> doInBackground(Void... voids)
        {
            // Runs on a worker thread, so the database reads and geocoding lookups stay off the
            // main thread. A null card list yields an empty result, which shows the no-contacts
            // text.
            ArrayList<ContactInfo> located = new ArrayList<>();
            LinkedList<CardModel> cards = DBManager.mCard.querySimpleCardList(NearbyContactsActivity.this, 1, false);
            if (cards == null)
            {
                return located;
            }
            for (CardModel card : cards)
            {
                // Checked once per card, so a cancel takes effect after the card in progress.
                if (isCancelled())
                {
                    break;
                }
                // The simple list supplies ids only. Each card is read again in full, and one that
                // cannot be read is skipped.
                CardModel completedCard = DBManager.mCard.queryCompletedCard(NearbyContactsActivity.this, card.mID);
                if (completedCard == null)
                {
                    continue;
                }
                // Fields under key 4 are tried in order, and the first whose data yields a point
                // is used. Each card therefore appears at most once, and a card with no point is
                // left out.
                for (CardFieldModel field : completedCard.mNormalizedFields.get(4))
                {
                    MapGeoPoint geoPoint = MapManager.getInstance().getGeoPoint(new MapAddress(field.mData[2], field.mData[1], "", field.mData[0], field.mData[5]));
                    if (geoPoint != null)
                    {
                        // Distance starts at 0 and is filled in by showNearbyContacts.
                        located.add(new ContactInfo(completedCard.mID, completedCard.mDisplayName,
                            StringUtil.filterNull(completedCard.mDisplayCompany), CardModelManager.getCombinedFullAddress(field.mData), geoPoint, 0));
                        break;
                    }
                }
            }
            return located;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactInfo> located)
        {
            // Runs on the main thread; clearing the reference marks the load as done.
            mLoadContactsTask = null;
            // Kept for the life of the activity, so later fixes and range changes re-measure
            // without reading the cards again.
            mLocatedContacts = located;
            mProgressBar.setVisibility(View.GONE);
            showNearbyContacts();
        }
    }
}
