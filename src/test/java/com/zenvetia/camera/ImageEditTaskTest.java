/*
 * Runs ImageEditTask on a made-up photo and checks the file it rewrites in place. The task reads
 * the JPEG, cuts it along four corners and lights it, then posts R.id.image_processing_finish to a
 * main-looper handler. The test pumps the main looper until a message arrives, then decodes the
 * same path.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit after a picture is taken: the card is cut out of it along the corners Camera finds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTaskTest {

    /**
     * Writes at quality 100 under a fixed name in the files folder, so each call overwrites the
     * same file.
     */
    private static File writeJpeg(Bitmap aPicture) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cardFront.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            aPicture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void cardIsCutOutAlongItsCornersAndLit() throws Exception {
        // a 100 x 60 card at (50, 20) on black: left half white, right half grey
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(photo);
        // Two clipped fills paint the card: white over x 50..99 and grey 128 over x 100..149, both
        // rows 20..79.
        canvas.clipRect(50, 20, 100, 80);
        canvas.drawColor(Color.WHITE);
        canvas = new Canvas(photo);
        canvas.clipRect(100, 20, 150, 80);
        canvas.drawColor(Color.rgb(128, 128, 128));
        File picture = writeJpeg(photo);

        final List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message aMsg) {
                messages.add(aMsg.what);
            }
        };
        // corners as Camera.jump passes them: bottom-left, bottom-right, top-left, top-right
        float[] corners = {50, 80, 150, 80, 50, 20, 150, 20};
        // Source and target are the same path, so the edited card replaces the photo.
        new ImageEditTask(ImageEditTask.IPType.LIGHT_AND_CLIP, new PhotoInfo(picture.getPath()), corners,
                handler, picture.getPath(), true).execute();
        // At most 500 rounds of 5 ms, about 2.5 s, waiting for the handler's first message.
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }

        assertEquals(R.id.image_processing_finish, (int) messages.get(0));
        Bitmap card = BitmapFactory.decodeFile(picture.getPath());
        // The corners span 100 x 60, so the cut card is that size; x 20 falls in the white half
        // (photo x 70) and x 80 in the grey half (photo x 130), which must end below 60 red.
        assertEquals(100, card.getWidth());
        assertEquals(60, card.getHeight());
        assertTrue(Color.red(card.getPixel(20, 30)) > 200);
        assertTrue(Color.red(card.getPixel(80, 30)) < 60);
    }
}
