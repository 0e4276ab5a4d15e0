package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs N13, N16 and N17: the viewer shows a card and its phone row calls; a card edited and saved
 * keeps the new fields, and an emptied name leaves none in the list; a note is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        FileManager.initDir(mContext);
        CardModel card = new CardModel();
        card.mID = "c1";
        CardFieldModel name = new CardFieldModel();
        name.mType = 1;
        name.mValue = "Ann Lee";
        name.mData[1] = "Ann";
        name.mData[3] = "Lee";
        card.mNormalizedFields.get(0).add(name);
        CardFieldModel phone = new CardFieldModel();
        phone.mType = 6;
        phone.mValue = "+1 555 0100";
        card.mNormalizedFields.get(1).add(phone);
        assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
    }

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    private static void waitFor(android.app.Activity activity) throws Exception {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static TextView findText(View view, String text) {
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
        CardViewerActivity.mCustomSimpleCardList.clear();
        CardViewerActivity.mCustomSimpleCardList.add(Card.queryCompletedCard(mContext, "c1"));
        CardViewerActivity viewer = Robolectric.buildActivity(CardViewerActivity.class).setup().visible().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = viewer.getWindow().getDecorView();
        String shown = ((TextView) viewer.findViewById(R.id.textView_Name)).getText().toString();
        assertTrue(shown, shown.contains("Ann") && shown.contains("Lee"));
        // the row that holds the number takes the tap
        ((View) findText(root, "+1 555 0100").getParent().getParent()).performClick();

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
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        waitFor(editor);

        CardModel saved = Card.queryCompletedCard(mContext, "c1");
        assertEquals("+1 555 0199", saved.mNormalizedFields.get(1).get(0).mValue);
        assertTrue(saved.mDisplayName.contains("Bob"));
        assertTrue(saved.mDisplayName.contains("Stone"));

        // the name emptied: the list has no name for the card any more
        editor = Robolectric.buildActivity(CardEditorActivity.class, intent).setup().get();
        fields = editor.findViewById(R.id.linearLayout_FieldList);
        ((EditText) fields.getChildAt(1)).setText("");
        ((EditText) fields.getChildAt(2)).setText("");
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        waitFor(editor);
        assertFalse(StringUtil.isValid(Card.querySimpleCard(mContext, "c1").mDisplayName));
    }

    @Test
    public void aNoteIsKept() throws Exception {
        Intent intent = new Intent(mContext, NoteActivity.class).putExtra("edit_mode", 0).putExtra("card_id", "c1");
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        ((EditText) note.findViewById(R.id.editText_Note)).setText("Met at the fair");
        note.findViewById(R.id.frameLayout_SaveButton).performClick();
        waitFor(note);

        assertEquals("Met at the fair", Card.queryCardNote("c1"));
    }
}
