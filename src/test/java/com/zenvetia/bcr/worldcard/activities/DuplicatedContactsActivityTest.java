/*
 * Saves cards straight into the database, opens the duplicates screen with a mode extra, taps its
 * action button and checks what the database holds afterwards. saveCard gives each card one entry
 * in each of the first two field lists, runAction builds the screen and taps the button, and
 * phonesOf reads back the values in list 1. In these tests mode 1 merges cards with the same name,
 * and mode 0 deletes only exact copies.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Duplicated cards: same-name cards merged into one; exact copies deleted, other same-name
 * cards kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DuplicatedContactsActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    private void saveCard(String id, String name, String phone) {
        CardModel card = new CardModel();
        card.mID = id;
        CardFieldModel nameField = new CardFieldModel();
        nameField.mType = 1;
        nameField.mValue = name;
        card.mNormalizedFields.get(0).add(nameField);
        CardFieldModel phoneField = new CardFieldModel();
        phoneField.mType = 6;
        phoneField.mSubtype = 603;
        phoneField.mValue = phone;
        card.mNormalizedFields.get(1).add(phoneField);
        // The insert must succeed, or the test stops before the screen is opened.
        assertTrue(DBManager.mCard.insertCompletedCard(mContext, card, false, true, false));
    }

    private Activity runAction(int mode) {
        Intent intent = new Intent(mContext, DuplicatedContactsActivity.class).putExtra("duplicated_contact_mode", mode);
        ActivityController<DuplicatedContactsActivity> controller = Robolectric.buildActivity(DuplicatedContactsActivity.class, intent).setup();
        // The click comes straight after setup, and the returned activity lets a test read its
        // result code.
        controller.get().findViewById(R.id.button_Action).performClick();
        return controller.get();
    }

    private List<String> phonesOf(String id) {
        List<String> phones = new ArrayList<>();
        for (CardFieldModel field : DBManager.mCard.queryCompletedCard(mContext, id).mNormalizedFields.get(1))
            phones.add(field.mValue);
        return phones;
    }

    @Test
    public void twoSameNameCardsAreFoundAndMerged() {
        saveCard("a1", "Ann Lee", "111");
        // The names differ only in case, yet the two cards are merged, so 3 cards become 2.
        saveCard("a2", "ann lee", "222");
        saveCard("b1", "Bob Ray", "333");

        Activity activity = runAction(1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, DBManager.mCard.queryCardCount(mContext));
        // Either a1 or a2 may survive the merge, so the kept id is looked up first, and that card
        // must hold both phones.
        String kept = DBManager.mCard.queryCardExist("a1", 1) ? "a1" : "a2";
        List<String> phones = phonesOf(kept);
        assertTrue(phones.contains("111") && phones.contains("222"));
    }

    @Test
    public void onlyExactCopiesAreDeletedAsDuplicates() {
        saveCard("a1", "Ann Lee", "111");
        // a1 and a2 match in both name and phone, while a3 matches only in name: one copy goes, 2
        // cards remain, and a3 must be among them.
        saveCard("a2", "Ann Lee", "111");
        saveCard("a3", "Ann Lee", "999");

        runAction(0);

        assertEquals(2, DBManager.mCard.queryCardCount(mContext));
        assertTrue(DBManager.mCard.queryCardExist("a3", 1));
    }
}
