/*
 * Checks FileManager in two areas: createDirs building its folder tree under the card data path
 * set in preferences, and the database copy that backupDatabase makes and later restores. The
 * restore test must follow a fixed order: save a card, close the database, back it up, change the
 * live database, close it again, restore, then reopen to read. Each copy and restore runs with the
 * database closed.
 */
package com.zenvetia.bcr.worldcard.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The data folders and the database copy that the upgrade of an older version keeps aside.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theFoldersAreMadeUnderTheCardDataPath() {
        // The card data path is set before createDirs, because createDirs derives DATA_PATH and
        // the other folder paths from it.
        AppPreferenceManager.setCardDataPathValue(mContext, mContext.getCacheDir().getPath());
        FileManager.createDirs(mContext);
        // DATA_PATH is the chosen folder plus a WorldCard folder, with a trailing separator that
        // the other paths build on.
        assertEquals(mContext.getCacheDir().getPath() + File.separator + "WorldCard" + File.separator, FileManager.DATA_PATH);
        // The images folder gets a .nomedia marker file.
        assertTrue(new File(FileManager.IMAGES_PATH + ".nomedia").exists());
        assertTrue(new File(FileManager.THUMBNAILS_PATH).isDirectory());
        // Sizes are shown in kilobytes of 1024 bytes: 1536 / 1024 = 1.5, shown as "1.5 KB".
        assertEquals("1.5 KB", FileManager.getFileSizeString(1536));
    }

    @Test
    public void anUpgradeThatBrokeOffGetsTheDatabaseBack() {
        CardModel card = new CardModel();
        card.mID = "kept";
        card.mNormalizedFields.get(1).add(CardModelManager.createDefaultNormalizedField(1));
        card.mNormalizedFields.get(1).get(0).mValue = "555 0100";
        assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
        // The database is closed before it is copied.
        DatabaseBase.closeDatabase();

        // before upgrading, the database is copied aside
        assertTrue(FileManager.backupDatabase(mContext, true));
        assertTrue(FileManager.hasBackupDatabase(mContext));
        Card.openDatabase(mContext);
        // This deletion happens after the copy, so it changes the live database only.
        Card.deleteCompletedCard("kept");
        assertFalse(Card.queryCardExist("kept", 1));
        DatabaseBase.closeDatabase();

        // the next start finds the copy and puts it back
        assertTrue(FileManager.backupDatabase(mContext, false));
        Card.openDatabase(mContext);
        assertTrue(Card.queryCardExist("kept", 1));
        DatabaseBase.closeDatabase();
        // Deleting the copy clears hasBackupDatabase, so a later start has nothing to restore.
        FileManager.deleteBackupDatabase(mContext);
        assertFalse(FileManager.hasBackupDatabase(mContext));
    }
}
