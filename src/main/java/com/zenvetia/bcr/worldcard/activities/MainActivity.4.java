package com.zenvetia.bcr.worldcard.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.slidingtab.SlidingTabLayout;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import java.util.LinkedList;

/**
 * The MainActivity.
 */
public class MainActivity extends FragmentStateLossActivity {
    /**
     * Static, so a handler set by one instance is still seen after the activity is recreated; the
     * sync replay is skipped while it is null.
     */
    private static Handler mFragmentHandler = null;
    public static Message mLastSyncMessage = null;
    public MainFragmentPagerAdapter mMainFragmentPagerAdapter;
    public ViewPager mMainViewPager;
    public SlidingTabLayout mSlidingTabLayout;
    private boolean mIsMainViewPagerDataReady;
    private boolean mIsMainViewPagerViewReady;
    private boolean mIsRecyclerViewCardListReady;
    private boolean mIsRefreshCardListReady;
    private boolean mIsUpdateCategoryUI;
    private TextView mTextViewGroupName;
    private LeftDrawerFragment mLeftDrawerFragment;
    public DrawerLayout mDrawer;
    public FrameLayout mLeftFrame;
    private FrameLayout mRightFrame;
    private FrameLayout mButtonShoppingCart;
    private ProgressDialog mProgressDialog;
    public int mSlidingTabPosition;

    /**
     * Returns until both the view and data readiness flags are true, so it can be called as each
     * becomes ready and the setup runs only on the call where the second one is already set.
     */
    private void doAfterMainViewPagerReady() {
        Log.d("ZenveTia", "doAfterMainViewPagerReady: [" + mIsMainViewPagerViewReady + "] [" + mIsMainViewPagerDataReady + "]");

        if (!mIsMainViewPagerViewReady || !mIsMainViewPagerDataReady) {
            return;
        }

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTab_Main);

        mSlidingTabLayout.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any non-null message from the tab layout triggers the card holder tips; its
                // contents are not read.
                if (msg != null) {
                    showCardHolderTips();
                }

