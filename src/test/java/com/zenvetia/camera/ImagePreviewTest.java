/*
 * Builds ImagePreview on a JPEG in the files folder, drives its buttons, waits for it to finish
 * and reads the result intent it set. One test checks that turning and keeping a picture rewrites
 * the file turned and reports the angle; the other that a picture file which does not exist ends
 * the screen with its own code.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The step after a picture is taken: the preview that keeps, turns or drops it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest {

    /**
     * Writes at quality 100 under a fixed name, so both tests use the same file path.
     */
    private static File writeJpeg(Bitmap aPicture) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cardFront.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            aPicture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Pumps the main looper up to 500 times with 5 ms sleeps, stopping as soon as the activity is
     * finishing.
     */
    private static void waitFor(Activity aActivity) throws Exception {
        for (int i = 0; i < 500 && !aActivity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /**
     * IMAGE_NAME carries the picture path; BACKSIDE and INTENT are both false for these tests.
     */
    private static Intent preview(File aPicture) {
        return new Intent(RuntimeEnvironment.getApplication(), ImagePreview.class)
                .putExtra("IMAGE_NAME", aPicture.getPath())
                .putExtra("BACKSIDE", false)
                .putExtra("INTENT", false);
    }

    @Test
    public void keptPictureIsTurnedAndTheAnswerGoesBack() throws Exception {
        Bitmap landscape = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        landscape.eraseColor(Color.BLUE);
        File picture = writeJpeg(landscape);
        Activity preview = Robolectric.buildActivity(ImagePreview.class, preview(picture)).setup().get();

        // One right turn on an 80 x 40 picture: the answer carries ROTATE_ANGLE 90 and
        // JUDGE_CODE_ID 5, and the file is rewritten as 40 x 80.
        preview.findViewById(R.id.image_preview_rotate_right).performClick();
        preview.findViewById(R.id.image_preview_next_card).performClick();
        waitFor(preview);

        Intent result = org.robolectric.Shadows.shadowOf(preview).getResultIntent();
        assertEquals(5, result.getIntExtra("JUDGE_CODE_ID", -1));
        assertEquals(90, result.getIntExtra("ROTATE_ANGLE", -1));
        Bitmap turned = BitmapFactory.decodeFile(picture.getPath());
        assertEquals(40, turned.getWidth());
        assertEquals(80, turned.getHeight());
    }

    @Test
    public void missingPictureIsShotAgain() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.jpg");
        Activity preview = Robolectric.buildActivity(ImagePreview.class, preview(missing)).setup().get();
        View screen = preview.getWindow().getDecorView();
        // The screen is drawn once into an offscreen bitmap of its own size before waiting; the
        // finish with code 4 is expected after that.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        waitFor(preview);

        assertTrue(preview.isFinishing());
        assertEquals(4, org.robolectric.Shadows.shadowOf(preview).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));
    }
}
