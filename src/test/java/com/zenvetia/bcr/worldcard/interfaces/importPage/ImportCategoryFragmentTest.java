package com.zenvetia.bcr.worldcard.interfaces.importPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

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

/**
 * Import a .vcf/.wcxf file into a chosen category (job N11), as ImportFragment or a file opened
 * from another app shows it. (When ImportActivity builds, src/test/pending's ImportActivityTest,
 * which goes through the file list too, takes this one's place.)
 */
@RunWith(RobolectricTestRunner.class)
public class ImportCategoryFragmentTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FileManager.initDir(RuntimeEnvironment.getApplication());
        FileManager.createDirs(RuntimeEnvironment.getApplication());
        Card.openDatabase(RuntimeEnvironment.getApplication());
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

    /** Shows the fragment for the file, chooses "Clients" and taps Import. */
    private static FragmentActivity importIntoClients(int aFileType, String aPath, String aText) throws Exception {
        try (FileWriter writer = new FileWriter(aPath)) {
            writer.write(aText);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ImportCategoryFragment.newInstance(aFileType, aPath, false)).commitNow();
        int index = 0;
        for (GroupModel group : Group.queryGroups(false)) {
            if (group.mID == 101) {
                break;
            }
            if (group.mID != 2 && group.mID != 3) {
                index++;
            }
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView_CategoryList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        activity.findViewById(R.id.frameLayout_ImportButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aVCardWithTwoContactsIsImportedIntoTheChosenCategory() throws Exception {
        FragmentActivity activity = importIntoClients(100, FileManager.DATA_PATH + "people.vcf",
                "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\nTEL:+1 555 0100\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Wu;Bob;;;\r\nFN:Bob Wu\r\nEMAIL:bob@example.com\r\nEND:VCARD\r\n");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, Card.querySimpleCardList(activity, 101, false).size());
    }

    @Test
    public void aFileThatIsNoCardFileIsRefused() throws Exception {
        FragmentActivity activity = importIntoClients(101, FileManager.DATA_PATH + "notes.wcxf", "this is not an exchange file");

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.Tip_cardholder_wcxf_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Card.querySimpleCardList(activity, 101, false).size());
    }
}
