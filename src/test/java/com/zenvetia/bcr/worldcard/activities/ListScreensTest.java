/*
 * Checks the unverified-cards and recent-contacts screens against cards stored through
 * TestCards.save, reading the primary text of the first row in each card list. Both screens keep
 * their adapter in a static field, which the tests read directly. The recent screen also takes its
 * list from a static field that the test fills before building the activity. The database is
 * closed after each test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unverified cards and recent contacts, opened as the main screen's right drawer
 * opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Reads child 0, so the list must already be laid out; it returns the first bound row's text
     * and throws NullPointerException when the list has no children.
     */
    private static String firstName(RecyclerView aList) {
        return ((TextView) aList.getChildAt(0).findViewById(R.id.textView_PrimaryTextLeft)).getText().toString();
    }

    @Test
    public void anUnverifiedCardIsListed() throws Exception {
        TestCards.save(mContext, "u1", "Una Vee", "Acme", null, true);
        TestCards.save(mContext, "v1", "Val Kay", "Beta", null, false);
        final UnverifiedContactsActivity activity = Robolectric.buildActivity(UnverifiedContactsActivity.class).setup().get();

        // The test polls because the count must settle at one. Of the two stored cards, only the
        // one saved with true as the last argument is expected.
        TestCards.waitUntil(() -> UnverifiedContactsActivity.mCardAdapter.getItemCount() == 1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView_CardList);
        list.measure(0, 0);
        // A manual layout pass binds the rows so that firstName finds child 0.
        list.layout(0, 0, 480, 800);
        assertEquals("Una Vee", firstName(list));
    }

    @Test
    public void aViewedCardShowsInRecentContacts() throws Exception {
        TestCards.save(mContext, "r1", "Rae Lin", "Acme", null, false);
        TestCards.save(mContext, "s1", "Sam Oak", "Beta", null, false);
        // Only the second card gets a last action, so it alone is expected among recent contacts.
        // The list is queried and handed to the screen before the activity is created.
        DBManager.mCard.updateLastAction("s1", 1);
        RecentContactsActivity.mRecentContactsList = DBManager.mCard.queryRecentContacts(mContext);
        RecentContactsActivity activity = Robolectric.buildActivity(RecentContactsActivity.class).setup().get();

        assertEquals(1, RecentContactsActivity.mCardAdapter.getItemCount());
        assertEquals("Sam Oak", firstName((RecyclerView) activity.findViewById(R.id.recyclerView_CardList)));
    }
}