                super.handleMessage(msg);
            }
        });

        mSlidingTabLayout.setCustomTabView(R.layout.item_main_tab, R.id.imageView_Tab, R.id.frameLayout_UpdateNumber);
        mSlidingTabLayout.setViewPager(mMainViewPager);
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.transparent));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.background_slidingtab_selectedindicator));
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.background_toolbar));
        mSlidingTabLayout.setOnPageChangeExtListener(new SlidingTabLayout.OnPageChangeExtListener() {
            @Override
            public void onPageScrolledExt(int position) {
                // Fires on every page scroll callback, so the menu closes as soon as the user
                // starts moving between tabs.
                MainActivity.this.closeFloatingActionMenu();

                switch (position) {
                    case 0:
                        mSlidingTabPosition = 0;
                        GroupModel groupModel = Group.queryGroup(mGroupID);
                        if (groupModel != null) {
                            GroupManager.updateGroupName(MainActivity.this, groupModel);
                            mTextViewGroupName.setText(groupModel.mNameExt);
                        }

                        // Entering tab 0 clears the favorites tab's last selection and time; tab 1
                        // clears the group tab's.
                        mLastSelectedFavoriteCardID = null;
                        mLastSelectedFavoriteCardModifiedTime = null;
                        break;
                    case 1:
                        mSlidingTabPosition = 1;

                        // Group ID 2 holds the favorites
                        groupModel = Group.queryGroup(2);
                        if (groupModel != null) {
                            GroupManager.updateGroupName(MainActivity.this, groupModel);
                            mTextViewGroupName.setText(groupModel.mNameExt);
                        }

                        mLastSelectedGroupCardID = null;
                        mLastSelectedGroupCardModifiedTime = null;

                        if (mMainFragmentPagerAdapter != null && mMainFragmentPagerAdapter.mFavoritesFragment != null) {
                            mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            // Global layout fires on every layout pass. The
                                            // listener stays attached until the list has a real
                                            // height, then removes itself, so the tips show once
                                            // per tab selection.
                                            if (mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.getHeight() > 0) {
                                                // removeOnGlobalLayoutListener exists only from API
                                                // 16; older releases need the deprecated
                                                // removeGlobalOnLayoutListener.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                    mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                } else {
                                                    mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                }

                                                showFavoritesHolderTips();
                                            }
                                        }
                                    });
                        }
                        break;
                    default:
                        break;
                }

                loadCardViewerIfExist();
            }
        });

        // With the card viewer layout present, each list that has no valid selection selects its
        // first card. The adapter is notified so the highlight is redrawn before the viewer loads.
        if (mIsCardViewerLayoutExist) {
            if (mGroupCardList != null && mGroupCardList.size() > 0 && !StringUtil.isValid(mSelectedGroupCardID)) {
                mSelectedGroupCardID = mGroupCardList.get(0).mID;
                mGroupCardAdapter.notifyDataSetChanged();
            }

            if (mFavoritesList != null && mFavoritesList.size() > 0 && !StringUtil.isValid(mSelectedFavoriteCardID)) {
                mSelectedFavoriteCardID = mFavoritesList.get(0).mID;
                mFavoritesAdapter.notifyDataSetChanged();
            }

            loadCardViewerIfExist();
        }

        mDrawer = (DrawerLayout) findViewById(R.id.drawerLayout_CardHolder);
        // Both edges start locked closed. The start edge is unlocked only in onDrawerClosed, and
        // the end edge only while the end drawer is open.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                                                                                mDrawer,
                                                                                R.string.description_Drawer_Open,
                                                                                R.string.description_Drawer_Close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                closeFloatingActionMenu();

                // While one drawer is open the opposite edge is locked, so both can never be open
                // together.
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

                    showLeftDrawerTips();
                }

                if (mDrawer.isDrawerOpen(Gravity.END)) {
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);

                    showRightDrawerTips();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

                if (mLeftDrawerFragment != null) {
                    // Dragging or settling while the left frame is hidden marks that an opening
                    // has begun. The reload below runs once, when the frame is shown and idle, not
                    // on every state change.
                    if (mLeftFrame != null && !mLeftFrame.isShown() && (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING)) {
                        mIsUpdateCategoryUI = true;
                    }

                    if ((mLeftFrame != null) && (mLeftFrame.isShown()) && mIsUpdateCategoryUI && (newState == DrawerLayout.STATE_IDLE)) {
                        mIsUpdateCategoryUI = false;

                        // The spinner is shown only for large category counts. The same dialog
                        // instance is reused on later openings.
                        if (Group.queryAllGroupCount() > GroupDefs.LIMIT_THRESHOLD_OF_CATEGORY) {
                            if (mProgressDialog == null) {
                                mProgressDialog = new ProgressDialog(MainActivity.this);
                            }

                            if (mProgressDialog != null) {
                                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
                                mProgressDialog.show();
                            }
                        }

                        // Runs on the thread pool, so it does not queue behind other tasks on the
                        // default serial executor.
                        new LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }

                    LeftDrawerFragment.refreshUI();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            }
        };
        mDrawer.setDrawerListener(actionBarDrawerToggle);

        mLeftFrame = (FrameLayout) findViewById(R.id.frameLayout_LeftDrawer);
        mRightFrame = (FrameLayout) findViewById(R.id.frameLayout_RightDrawer);

        // Drawer width is the pager width minus one toolbar height, capped at the maximum. For
        // example, a 720px pager, a 112px toolbar and a 640px cap give min(608, 640) = 608. It
        // relies on the pager already having been measured.
        mLeftFrame.getLayoutParams().width =
                Math.min(mMainViewPager.getWidth() - (int) getResources().getDimension(R.dimen.height_toolbar), (int) getResources().getDimension(R.dimen.width_Drawer_Max));
        mRightFrame.getLayoutParams().width =
                Math.min(mMainViewPager.getWidth() - (int) getResources().getDimension(R.dimen.height_toolbar), (int) getResources().getDimension(R.dimen.width_Drawer_Max));

        // The last sync message is replayed only when the static handler and message both exist.
        // Each card list must first have a nonzero height, either right away or after a later
        // layout pass.
        if ((mFragmentHandler != null) && (mLastSyncMessage != null) && (mMainFragmentPagerAdapter != null) && (mMainFragmentPagerAdapter.mCardHolderFragment != null)) {
            if (mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList != null) {
                if (mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getHeight() > 0) {
                    mIsRecyclerViewCardListReady = true;

                    doAfterCardListReady();
                } else {
                    mIsRecyclerViewCardListReady = false;

                    // Kept in a field so the callback can remove this exact instance from the tree
                    // observer once the list has height.
                    mGlobalLayoutListener2 = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getHeight() > 0) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener2);
                                } else {
                                    mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener2);
                                }

                                mIsRecyclerViewCardListReady = true;

                                doAfterCardListReady();
                            }
                        }
                    };

                    mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener2);
                }
            }

            if (mMainFragmentPagerAdapter.mCardHolderFragment.mRefreshCardList != null) {
                if (mMainFragmentPagerAdapter.mCardHolderFragment.mRefreshCardList.getHeight() > 0) {
                    mIsRefreshCardListReady = true;

                    doAfterCardListReady();
                } else {
                    mIsRefreshCardListReady = false;

                    mGlobalLayoutListener3 = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mMainFragmentPagerAdapter.mCardHolderFragment.mRefreshCardList.getHeight() > 0) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mMainFragmentPagerAdapter.mCardHolderFragment.mRefreshCardList.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener3);
                                } else {
                                    mMainFragmentPagerAdapter.mCardHolderFragment.mRefreshCardList.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener3);
                                }

                                mIsRefreshCardListReady = true;

                                doAfterCardListReady();
                            }
                        }
                    };

                    mMainFragmentPagerAdapter.mCardHolderFragment.mRefreshCardList.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener3);
                }
            }
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener2;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener3;

    private void doAfterCardListReady() {
        Log.d("ZenveTia", "doAfterCardListReady: [" + mIsRecyclerViewCardListReady + "] [" + mIsRefreshCardListReady + "]");

        // Both list readiness flags must be true. Each list's branch above calls this, so only the
        // call made after the second list has height continues.
        if (!mIsRecyclerViewCardListReady || !mIsRefreshCardListReady) {
            return;
        }

        if ((mFragmentHandler == null) || (mLastSyncMessage == null)) {
            return;
        }

        // Messages whose what is 100 or 2 are not replayed.
        if ((mLastSyncMessage.what == 100) ||
                (mLastSyncMessage.what == 2)) {
            return;
        }

        mMainFragmentPagerAdapter.mCardHolderFragment.mRefreshCardList.refreshUI(true);

        // Replay the last sync message with a fresh copy
        Message message = new Message();
        message.what = mLastSyncMessage.what;
        message.obj = mLastSyncMessage.obj;
        message.arg1 = mLastSyncMessage.arg1;
        message.arg2 = mLastSyncMessage.arg2;
        mFragmentHandler.sendMessage(message);
    }

    /**
     * Does nothing if the button is not bound, and in that case the static license flag is not
     * refreshed either.
     */
    private void refreshShoppingCart() {
        if (mButtonShoppingCart == null) {
            return;
        }

        mIsLitePurchased = ProtectionUtil.checkLicense(this);

        if (mIsLitePurchased) {
            mButtonShoppingCart.setVisibility(View.GONE);
        } else {
            mButtonShoppingCart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches by fully qualified class name. From Android 8.0, getRunningServices reports only the
     * app's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Static state outlives any single activity instance and is shared by every instance in the
     * process. The group list is read by index 0 only after checking its size.
     */
    public static int mGroupID = 1;
    public static LinkedList<CardModel> mGroupCardList = new LinkedList<CardModel>();
    public static CardHolderAdapter mGroupCardAdapter;
    public static String mSelectedGroupCardID;
    public static String mLastSelectedGroupCardID;
    public static String mLastSelectedGroupCardModifiedTime;

    public static LinkedList<CardModel> mFavoritesList = new LinkedList<CardModel>();
    public static FavoritesAdapter mFavoritesAdapter;
    public static String mSelectedFavoriteCardID;
    public static String mLastSelectedFavoriteCardID;
    public static String mLastSelectedFavoriteCardModifiedTime;

    public static boolean mIsLitePurchased = false;
    public static boolean mIsCardViewerLayoutExist = false;

}
