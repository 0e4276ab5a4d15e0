/*
 * Every test starts from one stored card, c1, which open inserts with one entry in each of the
 * first two field lists; close shuts the database afterwards. The tests build the viewer, editor,
 * note, image processing and file explorer activities in Robolectric, act on their views, drain
 * the main looper and then check the stored card, the started intents or the written image files.
 * jpeg writes a 160x100 picture holding a white 120x60 block, and the image tests expect that
 * block cut out and turned to 60x120.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.imageprocess.ImageProcessMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The viewer shows a card and its phone row calls; a card edited and saved
 * keeps the new fields, and an emptied name leaves none in the list; the editor changes and touches up
 * the card's images; a note is kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScreensTest {

    /**
     * The application context backs every database and file call in these tests.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        // Directories are made before any test writes a card or an image file.
        FileManager.createDirs(mContext);
        CardModel card = new CardModel();
        card.mID = "c1";
        CardFieldModel name = new CardFieldModel();
        name.mType = 1;
        name.mValue = "Ann Lee";
        // mData holds the parts of the name by index, here "Ann" at 1 and "Lee" at 3, while mValue
        // keeps the whole string.
        name.mData[1] = "Ann";
        name.mData[3] = "Lee";
        // The first field list takes the name entry and the second takes the phone entry; the
        // tests read phones back from index 1.
        card.mNormalizedFields.get(0).add(name);
        CardFieldModel phone = new CardFieldModel();
        phone.mType = 6;
        phone.mValue = "+1 555 0100";
        card.mNormalizedFields.get(1).add(phone);
        // The insert must succeed, or each test fails here before any screen opens.
        assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
    }

    @After
    public void close() {
        // The database is closed after every test, so no open handle is carried into the next one.
        DatabaseBase.closeDatabase();
    }

    private static void waitFor(android.app.Activity activity) throws Exception {
        // Polls at most 100 rounds of draining the main looper and sleeping 20 ms, about two
        // seconds, and stops as soon as the activity is finishing. The sleep gives background
        // threads time to post their results. On timeout it returns silently and leaves the
        // failure to the asserts.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static TextView findText(View view, String text) {
        // contentEquals compares characters only, so styled text still matches; the search is
        // depth first, the first match in child order wins, and null means there is no match
        // anywhere.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theViewerShowsTheCardAndItsPhoneRowCalls() throws Exception {
        // mCustomSimpleCardList is static, so it is cleared of cards from earlier tests and given
        // c1 before the viewer is built.
        CardViewerActivity.mCustomSimpleCardList.clear();
        CardViewerActivity.mCustomSimpleCardList.add(Card.queryCompletedCard(mContext, "c1"));
        CardViewerActivity viewer = Robolectric.buildActivity(CardViewerActivity.class).setup().visible().get();
        // Twenty rounds of idling plus a 20 ms sleep, about 400 ms, let the viewer finish loading
        // before its views are read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = viewer.getWindow().getDecorView();
        String shown = ((TextView) viewer.findViewById(R.id.textView_Name)).getText().toString();
        // Passing shown as the message puts the actual text in the failure report.
        assertTrue(shown, shown.contains("Ann") && shown.contains("Lee"));
        // the row that holds the number takes the tap
        ((View) findText(root, "+1 555 0100").getParent().getParent()).performClick();

        // The tap starts a call intent directly, with the number after tel: kept as written.
        Intent call = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 555 0100", call.getData().toString());
    }

    @Test
    public void anEditedNameAndPhoneAreSaved() throws Exception {
        Intent intent = new Intent(mContext, CardEditorActivity.class).putExtra("card_id", "c1");
        CardEditorActivity editor = Robolectric.buildActivity(CardEditorActivity.class, intent).setup().get();
        SyncService.setActivity(editor);
        LinearLayout fields = editor.findViewById(R.id.linearLayout_FieldList);
        // rows: name label, first name, last name, "+ name", phone label, phone, ...
        ((EditText) fields.getChildAt(1)).setText("Bob");
        ((EditText) fields.getChildAt(2)).setText("Stone");
        ((EditText) fields.getChildAt(5)).setText("+1 555 0199");
        // waitFor returns once the editor is finishing, and only then is the card read back from
        // the database.
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        waitFor(editor);

        // The new phone comes back as the first entry of list 1, and the display name holds both
        // new name parts.
        CardModel saved = Card.queryCompletedCard(mContext, "c1");
        assertEquals("+1 555 0199", saved.mNormalizedFields.get(1).get(0).mValue);
        assertTrue(saved.mDisplayName.contains("Bob"));
        assertTrue(saved.mDisplayName.contains("Stone"));

        // the name emptied: the list has no name for the card any more
        editor = Robolectric.buildActivity(CardEditorActivity.class, intent).setup().get();
        // This second editor is built from the same intent, so it loads c1 as just saved.
        fields = editor.findViewById(R.id.linearLayout_FieldList);
        ((EditText) fields.getChildAt(1)).setText("");
        ((EditText) fields.getChildAt(2)).setText("");
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        waitFor(editor);
        // With both parts emptied, StringUtil.isValid rejects the simple card's display name.
        assertFalse(StringUtil.isValid(Card.querySimpleCard(mContext, "c1").mDisplayName));
    }

    @Test
    public void aNoteIsKept() throws Exception {
        // The note screen gets c1's id and edit_mode 0; once it is saved, queryCardNote reads the
        // text back.
        Intent intent = new Intent(mContext, NoteActivity.class).putExtra("edit_mode", 0).putExtra("card_id", "c1");
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        ((EditText) note.findViewById(R.id.editText_Note)).setText("Met at the fair");
        note.findViewById(R.id.frameLayout_SaveButton).performClick();
        waitFor(note);

        assertEquals("Met at the fair", Card.queryCardNote("c1"));
    }

    @Test
    public void theViewerStillShowsTheCardAfterARotation() throws Exception {
        CardViewerActivity.mCustomSimpleCardList.clear();
        CardViewerActivity.mCustomSimpleCardList.add(Card.queryCompletedCard(mContext, "c1"));
        ActivityController<CardViewerActivity> controller = Robolectric.buildActivity(CardViewerActivity.class).setup().visible();
        // recreate destroys and rebuilds the activity as a configuration change does, so the name
        // must come back in the rebuilt views.
        controller.recreate();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        String shown = ((TextView) controller.get().findViewById(R.id.textView_Name)).getText().toString();
        assertTrue(shown, shown.contains("Ann") && shown.contains("Lee"));
    }

    @Test
    public void theSaveToContactsListOpenAtARotationClosesRatherThanSaveNoCard() throws Exception {
        CardViewerActivity.mCustomSimpleCardList.clear();
        CardViewerActivity.mCustomSimpleCardList.add(Card.queryCompletedCard(mContext, "c1"));
        ActivityController<CardViewerActivity> controller = Robolectric.buildActivity(CardViewerActivity.class).setup().visible();
        // as the viewer's menu opens it
        CardViewerFragment.ExportAccountFragment.newInstance("c1", new Handler(Looper.getMainLooper()))
                .show(controller.get().getFragmentManager(), "export_account");
        // The idle lets the fragment transaction run and the dialog show before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        // After the rebuild, the test expects no fragment under the export_account tag and the
        // last dialog closed.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(controller.get().getFragmentManager().findFragmentByTag("export_account"));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNoteIsKeptWhenWrittenAfterARotation() throws Exception {
        Intent intent = new Intent(mContext, NoteActivity.class).putExtra("edit_mode", 0).putExtra("card_id", "c1");
        ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class, intent).setup();
        // The rebuild comes before any text is typed, so the note goes into the recreated
        // activity's views.
        controller.recreate();
        NoteActivity note = controller.get();
        ((EditText) note.findViewById(R.id.editText_Note)).setText("Met at the fair");
        note.findViewById(R.id.frameLayout_SaveButton).performClick();
        waitFor(note);

        assertEquals("Met at the fair", Card.queryCardNote("c1"));
    }

    private static File jpeg(String aPath) throws Exception {
        File file = new File(aPath);
        // Parent folders are created first so that FileOutputStream can open the path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The whole 160x100 picture is dark gray, then the clip limits the white fill to
            // (20,20)-(140,80), a 120x60 block.
            Bitmap photo = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.DKGRAY);
            Canvas card = new Canvas(photo);
            card.clipRect(20, 20, 140, 80);
            card.drawColor(Color.WHITE);
            // JPEG at quality 90, so decoded colours are close to the drawn ones but not exact.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps aImage in the editor, picks item aItem of its actions and returns the screen started for a result. */
    private static ShadowActivity.IntentForResult imageAction(CardEditorActivity aEditor, int aImage, int aItem) {
        // In these tests row 0 leads to a screen given a CameraPref, row 1 to the file explorer
        // and row 2 to image processing; the click must start a screen for a result, or nothing is
        // returned.
        aEditor.findViewById(aImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(aItem);
        return shadowOf(aEditor).getNextStartedActivityForResult();
    }

    /**
     * Turns the picture in the crop and enhance screen, done with its cut and light as they are,
     * and hands the result to aEditor.
     */
    private static void touchUp(CardEditorActivity aEditor, ShadowActivity.IntentForResult aStarted) {
        assertEquals(ImageProcessMain.class.getName(), aStarted.intent.getComponent().getClassName());
        // The original intent is passed back as the request, so the editor matches the RESULT_OK
        // reply to the request it made.
        Activity process = Robolectric.buildActivity(ImageProcessMain.class, aStarted.intent).setup().get();
        process.findViewById(R.id.button_ImageProcessRotate).performClick();
        process.findViewById(R.id.button_ImageProcessDone).performClick();
        shadowOf(aEditor).receiveResult(aStarted.intent, Activity.RESULT_OK, shadowOf(process).getResultIntent());
    }

    @Test
    public void aJpegChosenFromTheViewersEditBecomesTheFrontImage() throws Exception {
        CardViewerActivity.mCustomSimpleCardList.clear();
        CardViewerActivity.mCustomSimpleCardList.add(Card.queryCompletedCard(mContext, "c1"));
        CardViewerActivity viewer = Robolectric.buildActivity(CardViewerActivity.class).setup().visible().get();
        // The other button is clicked only once waitUntil sees it visible.
        TestCards.waitUntil(() -> viewer.findViewById(R.id.frameLayout_OtherButton).getVisibility() == View.VISIBLE);
        viewer.findViewById(R.id.frameLayout_OtherButton).performClick();
        // The button opens a popup, and the first item of its grid starts the editor, whose intent
        // is captured and used to build CardEditorActivity.
        GridView sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gridView_Items);
        sheet.performItemClick(sheet.getChildAt(0), 0, 0);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        CardEditorActivity editor = Robolectric.buildActivity(CardEditorActivity.class, edit).setup().get();
        // The picture is written under the DCIM path before the explorer opens, so it can appear
        // in the explorer's list.
        File chosen = jpeg(FileManager.DCIM_PATH + "card.jpg");

        ShadowActivity.IntentForResult explorer = imageAction(editor, R.id.imageView_CardImage, 1);
        assertEquals(FileExplorerMainActivity.class.getName(), explorer.intent.getComponent().getClassName());
        Activity files = Robolectric.buildActivity(FileExplorerMainActivity.class, explorer.intent).setup().get();
        ListView list = files.findViewById(R.id.listView_fe_files);
        // The first row of the explorer list is taken to be card.jpg, and done returns the choice
        // to the editor.
        list.performItemClick(list.getChildAt(0), 0, 0);
        files.findViewById(R.id.button_fe_done).performClick();
        shadowOf(editor).receiveResult(explorer.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());

        File front = new File(ImageManager.getCardImagePath("c1", true));
        // The front image is written after the result arrives, so the test waits until its size
        // equals the chosen file's size, taken as the file copied unchanged.
        TestCards.waitUntil(() -> front.length() == chosen.length());
    }

    @Test
    public void aCameraPictureInProfileModeBecomesTheProfilePictureAfterCrop() throws Exception {
        Intent intent = new Intent(mContext, CardEditorActivity.class).putExtra("card_id", "c1");
        CardEditorActivity editor = Robolectric.buildActivity(CardEditorActivity.class, intent).setup().get();

        ShadowActivity.IntentForResult camera = imageAction(editor, R.id.imageView_Profile, 0);
        // The intent's CameraPref gives the folder and the first image name, and the picture is
        // written there; the reply carries that path and the pref's mode.
        CameraPref pref = (CameraPref) camera.intent.getSerializableExtra("CAMERA_PREF");
        File picture = jpeg(pref.mStorePath + pref.mImageName[0]);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("JUDGE_CODE_ID", 0)
                .putExtra("result_camera_mode", pref.mType).putExtra("result_image_path", picture.getPath()));
        // The editor then starts image processing for the new picture, which touchUp rotates and
        // returns.
        touchUp(editor, shadowOf(editor).getNextStartedActivityForResult());

        Bitmap profile = BitmapFactory.decodeFile(ImageManager.getProfileImagePath("c1"));
        // The 120x60 white block, cut out and turned once, becomes 60 wide and 120 high; the delta
        // of 2 allows for edge pixels lost or gained through JPEG and the crop.
        assertEquals(60, profile.getWidth(), 2);
        assertEquals(120, profile.getHeight(), 2);
    }

    @Test
    public void theFrontImageTouchedUpIsCutToTheCardWrittenBackAndShown() throws Exception {
        // A front image exists before the editor opens, so row 2 has a picture to process.
        jpeg(ImageManager.getCardImagePath("c1", true));
        Intent intent = new Intent(mContext, CardEditorActivity.class).putExtra("card_id", "c1");
        CardEditorActivity editor = Robolectric.buildActivity(CardEditorActivity.class, intent).setup().get();

        touchUp(editor, imageAction(editor, R.id.imageView_CardImage, 2));

        Bitmap front = BitmapFactory.decodeFile(ImageManager.getCardImagePath("c1", true));
        assertEquals(60, front.getWidth(), 2);
        assertEquals(120, front.getHeight(), 2);
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView_CardImage)).getDrawable()).getBitmap();
        // The bitmap the editor shows must also be taller than wide, which checks that the view
        // took the rotated image.
        assertTrue(shown.getHeight() > shown.getWidth());
    }

    @Test
    public void theMapActionSearchesTheWholeAddressAndTheWebActionKeepsTheSitesScheme() {
        // A plain Activity serves as the caller for both actions.
        Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
        ActionManager.doActionIntentAddress(viewer, "5 Main St #200, Springfield");
        // The started intent carries the real one under EXTRA_INTENT, as a chooser does.
        Intent map = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The whole address, '#200' included, stays in the query; if the '#' were left unescaped
        // it would start a URI fragment and cut the rest off.
        assertEquals("0,0?q=5 Main St #200, Springfield", map.getData().getSchemeSpecificPart());

        ActionManager.doActionIntentWebsite(viewer, "https://example.com");
        Intent web = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The website is passed on with its https scheme unchanged.
        assertEquals("https://example.com", web.getData().toString());
    }
}
