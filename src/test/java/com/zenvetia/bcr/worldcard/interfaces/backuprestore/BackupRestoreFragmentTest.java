/*
 * Runs backup and restore through BackupRestoreActivity against a real database holding two cards
 * and one card image, then empties or damages the data and checks what restore brings back. setUp
 * points cloud storage at a temporary folder, prepares the app directories and saves the cards.
 * backupDeleteRestore drives one round trip through the buttons, the file list and the confirm
 * dialog for a chosen storage radio button. Backup and restore finish after the click returns, so
 * the helpers poll the main looper for the result toast or the file list. Two tests cover failed
 * restores: a backup file removed after listing, and an archive holding only images.
 */
package com.zenvetia.bcr.worldcard.interfaces.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.BackupRestoreActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.CloudStorageDefs;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.cloudstorage.CloudStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backup and restore as the screen runs them: a backup of two cards, the cards deleted, the
 * backup restored.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreFragmentTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private BackupRestoreActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // The temporary cloud folder is passed in a system property; the Dropbox test later reads
        // the uploaded backup from under the same path.
        System.setProperty("worldcard.cloud.dir", mFolder.newFolder("cloud").getPath());
        FileManager.initDir(mContext);
        FileManager.createDirs(mContext);
        Card.openDatabase(mContext);
        saveCard("c1", "Ann Lee");
        saveCard("c2", "Bob Chan");
        // One image file for card c1, so the local test can check that restore brings card images
        // back along with the cards.
        Files.write(new File(FileManager.IMAGES_PATH, "c1_front.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
    }

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    private void saveCard(String id, String name) {
        CardModel card = new CardModel();
        card.mID = id;
        CardFieldModel field = new CardFieldModel();
        field.mType = 1;
        field.mValue = name;
        card.mNormalizedFields.get(0).add(field);
        assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
    }

    /**
     * Names of the cards that querySimpleCardList returns for group 1, sorted so that assertions
     * don't depend on query order; an empty list means both cards are gone.
     */
    private List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (CardModel card : Card.querySimpleCardList(mContext, 1, false)) {
            names.add(card.mDisplayName);
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Deletes both saved cards and checks that the list is empty, so whatever shows up afterwards
     * can only have come from the backup.
     */
    private void deleteCards() {
        Card.deleteCompletedCard("c1");
        Card.deleteCompletedCard("c2");
        assertTrue(savedNames().isEmpty());
    }

    /** Runs the main looper until a toast with the text shows, while background work goes on. */
    private void awaitToast(int stringId) throws InterruptedException {
        String text = mContext.getString(stringId);
        // Up to 1000 rounds with a 10 ms sleep, about ten seconds, idling the looper each round so
        // that toasts posted from other threads get shown.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (text.equals(ShadowToast.getTextOfLatestToast())) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached only on timeout; the assertion then fails and reports which toast was seen last.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The backups listed for restore, once the listing (at once, or from the cloud) is in. */
    private RecyclerView awaitFileList() throws InterruptedException {
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.recyclerView_FileList);
        // The listing may arrive after the Restore click returns, so the loop waits until the
        // adapter has at least one item or the roughly ten seconds run out.
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A RecyclerView creates its child rows only through measure and layout, and getChildAt(0)
        // below needs a row; an unspecified zero measure spec and a 480 by 800 layout are enough
        // to place them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        // Idles so that work the click posts to the main thread runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Backs up to the storage of the radio button, deletes the cards and restores the newest backup. */
    private void backupDeleteRestore(int storageButton) throws Exception {
        mActivity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        click(storageButton);
        click(R.id.button_Backup);
        awaitToast(R.string.Tip_BackupFinished);

        deleteCards();
        click(R.id.button_Restore);
        RecyclerView list = awaitFileList();
        // Exactly one backup is expected in the list: the one just made.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.Tip_RestoreFinished);
        // A successful restore closes the screen; the missing-file test checks the opposite.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void localBackupRestoredIntoEmptiedDatabase() throws Exception {
        backupDeleteRestore(R.id.radioButton_Local);
        assertEquals(List.of("Ann Lee", "Bob Chan"), savedNames());
        assertTrue(new File(FileManager.IMAGES_PATH, "c1_front.jpg").exists());
    }

    @Test
    public void backupUploadedToDropboxListedAndRestored() throws Exception {
        // As MainActivity does at its start.
        CloudStorageManager.setServiceProvider(6);
        CloudStorageManager.getInstance().setKey(mContext, CloudStorageDefs.getDropboxKey(mContext));
        backupDeleteRestore(R.id.radioButton_Cloud2);
        assertEquals(List.of("Ann Lee", "Bob Chan"), savedNames());
        // The upload is looked for under dropbox/files/WorldCard/backup inside the temporary cloud
        // folder; one file there means one backup was uploaded.
        File[] uploaded = new File(System.getProperty("worldcard.cloud.dir"), "dropbox/files/WorldCard/backup").listFiles();
        assertEquals(1, uploaded.length);
    }

    @Test
    public void restoreOfMissingFileFailsAndKeepsTheCards() throws Exception {
        mActivity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        click(R.id.radioButton_Local);
        click(R.id.button_Backup);
        awaitToast(R.string.Tip_BackupFinished);
        click(R.id.button_Restore);
        RecyclerView list = awaitFileList();
        // Deletes the listed backup file after the list is built, so the row still shows but the
        // restore has nothing to read; delete() returning true confirms the file existed.
        assertTrue(BackupRestoreActivity.mLocalFileList.get(0).delete());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.Tip_RestoreFailed);
        // A failed restore leaves the screen open and keeps both cards.
        assertFalse(mActivity.isFinishing());
        assertEquals(List.of("Ann Lee", "Bob Chan"), savedNames());
    }

    @Test
    public void restoreOfAnArchiveWithoutADatabaseKeepsTheCardImages() throws Exception {
        File archive = mFolder.newFile("images_only.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // The archive has one image entry and no database, so restore is expected to fail and
            // to leave c1's image and both cards in place.
            zip.putNextEntry(new ZipEntry("images/other_front.jpg"));
            zip.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 3, 4});
            zip.closeEntry();
        }
        mActivity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        click(R.id.radioButton_Local);

        // Calls the static restore entry point directly with the archive's path and name,
        // bypassing the file list.
        BackupRestoreActivity.Restore(mActivity, archive.getPath(), archive.getName());
        awaitToast(R.string.Tip_RestoreFailed);

        assertTrue(new File(FileManager.IMAGES_PATH, "c1_front.jpg").exists());
        assertEquals(List.of("Ann Lee", "Bob Chan"), savedNames());
    }
}
