/*
 * Checks the Google contact sync table through Sync on a database opened for each test. A new card
 * gets a pending row, later edits set its action depending on whether the card is already on
 * Google, and a delete keeps a pending row only for an uploaded card. markSynced stands in for a
 * finished upload by writing a GoogleID and zeroing Status and Action with direct SQL. The last
 * test checks that MySetting.init keeps stored setting values.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.api.services.model.SyncEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Google contacts sync records and the sync settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void open() {
        DatabaseBase.openDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Updates by CardID, so it only changes a row that insertSyncContact already created; the
     * photo ETag written here lets the update test see it emptied.
     */
    private static void markSynced(String cardID) {
        ContentValues values = new ContentValues();
        values.put("GoogleID", "https://google.example/contacts/base/" + cardID);
        values.put("Status", 0);
        values.put("Action", 0);
        values.put("ContactPhotoETag", "photo-etag");
        DatabaseBase.mSQL.update("GoogleContactSync", values, "CardID=?", new String[] { cardID });
    }

    @Test
    public void newCardIsQueuedAsAddAndChangedCardOnGoogleAsUpdate() {
        assertTrue(Sync.insertSyncContact("c1"));
        SyncEntry entry = Sync.querySyncContact("c1");
        assertEquals(1, entry.mStatus);
        assertEquals(2, entry.mAction);

        // a change before the first upload stays an add
        Sync.updateSyncContact("c1", false);
        assertEquals(2, Sync.querySyncContact("c1").mAction);

        markSynced("c1");
        // With a GoogleID present, an update with true makes the row pending again with action 1
        // and empties the photo ETag.
        Sync.updateSyncContact("c1", true);
        entry = Sync.querySyncContact("c1");
        assertEquals(1, entry.mStatus);
        assertEquals(1, entry.mAction);
        assertEquals("", entry.mPhotoETag);
    }

    @Test
    public void deletingKeepsAPendingDeleteOnlyForCardsOnGoogle() {
        Sync.insertSyncContact("local");
        Sync.insertSyncContact("remote");
        markSynced("remote");

        assertTrue(Sync.deleteSyncContact("local"));
        assertTrue(Sync.deleteSyncContact("remote"));

        // For the card that was never uploaded, the returned entry has no GoogleID, and
        // updateSyncContactByLocal on it changes no row.
        assertEquals("", Sync.querySyncContact("local").mGoogleID);
        assertEquals(0, Sync.updateSyncContactByLocal(Sync.querySyncContact("local")));
        SyncEntry remote = Sync.querySyncContact("remote");
        // The uploaded card instead stays pending with action 3.
        assertEquals(1, remote.mStatus);
        assertEquals(3, remote.mAction);
        // A card with no sync row gives false.
        assertFalse(Sync.deleteSyncContact("unknown"));
    }

    @Test
    public void settingsKeepTheirValueThroughInit() {
        // Setting 100 starts empty, and the value written to it survives init; setting 104, never
        // written, stays empty.
        assertEquals("", MySetting.queryData(100));
        assertTrue(MySetting.updateData(100, "someone@example.com"));
        MySetting.init();
        assertEquals("someone@example.com", MySetting.queryData(100));
        assertEquals("", MySetting.queryData(104));
    }
}
