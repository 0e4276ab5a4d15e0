/*
 * Starts ImageProcessMain with an ImageProcessPref whose image list holds the source path first
 * and the target path second. Each test checks what the activity writes to the target and what it
 * reports in JUDGE_CODE_ID. One test rotates a 160×100 JPEG and expects a 100×160 file with code
 * 0. The other names a missing source and expects code 1 and no target file.
 */
package com.zenvetia.imageprocess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Crop and enhance, started as the card editor starts it for a new profile picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageProcessMainTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The order of the list matters: index 0 is read as the picture and index 1 is where the
     * result is written.
     */
    private ImageProcessMain start(String source, String target) {
        ArrayList<String> images = new ArrayList<>();
        images.add(source);
        images.add(target);
        Intent intent = new Intent(mContext, ImageProcessMain.class)
                .putExtra("ImageProcessPref", new ImageProcessPref(images, 1, mContext.getApplicationInfo().dataDir + File.separator));
        return Robolectric.buildActivity(ImageProcessMain.class, intent).setup().get();
    }

    @Test
    public void aTurnedPictureIsWrittenToTheTarget() throws Exception {
        File source = new File(mContext.getCacheDir(), "temp_image.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File target = new File(mContext.getCacheDir(), "c1Photo.jpg");

        ImageProcessMain activity = start(source.getPath(), target.getPath());
        // Rotate must come before done, because done writes the picture as it stands.
        activity.findViewById(R.id.button_ImageProcessRotate).performClick();
        activity.findViewById(R.id.button_ImageProcessDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));
        Bitmap written = BitmapFactory.decodeFile(target.getPath());
        // One turn swaps the sides, so 160 wide by 100 high becomes 100 wide by 160 high.
        assertEquals(100, written.getWidth());
        assertEquals(160, written.getHeight());
    }

    @Test
    public void aMissingPictureIsReportedNotWritten() {
        File target = new File(mContext.getCacheDir(), "c2Photo.jpg");
        // none.jpg is never created, so setup alone reports the failure without any click.
        ImageProcessMain activity = start(new File(mContext.getCacheDir(), "none.jpg").getPath(), target.getPath());

        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));
        // Nothing is written to the target when the source cannot be read.
        assertEquals(false, target.exists());
    }
}
