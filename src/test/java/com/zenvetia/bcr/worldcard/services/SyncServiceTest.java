/*
 * Drives SyncService under Robolectric with a real activity, after opening the database and
 * initialising MySetting before each test. bind() takes the service from its binder and registers
 * two main-looper handlers that record each message's what code, one for sync status and one for
 * refresh. awaitEnd pumps the main looper until syncing stops and at least two sync codes have
 * arrived. The tests compare these code sequences for an offline sync and for a sync against a
 * local HTTP server serving a contacts feed, and check that the start time survives a zone other
 * than UTC.
 */
package com.zenvetia.bcr.worldcard.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.api.services.contact.ContactsSync;
import com.sun.net.httpserver.HttpServer;
import com.zenvetia.bcr.worldcard.main.GoogleSyncTest;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private Activity mActivity;
    /**
     * Filled on the main looper by the handlers from bind() and read once awaitEnd returns.
     */
    private final List<Integer> mSyncCodes = new ArrayList<>();
    private final List<Integer> mRefreshCodes = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        DatabaseBase.openDatabase(mActivity);
        MySetting.init();
    }

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    private SyncService bind() {
        // The activity and both handlers are set through static calls, so they reach the service
        // instance that runs doSync.
        SyncService service = (SyncService) ((SyncService.MyIBinder) Robolectric.buildService(SyncService.class).create().get().onBind(null)).getService();
        SyncService.setActivity(mActivity);
        SyncService.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mSyncCodes.add(msg.what);
            }
        });
        SyncService.setRefreshHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mRefreshCodes.add(msg.what);
            }
        });
        return service;
    }

    private void awaitEnd() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds. Each round runs queued handler messages,
        // because the sync reports back through the main looper. The loop also waits for two
        // codes, since isSyncing can turn false before the last message is handled.
        for (int i = 0; i < 1000 && (SyncService.isSyncing() || mSyncCodes.size() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle delivers any message posted after the loop's final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sync's start time, kept as UTC text, reads back as the same moment on a phone east of UTC (the 48-hour token age). */
    @Test
    public void theSyncStartTimeReadsBackAsTheSameMomentOutsideUtc() {
        TimeZone zone = TimeZone.getDefault();
        // Taipei is ahead of UTC by hours, so a time read back as local instead of UTC would miss
        // the 2 second tolerance.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            assertEquals(DateTimeUtil.getPhoneUTCTime(), DateTimeUtil.convertSSSDateToLong(DateTimeUtil.getSyncNowDate()), 2000);
        } finally {
            // Restores the zone so later tests run in the default zone.
            TimeZone.setDefault(zone);
        }
    }

    /** Offline the sync ends at once: a network error for the activity, "no network" in the header. */
    @Test
    public void syncOfflineEndsAsNetworkError() throws Exception {
        MySetting.updateData(100, "someone@example.com");
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) mActivity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the sync stops before making any request.
        shadowOf(manager).setActiveNetworkInfo(null);
        bind().doSync(true);
        awaitEnd();
        // Both handlers first get 3, then a negative code each.
        assertEquals(List.of(3, -2), mSyncCodes);
        assertEquals(List.of(3, -3), mRefreshCodes);
    }

    /** Signed in, a sync reads the account's feed: its contact, which has no note, becomes a card. */
    @Test
    public void syncAddsTheFeedsContactAsACard() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 lets the system pick a free port, and the base feed URL is handed to the app
        // through the worldcard.contacts.url property.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/m8/feeds/";
        List<String> sent = new ArrayList<>();
        // GoogleSyncTest.answer serves the account's full contacts feed at that URL and records
        // the requests in sent.
        server.createContext("/m8/feeds/contacts/", aExchange -> GoogleSyncTest.answer(aExchange, base + "contacts/someone%40example.com/full", sent));
        server.start();
        System.setProperty("worldcard.contacts.url", base);
        try {
            MySetting.updateData(100, "someone@example.com");
            SyncService.mSyncServices.mContactsService = new ContactsSync().setAuthToken("token", 5000);
            // A contacts service with a token and a token time of now are placed on the shared
            // mSyncServices for the sync to use.
            SyncService.mSyncServices.mTokenDateTime = DateTimeUtil.getPhoneUTCTime();
            bind().doSync(true);
            awaitEnd();
            // The codes 3, 1, 1, 2 and one stored card show that the single feed contact was
            // imported.
            assertEquals(List.of(3, 1, 1, 2), mSyncCodes);
            assertEquals(1, Card.queryCardCount(mActivity));
        } finally {
            // Clears the shared service and the property and stops the server, so later tests
            // start without them.
            SyncService.mSyncServices.mContactsService = null;
            System.clearProperty("worldcard.contacts.url");
            server.stop(0);
        }
    }
}
