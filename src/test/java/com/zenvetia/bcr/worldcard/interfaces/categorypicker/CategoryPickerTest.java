/*
 * Checks that CategoryPickerActivity moves a card into the category the user taps. Five groups are
 * stored, each named through GroupManager.updateGroupName after its name has been set to Clients,
 * and one card is saved. The picker is then started as the viewer and the multi-select screen
 * start it: the card in the static mCardList, mode 1, and group 100 already checked. After tapping
 * the rows titled Clients and then Done, the card must belong to group 8 and not to group 100, and
 * mIsEdited must be set.
 */
package com.zenvetia.bcr.worldcard.interfaces.categorypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.CategoryPickerActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A card put into a category, as the viewer and the multi-select screen start the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryPickerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    @Test
    public void aCardPutIntoACategoryIsListedInIt() {
        DatabaseBase.openDatabase(mContext);
        ArrayList<GroupModel> groups = new ArrayList<>();
        for (int id : new int[] { 1, 2, 3, 100, 8 }) {
            GroupModel group = new GroupModel();
            group.mID = id;
            group.mNameExt = "Clients";
            // Each group gets the name Clients first and then goes through updateGroupName; which
            // rows still read Clients afterwards is what the later taps depend on.
            GroupManager.updateGroupName(mContext, group);
            groups.add(group);
        }
        DBManager.mGroup.insertGroups(groups);
        CardModel card = new CardModel();
        card.mID = "c1";
        CardFieldModel field = new CardFieldModel();
        field.mType = 1;
        field.mValue = "Ann Lee";
        card.mNormalizedFields.get(0).add(field);
        Card.insertCompletedCard(mContext, card, false, true, false);

        ArrayList<CardModel> cards = new ArrayList<>();
        cards.add(card);
        // The intent carries no cards, so the picker reads the cards to change from this static
        // list, which must be set before the activity is built.
        CategoryPickerActivity.mCardList = cards;
        ArrayList<Integer> checked = new ArrayList<>();
        // Group 100 is sent as already checked in category_id_list; the assertions expect the card
        // not to end up in it.
        checked.add(100);
        Intent intent = new Intent(mContext, CategoryPickerActivity.class)
                .putExtra("mode", 1).putExtra("category_id_list", checked);
        CategoryPickerActivity activity = Robolectric.buildActivity(CategoryPickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recyclerView_CategoryList);
        // Taps every visible row whose text equals Clients; the rows exist because setup and the
        // idle above have laid the list out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Clients".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.textView_Text)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.frameLayout_DoneButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The card must now be returned by querySimpleCardList for group 8 and not for group 100.
        assertEquals(1, Card.querySimpleCardList(mContext, 8, false).size());
        assertEquals(0, Card.querySimpleCardList(mContext, 100, false).size());
        assertTrue(CategoryPickerActivity.mIsEdited);
    }
}
