/*
 * Starts FileExplorerMainActivity on a temporary folder through an FEPref that filters jpg files
 * and caps the number of choices. The tests click list rows by position and read the FEResult
 * handed back under FERESULT. Files are created before start so that the first listing includes
 * them. start builds the pref and returns a set-up controller, and click performs an item click on
 * the file list.
 */
package com.zenvetia.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Add cards from photo files: the explorer lists the folder's photos and hands back the
 * ones chosen, with the recognition language.
 */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerMainActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * aMaxCount is the cap on how many files can be chosen. The byte 4 passed here is what comes
     * back as mLanguage, whether the user finishes or backs out.
     */
    private ActivityController<FileExplorerMainActivity> start(int aMaxCount) throws Exception {
        ArrayList<Integer> names = new ArrayList<Integer>();
        names.add(android.R.string.ok);
        names.add(android.R.string.cancel);
        ArrayList<Byte> kernels = new ArrayList<Byte>();
        kernels.add((byte) 1);
        kernels.add((byte) 4);
        FEPref pref = new FEPref(0, 0, aMaxCount, mFolder.getRoot().getPath(), "jpg", R.layout.mobile_file_explorer_main_layout,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, names, kernels, android.R.string.cancel, (byte) 4, true, 2000, false, true);
        Intent intent = new Intent().putExtra("FILE_EXPLORER_PREF", pref);
        return Robolectric.buildActivity(FileExplorerMainActivity.class, intent).setup();
    }

    private static void click(Activity aActivity, int aPosition) {
        ListView list = (ListView) aActivity.findViewById(R.id.listView_fe_files);
        // Passes the position as the row id too. getChildAt relies on the rows having been laid
        // out by setup.
        list.performItemClick(list.getChildAt(aPosition), aPosition, aPosition);
    }

    @Test
    public void twoPhotosChosenComeBackWithTheLanguage() throws Exception {
        File a = mFolder.newFile("a.jpg");
        File b = mFolder.newFile("b.JPG");
        mFolder.newFile("notes.txt");
        mFolder.newFolder("sub");
        // A cap of 999 is never reached with two photos.
        FileExplorerMainActivity activity = start(999).get();
        ListView list = (ListView) activity.findViewById(R.id.listView_fe_files);
        // Three rows: the folder sub and the two photos. b.JPG counts despite its capitals, and
        // notes.txt is filtered out.
        assertEquals(3, list.getAdapter().getCount());
        // The returned paths come back a then b, so positions 1 and 2 are the two photos and the
        // folder takes position 0.
        click(activity, 1);
        click(activity, 2);
        activity.findViewById(R.id.button_fe_done).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        FEResult result = (FEResult) shadow.getResultIntent().getSerializableExtra("FERESULT");
        assertArrayEquals(new String[]{a.getAbsolutePath(), b.getAbsolutePath()}, result.mAllPath);
        assertEquals(4, result.mLanguage);
    }

    @Test
    public void noMoreThanTheMaximumIsChosenAndBackReturnsOnlyTheLanguage() throws Exception {
        mFolder.newFile("a.jpg");
        mFolder.newFile("b.jpg");
        // With a cap of 1, the second click does not add the second photo, so one path comes back.
        FileExplorerMainActivity activity = start(1).get();
        click(activity, 0);
        click(activity, 1);
        activity.findViewById(R.id.button_fe_done).performClick();
        FEResult result = (FEResult) shadowOf(activity).getResultIntent().getSerializableExtra("FERESULT");
        assertEquals(1, result.mAllPath.length);

        FileExplorerMainActivity other = start(999).get();
        // Backing out cancels, but the result still carries the language with no paths.
        other.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        FEResult cancelled = (FEResult) shadowOf(other).getResultIntent().getSerializableExtra("FERESULT");
        assertNull(cancelled.mAllPath);
        assertEquals(4, cancelled.mLanguage);
    }
}
