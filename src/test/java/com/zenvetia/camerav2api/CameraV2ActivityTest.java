/*
 * Drives CameraV2Activity under Robolectric with a back-facing camera2 device registered through
 * the CameraManager shadow. The screen is brought up in steps so its TextureView has a
 * SurfaceTexture before resume; after the shutter click the capture result is handed in by calling
 * onCaptureSuccess with a JpegImage. The ImagePreview it starts for a result is built from that
 * intent, answered, and its result fed back. Checks cover the saved front image, the batch-table
 * row, the closing of the image, and that a card id still reaches the preview after the screen is
 * saved and restored.
 */
package com.zenvetia.camerav2api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.Image;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.camera.ImagePreview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Scanning a card on the Camera2 screen (the camera2 device is the host's shadow; the picture
 * the device takes is a JPEG of a card handed in by the test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraV2ActivityTest {

    /** The picture the camera2 device delivers: one JPEG plane. */
    private static class JpegImage extends Image {
        /**
         * The encoded card bytes, returned whole as the buffer of the only plane.
         */
        private final byte[] mJpeg;
        /**
         * Set by close(); the first test checks the screen closed the image it was given.
         */
        boolean mIsClosed;

        JpegImage(byte[] aJpeg) {
            mJpeg = aJpeg;
        }

        @Override public int getFormat() { return ImageFormat.JPEG; }
        /**
         * Fixed at 1600 x 1000 to match the bitmap the tests encode.
         */
        @Override public int getWidth() { return 1600; }
        @Override public int getHeight() { return 1000; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { mIsClosed = true; }

        /**
         * Each call wraps mJpeg in a new buffer, so every reader starts at position 0.
         */
        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(mJpeg); }
            }};
        }
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Same pump as in the other camera tests: 40 rounds of 50 ms looper time with 10 ms real
     * sleeps.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** A back camera on this device, and the intent that starts the Camera2 screen for a new card. */
    private static Intent cameraStart() {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        DatabaseBase.openDatabase(app);
        FileManager.createDirs(app);
        AppPreferenceManager.setCameraMode(app, 1);
        String id = CardModelManager.createUniqueID(10);
        ArrayList<Byte> languages = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(app);
        // The file names are the front and back images, a "1" and the id, all built from one
        // unique id.
        CameraPref pref = new CameraPref(FileManager.IMAGES_PATH, new String[]{id + "Front.jpg", id + "Back.jpg", "1", id},
                CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languages), languages,
                (byte) 0, CardModelManager.getResIDFromKernelID((byte) 0), 0, false);
        return new Intent(app, CameraV2Activity.class).putExtra("CAMERA_PREF", pref);
    }

    @Test
    public void photoTakenOnTheCamera2ScreenIsQueued() throws Exception {
        // Only create and start at first, so the surface texture can be set on the TextureView
        // before postCreate and resume.
        ActivityController<CameraV2Activity> controller = Robolectric.buildActivity(CameraV2Activity.class, cameraStart()).create().start();
        CameraV2Activity camera = controller.get();
        // the host's preview surface is there
        ((TextureView) camera.findViewById(R.id.textureView)).setSurfaceTexture(new SurfaceTexture(false));
        controller.postCreate(null).resume().visible();
        idle();

        camera.findViewById(R.id.btn_shutter).performClick();
        Bitmap card = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        JpegImage picture = new JpegImage(jpeg.toByteArray());
        // The capture result is handed in directly after the click, as the device would deliver
        // it.
        camera.onCaptureSuccess(picture);
        idle();
        // The screen starts ImagePreview for a result; the card id it chose travels under CARD_ID.
        ShadowActivity.IntentForResult toPreview = shadowOf(camera).getNextStartedActivityForResult();
        String cardId = toPreview.intent.getStringExtra("CARD_ID");
        Activity preview = Robolectric.buildActivity(ImagePreview.class, toPreview.intent).setup().get();
        preview.findViewById(R.id.image_preview_done).performClick();
        idle();
        // The preview's done answer is fed back to the camera as RESULT_OK.
        shadowOf(camera).receiveResult(toPreview.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        idle();

        assertTrue(camera.isFinishing());
        // The screen must close the Image it received, and the front image must be saved under the
        // card id.
        assertTrue(picture.mIsClosed);
        assertTrue(new File(FileManager.IMAGES_PATH + cardId + "Front.jpg").length() > 0);
        Field handle = DatabaseBase.class.getDeclaredField("mSQL");
        handle.setAccessible(true);
        try (Cursor queued = ((SQLiteDatabase) handle.get(null)).rawQuery(
                "SELECT ImageProcess FROM WCCard_Batch WHERE CardID=?", new String[]{cardId})) {
            assertEquals(1, queued.getCount());
            // the Camera2 screen processed the picture before its preview
            queued.moveToFirst();
            // ImageProcess is expected to be 0 in the row for this card id.
            assertEquals(0, queued.getInt(0));
        }
    }

    @Test
    public void photoTakenAfterTheScreenIsRecreatedKeepsACardId() throws Exception {
        Intent start = cameraStart();
        ActivityController<CameraV2Activity> first = Robolectric.buildActivity(CameraV2Activity.class, start).create().start();
        ((TextureView) first.get().findViewById(R.id.textureView)).setSurfaceTexture(new SurfaceTexture(false));
        first.postCreate(null).resume().visible();
        idle();
        // the screen goes away (rotation, or the process is reclaimed) and comes back
        Bundle saved = new Bundle();
        // The state saved on pause and stop is passed to both create and postCreate of a new
        // controller built with the same start intent.
        first.pause().saveInstanceState(saved).stop().destroy();
        ActivityController<CameraV2Activity> controller = Robolectric.buildActivity(CameraV2Activity.class, start).create(saved).start();
        CameraV2Activity camera = controller.get();
        ((TextureView) camera.findViewById(R.id.textureView)).setSurfaceTexture(new SurfaceTexture(false));
        controller.postCreate(saved).resume().visible();
        idle();

        camera.findViewById(R.id.btn_shutter).performClick();
        Bitmap card = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.onCaptureSuccess(new JpegImage(jpeg.toByteArray()));
        idle();
        // After the restore the intent to the preview must still carry a card id, and the front
        // image must exist under it.
        String cardId = shadowOf(camera).getNextStartedActivityForResult().intent.getStringExtra("CARD_ID");

        assertNotNull(cardId);
        assertTrue(new File(FileManager.IMAGES_PATH + cardId + "Front.jpg").length() > 0);
    }
}
