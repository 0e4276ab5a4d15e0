/*
 * Drives the camera screens end to end under Robolectric. setUp registers a back camera and opens
 * the database and image folders; openCamera builds an activity and fires its preview-surface
 * callbacks by hand; the CardCamera shadow answers the shutter with whatever JPEG sCardJpeg holds.
 * Tests then click through to ImagePreview, feed its result back to the camera, and look for the
 * next started activity, the result intent, the saved image file or a batch-table row. Because
 * some work runs on other threads, idle() and the retry loops pump the main looper many times
 * rather than once.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.CameraInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardScreensTest;
import com.zenvetia.bcr.worldcard.main.OldApp;
import com.zenvetia.bcr.worldcard.main.PromotionAdActivity;
import com.zenvetia.bcr.worldcard.main.WorldCard;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.dock.LinkCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scanning a card with the camera (the camera device is the host's shadow; the shutter hands
 * over a JPEG of a card, the preview a QR code): single picture, batch, QR code, ID photo, and
 * the old generation's photo, QR code and dock scanning.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraCaptureTest.CardCamera.class})
public class CameraCaptureTest {
    // Static so the CardCamera shadow, which Robolectric creates itself, can read it; setUp resets
    // it to a blank card before each test, and a test may replace it before pressing the shutter.
    private static byte[] sCardJpeg;
    private Application mApp;

    /** The host's camera: a picture taken is a card photo. */
    @Implements(android.hardware.Camera.class)
    public static class CardCamera extends ShadowCamera {
        /**
         * The real Camera this shadow is attached to, handed to the JPEG callback as its camera
         * argument.
         */
        @RealObject
        private android.hardware.Camera mReal;

        /**
         * Replaces the device capture: the shutter callback fires first, then the JPEG callback
         * receives sCardJpeg at once on the calling thread, so the picture arrives inside the
         * click; the raw and postview callbacks are not called.
         */
        @Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback aShutter,
                                   android.hardware.Camera.PictureCallback aRaw,
                                   android.hardware.Camera.PictureCallback aPostview,
                                   android.hardware.Camera.PictureCallback aJpeg) {
            aShutter.onShutter();
            aJpeg.onPictureTaken(sCardJpeg, mReal);
        }
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        sCardJpeg = cardJpeg();
        // Camera id 0 is registered as a back camera mounted at 90 degrees, so the screen finds a
        // camera to open.
        CameraInfo info = new CameraInfo();
        info.facing = CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Gives the package a signature so code that reads the app's signing info finds one.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        // The database and image folders must exist before any card can be saved or queued;
        // tearDown closes the database after each test.
        DatabaseBase.openDatabase(mApp);
        FileManager.createDirs(mApp);
        // Both first-open flags are cleared so the camera starts as if it had been opened before.
        AppPreferenceManager.setIsFirstOpenCamera(mApp, false);
        AppPreferenceManager.setIsFirstOpenCameraBase(mApp, false);
    }

    /** A JPEG photo of a white card with aLines printed on it. */
    private static byte[] cardJpeg(String... aLines) {
        // A 1600 x 1000 white bitmap; each line is drawn at x 100 with baselines 180 px apart from
        // y 200, so four lines land at y 200, 380, 560 and 740, all inside the card.
        Bitmap card = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setTextSize(80);
        for (int i = 0; i < aLines.length; i++) {
            new Canvas(card).drawText(aLines[i], 100, 200 + i * 180, ink);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90 JPEG, the form the shadow's takePicture hands to the JPEG callback.
        card.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    // Pumps the main looper 40 times, each advancing 50 ms of looper time with a 10 ms real sleep
    // between, about 2 s of looper time and 0.4 s of wall time, so work on other threads can post
    // back and be run.
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private Camera openCamera(Intent aStart) throws Exception {
        return openCamera(Camera.class, aStart);
    }

    /** Starts the camera screen aScreen with aStart, and its preview surface comes up. */
    private Camera openCamera(Class<? extends Camera> aScreen, Intent aStart) throws Exception {
        // setup() runs create through resume, but the SurfaceView's fake holder has no surface
        // yet, so the surface callbacks below are fired by hand.
        Camera camera = Robolectric.buildActivity(aScreen, aStart).setup().get();
        // the host's preview surface comes up
        final ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) camera.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        // A surface backed by a SurfaceTexture, returned by the proxy holder's getSurface.
        final Surface surface = new Surface(new SurfaceTexture(false));
        // The proxy answers getSurface with that surface and isCreating with false, and forwards
        // every other call to the fake holder.
        SurfaceHolder shown = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SurfaceHolder.class}, (proxy, method, args) -> "getSurface".equals(method.getName())
                        ? surface : "isCreating".equals(method.getName()) ? false : method.invoke(holder, args));
        // Iterates over a copy so a callback that adds or removes callbacks does not disturb the
        // loop; each callback is told the surface was created and then changed to 1080 x 1440.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(shown);
            callback.surfaceChanged(shown, 0, 1080, 1440);
        }
        // Two seconds of looper time give the screen room to open the camera and start its
        // preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return camera;
    }

    /** Starts the camera as the card list's camera button does, in the saved mode aMode. */
    private Camera openCardListCamera(int aMode) throws Exception {
        // The saved camera mode is written before the screen is built, so it is in place when the
        // screen starts.
        AppPreferenceManager.setCameraMode(mApp, aMode);
        String id = CardModelManager.createUniqueID(10);
        ArrayList<Byte> languages = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mApp);
        // The file-name array holds the front and back image names, a "1" and the id, all from the
        // same unique id; the language lists come from the app version, with kernel id 0 as the
        // chosen one.
        CameraPref pref = new CameraPref(FileManager.IMAGES_PATH,
                new String[]{id + "Front.jpg", id + "Back.jpg", "1", id},
                CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languages), languages,
                (byte) 0, CardModelManager.getResIDFromKernelID((byte) 0), 0, false);
        return openCamera(new Intent(mApp, Camera.class).putExtra("CAMERA_PREF", pref));
    }

    /** Shoots, and answers the preview with aButton. */
    private void shootAndAnswer(Camera aCamera, int aButton) throws Exception {
        // The shadow delivers the JPEG during the click; idle then lets the camera save it and
        // start ImagePreview for a result.
        aCamera.findViewById(R.id.shutter_button).performClick();
        idle();
        // Fails here if the next activity started for a result is anything other than
        // ImagePreview.
        ShadowActivity.IntentForResult toPreview = shadowOf(aCamera).getNextStartedActivityForResult();
        assertEquals(ImagePreview.class.getName(), toPreview.intent.getComponent().getClassName());
        // The preview is built by hand from the captured intent, because Robolectric records
        // started activities without launching them.
        Activity preview = Robolectric.buildActivity(ImagePreview.class, toPreview.intent).setup().get();
        preview.findViewById(aButton).performClick();
        idle();
        // The preview's result intent is delivered back to the camera as RESULT_OK, as if the
        // preview had returned.
        shadowOf(aCamera).receiveResult(toPreview.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        idle();
    }

    // A vCard with a name and a phone number, shown as a QR code in both QR tests.
    private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nTEL:+1 555 0100\nEND:VCARD";

    /** The host's preview shows a QR code of aText. */
    private static void showQRCode(Camera aCamera, String aText) throws Exception {
        // A 400 x 400 QR matrix on a 640 x 480 frame; the buffer is sized for 4:2:0 YUV, 640 * 480
        // * 3 / 2 = 460800 bytes, whose first 307200 bytes are the luma plane.
        BitMatrix code = new QRCodeWriter().encode(aText, BarcodeFormat.QR_CODE, 400, 400);
        int width = 640;
        byte[] frame = new byte[width * 480 * 3 / 2];
        // Every byte 255 makes a white luma plane; dark modules become 0 shifted 120 right and 40
        // down, so the code spans x 120..519 and y 40..439, inside the frame.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                if (code.get(x, y)) {
                    frame[(y + 40) * width + x + 120] = 0;
                }
            }
        }
        // The activity's camera field is read reflectively to reach its shadow, which hands the
        // frame to the preview callback the screen registered.
        Field device = Camera.class.getDeclaredField("mCameraDevice");
        device.setAccessible(true);
        shadowOf((android.hardware.Camera) device.get(aCamera)).invokePreviewCallback(frame);
    }

    // Drains started intents in order until one names aClassName; intents passed over are
    // consumed, so a later call cannot find them; returns null when none matches.
    private static Intent started(Activity aActivity, String aClassName) {
        Intent intent;
        while ((intent = shadowOf(aActivity).getNextStartedActivity()) != null) {
            if (aClassName.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void pictureInSingleModeReachesTheCardEditorWithItsFieldsReadAndImageSaved() throws Exception {
        // The shot card carries a name, a company, a phone and an email for the recognition to
        // read.
        sCardJpeg = cardJpeg("Ann Lee", "Acme Ltd.", "+1 555 0100", "ann@acme.com");
        Camera camera = openCardListCamera(1);
        shootAndAnswer(camera, R.id.image_preview_back_side);
        camera.findViewById(R.id.btn_camera_done).performClick();

        // the recognition runs on its own thread: wait for it to hand the card on and close the camera
        Intent editor = null;
        // Up to 30 rounds of idle(), about 60 s of looper time, ending once the editor was started
        // and the camera is finishing.
        for (int i = 0; i < 30 && (editor == null || !camera.isFinishing()); i++) {
            idle();
            editor = started(camera, CardEditorActivity.class.getName());
        }
        assertNotNull(editor);
        // The editor is opened with new_mode 2 on this picture path and 4 on the QR path below.
        assertEquals(2, editor.getIntExtra("new_mode", -1));
        assertTrue(new File(FileManager.IMAGES_PATH + editor.getStringExtra("card_id") + "Front.jpg").length() > 0);
        assertTrue(camera.isFinishing());
        // the card's text, read by the recognition, fills the editor's fields (the phone in the
        // national format that the phone-format setting asks for)
        View fields = Robolectric.buildActivity(CardEditorActivity.class, editor).setup().get().findViewById(R.id.linearLayout_FieldList);
        // The name is expected split across two fields, and the phone shows as 555-0100.
        for (String text : new String[]{"Ann", "Lee", "Acme Ltd.", "555-0100", "ann@acme.com"}) {
            assertNotNull(text, CardScreensTest.findText(fields, text));
        }
    }

    @Test
    public void batchModeQueuesTheCard() throws Exception {
        Camera camera = openCardListCamera(1);
        shootAndAnswer(camera, R.id.image_preview_done);

        assertTrue(camera.isFinishing());
        Field handle = DatabaseBase.class.getDeclaredField("mSQL");
        handle.setAccessible(true);
        // Reads the batch table through DatabaseBase's private handle: exactly one row, Data2 "0",
        // and a non-empty front image under its CardID.
        try (Cursor queued = ((SQLiteDatabase) handle.get(null)).rawQuery("SELECT CardID, Data2 FROM WCCard_Batch", null)) {
            assertEquals(1, queued.getCount());
            queued.moveToFirst();
            assertEquals("0", queued.getString(1));
            assertTrue(new File(FileManager.IMAGES_PATH + queued.getString(0) + "Front.jpg").length() > 0);
        }
    }

    @Test
    public void qrFrameWithAVCardBecomesACard() throws Exception {
        // In mode 2 no shutter is pressed; the QR frame on the preview alone leads to the editor.
        Camera camera = openCardListCamera(2);
        showQRCode(camera, VCARD);
        idle();

        Intent editor = started(camera, CardEditorActivity.class.getName());
        assertNotNull(editor);
        assertEquals(4, editor.getIntExtra("new_mode", -1));
        // The editor's static card is the one whose id travels in the intent.
        assertEquals(editor.getStringExtra("card_id"), CardEditorActivity.mCard.mID);
    }

    @Test
    public void idPhotoComesBackToTheCaller() throws Exception {
        // An ACTION_INSERT intent with no CAMERA_PREF; the picture comes back as the camera's own
        // result instead of opening an editor.
        Camera camera = openCamera(new Intent(Intent.ACTION_INSERT).setClass(mApp, Camera.class));
        shootAndAnswer(camera, R.id.image_preview_done);

        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        // JUDGE_CODE_ID 0 and a non-empty image file at result_image_path.
        assertEquals(0, result.getIntExtra("JUDGE_CODE_ID", -1));
        assertTrue(new File(result.getStringExtra("result_image_path")).length() > 0);
    }

    @Test
    public void oldGenerationQRCodeTextGoesOnToTheSignatureScreen() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent startCameraActivity starts from a plain activity is read back and used to
        // build the camera screen.
        CommonUtility.startCameraActivity(home, Camera.class, false, true, true, false, 1, null);
        Camera camera = openCamera(shadowOf(home).getNextStartedActivity());
        showQRCode(camera, VCARD);
        idle();

        // The signature screen is matched by name, and it receives the decoded QR text unchanged.
        Intent signature = started(camera, "com.zenvetia.bcr.worldcard.main.EsignatureActivity");
        assertNotNull(signature);
        assertEquals(VCARD, signature.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void oldGenerationPictureGoesOnToImagePreviewActivity() throws Exception {
        ((Global) mApp).mCameraBatchStatus = 1;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtility.startCameraActivity(home, Camera.class, false, true, false, false, 1, null);
        Camera camera = openCamera(shadowOf(home).getNextStartedActivity());
        camera.findViewById(R.id.shutter_button).performClick();
        // Polls up to 20 rounds of idle() until the camera finishes after the shot.
        for (int i = 0; i < 20 && !camera.isFinishing(); i++) {
            idle();
        }

        Intent preview = started(camera, "com.zenvetia.bcr.worldcard.main.ImagePreviewActivity");
        assertNotNull(preview);
        assertTrue(preview.getBooleanExtra("BATCH_ENABLE", false));
        assertTrue(new File(preview.getStringExtra("result_image_path")).length() > 0);
    }

    @Test
    public void oldGenerationDockScanningHandsThePictureOnToImagePreviewActivity() throws Exception {
        DatabaseBase.closeDatabase(); // the old generation keeps its own schema in the same file
        // Deleting the file lets the old generation build its own schema from scratch.
        mApp.deleteDatabase("worldcard.sqlite");
        OldApp.acceptEula();
        WorldCard home = OldApp.home();
        home.findViewById(R.id.main_button_general).performClick(); // Dock, not bought
        // Without a purchase the click starts no dock camera.
        assertNull(started(home, LinkCamera.class.getName()));

        ((Global) mApp).mIsLitePurchased = true; // as a completed purchase sets it
        AppPreferenceManager.setPhonekitModeValue(mApp, false); // shoot by hand in the dock
        home.findViewById(R.id.main_button_general).performClick();
        // After the purchase the click goes through a promotion screen; skipping it starts
        // LinkCamera.
        PromotionAdActivity promotion = Robolectric.buildActivity(PromotionAdActivity.class,
                started(home, PromotionAdActivity.class.getName())).setup().get();
        promotion.findViewById(R.id.ad_skip_button).performClick();
        // LinkCamera gets the same surface setup as Camera, since openCamera accepts any Camera
        // subclass.
        Camera dock = openCamera(LinkCamera.class, started(promotion, LinkCamera.class.getName()));
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // the dock is bought
        // After the dialog the status line shows the insert hint.
        assertEquals(mApp.getString(R.string.Tip_dock_hint_insert), ((TextView) dock.findViewById(R.id.tv_dock_status)).getText().toString());
        dock.findViewById(R.id.shutter_button).performClick();
        for (int i = 0; i < 20 && !dock.isFinishing(); i++) {
            idle();
        }

        Intent preview = started(dock, "com.zenvetia.bcr.worldcard.main.ImagePreviewActivity");
        assertNotNull(preview);
        assertTrue(new File(preview.getStringExtra("result_image_path")).length() > 0);
    }
}
