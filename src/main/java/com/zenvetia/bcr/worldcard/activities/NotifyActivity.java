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
import com.zenvetia.bcr.worldcard.interfaces.notify.NotifyAdapter;
import com.zenvetia.bcr.worldcard.interfaces.notify.NotifyFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

/**
 * Lists notifications. When the layout has a card viewer frame (two panes), the selected
 * notification's card is shown beside the list. Otherwise clicks start separate activities.
 */
public class NotifyActivity extends FragmentActivity
{
    public boolean mIsCardViewerLayoutExist = false;
    /**
     * Static and reassigned on every onCreate, so fetch it each time instead of keeping an old
     * reference.
     */
    public static NotifyAdapter mNotifyAdapter;

    /**
     * Static; replaced by onCreate and by an OK result from request 9001.
     */
    public static ArrayList<NotifyModel> mNotifyList;

    public static final int REQUEST_CODE_NOTIFY = 9020;

    public String mSelectedNotifyID;

    private CardViewerPagerFragment mCardViewerPagerFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Create main view
        setContentView(R.layout.activity_notify);

        // Check single pane or multiple panes
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout_CardViewerFragment);
        // True only for a layout that contains the viewer frame. It decides whether a click loads
        // the card in place or starts CardViewerActivity.
        mIsCardViewerLayoutExist = frameLayout != null;

        // Must be queried before loadCardViewerIfExist, which falls back to the first notification
        // when none is selected.
        mNotifyList = DBManager.mNotify.queryNotify(this);

        // If it has card viewer layout, load the viewer page
        loadCardViewerIfExist();

        // Create card list adapter
        mNotifyAdapter = new NotifyAdapter(this, mNotifyList);
        mNotifyAdapter.setOnItemClickListener(new NotifyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int type, String urlString, String notifyID) {

                // Only type 0 clicks are acted on; other types do nothing.
                if (type == NotifyAdapter.TYPE_ENTRY) {
                    NotifyModel notifyModel = null;
                    // Find notifyModel in mNotifyList
                    for (NotifyModel item : mNotifyList) {
                        // The match here ignores case, but loadCardViewerIfExist uses equals. That
                        // is why the stored selection is taken from the model's own ID, not from
                        // the clicked string.
                        if (item.mNotifyID.compareToIgnoreCase(notifyID) == 0) {
                            notifyModel = item;
                            break;
                        }
                    }

                    if (notifyModel != null) {
                        // Change the selected item position
                        mSelectedNotifyID = notifyModel.mNotifyID;

                        // Open the selected item
                        if (notifyModel.mNotifyType == 0) { // Open BackupRestoreActivity for a backup/restore notify
                            Intent i = new Intent(NotifyActivity.this, BackupRestoreActivity.class);
                            // No case in onActivityResult handles 9011, so returning from it
                            // changes nothing here.
                            startActivityForResult(i, BackupRestoreActivity.REQUEST_CODE_BACKUP_RESTORE);
                        } else { // Open CardViewerActivity for a message notify on multiple pane
                            // Two-pane: the card loads in the side frame and no activity is
                            // started.
                            if (loadCardViewerIfExist()) {
                                mNotifyAdapter.notifyDataSetChanged();
                                return;
                            }

                            // In mCustomSimpleCardList, there is only one card
                            CardViewerActivity.mCustomSimpleCardList.clear();
                            // CardViewerActivity reads this shared static list. Since it holds one
                            // card, click_position is 0.
                            CardViewerActivity.mCustomSimpleCardList.add(notifyModel.mCardModel);
                            Intent i = new Intent(NotifyActivity.this, CardViewerActivity.class);
                            // Query list type: all cards
                            i.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.NORMAL);

                            // Reuses an existing CardViewerActivity in the task and clears
                            // anything above it, instead of stacking another one.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("click_position", 0);
                            startActivityForResult(i, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int type, int groupPosition, int position)
            {
                return false;
            }
        });

        // Create notify fragment
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frameLayout_NotifyFragment, NotifyFragment.newInstance());
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always reports RESULT_OK, even when nothing changed.
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Canceled results are ignored. 9001 re-reads the list from the database; 9002 only
        // redraws.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode) {
                case CardViewerActivity.REQUEST_CODE_CARD_VIEWER: {
                    // Update the notify list after returning from the card viewer
                    mNotifyList = DBManager.mNotify.queryNotify(this);

                    mNotifyAdapter.putItems(mNotifyList);

                    mNotifyAdapter.notifyDataSetChanged();
                    break;
                }

                case CardEditorActivity.REQUEST_CODE_EDITOR: {
                    mNotifyAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the selected notification's card into the side frame. Returns false and does nothing
     * in a single-pane layout. With a null or empty list, the viewer gets the card of a blank
     * NotifyModel. Each call replaces the viewer fragment with one for the selected card.
     */
    private boolean loadCardViewerIfExist() {
        if (mIsCardViewerLayoutExist) {

            // Find the selected item
            NotifyModel notifyModel = new NotifyModel();
            if (mNotifyList != null && mNotifyList.size() > 0) {
                if (!StringUtil.isValid(mSelectedNotifyID)) {
                    // No selection yet, so default to the first notification.
                    mSelectedNotifyID = mNotifyList.get(0).mNotifyID;
                }

                for (NotifyModel item : mNotifyList) {   // Find the equaled notify ID
                    if (item.mNotifyID.equals(mSelectedNotifyID)) {
                        notifyModel = item;
                        break;
                    }
                }
            }

            // Create the CardViewerPagerFragment for the selected card
            CardViewerActivity.mCustomSimpleCardList.clear();
            CardViewerActivity.mCustomSimpleCardList.add(notifyModel.mCardModel);

            // The pager shows the single card at index 0.
            CardViewerActivity.mPagerPosition = 0;
            mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(CardViewerActivity.mPagerPosition);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment);
            fragmentTransaction.commit();

            return true;
        }

        return false;
    }
}
