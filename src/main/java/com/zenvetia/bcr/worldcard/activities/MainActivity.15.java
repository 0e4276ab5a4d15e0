package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.slidingtab.SlidingTabLayout;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends FragmentStateLossActivity {

    public static LinkedList<CardModel> mUnverifiedCardList = new LinkedList<CardModel>();
    public static LinkedList<CardModel> mGroupCardList = new LinkedList<CardModel>();
    public static LinkedList<CardModel> mFavoritesList = new LinkedList<CardModel>();
    public static boolean mIsIndexBarReload = true;
    public static boolean mIsReloading = false;
    public static LeftDrawerAdapter mLeftDrawerAdapter = null;
    public static CardHolderAdapter mGroupCardAdapter = null;
    public static FavoritesAdapter mFavoritesAdapter = null;
    public static CoverFlowAdapter mCoverFlowGroupCardAdapter = null;
    public static CoverFlowAdapter mCoverFlowFavoritesAdapter = null;
    public static int mGroupID = 1;
    private static boolean mIsUpdatingCategory = false;
    private static boolean mIsUpdateCategory = false;
    private static int mUpdatingCardNumber;
    private CoverFlowFragment mCoverFlowFragment;
    private boolean mIsPause;
    private ProgressDialog mProgressDialog;
    private boolean mIsDismissDialog;
    private String mLastSortTime;
    private ArrayList<String> mUpdateCardIDs;
    private ArrayList<String> mDeletedCardIDs;
    public SlidingTabLayout mSlidingTabLayout;
    public MainFragmentPagerAdapter mMainFragmentPagerAdapter;
    private TextView mTextViewGroupName;
    public int mSlidingTabPosition;

    /**
     * Moves the card image folder to the external storage root. Returns ERROR_SDCARD_NONE (0) on
     * success, ERROR_SDCARD_FULL (1) when there is not enough free space, and ERROR_SDCARD_FAIL
     * (2) when the copy throws.
     */
    public class upgradeTask extends AsyncTask<Void, Integer, Integer> {
        private int ERROR_SDCARD_NONE = 0;
        private int ERROR_SDCARD_FULL = 1;
        private int ERROR_SDCARD_FAIL = 2;

        private int moveCardImageData() {
            File pathFile = Environment.getExternalStorageDirectory();
            String getSourcePath = AppPreferenceManager.getCardDataPathValue(MainActivity.this);
            getSourcePath = FileManager.targetDir(MainActivity.this, getSourcePath);
            File getSourceFile = new File(getSourcePath);
            long getSourceDataSize = getDataSize(getSourceFile);
            long getTargetSDCardSize = getSDCardSize(pathFile.getPath());

            // Free space must be strictly greater than the data size. If they are equal, the
            // result is ERROR_SDCARD_FULL.
            if (getTargetSDCardSize > getSourceDataSize) {

                if (!getSourceFile.exists()) {
                    FileManager.createDirs(MainActivity.this, getSourcePath);
                }

                String sdcard = Environment.getExternalStorageDirectory().toString() + File.separator;
                String getTargetPath = FileManager.targetDir(MainActivity.this, sdcard);
                File getTargetFile = new File(getTargetPath);
                if (!getTargetFile.exists()) {
                    getTargetFile.mkdir();
                }

                boolean isSuccess = true;
                try {
                    copyDirectoryOneLocationToAnotherLocation(getSourceFile, getTargetFile);
                } catch (IOException e) {
                    isSuccess = false;
                    e.printStackTrace();
                }

                AppPreferenceManager.setCardDataPathValue(MainActivity.this, pathFile.getPath());
                if (isSuccess) {
                    // The source folder is deleted only after the whole copy finished without an
                    // IOException. A failed copy leaves the original files in place.
                    DeleteRecursive(getSourceFile);
                    AppPreferenceManager.setHasMoveImagePath(MainActivity.this,false);
                    FileManager.initDir(MainActivity.this);
                    return ERROR_SDCARD_NONE;
                } else
                    return ERROR_SDCARD_FAIL;
            } else {
                return ERROR_SDCARD_FULL;
            }
        }
    }

    public class LoadCardsTask extends AsyncTask<Void, Integer, Void> {

        boolean mIsShowProgress = false;
        boolean mToReloadGroupCardHolder = false;
        boolean mToReloadFavoritesHolder = false;
        boolean mToReloadCategories = false;
        private List<CardHolderAdapter.Item> mCardItems;
        private List<FavoritesAdapter.Item> mFavoritesCardItems;

        /**
         * Each flag selects which part to reload. Flags that are false leave the matching static
         * list and adapter untouched for this run.
         */
        private LoadCardsTask(boolean togglePrompt, boolean toReloadGroupCardHolder,
                              boolean toReloadFavoritesHolder, boolean toReloadCategories) {
            mIsShowProgress = togglePrompt;
            mToReloadGroupCardHolder = toReloadGroupCardHolder;
            mToReloadFavoritesHolder = toReloadFavoritesHolder;
            mToReloadCategories = toReloadCategories;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mIsShowProgress) {
                // A new dialog is created only while the activity is not paused. If it is paused
                // and no dialog exists yet, no spinner is shown.
                if (!MainActivity.this.mIsPause && MainActivity.this.mProgressDialog == null) {
                    MainActivity.this.mProgressDialog = new ProgressDialog(MainActivity.this);
                }

                if (MainActivity.this.mProgressDialog != null) {
                    MainActivity.this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    MainActivity.this.mProgressDialog.setMessage(MainActivity.this.getResources().getString(R.string.Tip_PleaseWait));
                    MainActivity.this.mProgressDialog.show();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            //Load unverified card list
            if (mToReloadGroupCardHolder || mToReloadFavoritesHolder) {
                // The unverified list is reloaded when either holder reloads, because both views
                // depend on it.
                mUnverifiedCardList = DBManager.mCard.queryUnverifiedCardList(MainActivity.this);
            }

            //Load current group card list
            if (mToReloadGroupCardHolder) {
                //If the current group was deleted, fall back to group 100.
                if (DBManager.mGroup.queryGroup(mGroupID) == null)
                    mGroupID = 100;
                mGroupCardList = DBManager.mCard.querySimpleCardList(MainActivity.this, mGroupID, true);

                if (mGroupCardAdapter != null) {
                    mLastSortTime = DateTimeUtil.getNowDate();
                    // The adapter sorts a shallow copy, so mGroupCardList keeps its query order.
                    // The cast is needed because LinkedList.clone returns Object.
                    mCardItems = mGroupCardAdapter.sortItems((LinkedList<CardModel>) mGroupCardList.clone());
                }
                if (mCoverFlowGroupCardAdapter != null) {
                    mLastSortTime = DateTimeUtil.getNowDate();
                    mCoverFlowGroupCardAdapter.putItem(mGroupCardList);
                }
            }

            //Load favorites list
            if (mToReloadFavoritesHolder) {
                mFavoritesList = DBManager.mCard.queryFavoritesInOrder(MainActivity.this);
                if (mFavoritesAdapter != null) {
                    // The adapter sorts a shallow copy, so mFavoritesList keeps the order from
                    // queryFavoritesInOrder.
                    mFavoritesCardItems = mFavoritesAdapter.sortItems((LinkedList<CardModel>) mFavoritesList.clone());
                }
                if (mCoverFlowFavoritesAdapter != null) {
                    mCoverFlowFavoritesAdapter.putItem(mFavoritesList);
                }
            }

            //Load categories
            if (mToReloadCategories) {
                AppPreferenceManager.getInstance();
                boolean isShowDefault = AppPreferenceManager.getLoginSyncValue(MainActivity.this);
                ArrayList<GroupModel> categories = DBManager.mGroup.queryGroups(isShowDefault);
                // If the drawer adapter is missing or already being filled, mIsUpdateCategory is
                // set instead. onPostExecute then skips notifying the drawer and broadcasts
                // update_category.
                if (mLeftDrawerAdapter != null && !mIsUpdatingCategory) {
                    mIsUpdatingCategory = true;
                    mLeftDrawerAdapter.putItems(MainActivity.this, categories);
                    mIsUpdatingCategory = false;
                } else {
                    mIsUpdateCategory = true;
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mToReloadCategories) {
                // Notify the drawer only when it was actually filled during this run.
                if (!mIsUpdateCategory) {
                    if (mLeftDrawerAdapter != null) {
                        mLeftDrawerAdapter.notifyDataSetChanged();
                    }
                }

                if (MainActivity.this.mTextViewGroupName != null) {

                    GroupModel group = DBManager.mGroup.queryGroup(mGroupID);

                    // On the second tab the title always shows group 2, whatever mGroupID is.
                    if(mSlidingTabPosition ==1){
                        group = DBManager.mGroup.queryGroup(2);
                    }

                    if (group != null) {
                        GroupManager.updateGroupName(MainActivity.this, group);
                        MainActivity.this.mTextViewGroupName.setText(group.mNameExt);
                    } else {
                        // Same fallback as in doInBackground. A group that no longer exists resets
                        // the current group to 100.
                        mGroupID = 100;
                        group = DBManager.mGroup.queryGroup(mGroupID);
                        GroupManager.updateGroupName(MainActivity.this, group);
                        MainActivity.this.mTextViewGroupName.setText(group.mNameExt);
                    }
                }
            }
            if (mToReloadGroupCardHolder) {
                if (MainActivity.this.mMainFragmentPagerAdapter != null) {
                    if(MainActivity.this.mMainFragmentPagerAdapter.mCardHolderFragment != null){
                        // This flag is set before redrawIndexBar so the index bar is rebuilt for
                        // the new list.
                        MainActivity.mIsIndexBarReload = true;
                        MainActivity.this.mMainFragmentPagerAdapter.mCardHolderFragment.redrawIndexBar(0);
                    }
                }
            }
            if (MainActivity.this.mMainFragmentPagerAdapter != null) {
                if (MainActivity.this.mMainFragmentPagerAdapter.mCardHolderFragment != null) {
                    MainActivity.this.mMainFragmentPagerAdapter.mCardHolderFragment.setCardListUI();
                }
            }
            if (MainActivity.this.mMainFragmentPagerAdapter != null) {
                if (MainActivity.this.mMainFragmentPagerAdapter.mFavoritesFragment != null) {
                    MainActivity.this.mMainFragmentPagerAdapter.mFavoritesFragment.setCardListUI();
                }
            }

            //Put data to adapter
            if (mGroupCardAdapter != null && mFavoritesAdapter != null) {
                // Sorted items are handed over only when both list adapters and the pager adapter
                // exist. Otherwise the lists sorted in the background are not shown in this run.
                if (MainActivity.this.mMainFragmentPagerAdapter != null) {

                    loadCardViewerIfExist();

                    if (mToReloadGroupCardHolder) {
                        mGroupCardAdapter.setItems(mCardItems);
                    }
                    if (mToReloadFavoritesHolder) {
                        mFavoritesAdapter.setItems(mFavoritesCardItems);
                    }
                    if (MainActivity.this.mCoverFlowFragment != null) {
                        MainActivity.this.mCoverFlowFragment.refreshCoverFlow();
                    }
                }
            }

            if (MainActivity.this.mSlidingTabLayout != null) {
                // Tab 0 shows mUpdatingCardNumber as its badge.
                MainActivity.this.mSlidingTabLayout.updateNumber(0, mUpdatingCardNumber);
            }
            // Dismiss the dialog now, or remember to dismiss it later
            if (mIsShowProgress || mIsDismissDialog) {
                // mIsDismissDialog outlives this task. A later run, even one without a progress
                // prompt, still dismisses a dialog left open while paused.
                if (!MainActivity.this.mIsPause) {
                    if (MainActivity.this.mProgressDialog != null && MainActivity.this.mProgressDialog.isShowing()) {
                        MainActivity.this.mProgressDialog.dismiss();
                        mIsDismissDialog = false;
                    } else {
                        mIsDismissDialog = true;
                    }
                } else {
                    mIsDismissDialog = true;
                }
            }

            // Cleared before the broadcasts so that another reload can be started.
            mIsReloading = false;
            //Broadcast the updated card state
            if (mDeletedCardIDs.size() > 0) {
                String[] cardIDs = new String[mDeletedCardIDs.size()];
                mDeletedCardIDs.toArray(cardIDs);

                Intent getIntent = new Intent();
                getIntent.setAction("com.zenvetia.update");
                getIntent.putExtra("card_deleted", cardIDs);
                MainActivity.this.sendBroadcast(getIntent);
                // Clearing the IDs after sending keeps the same cards from being announced again
                // on the next reload.
                mDeletedCardIDs.clear();

                if (mIsUpdateCategory) {
                    mIsUpdateCategory = false;
                }
            } else {
                if (mUpdateCardIDs.size() > 0) {
                    String[] cardIDs = new String[mUpdateCardIDs.size()];
                    mUpdateCardIDs.toArray(cardIDs);

                    Intent getIntent = new Intent();
                    getIntent.setAction("com.zenvetia.update");
                    getIntent.putExtra("card_modified", cardIDs);
                    MainActivity.this.sendBroadcast(getIntent);
                    mUpdateCardIDs.clear();

                    if (mIsUpdateCategory) {
                        mIsUpdateCategory = false;
                    }
                } else {
                    // Only a deferred drawer update with no card changes produces the
                    // update_category broadcast.
                    if (mIsUpdateCategory) {
                        mIsUpdateCategory = false;
                        Intent getIntent = new Intent();
                        getIntent.setAction("com.zenvetia.update");
                        getIntent.putExtra("update_category", true);
                        MainActivity.this.sendBroadcast(getIntent);

                        mUpdateCardIDs.clear();
                    }
                }
            }

            if(mSlidingTabLayout != null) {
                // The card holder tips need a second tab icon. They are shown only when the icon
                // list has at least two entries and entry 1 is not null.
                if (mSlidingTabLayout.mTabViewIconList != null && mSlidingTabLayout.mTabViewIconList.size() > 1) {
                    if (mSlidingTabLayout.mTabViewIconList.get(1) != null) {
                        showCardHolderTips();
                    }
                }
            }
        }
    }
}
