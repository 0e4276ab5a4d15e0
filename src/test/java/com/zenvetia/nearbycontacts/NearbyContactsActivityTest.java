/*
 * Tests NearbyContactsActivity against a shadowed Geocoder that places three streets at fixed
 * distances due north of a fixed point, using three cards whose addresses name those streets.
 * listFrom sets the distance unit preference, opens the activity, picks a range from the spinner,
 * simulates a GPS fix at that point, waits for the loading bar to go, and returns each row's name
 * and distance text. The test grants location permission and inserts the cards before calling
 * listFrom.
 */
package com.zenvetia.nearbycontacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registering the shadow makes every Geocoder in this test class use the fixed streets below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NearbyContactsActivityTest.ShadowStreetGeocoder.class)
public class NearbyContactsActivityTest {

    /** A geocoder that knows three streets, each a little north of the device. */
    @Implements(Geocoder.class)
    public static class ShadowStreetGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available, so the activity goes on to look addresses up.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String aName, int aMax) {
            List<Address> found = new ArrayList<>();
            String[] streets = {"Near Road", "Middle Road", "Far Road"};
            // Degrees of latitude north of 25.0; at roughly 111 km per degree, 0.018 is about 2.0
            // km, 0.063 about 7.0 km and 0.27 about 30 km.
            double[] northOffsets = {0.018, 0.063, 0.27};
            for (int i = 0; i < streets.length; i++) {
                // Matches by substring, so any address text containing a street name finds it. A
                // text naming none of the streets gets an empty list, and aMax is not applied.
                if (aName.contains(streets[i])) {
                    Address address = new Address(Locale.US);
                    address.setLatitude(25.0 + northOffsets[i]);
                    // The longitude is the same as the device's, so each distance is measured due
                    // north.
                    address.setLongitude(121.5);
                    found.add(address);
                }
            }
            return found;
        }
    }

    private static void addCard(Context aContext, String aID, String aName, String aStreet) {
        CardModel card = new CardModel();
        card.mID = aID;
        CardFieldModel name = new CardFieldModel();
        name.mType = 1;
        name.mValue = aName;
        card.mNormalizedFields.get(0).add(name);
        CardFieldModel address = new CardFieldModel();
        address.mType = 3;
        address.mSubtype = 301;
        address.mData[0] = aStreet;
        address.mData[1] = "Taipei";
        address.mData[5] = "TW";
        card.mNormalizedFields.get(4).add(address);
        // Stores the finished card through DBManager.mCard.
        DBManager.mCard.insertCompletedCard(aContext, card, false, true, false);
    }

    /** The rows' name and distance texts, after the device reports where it is. */
    private static String listFrom(int aUnit, int aRangeIndex) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The unit is stored before the activity is built; the test uses 1 for kilometres and 0
        // for miles.
        AppPreferenceManager.getInstance().setNearbyContactsDistanceUnit(app, aUnit);
        Intent intent = new Intent(app, NearbyContactsActivity.class).putExtra(NearbyContactsActivity.BUNDLE_SERVICE_PROVIDER, 2);
        NearbyContactsActivity activity = Robolectric.buildActivity(NearbyContactsActivity.class, intent).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner_Distance)).setSelection(aRangeIndex);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0);
        here.setLongitude(121.5);
        // Stamped with the current time, so the fix is recent.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        RecyclerView list = activity.findViewById(R.id.recyclerView_NearbyContacts);
        // Idles once, then keeps idling every 10 ms for up to about 5 seconds while the loading
        // bar is shown.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 500 && activity.findViewById(R.id.progressBar_Loading).isShown(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        StringBuilder rows = new StringBuilder();
        // Reads only the rows laid out as children; two rows fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.textView_PrimaryText)).getText()).append(' ')
                .append(((TextView) list.getChildAt(i).findViewById(R.id.textView_Distance)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void listsCardsWithinTheRangeNearestFirstInTheChosenUnit() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before any activity asks for the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Cards are inserted farthest first, so the nearest-first order of the rows has to come
        // from sorting by distance, not from insertion order.
        addCard(app, "far", "Fay", "3 Far Road");
        addCard(app, "middle", "Mia", "2 Middle Road");
        addCard(app, "near", "Ned", "1 Near Road");

        // ranges 1, 5, 10, 50, 100: 10 km holds the near and middle cards, not the far one
        assertEquals("Ned 2.0 km;Mia 7.0 km;", listFrom(1, 2));
        // 5 mi reaches 8 km: the same two cards, measured in miles (5 km would leave Mia out)
        assertEquals("Ned 1.2 mi;Mia 4.3 mi;", listFrom(0, 1));
    }
}
