package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.MapKeyDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.setting.SettingFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogCollector;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.PromotionUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.iap.Payment;
import com.zenvetia.mapmanager.MapManager;
import com.zenvetia.nearbycontacts.NearbyContactsActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends FragmentStateLossActivity {

    private TextView mTextViewGroupName;
    private FrameLayout mButtonShoppingCart;
    private FrameLayout mRightFrame;
    public DrawerLayout mDrawer;
    private FrameLayout mButtonRightDrawer;
    public int mSlidingTabPosition;

    /**
     * These fields are static, so they are shared by all instances and reachable from other
     * classes without an activity reference.
     */
    public static FavoritesAdapter mFavoritesAdapter = null;
    public static CardHolderAdapter mGroupCardAdapter = null;
    public static LeftDrawerAdapter mLeftDrawerAdapter = null;
    public static RightDrawerAdapter mRightDrawerAdapter = null;

    /**
     * Group 1 is both the starting group and the fallback when the stored group no longer exists.
     */
    public static int mGroupID = 1;
    public static LinkedList<CardModel> mUnverifiedCardList = new LinkedList<>();
    public static LinkedList<CardModel> mGroupCardList = new LinkedList<>();
    public static LinkedList<CardModel> mFavoritesList = new LinkedList<>();
    public static boolean mIsLitePurchased = false;
    public static int mSelectedIndexLetterPosition = 0;
    public static String mSelectedFavoriteCardID;
    public static String mSelectedGroupCardID;

    public static SyncService mSyncService = null;
    public Handler mSyncHandler;
    public static boolean mIsReloading = false;
    /**
     * This is the monitor the backup/restore thread waits on while a running sync is being
     * stopped.
     */
    public static Object mSignal = new Object();

    public static boolean mIsBackRestore = false;

    private boolean mHasLoading;
    private boolean mHasRedrawIndexBar;

    private boolean mIsMainViewPagerDataReady;

    private static Handler mFragmentHandler = null;
    public static String mFinalLetter = "";

    private boolean mIsPause;

    public ViewPager mMainViewPager;
    public MainFragmentPagerAdapter mMainFragmentPagerAdapter;

    public FrameLayout mLeftFrame;
    private LeftDrawerFragment mLeftDrawerFragment;

    private ProgressDialog mProgressDialog;

    private Handler mTaskHandler;

    /**
     * This task's onPostExecute builds the main screen on the UI thread. It pushes loaded items
     * into the adapters, sets up the pager, drawers and buttons, and starts a pending file import.
     */
    public class LoadingTask extends AsyncTask<Integer, Integer, Void> {
        private int mParam = 0;
        private List<CardHolderAdapter.Item> mCardItems;
        private List<FavoritesAdapter.Item> mFavoriteCardItems;

        @Override
        protected void onPostExecute(Void aVoid) {
            // The whole UI wiring below runs only when mParam is 1 or the device is in portrait.
            // Otherwise only the import check and the 3001 message at the end run. New item lists
            // are pushed into the adapters only when mParam is 1. In portrait with mParam 0, the
            // adapters keep their current items and only get fresh listeners.
            if (mParam == 1 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mParam == 1)
                    mGroupCardAdapter.setItems(mCardItems);
                mGroupCardAdapter.setOnItemClickListener(new CardHolderAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                        // Card clicks are ignored while the activity is paused, so no editor or
                        // viewer is started then.
                        if (!mIsPause) {
                            closeFloatingActionMenu();

                            switch (aType) {
                                case 0:
                                    // aTypePosition comes from the adapter and can be past the end
                                    // if the list shrank after the items were drawn. An
                                    // out-of-range click is ignored.
                                    if (aTypePosition < mGroupCardList.size()) {
                                        CardModel card = mGroupCardList.get(aTypePosition);

                                        boolean isUnverified = false;

                                        // This is a linear scan by mID. A card that is also in the
                                        // unverified list opens in the editor in new mode, not in
                                        // the viewer.
                                        for (CardModel cardUnverified : mUnverifiedCardList) {
                                            if (card.mID.equals(cardUnverified.mID)) {
                                                isUnverified = true;
                                                break;
                                            }
                                        }

                                        if (isUnverified) {
                                            Intent intentUnverified = new Intent(MainActivity.this, CardEditorActivity.class);

                                            intentUnverified.putExtra("card_id", card.mID);
                                            intentUnverified.putExtra("new_mode", 1);
                                            intentUnverified.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            // Request code 9002 marks the editor result. The
                                            // viewer uses 9001 and the selection screen 9018.
                                            startActivityForResult(intentUnverified, 9002);
                                        }
                                        else {
                                            mSelectedGroupCardID = card.mID;

                                            // When loadCardViewerIfExist() returns true, no viewer
                                            // activity is started. The adapter is only redrawn to
                                            // show the new selection, and break leaves the switch.
                                            if (loadCardViewerIfExist()) {
                                                mGroupCardAdapter.notifyDataSetChanged();
                                                break;
                                            }

                                            // The viewer reads from this shared static list, and
                                            // click_position is passed as an index into it. The
                                            // list is refilled in the same order as
                                            // mGroupCardList, so aTypePosition points at the
                                            // clicked card.
                                            CardViewerActivity.mCustomSimpleCardList.clear();

                                            // The copy is done while holding mGroupCardList's
                                            // monitor, so code that locks the same list cannot
                                            // change it mid-copy.
                                            synchronized (mGroupCardList) {
                                                for (CardModel ptr : mGroupCardList)
                                                    CardViewerActivity.mCustomSimpleCardList.add(ptr);
                                            }

                                            Intent intentNormal = new Intent(MainActivity.this, CardViewerActivity.class);

                                            intentNormal.putExtra("query_list_type", 0);
                                            intentNormal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intentNormal.putExtra("click_position", aTypePosition);

                                            startActivityForResult(intentNormal, 9001);
                                        }
                                    }

                                    break;
                            }
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                        switch (aType) {
                            case 0:
                                closeFloatingActionMenu();

                                // clone() gives SelectingActivity its own LinkedList, so later
                                // changes to mGroupCardList do not change its list. The CardModel
                                // objects themselves are shared.
                                SelectingActivity.mSelectingCardList = (LinkedList<CardModel>) mGroupCardList.clone();

                                Intent intentGroup = new Intent(MainActivity.this, SelectingActivity.class);

                                intentGroup.putExtra("click_position", aTypePosition);

                                startActivityForResult(intentGroup, 9018);
                                break;
                        }

                        return true;
                    }
                });

                if (mParam == 1)
                    mFavoritesAdapter.setItems(mFavoriteCardItems);
                mFavoritesAdapter.setOnItemClickListener(new FavoritesAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                        closeFloatingActionMenu();

                        switch (aType) {
                            case 0:
                                CardModel card = mFavoritesList.get(aTypePosition);

                                boolean isUnverified = false;

                                for (CardModel cardUnverified : mUnverifiedCardList) {
                                    if (card.mID.equals(cardUnverified.mID)) {
                                        isUnverified = true;
                                        break;
                                    }
                                }

                                if (isUnverified) {
                                    Intent intentUnverified = new Intent(MainActivity.this, CardEditorActivity.class);

                                    intentUnverified.putExtra("card_id", card.mID);
                                    intentUnverified.putExtra("new_mode", 1);
                                    intentUnverified.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivityForResult(intentUnverified, 9002);
                                }
                                else {
                                    mSelectedFavoriteCardID = card.mID;

                                    if (loadCardViewerIfExist()) {
                                        mFavoritesAdapter.notifyDataSetChanged();
                                        break;
                                    }

                                    CardViewerActivity.mCustomSimpleCardList.clear();

                                    for (CardModel ptr : mFavoritesList)
                                        CardViewerActivity.mCustomSimpleCardList.add(ptr);

                                    Intent intent = new Intent(MainActivity.this, CardViewerActivity.class);

                                    intent.putExtra("query_list_type", 0);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("click_position", aTypePosition);

                                    startActivityForResult(intent, 9001);
                                }

                                break;
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                        switch (aType) {
                            case 0:
                                closeFloatingActionMenu();

                                SelectingActivity.mSelectingCardList = (LinkedList<CardModel>)mFavoritesList.clone();

                                Intent intentGroup = new Intent(MainActivity.this, SelectingActivity.class);

                                intentGroup.putExtra("click_position", aTypePosition);

                                startActivityForResult(intentGroup, 9018);
                                break;
                        }

                        return true;
                    }
                });

                // Each run builds a new pager adapter and resets the pager to the last saved tab
                // position.
                mMainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());

                mMainViewPager.setAdapter(mMainFragmentPagerAdapter);
                mMainViewPager.setCurrentItem(mSlidingTabPosition);

                mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        closeFloatingActionMenu();

                        // onPageScrolled fires many times during one drag. This flag makes the
                        // index bar reset run once per scroll, and onPageScrollStateChanged clears
                        // it for the next one.
                        if (!mHasRedrawIndexBar) {
                            if (mMainFragmentPagerAdapter != null && mMainFragmentPagerAdapter.mCardHolderFragment != null) {
                                // The selected index letter is cleared first. The bar is redrawn
                                // with mFinalLetter only when that value passes
                                // StringUtil.isValid.
                                mMainFragmentPagerAdapter.mCardHolderFragment.setSelectedIndex("");
                                if (StringUtil.isValid(mFinalLetter))
                                    mMainFragmentPagerAdapter.mCardHolderFragment.drawIndexBar(MainActivity.this, mFinalLetter, true);

                                mHasRedrawIndexBar = true;
                            }
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        mHasRedrawIndexBar = false;
                    }
                });

                // The sync service gets the card holder fragment's handler only when the fragment,
                // its handler and the service all exist. Otherwise no refresh handler is set here.
                if (mMainFragmentPagerAdapter != null && mMainFragmentPagerAdapter.mCardHolderFragment != null) {
                    mFragmentHandler = mMainFragmentPagerAdapter.mCardHolderFragment.getHandler();

                    if (mSyncService != null && mFragmentHandler != null)
                        mSyncService.setRefreshHandler(mFragmentHandler);
                }

                // The ready flag is set before doAfterMainViewPagerReady() runs, so that call
                // already sees the pager as ready.
                mIsMainViewPagerDataReady = true;

                doAfterMainViewPagerReady();

                // The login sync setting decides whether queryGroups includes the default group in
                // the left drawer.
                boolean isShowDefault = AppPreferenceManager.getInstance().getLoginSyncValue(MainActivity.this);
                mLeftDrawerAdapter = new LeftDrawerAdapter(MainActivity.this, DBManager.mGroup.queryGroups(isShowDefault));
                mLeftDrawerAdapter.setOnItemClickListener(new LeftDrawerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                        // Any fling still running on either card list is stopped before a drawer
                        // action changes what the lists show.
                        if (mMainFragmentPagerAdapter != null) {
                            if (mMainFragmentPagerAdapter.mCardHolderFragment != null &&  mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList != null)
                                mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.stopScroll();

                            if (mMainFragmentPagerAdapter.mFavoritesFragment != null &&  mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList != null)
                                mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.stopScroll();
                        }

                        switch (aType) {
                            case 0:
                                if (mLeftFrame != null && mLeftFrame.isShown()) {
                                    mDrawer.closeDrawer(mLeftFrame);
                                }

                                // The index letter position goes back to the start, so the new
                                // group's list is not positioned by the old group's letter.
                                mSelectedIndexLetterPosition = 0;

                                // The group switch runs 100 ms after the click. The group ID is
                                // read from the adapter when the runnable runs, not at click time.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        final int groupID = mLeftDrawerAdapter.getGroupID(aTypePosition);

                                        // Picking a new group clears the selected card, saves the
                                        // ID as the cardholder category and switches to tab 0.
                                        // Picking the current group only returns to tab 0 when the
                                        // favorites tab (item 1) is showing.
                                        if (mGroupID != groupID) {
                                            mGroupID = groupID;
                                            mSelectedGroupCardID = null;

                                            AppPreferenceManager.getInstance().setCardholderCategoryID(MainActivity.this, String.valueOf(mGroupID));

                                            // mIsReloading prevents a second reload from starting
                                            // while one is running. mGroupID has already changed
                                            // even when no reload starts here.
                                            if (!mIsReloading) {
                                                mIsReloading = true;

                                                reloadCardHolders(true, true, false, false);
                                            }

                                            GroupModel group = DBManager.mGroup.queryGroup(mGroupID);

                                            GroupManager.updateGroupName(MainActivity.this, group);

                                            mTextViewGroupName.setText(group.mNameExt);
                                            mMainViewPager.setCurrentItem(0);
                                        }
                                        else {
                                            if (mMainViewPager.getCurrentItem() == 1) {
                                                GroupModel group = DBManager.mGroup.queryGroup(mGroupID);

                                                GroupManager.updateGroupName(MainActivity.this, group);

                                                mTextViewGroupName.setText(group.mNameExt);
                                                mMainViewPager.setCurrentItem(0);
                                            }
                                        }
                                    }
                                }, 100);

                                break;
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                        return false;
                    }
                });

                mRightDrawerAdapter = new RightDrawerAdapter(MainActivity.this);
                mRightDrawerAdapter.setOnItemClickListener(new RightDrawerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View aView, int aType, int aPosition, int bPosition) {
                        if (mMainFragmentPagerAdapter != null) {
                            if (mMainFragmentPagerAdapter.mCardHolderFragment != null &&  mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList != null)
                                mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.stopScroll();

                            if (mMainFragmentPagerAdapter.mFavoritesFragment != null &&  mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList != null)
                                mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.stopScroll();
                        }

                        switch (aType) {
                            case 0:
                                if (mRightFrame != null && mRightFrame.isShown())
                                    mDrawer.closeDrawer(mRightFrame);

                                switch (bPosition) {
                                    case 0:
                                        int notifyCount = DBManager.mNotify.queryNotifyCount();

                                        // With no notifications, only a toast appears. Otherwise
                                        // the new-notify flag is cleared and the badge is hidden
                                        // before the list opens.
                                        if (notifyCount > 0) {
                                            AppPreferenceManager.getInstance().setNewNotify(MainActivity.this, false);

                                            LinearLayout tipLayout = (LinearLayout)findViewById(R.id.linearLayout_notify_count);

                                            tipLayout.setVisibility(View.GONE);

                                            startActivityForResult(new Intent(MainActivity.this, NotifyActivity.class), 9020);
                                        }
                                        else
                                            Toast.makeText(MainActivity.this, R.string.Tip_notify_no_message, Toast.LENGTH_SHORT).show();

                                        break;

                                    case 1:
                                        // The unverified contacts screen opens only if the list is
                                        // non-null and non-empty.
                                        if (mUnverifiedCardList != null && mUnverifiedCardList.size() > 0)
                                            startActivityForResult(new Intent(MainActivity.this, UnverifiedContactsActivity.class), 9008);
                                        else
                                            Toast.makeText(MainActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();

                                        break;

                                    case 2:
                                        // Both duplicate entries open the same activity. Only
                                        // duplicated_contact_mode differs, 0 here and 1 for the
                                        // merge entry.
                                        Intent intentDuplicated = new Intent(MainActivity.this, DuplicatedContactsActivity.class);

                                        intentDuplicated.putExtra("duplicated_contact_mode", 0);

                                        startActivityForResult(intentDuplicated, 9020);
                                        break;

                                    case 3:
                                        Intent intentMerge = new Intent(MainActivity.this, DuplicatedContactsActivity.class);

                                        intentMerge.putExtra("duplicated_contact_mode", 1);

                                        startActivityForResult(intentMerge, 9020);
                                        break;

                                    case 4:
                                        // Recent contacts are queried into the viewer's static
                                        // list first. The screen opens only when that list is
                                        // non-empty.
                                        RecentContactsActivity.mRecentContactsList = DBManager.mCard.queryRecentContacts(MainActivity.this);

                                        if (RecentContactsActivity.mRecentContactsList != null && RecentContactsActivity.mRecentContactsList.size() > 0)
                                            startActivityForResult(new Intent(MainActivity.this, RecentContactsActivity.class), 9010);
                                        else
                                            Toast.makeText(MainActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();

                                        break;

                                    case 5:
                                        if (checkPermissions()) {
                                            // 2 selects the Baidu map provider for China, 1 the default provider
                                            int serviceProvider = 1;

                                            // The map provider is picked from the default time
                                            // zone ID, not from the locale. A zone that
                                            // PromotionUtil maps to "CN" selects provider 2.
                                            String defaultId = StringUtil.filterNull(TimeZone.getDefault().getID());
                                            if (PromotionUtil.convertIDToCode(defaultId).equalsIgnoreCase("CN"))
                                                serviceProvider = 2;

                                            MapManager.setServiceProvider(serviceProvider);

                                            // An access key is set only for provider 2. Provider 1
                                            // runs without a setKey call here.
                                            if (serviceProvider == 2)
                                                MapManager.getInstance().setKey(MapKeyDefs.getBaiduMapsAkForHttpQuery(MainActivity.this));

                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();

                                            bundle.putSerializable("bundle_nearby_contacts_service_provider", serviceProvider);

                                            intent.putExtras(bundle);
                                            intent.setClass(MainActivity.this, NearbyContactsActivity.class);

                                            startActivityForResult(intent, 9030);
                                        }
                                        break;

                                    case 6:
                                        // mIsBackRestore is set before either path, including
                                        // while a running sync is being stopped.
                                        mIsBackRestore = true;

                                        if (mSyncService != null && mSyncService.isSyncing()) {
                                            // This non-cancelable spinner stays up while the
                                            // background thread waits for the sync to stop.
                                            final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);

                                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            progressDialog.setMessage(getResources().getString(R.string.Tips_sync_can_not_operation));
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();

                                            // wait() blocks, so it runs on its own thread rather
                                            // than the UI thread. The thread asks the running sync
                                            // to stop with setDestroy(true), then sleeps on
                                            // mSignal until something notifies that monitor. An
                                            // interrupt is only printed, and the steps after the
                                            // wait still run.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Sync may have ended between the click and this
                                                    // thread starting, so isSyncing() is checked again
                                                    // before asking it to stop and waiting.
                                                    if (mSyncService != null && mSyncService.isSyncing()) {
                                                        mSyncService.setDestroy(true);

                                                        synchronized (mSignal) {
                                                            try {
                                                                mSignal.wait();
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        // The destroy request is withdrawn once the wait
                                                        // ends, so a later sync is not stopped by this one.
                                                        mSyncService.setDestroy(false);

                                                        // The dialog is dismissed only if it is still
                                                        // showing and the activity is not finishing.
                                                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
                                                            progressDialog.dismiss();

                                                        if (mSyncHandler != null)
                                                            mSyncHandler.obtainMessage(5).sendToTarget();

                                                        startActivityForResult(new Intent(MainActivity.this, BackupRestoreActivity.class), 9011);
                                                    }
                                                }
                                            }).start();
                                        }
                                        else
                                            startActivityForResult(new Intent(MainActivity.this, BackupRestoreActivity.class), 9011);
                                        break;

                                    case 7:
                                        // isKddiVersion builds open settings from this entry.
                                        // Every other build shows the promotion page, which is
                                        // started without a request code.
                                        if (VersionManager.isKddiVersion(MainActivity.this)) {
                                            startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), 9009);
                                        }
                                        else {
                                            Intent promoIntent = new Intent(MainActivity.this, PromotionAdActivity.class);

                                            promoIntent.putExtra("manually_key", true);
                                            promoIntent.putExtra("phonekit_extra_key", false);
                                            promoIntent.putExtra("paied_extra_key", true);
                                            promoIntent.putExtra("isShowButton", true);

                                            startActivity(promoIntent);
                                        }
                                        break;

                                    case 8:
                                        // Collect the logs, then send them as feedback mail
                                        new AsyncTask<Void, Void, Boolean>() {
                                            private ProgressDialog mProgressDialog;
                                            private LogCollector mLogCollector = new LogCollector(MainActivity.this);

                                            @Override
                                            protected Boolean doInBackground(Void... params) {
                                                return mLogCollector.collect();
                                            }

                                            @Override
                                            protected void onPreExecute() {
                                                // The progress dialog is indeterminate and shows
                                                // while collect() runs on the thread pool.
                                                mProgressDialog = ProgressDialog.show(MainActivity.this, null, getString(R.string.Tip_setting_active_code_message_activating), true);
                                            }

                                            @Override
                                            protected void onPostExecute(Boolean aResult) {
                                                String formattedDate = DateTimeUtil.getNowDateInfo();
                                                String email = getResources().getString(R.string.Com_app_feedback_email_address);
                                                String subject = getResources().getString(R.string.Com_app_feedback_email_subject) + " " + DateTimeUtil.getBuildVersion(MainActivity.this) + " " + formattedDate;

                                                // Lite builds get " Lite" added to the mail subject.
                                                if (VersionManager.isLiteVersion(MainActivity.this))
                                                    subject = subject + " Lite";

                                                String prompt = getResources().getString(R.string.Tip_app_feedback_email_prompt);
                                                String text = LogUtil.getFeedbackInfo(MainActivity.this, prompt, mIsLitePurchased);
                                                // Spaces become underscores, and colons and hyphens
                                                // are dropped. For example "12-34 56:78" becomes
                                                // "1234_5678". The name gets ".txt" on external
                                                // storage.
                                                String fileName = formattedDate.replace(" ", "_").replace(":", "").replace("-", "");
                                                String filePath = Environment.getExternalStorageDirectory().toString() + File.separator + fileName + ".txt";
                                                String tempFilePath = null;

                                                // The dialog is closed before sending, and only
                                                // while the activity is not finishing.
                                                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                                                    mProgressDialog.dismiss();

                                                boolean isSent = mLogCollector.sendLogFile(email, subject, text, "Preface\nPreface line 2", filePath, tempFilePath);

                                                // When sendLogFile fails, a plain mailto chooser
                                                // opens with the subject and text only. The
                                                // collected log file is not attached on this path.
                                                if (!isSent) {
                                                    String mailTo = "mailto:" + getResources().getString(R.string.Com_app_feedback_email_address);
                                                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailTo));

                                                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                                    mailIntent.putExtra(Intent.EXTRA_TEXT, text);

                                                    startActivity(Intent.createChooser(mailIntent, null));
                                                }
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;

                                    case 9:
                                        startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), 9009);
                                        break;
                                }
                                break;
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View aView, int aType, int aPosition, int bPosition) {
                        return false;
                    }
                });

                FrameLayout buttonLeftDrawer = (FrameLayout)findViewById(R.id.frameLayout_LeftDrawerButton);

                buttonLeftDrawer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeFloatingActionMenu();

                        // The left drawer button toggles the left drawer and always closes the
                        // right one, so both are never left open. The left drawer fragment is
                        // refreshed on every press.
                        if (mLeftFrame != null && mLeftFrame.isShown()) {
                            mDrawer.closeDrawer(mLeftFrame);
                        }
                        else if (mLeftFrame != null) {
                            mDrawer.openDrawer(mLeftFrame);
                        }

                        if (mRightFrame != null && mRightFrame.isShown()) {
                            mDrawer.closeDrawer(mRightFrame);
                        }

                        if (mLeftDrawerFragment != null) {
                            mLeftDrawerFragment.refreshUI();
                        }
                    }
                });

                mButtonRightDrawer = (FrameLayout)findViewById(R.id.frameLayout_RightDrawerButton);

                mButtonRightDrawer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeFloatingActionMenu();

                        // The right drawer button toggles the right drawer and always closes the
                        // left one. Its adapter is redrawn only when the drawer is being opened.
                        if (mRightFrame != null && mRightFrame.isShown()) {
                            mDrawer.closeDrawer(mRightFrame);
                        }
                        else {
                            if (mRightFrame != null) {
                                mDrawer.openDrawer(mRightFrame);
                            }

                            mRightDrawerAdapter.notifyDataSetChanged();
                        }

                        if (mLeftFrame != null && mLeftFrame.isShown()) {
                            mDrawer.closeDrawer(mLeftFrame);
                        }
                    }
                });

                mTextViewGroupName = (TextView)findViewById(R.id.textView_GroupName);

                GroupModel mMainGroup = DBManager.mGroup.queryGroup(mGroupID);

                if (mMainGroup != null) {
                    // A stored group ID that no longer exists falls back to group 1, the same
                    // value mGroupID starts with.
                    if (!DBManager.mGroup.queryGroupExist(mGroupID)) {
                        mGroupID = 1;
                        mMainGroup = DBManager.mGroup.queryGroup(mGroupID);
                    }

                    GroupManager.updateGroupName(MainActivity.this, mMainGroup);
                    mTextViewGroupName.setText(mMainGroup.mNameExt);
                }

                final FrameLayout buttonSelect = (FrameLayout)findViewById(R.id.frameLayout_SelectButton);

                buttonSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeFloatingActionMenu();

                        switch (mMainViewPager.getCurrentItem()) {
                            case 0:
                                // The select button acts on the current tab: tab 0 uses the group
                                // list and tab 1 the favorites. An empty list shows a toast
                                // instead of opening the selection screen.
                                if (mGroupCardList.size() > 0) {
                                    SelectingActivity.mSelectingCardList = (LinkedList<CardModel>)mGroupCardList.clone();

                                    Intent intentGroup = new Intent(MainActivity.this, SelectingActivity.class);

                                    startActivityForResult(intentGroup, 9018);
                                }
                                else
                                    Toast.makeText(MainActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                if (mFavoritesList.size() > 0) {
                                    SelectingActivity.mSelectingCardList = (LinkedList<CardModel>)mFavoritesList.clone();

                                    Intent intentFavorites = new Intent(MainActivity.this, SelectingActivity.class);

                                    startActivityForResult(intentFavorites, 9018);
                                }
                                else
                                    Toast.makeText(MainActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });

                // The long click is consumed and does nothing.
                buttonSelect.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });

                mButtonShoppingCart = (FrameLayout)findViewById(R.id.frameLayout_ShoppingCartButton);
                if (mButtonShoppingCart != null) {
                    // The shopping cart button is hidden once the Lite purchase flag is set.
                    if (mIsLitePurchased)
                        mButtonShoppingCart.setVisibility(View.GONE);
                    else
                        mButtonShoppingCart.setVisibility(View.VISIBLE);

                    mButtonShoppingCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeFloatingActionMenu();

                            // Amazon builds do nothing on this button. Play builds open the
                            // payment screen, and China builds show the activation code dialog.
                            // Builds that are none of these do nothing either.
                            if (!VersionManager.isAmazonMarket(getApplicationContext())) {
                                if (VersionManager.isPlayMarket(getApplicationContext())) {
                                    Intent intent = new Intent(MainActivity.this, Payment.class);

                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivityForResult(intent, 9015);
                                }
                                else if (VersionManager.isChinaVersion(getApplicationContext())) {
                                    SettingFragment.ActiveCodeFragment activeCodeDialog = new SettingFragment.ActiveCodeFragment();

                                    activeCodeDialog.setView(mButtonShoppingCart);
                                    activeCodeDialog.show(getFragmentManager(), "active_code");
                                }
                            }
                        }
                    });
                }
            }

            // The import flag is cleared before the intent is read. A file from the launching
            // intent is therefore imported at most once per time the flag is set.
            if (AppPreferenceManager.getInstance().getImportValue(MainActivity.this)) {
                AppPreferenceManager.getInstance().setImportValue(MainActivity.this, false);

                if (getIntent() != null) {
                    String action = getIntent().getAction();

                    if (action != null && action.equals(Intent.ACTION_VIEW) && getIntent().getData() != null) {
                        // The screen is kept on for the import that follows.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        String filePath = getIntent().getData().getPath();
                        String[] selectedPaths = {filePath};

                        // The file type is chosen by extension, and endsWith is case-sensitive.
                        // ".vcf" starts ImportWCXFTask with 1, ".wcxf" with 0, and any other path
                        // is not imported.
                        if (filePath.endsWith(".vcf"))
                            new ImportWCXFTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedPaths);
                        else if (filePath.endsWith(".wcxf"))
                            new ImportWCXFTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedPaths);
                    }
                }
            }

            // This runs on every completion, whatever branch ran above. The task handler gets
            // message 3001, and mHasLoading is cleared.
            mTaskHandler.sendEmptyMessage(3001);
            mHasLoading = false;

            super.onPostExecute(aVoid);
        }
    }

}
