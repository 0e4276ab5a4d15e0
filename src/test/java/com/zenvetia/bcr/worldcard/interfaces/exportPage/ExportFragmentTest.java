/*
 * Exports two saved cards as vCards through ExportActivity to the Dropbox provider, then checks
 * the files that land in a temporary cloud folder. The test prepares the app directories and the
 * database, saves the cards, and sets the provider and key as MainActivity does. It then starts
 * the screen with the card ids and clicks the second cloud option, the vCard format and the action
 * button. The export finishes after the click returns, so the test polls the main looper for the
 * finished toast before reading the folder.
 */
package com.zenvetia.bcr.worldcard.interfaces.exportPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.CloudStorageDefs;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.cloudstorage.CloudStorageManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportFragmentTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    /** Two cards exported as vCards to Dropbox land in its WorldCard/data_exchange folder. */
    @Test
    public void cardsExportedToDropbox() throws Exception {
        // Uploads are written below this temporary folder, where the test reads them back at the
        // end.
        System.setProperty("worldcard.cloud.dir", mFolder.newFolder("cloud").getPath());
        FileManager.initDir(mContext);
        FileManager.createDirs(mContext);
        ArrayList<String> cardIDs = new ArrayList<>();
        for (String name : new String[]{"Ann Lee", "Bob Chan"}) {
            CardModel card = new CardModel();
            // The ids id0 and id1 come from the list's size before each card is added.
            card.mID = "id" + cardIDs.size();
            CardFieldModel field = new CardFieldModel();
            field.mType = 1;
            field.mValue = name;
            card.mNormalizedFields.get(0).add(field);
            assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
            cardIDs.add(card.mID);
        }
        // As MainActivity does at its start.
        CloudStorageManager.setServiceProvider(6);
        CloudStorageManager.getInstance().setKey(mContext, CloudStorageDefs.getDropboxKey(mContext));

        // The screen receives the cards to export as a list of ids in the intent extra.
        Intent intent = new Intent(mContext, ExportActivity.class).putStringArrayListExtra(ExportActivity.INTENT_ID_CARD_ID_LIST, cardIDs);
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
        activity.findViewById(R.id.textView_ExportCloud2).performClick();
        // Idles so that the cloud choice takes effect before the format and the action are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.frameLayout_ShareVCF).performClick();
        activity.findViewById(R.id.frameLayout_ActionButton).performClick();

        String finished = mContext.getString(R.string.Tip_ExportFinished);
        // Up to 1000 waits of 10 ms, about ten seconds, for the finished toast to appear.
        for (int i = 0; i < 1000 && !finished.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(finished, ShadowToast.getTextOfLatestToast());
        File[] exported = new File(System.getProperty("worldcard.cloud.dir"), "dropbox/files/WorldCard/data_exchange").listFiles();
        // Two files are expected in data_exchange, and their joined text must contain Ann Lee.
        assertEquals(2, exported.length);
        List<String> text = new ArrayList<>();
        for (File file : exported) {
            text.add(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        assertTrue(String.join("", text).contains("Ann Lee"));
    }
}
