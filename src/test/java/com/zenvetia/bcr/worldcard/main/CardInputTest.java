/*
 * Robolectric tests with native graphics that drive the home screen's ways of adding a card, then
 * check the editor's fields, toasts, rows of the WCCard table or the card model's front image.
 * Before each test, setUp accepts the EULA, mounts external storage and gives the package a
 * signature. cardPhoto draws a card as a JPEG in the cache directory. pickInAlbum answers the home
 * screen's pick request with a file or content URI, which the Gallery provider resolves.
 * albumPreview and recognizedAlbumPhoto carry that photo on through the preview and recognition.
 * started finds the intent that opened a given screen, consuming the queue of started activities
 * as it searches.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.activities.CardScreensTest;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.camera.Camera;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The old generation's ways of getting a card in from the home screen: e-mail signature,
 * album (also a file that is no image, and a gallery's photo given as content), photograph (single and batch), touch-up and partial
 * recognition.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardInputTest {

	/**
	 * Runs before each test, so every test starts with the EULA accepted and storage mounted.
	 */
	@Before
	public void setUp() {
		OldApp.acceptEula();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's signing certificate, which the recognition calls pass on
		Context app = RuntimeEnvironment.getApplication();
		// Replaces the signatures in the shadow package manager's own package info with one fixed
		// signature.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature("0102")};
	}

	@Test
	public void anEmptyClipboardOpensTheTipsAndASignatureOnItIsReadIntoTheEditor() throws Exception {
		WorldCard home = OldApp.home();
		EsignatureActivity signature = OldJobsTest.open(home, R.id.main_button_esignature, EsignatureActivity.class);
		// With nothing on the clipboard, the signature screen starts the tips screen and finishes
		// itself.
		assertEquals(TipActivity.class.getName(), shadowOf(signature).getNextStartedActivity().getComponent().getClassName());
		assertTrue(signature.isFinishing());

		// Five lines, giving name, title, company, phone and e-mail, which the recognition must
		// split into separate fields.
		String text = "Ann Lee\nSales Manager\nAcme Ltd.\nTel: +1 555 0100\nann@acme.com";
		((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
		// Opening the screen again now reads the clipboard text into its edit field.
		signature = OldJobsTest.open(home, R.id.main_button_esignature, EsignatureActivity.class);
		assertEquals(text, ((EditText) signature.findViewById(R.id.esignature_context)).getText().toString());
		assertTrue(!signature.isFinishing());

		signature.findViewById(R.id.esignature_recognize_button).performClick();
		// Gives the recognition time to finish before the started editor intent is looked up.
		OldJobsTest.settle(500);
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, started(signature, EditorActivity.class)).setup().get();
		assertEquals("Ann", ((EditText) editor.findViewById(R.id.editor_given_name)).getText().toString());
		assertEquals("Lee", ((EditText) editor.findViewById(R.id.editor_family_name)).getText().toString());
		// Each remaining line only has to appear somewhere in the editor's view tree.
		for (String field : new String[]{"Sales Manager", "Acme Ltd.", "+1 555 0100", "ann@acme.com"})
			assertTrue(field, CardScreensTest.findText(editor.getWindow().getDecorView(), field) != null);
	}

	/** The intent of aFrom that started aScreen, or null. */
	private static Intent started(Activity aFrom, Class<?> aScreen) {
		// Pops started intents one by one until one names aScreen's class; intents passed over are
		// consumed, and intents without a component are skipped. An empty queue gives null.
		Intent intent;
		while ((intent = shadowOf(aFrom).getNextStartedActivity()) != null)
			if (intent.getComponent() != null && aScreen.getName().equals(intent.getComponent().getClassName()))
				return intent;
		return null;
	}

	/**
	 * A photo of a card in a JPEG file, as the album or the camera hands it over: aLines printed on white, or
	 * without lines a card in dim light (a dark line on grey) on a black table.
	 */
	private static File cardPhoto(String... aLines) throws Exception {
		// A 1600 by 1000 canvas: white paper when there are lines, a black table when there are
		// none.
		Bitmap card = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
		card.eraseColor(aLines.length > 0 ? Color.WHITE : Color.BLACK);
		Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
		ink.setTextSize(80);
		for (int i = 0; i < aLines.length; i++)
			new Canvas(card).drawText(aLines[i], 100, 200 + i * 180, ink);
		// Clips intersect, so the first fill greys the card inset 100 px from each edge (1400 by
		// 800). The second darkens only the band from y 600 to 700 inside it.
		if (aLines.length == 0) {
			Canvas dim = new Canvas(card);
			dim.clipRect(100, 100, 1500, 900);
			dim.drawColor(Color.rgb(96, 96, 96));
			dim.clipRect(200, 600, 1400, 700);
			dim.drawColor(Color.rgb(16, 16, 16));
		}
		// Every call writes the same file name, so a later photo overwrites an earlier one.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// JPEG quality 90 out of 100.
		card.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The home screen after aFile was picked in its album. */
	private static WorldCard pickInAlbum(File aFile) {
		return pickInAlbum(Uri.fromFile(aFile));
	}

	/** The home screen after aPhoto was picked in the album. */
	private static WorldCard pickInAlbum(Uri aPhoto) {
		WorldCard home = OldApp.home();
		// The album button must start a pick request for a result.
		home.findViewById(R.id.main_button_album).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The shadow answers that request with RESULT_OK and aPhoto as data, as if the user had
		// chosen it.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(aPhoto));
		return home;
	}

	/**
	 * Authority under which the tests register Gallery.
	 */
	private static final String GALLERY = "gallery.test";

	/**
	 * A gallery app's photos as content URIs: a row of content://gallery.test/media/&lt;file path&gt; gives
	 * the file in the media data column; a row of content://gallery.test/cloud/&lt;name&gt; (a photo kept
	 * online) has only a display name.
	 */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri aUri, String[] aProjection, String aSelection, String[] aArgs, String aOrder) {
			// Only the first path segment is checked, and projection, selection and order are
			// ignored. media/data/x/card.jpg yields one DATA row of /data/x/card.jpg;
			// cloud/card.jpg yields one DISPLAY_NAME row of card.jpg.
			boolean media = "media".equals(aUri.getPathSegments().get(0));
			MatrixCursor row = new MatrixCursor(new String[]{media ? MediaStore.Images.Media.DATA : OpenableColumns.DISPLAY_NAME});
			row.addRow(new Object[]{media ? aUri.getPath().substring("/media".length()) : aUri.getLastPathSegment()});
			return row;
		}

		@Override
		public String getType(Uri aUri) {
			// Every URI reports the same JPEG type.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri aUri, ContentValues aValues) {
			// Writes are not supported: insert, delete and update change nothing and return null
			// or 0.
			return null;
		}

		@Override
		public int delete(Uri aUri, String aSelection, String[] aArgs) {
			return 0;
		}

		@Override
		public int update(Uri aUri, ContentValues aValues, String aSelection, String[] aArgs) {
			return 0;
		}
	}

	/** The preview of a photo of a card with aLines picked in the album from the home screen. */
	private static ImagePreviewActivity albumPreview(String... aLines) throws Exception {
		WorldCard home = pickInAlbum(cardPhoto(aLines));
		// The preview is built from the intent the home screen started, and the looper is idled so
		// it loads the photo.
		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return preview;
	}

	/** The editor that an album photo reaches after language choice and recognition. */
	private static EditorActivity recognizedAlbumPhoto(String... aLines) throws Exception {
		ImagePreviewActivity preview = albumPreview(aLines);
		// The language button opens a list dialog, and position 1 is picked before recognition
		// starts.
		preview.findViewById(R.id.image_preview_lang_button).performClick();
		AlertDialog languages = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(languages.getListView()).performItemClick(1);
		preview.findViewById(R.id.image_preview_recog_textview).performClick();
		// Recognition runs off the main thread, so it is waited out before the preview's next
		// started intent is read.
		OldJobsTest.settle(3000);
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
		return editor;
	}

	@Test
	public void anAlbumPhotoGoesThroughPreviewLanguageAndRecognitionIntoTheEditorAndIsSaved() throws Exception {
		// Four lines: name, company, phone and e-mail.
		EditorActivity editor = recognizedAlbumPhoto("Ann Lee", "Acme Ltd.", "+1 555 0100", "ann@acme.com");
		// the card's text, read by the recognition, fills the editor's fields (the phone as the
		// phone-format setting writes it)
		assertEquals("Ann", ((EditText) editor.findViewById(R.id.editor_given_name)).getText().toString());
		assertEquals("Lee", ((EditText) editor.findViewById(R.id.editor_family_name)).getText().toString());
		for (String text : new String[]{"Acme Ltd.", "+1 5550100", "ann@acme.com"})
			assertTrue(text, CardScreensTest.findText(editor.getWindow().getDecorView(), text) != null);
		editor.findViewById(R.id.editor_save_button).performClick();
		OldJobsTest.settle(1000);

		// DISTINCT merges rows that repeat one name and company, and only the first row is
		// checked.
		Cursor cards = WCXF_Utility.getSQLiteDatabase(RuntimeEnvironment.getApplication(), false).rawQuery("SELECT DISTINCT DisplayName, DisplayCompany FROM WCCard", null);
		assertTrue(cards.moveToNext());
		assertEquals("Ann Lee", cards.getString(0));
		assertEquals("Acme Ltd.", cards.getString(1));
		cards.close();
	}

	@Test
	public void anAlbumFileThatIsNoImageIsRefusedWithoutAPreview() throws Exception {
		// A file with a .jpg name whose bytes are plain text, so decoding fails despite the
		// extension.
		File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
		FileOutputStream out = new FileOutputStream(note);
		out.write("no image".getBytes());
		out.close();
		WorldCard home = pickInAlbum(note);

		// No preview was started, and the card-failed toast was shown instead.
		assertEquals(null, started(home, ImagePreviewActivity.class));
		assertTrue(ShadowToast.showedToast(home.getString(R.string.image_preview_load_businesscard_failed)));
	}

	@Test
	public void aGalleryPhotoStreamedInTwoPartsIsReadWholeIntoThePreview() throws Exception {
		// The dim-light card with no lines.
		File photo = cardPhoto();
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		Robolectric.setupContentProvider(Gallery.class, GALLERY);
		// The path after /media is the file's absolute path, so Gallery hands it back in the DATA
		// column.
		Uri uri = Uri.parse("content://" + GALLERY + "/media" + photo.getPath());
		// the gallery hands the photo over as a stream that yields its first half, then the rest
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new SequenceInputStream(
				new ByteArrayInputStream(jpeg, 0, jpeg.length / 2), new ByteArrayInputStream(jpeg, jpeg.length / 2, jpeg.length - jpeg.length / 2)));
		// The registered stream splits at length / 2: 1001 bytes arrive as 500 and then 501.
		WorldCard home = pickInAlbum(uri);

		assertTrue(started(home, ImagePreviewActivity.class) != null);
		// The card model's front image must hold every byte of the JPEG, so reading only the first
		// part fails the comparison.
		assertTrue(Arrays.equals(jpeg, CommonUtility.getCardModel(home).mWCCardRecogInfo.mCardImageFront));
	}

	@Test
	public void aGalleryPhotoWithNoFilePathIsRefusedWithAMessage() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, GALLERY);
		// The cloud URI resolves only to a display name, with no file path behind it.
		WorldCard home = pickInAlbum(Uri.parse("content://" + GALLERY + "/cloud/card.jpg"));

		assertEquals(null, started(home, ImagePreviewActivity.class));
		assertTrue(ShadowToast.showedToast(home.getString(R.string.image_preview_load_jpg_failed)));
	}

	@Test
	public void twoPhotographedCardsAreQueuedAndBatchServiceRecognizesThemIntoTheUnverifiedGroup() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WorldCard home = OldApp.home();
		home.findViewById(R.id.main_button_favorite).performClick(); // the camera button
		// The camera was started; its intent carries the intent it hands on.
		Intent camera = started(home, Camera.class);
		// the camera's picture goes on to the preview; "next" queues it and opens the camera again
		Intent next = ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).putExtra("result_image_path", cardPhoto("Alan Turing").getPath());
		// The preview is built from the camera's forwarded intent, with the picture's path added
		// as result_image_path.
		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, next).setup().get();
		OldJobsTest.settle(1000);
		// The recognize button queues this card and opens the camera again.
		preview.findViewById(R.id.image_preview_recog_button).performClick();
		ShadowLooper.idleMainLooper();
		camera = started(preview, Camera.class);
		Intent service;
		// Started services are popped until the batch service appears; any before it are skipped.
		do
			service = shadowOf(preview).getNextStartedService();
		while (!BatchService.class.getName().equals(service.getComponent().getClassName()));
		// the second card, then "Done"
		next = ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).putExtra("result_image_path", cardPhoto("Joan Clarke").getPath());
		preview = Robolectric.buildActivity(ImagePreviewActivity.class, next).setup().get();
		OldJobsTest.settle(1000);
		preview.findViewById(R.id.image_preview_done_layout).performClick();
		ShadowLooper.idleMainLooper();
		// The batch service is created and started by hand here with the intent the preview sent,
		// flags 0 and start ID 1. The loop then polls every 500 ms, up to 60 seconds, until two
		// broadcasts have gone out.
		Robolectric.buildService(BatchService.class, service).create().startCommand(0, 1);
		// each recognized card is announced
		for (int waited = 0; waited < 60000 && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() < 2; waited += 500)
			OldJobsTest.settle(500);

		// Exactly the two photographed names must be in group 3, ordered by name, and each card's
		// front image file must be non-empty.
		Cursor cards = WCXF_Utility.getSQLiteDatabase(app, false).rawQuery("SELECT DisplayName, CardID FROM WCCard WHERE GroupID = 3 ORDER BY DisplayName", null);
		for (String name : new String[]{"Alan Turing", "Joan Clarke"}) {
			assertTrue(cards.moveToNext());
			assertEquals(name, cards.getString(0));
			assertTrue(new File(CommonUtility.getAbsoluteFileName(app, 0, cards.getString(1), "Front.jpg")).length() > 0);
		}
		assertTrue(!cards.moveToNext());
		cards.close();
		// The second broadcast must carry this action.
		assertEquals("com.zenvetia.update", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1).getAction());
	}

	/** The mean red level of a JPEG's pixels. */
	private static int meanRed(byte[] aJpeg) {
		// Decodes the JPEG and copies all its pixels row by row, with the stride equal to the
		// width. The red channels (0 to 255) are summed in a long and divided by the pixel count,
		// so all-white gives 255 and all-black gives 0.
		Bitmap image = BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length);
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		long sum = 0;
		for (int pixel : pixels)
			sum += Color.red(pixel);
		return (int) (sum / pixels.length);
	}

	@Test
	public void touchUpWritesTheProcessedImageBackToTheCard() throws Exception {
		// The dim card, so lighting has room to brighten it.
		ImagePreviewActivity preview = albumPreview();
		WCXF_CardModel card = CommonUtility.getCardModel(preview);
		// The front bytes before touch-up, kept for comparison with the result.
		byte[] before = card.mWCCardRecogInfo.mCardImageFront;
		// On this screen the back button opens the touch-up screen.
		preview.findViewById(R.id.image_preview_back_button).performClick();
		ProcessImageActivity touchUp = Robolectric.buildActivity(ProcessImageActivity.class, started(preview, ProcessImageActivity.class)).setup().get();
		// both top corners are dragged a quarter of the way down, then the card is deskewed
		View corners = touchUp.findViewById(R.id.process_image_view);
		// One draw pass into an offscreen bitmap runs before mImageRect, the image's rectangle in
		// the view, is read by reflection.
		corners.draw(new Canvas(Bitmap.createBitmap(corners.getWidth(), corners.getHeight(), Bitmap.Config.ARGB_8888)));
		Field fitted = corners.getClass().getDeclaredField("mImageRect");
		fitted.setAccessible(true);
		RectF image = (RectF) fitted.get(corners);
		// For the top-left and then the top-right corner, a press at the top edge is dragged down
		// by a quarter of the image height and released.
		for (float x : new float[]{image.left, image.right}) {
			corners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, image.top, 0));
			corners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, image.top + image.height() / 4, 0));
			corners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, image.top + image.height() / 4, 0));
		}
		touchUp.findViewById(R.id.process_image_layout_twist).performClick();
		OldJobsTest.settle(1000);
		// mThumbnail is the touch-up screen's displayed image; it is read after deskewing as the
		// baseline for lighting.
		Field thumbnail = ProcessImageActivity.class.getDeclaredField("mThumbnail");
		thumbnail.setAccessible(true);
		byte[] shown = (byte[]) thumbnail.get(touchUp);
		touchUp.findViewById(R.id.process_image_layout_lighting).performClick();
		OldJobsTest.settle(1000);
		// Lighting must raise the mean red by more than 80 of 255 over the deskewed thumbnail.
		assertTrue(meanRed((byte[]) thumbnail.get(touchUp)) > meanRed(shown) + 80);
		touchUp.findViewById(R.id.process_image_layout_done).performClick();
		OldJobsTest.settle(2000);

		assertTrue(touchUp.isFinishing());
		byte[] after = card.mWCCardRecogInfo.mCardImageFront;
		// cut to the corners: the top quarter is gone; lit: the dim card is brighter
		assertTrue(BitmapFactory.decodeByteArray(after, 0, after.length).getHeight() < BitmapFactory.decodeByteArray(before, 0, before.length).getHeight() * 4 / 5);
		assertTrue(meanRed(after) > meanRed(before) + 80);
		// The saved front file and the card model's bytes must be the same length, so the
		// processed image was also written to disk.
		File front = new File(CommonUtility.getAbsoluteFileName(preview, 0, card.mWCCardInfo.mCardID, "Front.jpg"));
		assertTrue(front.length() > 0);
		assertEquals(front.length(), card.mWCCardRecogInfo.mCardImageFront.length);
	}

	@Test
	public void aQRCodeWithAVCardBecomesACard() throws Exception {
		WorldCard home = OldApp.home();
		// The QR button starts the camera, whose forwarded intent receives the decoded text.
		home.findViewById(R.id.main_button_qrcode).performClick();
		// the camera's QR code text goes on to the signature screen
		Intent next = ((Intent) started(home, Camera.class).getParcelableExtra(Intent.EXTRA_INTENT))
				.putExtra(Intent.EXTRA_TEXT, "BEGIN:VCARD\nVERSION:3.0\nN:Lee;Ann;;;\nFN:Ann Lee\nTITLE:Buyer\nORG:Acme\nTEL:+1 555 0100\nEND:VCARD");
		// The signature screen is built from that intent, with the vCard text as EXTRA_TEXT.
		EsignatureActivity signature = Robolectric.buildActivity(EsignatureActivity.class, next).setup().get();
		signature.findViewById(R.id.esignature_recognize_button).performClick();
		OldJobsTest.settle(1000);
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, started(signature, EditorActivity.class)).setup().get();
		// The given name comes from the vCard's N field, and the TITLE value must show in the
		// editor.
		assertEquals("Ann", ((EditText) editor.findViewById(R.id.editor_given_name)).getText().toString());
		assertTrue(CardScreensTest.findText(editor.getWindow().getDecorView(), "Buyer") != null);
		editor.findViewById(R.id.editor_save_button).performClick();
		OldJobsTest.settle(1000);

		// The saved row's company comes from the ORG field.
		Cursor cards = WCXF_Utility.getSQLiteDatabase(RuntimeEnvironment.getApplication(), false).rawQuery("SELECT DISTINCT DisplayName, DisplayCompany FROM WCCard", null);
		assertTrue(cards.moveToNext());
		assertEquals("Ann Lee", cards.getString(0));
		assertEquals("Acme", cards.getString(1));
		cards.close();
	}

	@Test
	public void partialRecognitionOfASelectedAreaReturnsToTheEditorWhichStillShowsAFieldsClip() throws Exception {
		// Two lines, name and company.
		EditorActivity editor = recognizedAlbumPhoto("Ann Lee", "Acme Ltd.");
		// The image button opens the area selection screen.
		editor.findViewById(R.id.editor_image_button).performClick();
		SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, started(editor, SelectImageActivity.class)).setup().get();
		// OK asks which field the selected area fills, and position 0 is picked.
		select.findViewById(R.id.select_image_layout_ok).performClick();
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0); // the field to fill
		OldJobsTest.settle(1500);

		// The selection screen finishes and control returns to the editor.
		assertTrue(select.isFinishing());
		// the name's clip of the card is cut again from the front image
		editor.findViewById(R.id.editor_family_name).requestFocus();
		// Focusing a name field must show the field clip layout.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_fieldimage_layout).getVisibility());
	}
}
