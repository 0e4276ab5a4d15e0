/*
 * Feeds MainActivity.onActivityResult the two kinds of results it takes and checks what follows. A
 * file-explorer result with two JPEG paths should leave two queued batch cards in the database. A
 * signature-text result should start the card editor with that text. setUp swaps the AsyncTask
 * executor for one that runs tasks inline, and tearDown resets it and closes the database, so no
 * task or open connection carries into the next test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.emailsignaturecomponent.ESDefine;
import com.zenvetia.fileexplorer.FEResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cards added from photo files and from an e-mail signature, as MainActivity
 * takes the file explorer's and the signature screen's results.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCardSourcesTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runnable::run makes every AsyncTask's background part run at once on the test thread, so
        // the queued rows exist by the time the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        // The database is opened and closed through static calls, so it is closed here to keep one
        // test's connection out of the next.
        DatabaseBase.closeDatabase();
    }

    /**
     * Writes a real 64 x 40 JPEG into the rule's temporary folder, so the import code gets a
     * decodable image file, and returns its absolute path; the rule deletes the folder after each
     * test.
     */
    private String photo(String aName) throws Exception {
        File file = mFolder.newFile(aName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void twoPhotoFilesChosenBecomeTwoQueuedCards() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FEResult result = new FEResult();
        result.mAllPath = new String[]{photo("a.jpg"), photo("b.jpg")};
        // The language value must reach the card unchanged: it is checked below as the first
        // info's mRecogLang.
        result.mLanguage = 4;
        // The result travels under the "FERESULT" extra; the photo-selection request code with
        // RESULT_OK selects the path that queues each file as a card.
        main.onActivityResult(MainActivity.REQUEST_CODE_PHOTO_SELECTION, Activity.RESULT_OK, new Intent().putExtra("FERESULT", result));
        // Runs the work posted to the main looper, including the tasks' post-execute steps, before
        // the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        DatabaseBase.openDatabase(main);
        assertEquals(2, Batch.queryBatchCardCount());
        BatchModel first = Batch.queryNextBatchCard();
        assertEquals(4, first.mInfos.get(0).mRecogLang);
        assertEquals(2, first.mImageSource);
        // Each queued card needs its image copied to the temp-load path for its card ID, and this
        // checks that the copy exists.
        assertTrue(new File(ImageManager.getTempLoadImagePath(first.mCardID)).exists());
    }

    @Test
    public void aSignatureTextOpensTheEditorWithIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent data = new Intent()
                .putExtra(ESDefine.Pref.JUDGECODEID, 1)
                .putExtra(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING, "Ann Lee\nAcme Ltd.");
        // Request code 1001 with JUDGECODEID 1 is the pairing under which the activity takes the
        // extra as signature text.
        main.onActivityResult(1001, Activity.RESULT_OK, data);

        // No looper idle is needed here, because the shadow records the started editor intent as
        // soon as onActivityResult starts it.
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(CardEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Ann Lee\nAcme Ltd.", editor.getStringExtra("e_signature_string"));
        // The default of 0 would show up here if the activity left out the new_mode extra.
        assertEquals(2, editor.getIntExtra("new_mode", 0));
    }
}
