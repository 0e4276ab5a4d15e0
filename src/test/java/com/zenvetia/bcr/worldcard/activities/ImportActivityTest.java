/*
 * Runs the import screen under Robolectric against a real card database. setUp prepares the data
 * directories, opens the database and inserts category 101. Each test then writes a file into
 * FileManager.DATA_PATH and uses openFileAndChooseClients to pick local storage, the first file
 * and category 101 before pressing import. AsyncTask bodies run inline on the thread that executes
 * them, so idling the main looper after a click is enough to see the finished import. The database
 * is closed after every test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Import .vcf/.wcxf files from this device.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    @Before
    public void setUp() throws Exception {
        // Makes each AsyncTask body run on the executing thread instead of a background pool; the
        // reset in tearDown pairs with this override.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Directories are initialised and created before any test writes a file under
        // FileManager.DATA_PATH.
        FileManager.initDir(RuntimeEnvironment.getApplication());
        FileManager.createDirs(RuntimeEnvironment.getApplication());
        // The database must be open before insertGroup below, and it stays open until tearDown
        // closes it.
        Card.openDatabase(RuntimeEnvironment.getApplication());
        // Category 101 is the import target that every test finds by ID and counts cards in.
        GroupModel clients = new GroupModel();
        clients.mID = 101;
        clients.mName = "Clients";
        Group.insertGroup(clients);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        DatabaseBase.closeDatabase();
    }

    /**
     * FileWriter uses the platform default charset and replaces any existing file, and
     * try-with-resources closes it even when write throws.
     */
    private static void write(String aPath, String aText) throws Exception {
        try (FileWriter writer = new FileWriter(aPath)) {
            writer.write(aText);
        }
    }

    /**
     * Robolectric runs no layout pass by itself, so the list is measured and laid out in a 480 by
     * 4000 box first. Without that, findViewHolderForAdapterPosition returns null for rows that
     * were never bound, and the tall box keeps all rows of a short list bound. Idling the looper
     * afterwards lets the work posted by the click run before the caller asserts.
     */
    private static void clickRow(Activity aActivity, int aListID, int aPosition) {
        RecyclerView list = (RecyclerView) aActivity.findViewById(aListID);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(aPosition).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the local storage and the first file found, and chooses the category "Clients". */
    private static ImportActivity openFileAndChooseClients() {
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        activity.findViewById(R.id.textView_SourceLocal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(activity, R.id.recyclerView_FileList, 1); // row 0 is the section heading
        // The index is the position of 101 among the queried groups once IDs 2 and 3 are skipped.
        // For queried IDs 1, 2, 3, 101 only ID 1 is counted and the loop breaks at 101, so the
        // index is 1.
        int index = 0;
        for (GroupModel group : Group.queryGroups(false)) {
            if (group.mID == 101) {
                break;
            }
            if (group.mID != 2 && group.mID != 3) {
                index++;
            }
        }
        clickRow(activity, R.id.recyclerView_CategoryList, index);
        return activity;
    }

    @Test
    public void aVCardWithTwoContactsIsImportedIntoTheChosenCategory() throws Exception {
        // Two vCard 3.0 entries in one file with CRLF line ends, one with a phone and one with an
        // e-mail.
        write(FileManager.DATA_PATH + "people.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\nTEL:+1 555 0100\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Wu;Bob;;;\r\nFN:Bob Wu\r\nEMAIL:bob@example.com\r\nEND:VCARD\r\n");
        ImportActivity activity = openFileAndChooseClients();
        activity.findViewById(R.id.frameLayout_ImportButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A successful import finishes the screen with RESULT_OK and leaves both cards in category
        // 101.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, Card.querySimpleCardList(activity, 101, false).size());
    }

    @Test
    public void aFileThatIsNoCardFileIsRefused() throws Exception {
        // A .wcxf file name whose content is plain text.
        write(FileManager.DATA_PATH + "notes.wcxf", "this is not an exchange file");
        ImportActivity activity = openFileAndChooseClients();
        activity.findViewById(R.id.frameLayout_ImportButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A refused file keeps the screen open, shows the exchange-file error toast and adds no
        // card.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.Tip_cardholder_wcxf_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Card.querySimpleCardList(activity, 101, false).size());
    }
}
