/*
 * Saves three cards and loads them into SelectingActivity's static list before the activity is
 * built. The test then taps the first two rows, opens the Other popup, taps Delete and confirms
 * the alert. It waits until the data layer counts one card, then checks that b1 is the survivor
 * and that the static list has shrunk to match.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Multi-select: two of three cards selected and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectingActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // Closes the statically opened database so the next test starts with no connection.
        DatabaseBase.closeDatabase();
    }

    @Test
    public void twoSelectedCardsAreDeleted() throws Exception {
        TestCards.save(mContext, "a1", "Ann Lee", "Acme", null, false);
        TestCards.save(mContext, "a2", "Bob Ray", "Acme", null, false);
        TestCards.save(mContext, "b1", "Cid Poe", "Beta", null, false);
        // The list must be filled before the activity is built, since the rows are drawn from it.
        SelectingActivity.mSelectingCardList = DBManager.mCard.querySimpleCardList(mContext, 1, true);
        final SelectingActivity activity = Robolectric.buildActivity(SelectingActivity.class).setup().get();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView_CardList);
        // Rows 0 and 1 must hold a1 and a2 for the survivor check below to pass, so this relies on
        // the order the query returns.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.frameLayout_OtherButton).performClick();
        // The popup is found through the application's shadow because it is not part of the
        // activity's view tree.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.textView_Delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Deletion finishes in the background, so the card count is polled until it drops from
        // three to one.
        TestCards.waitUntil(() -> DBManager.mCard.queryCardCount(mContext) == 1);
        assertTrue(DBManager.mCard.queryCardExist("b1", 1));
        // The static list is expected to lose the deleted cards as well as the database losing
        // them.
        assertEquals(1, SelectingActivity.mSelectingCardList.size());
    }
}
