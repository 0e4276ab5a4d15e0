/*
 * Saves three cards through TestCards and drives SearchContactsActivity's keyword search, its
 * advanced search and its list adapter. Advanced-search conditions are put straight into
 * AdvancedSearchContactsFragment's static lists. The test then clicks the Advanced button and
 * hands the started screen's result back as RESULT_OK, which makes the activity search with those
 * lists. Results are read from the static mCardAdapter after TestCards.waitUntil has pumped the
 * main looper. The condition lists, the adapter and the unverified list are all static, so each
 * test clears or resets what it set.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.advancedsearch.AdvancedSearchContactsFragment;
import com.zenvetia.bcr.worldcard.interfaces.advancedsearch.FilterCondition;
import com.zenvetia.bcr.worldcard.interfaces.search.SearchContactsAdapter;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Search and advanced search over cards saved through the data layer.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchContactsActivityTest {

    /**
     * The application context is enough for the data-layer saves and queries; no activity is
     * needed to store cards.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // These static lists outlive the activity, so if they were not emptied one test's filters
        // would still apply in the next test's search.
        AdvancedSearchContactsFragment.mFilterContactCondition.clear();
        AdvancedSearchContactsFragment.mFilterCategoryCondition.clear();
        AdvancedSearchContactsFragment.mFilterDateCondition.clear();
        DatabaseBase.closeDatabase();
    }

    /**
     * The data is shaped so that conditions split it: a1 is Acme and 2024, a2 is "Acme Labs" but
     * 2023, and b1 is Beta but 2024.
     */
    private void saveThreeCards() {
        TestCards.save(mContext, "a1", "Ann Lee", "Acme", "2024-03-01T10:00:00Z", false);
        TestCards.save(mContext, "a2", "Bob Ray", "Acme Labs", "2023-05-01T10:00:00Z", false);
        TestCards.save(mContext, "b1", "Cid Poe", "Beta", "2024-06-01T10:00:00Z", false);
    }

    @Test
    public void aKeywordFindsTwoOfThreeCards() throws Exception {
        saveThreeCards();
        final SearchContactsActivity activity = Robolectric.buildActivity(SearchContactsActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.search_context)).setText("acme");

        // The search runs in the background, so the row count is polled. "acme" must match both
        // "Acme" and "Acme Labs" whatever the case, and must skip "Beta".
        TestCards.waitUntil(() -> SearchContactsActivity.mCardAdapter.getItemCount() == 2);
    }

    @Test
    public void anAdvancedSearchByCompanyAndCreatedDate() throws Exception {
        saveThreeCards();
        final SearchContactsActivity activity = Robolectric.buildActivity(SearchContactsActivity.class).setup().get();
        FilterCondition company = new FilterCondition();
        // The company condition: field type 1 matched against "Acme".
        company.mFiledType = 1;
        company.mValue1 = "Acme";
        AdvancedSearchContactsFragment.mFilterContactCondition.add(company);
        FilterCondition created = new FilterCondition();
        created.mFiledType = 18;
        // The range 2024-01-01 to 2024-12-31 admits a1 (March 2024) and b1 (June 2024) and leaves
        // out a2 (May 2023).
        created.mValue1 = "2024-01-01";
        created.mValue2 = "2024-12-31";
        AdvancedSearchContactsFragment.mFilterDateCondition.add(created);

        // The click starts the advanced screen for a result. Its intent is taken from the shadow
        // and returned with RESULT_OK and no data, so the search uses only the static conditions
        // set above.
        activity.findViewById(R.id.frameLayout_AdvancedButton).performClick();
        Intent advanced = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(advanced, Activity.RESULT_OK, null);

        // The company and date conditions must both hold, which leaves only a1: Acme covers a1 and
        // a2, and 2024 covers a1 and b1.
        TestCards.waitUntil(() -> SearchContactsActivity.mCardAdapter.getItemCount() == 1);
        // Select passes the found cards to SelectingActivity's static list, so its first entry is
        // the one match.
        activity.findViewById(R.id.frameLayout_SelectButton).performClick();
        assertEquals("a1", SelectingActivity.mSelectingCardList.get(0).mID);
    }

    @Test
    public void aCompanyAndACategoryWithNoCardInCommonFindNothingDespiteADateMatch() throws Exception {
        saveThreeCards();
        GroupModel clients = new GroupModel();
        // The group ID 8 is set by hand because the category condition names it as the string "8".
        clients.mID = 8;
        clients.mNameExt = "Clients";
        Group.insertGroup(clients);
        ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
        groups.add(clients);
        // Only b1, the Beta card, goes into Clients, so the company and category conditions have
        // no card in common.
        Card.updateGroupsOfCard(Card.querySimpleCard(mContext, "b1"), groups);
        final SearchContactsActivity activity = Robolectric.buildActivity(SearchContactsActivity.class).setup().get();
        FilterCondition company = new FilterCondition();
        company.mFiledType = 1;
        company.mValue1 = "Acme";
        AdvancedSearchContactsFragment.mFilterContactCondition.add(company);
        FilterCondition category = new FilterCondition();
        category.mFiledType = 12;
        category.mValues = new ArrayList<String>();
        category.mValues.add("8");
        AdvancedSearchContactsFragment.mFilterCategoryCondition.add(category);
        FilterCondition created = new FilterCondition();
        created.mFiledType = 18;
        created.mValue1 = "2024-01-01";
        created.mValue2 = "2024-12-31";
        AdvancedSearchContactsFragment.mFilterDateCondition.add(created);

        activity.findViewById(R.id.frameLayout_AdvancedButton).performClick();
        Intent advanced = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(advanced, Activity.RESULT_OK, null);
        // With zero results the row count never changes, so the test waits until a dialog has been
        // shown and then dismissed, and takes that as the end of the search.
        TestCards.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        // The company condition picks a1 and a2 and the category condition picks b1. Their
        // intersection is empty, even though a1 and b1 also meet the date condition.
        assertEquals(0, SearchContactsActivity.mCardAdapter.getItemCount());
    }

    @Test
    public void aRecycledRowShowsTheUnverifiedMarkAgain() {
        // Built without setup(), so the activity's own list never loads and the adapter is driven
        // by hand.
        final SearchContactsActivity activity = Robolectric.buildActivity(SearchContactsActivity.class).get();
        CardModel unverified = new CardModel();
        unverified.mID = "u1";
        ArrayList<CardModel> cards = new ArrayList<CardModel>();
        cards.add(unverified);
        // The adapter looks cards up in this static list; u1 is in it, so its row must carry the
        // unverified mark.
        SearchContactsActivity.mUnverifiedContactsList = new LinkedList<CardModel>(cards);
        try {
            SearchContactsAdapter adapter = new SearchContactsAdapter(activity, cards);
            SearchContactsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), SearchContactsAdapter.TYPE_ENTRY);
            adapter.onBindViewHolder(holder, 0);
            // Recycling clears the row's state. Binding again must set the mark back, and a
            // positive intrinsic width shows that a drawable is present after the second bind.
            adapter.onViewRecycled(holder);
            adapter.onBindViewHolder(holder, 0);

            assertTrue(holder.mImageViewUnverified.getDrawable().getIntrinsicWidth() > 0);
        } finally {
            // Reset in finally so a failed assertion cannot leave the static list set for other
            // tests.
            SearchContactsActivity.mUnverifiedContactsList = null;
        }
    }
}
