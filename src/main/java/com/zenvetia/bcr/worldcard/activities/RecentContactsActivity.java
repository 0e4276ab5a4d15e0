/*
 * Shows the recent-contacts list and opens a tapped card either for verification or for viewing.
 * On creation it chooses single or two-pane mode by whether the layout has a card-viewer frame,
 * loads the unverified cards and wires the adapter's click listener; RecentContactsFragment is
 * added only on a fresh start. A tap on a card that is also in the unverified list opens
 * CardEditorActivity. Any other tap either refreshes the side viewer through loadCardViewerIfExist
 * or hands the whole recent list to CardViewerActivity through its static mCustomSimpleCardList.
 * OK results from either activity requery the database and redraw the shared adapter.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.recentcontacts.RecentContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.recentcontacts.RecentContactsFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.LinkedList;

public class RecentContactsActivity extends FragmentActivity
{
    /**
     * True when the layout has the card-viewer frame, meaning two-pane mode; every viewer load
     * checks it first.
     */
    public boolean mIsCardViewerLayoutExist = false;
    public static RecentContactsAdapter mCardAdapter;

    /**
     * Static and shared by the click listener and loadCardViewerIfExist; onCreate builds the
     * adapter from whatever it holds at that moment, and a viewer result replaces it with a fresh
     * query.
     */
    public static LinkedList<CardModel> mRecentContactsList;
    public static LinkedList<CardModel> mUnverifiedContactsList;

    public static final int REQUEST_CODE_RECENT_CONTACTS = 9010;

    public String mSelectedGroupCardID;

    /**
     * ID and modified time of the card last shown in the side viewer; loadCardViewerIfExist
     * compares them with the current pick to skip reloading an unchanged card.
     */
    private String mLastSelectedGroupCardID;
    private String mLastSelectedGroupCardModifiedTime;

    private CardViewerPagerFragment mCardViewerPagerFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Create main view
        setContentView(R.layout.activity_recentcontacts);

        // Check single pane or multiple panes
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout_CardViewerFragment);
        mIsCardViewerLayoutExist = frameLayout != null;

        // If it has card viewer layout, load the viewer page
        loadCardViewerIfExist();

        // Get the unverified contacts
        mUnverifiedContactsList = DBManager.mCard.querySimpleCardList(this, 3, false);

        // Create card list adapter
        mCardAdapter = new RecentContactsAdapter(this, mRecentContactsList);
        mCardAdapter.setOnItemClickListener(new RecentContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int type, int groupPosition, int position) {

                if (type == RecentContactsAdapter.TYPE_ENTRY) {
                    boolean isUnverified = false;
                    // Membership is decided by card ID with a linear scan per tap; position
                    // indexes mRecentContactsList directly, so the adapter's positions must follow
                    // that list's order.
                    CardModel cardModel = mRecentContactsList.get(position);
                    for (CardModel item : mUnverifiedContactsList) {
                        if (cardModel.mID.equals(item.mID)) {
                            isUnverified = true;
                            break;
                        }
                    }

                    // Unverified cards go to the editor instead of the viewer; the editor result
                    // reloads the unverified list, so a card verified there opens in the viewer on
                    // the next tap.
                    if (isUnverified) {
                        Intent i = new Intent(RecentContactsActivity.this, CardEditorActivity.class);
                        i.putExtra("card_id", cardModel.mID);
                        i.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.UNVERIFIED);
                        startActivityForResult(i, CardEditorActivity.REQUEST_CODE_EDITOR);
                    } else {
                        // Change the selected item position
                        mSelectedGroupCardID = cardModel.mID;

                        // Open the selected item
                        if (loadCardViewerIfExist()) {
                            // In two-pane mode the side viewer has already been updated in place,
                            // so only the list is redrawn and no activity starts.
                            mCardAdapter.notifyDataSetChanged();
                            return;
                        }

                        CardViewerActivity.mCustomSimpleCardList.clear();

                        // The viewer gets the whole recent list, not just the tapped card, and
                        // click_position tells it which page to open, so the user can swipe to
                        // neighbouring contacts.
                        for (CardModel item : mRecentContactsList) {
                            CardViewerActivity.mCustomSimpleCardList.add(item);
                        }

                        Intent i = new Intent(RecentContactsActivity.this, CardViewerActivity.class);
                        // Query list type: all cards
                        i.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.NORMAL);

                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("click_position", position);
                        startActivityForResult(i, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int type, int groupPosition, int position)
            {
                return false;
            }
        });

        // Create recent contacts fragment
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frameLayout_RecentContactsFragment, RecentContactsFragment.newInstance());
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reports RESULT_OK on back so the caller's onActivityResult runs its refresh.
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results leave both lists as they were.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case CardViewerActivity.REQUEST_CODE_CARD_VIEWER: {
                    // Update the card list after returning from the card viewer
                    mRecentContactsList = DBManager.mCard.queryRecentContacts(this);

                    mCardAdapter.putItems(mRecentContactsList);

                    mCardAdapter.notifyDataSetChanged();
                    break;
                }

                // After the editor only the unverified list is requeried, since verifying a card
                // changes which taps open the editor.
                case CardEditorActivity.REQUEST_CODE_EDITOR: {
                    // Update unverified contact card list
                    mUnverifiedContactsList = DBManager.mCard.querySimpleCardList(this, 3, false);

                    mCardAdapter.notifyDataSetChanged();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the selected recent contact in the side viewer and returns true in two-pane mode; in
     * single-pane mode it returns false and changes nothing. With no valid selection it selects
     * the first card; with a null or empty list, or an ID not found in the list, the viewer gets a
     * blank CardModel.
     */
    private boolean loadCardViewerIfExist() {
        if (mIsCardViewerLayoutExist) {

            // Find the selected item
            CardModel cardModel = new CardModel();
            if (mRecentContactsList != null && mRecentContactsList.size() > 0) {
                // A missing selection means a fresh pick, so the last-shown values are cleared to
                // force the viewer to reload below.
                if (!StringUtil.isValid(mSelectedGroupCardID)) {
                    mSelectedGroupCardID = mRecentContactsList.get(0).mID;
                    mLastSelectedGroupCardID = null;
                    mLastSelectedGroupCardModifiedTime = null;
                }

                for (CardModel item : mRecentContactsList) {   // Find the equaled ID
                    if (item.mID.equals(mSelectedGroupCardID)) {
                        cardModel = item;
                        break;
                    }
                }
            } else {
                mLastSelectedGroupCardID = null;
                mLastSelectedGroupCardModifiedTime = null;
            }

            // Create the CardViewerPagerFragment, or reload it when the selected card changed
            if (mCardViewerPagerFragment == null) {
                CardViewerActivity.mCustomSimpleCardList.clear();
                CardViewerActivity.mCustomSimpleCardList.add(cardModel);

                CardViewerActivity.mPagerPosition = 0;
                mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(CardViewerActivity.mPagerPosition);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment);
                fragmentTransaction.commit();
            } else {
                // An existing viewer reloads only when the card ID or its modified time differs
                // from the last shown, or when either stored value fails StringUtil.isValid.
                // Example: tapping card A twice with the same mModifiedTime reloads once; after A
                // is edited and its modified time changes, the next load reloads it.
                if (!StringUtil.isValid(mLastSelectedGroupCardID) || !mLastSelectedGroupCardID.equals(cardModel.mID) ||
                        !StringUtil.isValid(mLastSelectedGroupCardModifiedTime) || !mLastSelectedGroupCardModifiedTime.equals(cardModel.mModifiedTime)) {
                    CardViewerActivity.mCustomSimpleCardList.clear();
                    CardViewerActivity.mCustomSimpleCardList.add(cardModel);

                    CardViewerActivity.mPagerPosition = 0;
                    mCardViewerPagerFragment.loadSimpleCardListTask(true);
                }
            }

            // Recorded after every two-pane load so the next call compares against the card now on
            // screen.
            mLastSelectedGroupCardID = cardModel.mID;
            mLastSelectedGroupCardModifiedTime = cardModel.mModifiedTime;

            return true;
        }

        return false;
    }
}
