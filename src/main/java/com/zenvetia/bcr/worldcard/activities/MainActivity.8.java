package com.zenvetia.bcr.worldcard.activities;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.slidingtab.SlidingTabLayout;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.notification.RegistrationIntentService;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The card lists and selection IDs are static, so they are shared by every instance and outlive
 * recreation. mCardViewerPagerFragment is static too and is reused across loads.
 */
public class MainActivity extends FragmentStateLossActivity {
    private static CardViewerPagerFragment mCardViewerPagerFragment;
    public static LinkedList<CardModel> mGroupCardList = new LinkedList<>();
    public static LinkedList<CardModel> mFavoritesList = new LinkedList<CardModel>();
    public static String mSelectedGroupCardID;
    public static String mLastSelectedGroupCardID;
    public static String mLastSelectedGroupCardModifiedTime;
    public static String mSelectedFavoriteCardID;
    public static String mLastSelectedFavoriteCardID;
    public static String mLastSelectedFavoriteCardModifiedTime;
    public static boolean mIsCardViewerLayoutExist = false;
    private CoverFlowFragment mCoverFlowFragment;
    public boolean mIsShowingTips;
    public MainFragmentPagerAdapter mMainFragmentPagerAdapter;
    public ViewPager mMainViewPager;
    public SlidingTabLayout mSlidingTabLayout;
    public int mSlidingTabPosition;

    /**
     * Tips are shown only in portrait, when no tour is running and the cover flow is not visible.
     */
    public synchronized void showCardHolderTips() {
        Configuration config = getResources().getConfiguration();
        if (!mIsShowingTips && config.orientation == Configuration.ORIENTATION_PORTRAIT &&
                (mCoverFlowFragment == null || !mCoverFlowFragment.isVisible())) {
            showCardHolderHaveDataTips();
        }
    }

    /**
     * Shows the card holder tour, then hands off to the card viewer tips, with orientation locked
     * throughout. The flag is set before posting, so repeated calls before the runnable runs are
     * ignored.
     */
    private void showCardHolderHaveDataTips() {
        if (!mIsShowingTips) {
            if (AppPreferenceManager.getInstance().getIsFirstOpenCardHolderHaveData(this) && mGroupCardList.size() > 0) {
                mIsShowingTips = true;
                lockOrientation();
                // A zero delay defers building the tour to a later message on the main thread.
                // View positions are then read at that point rather than during the caller.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipsManager mTipsManager = new TipsManager(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Only an explicit click on the tips marks them seen. Any other
                                // message still ends the tour and moves on, so the tour shows
                                // again next launch.
                                if (msg.what == R.id.click_tips) {
                                    AppPreferenceManager.getInstance().setIsFirstOpenCardHolderHaveData(MainActivity.this, false);
                                }
                                // Clear the flag before chaining, because
                                // showCardViewerFragmentTips does nothing while it is set.
                                // Orientation stays locked here; the next step either keeps it for
                                // its own tips or unlocks it.
                                mIsShowingTips = false;
                                showCardViewerFragmentTips();
                                super.handleMessage(msg);
                            }
                        });

                        String[] mTips_Title = {
                                getString(R.string.Tip_title_cardholder_category_button),
                                getString(R.string.Tip_title_cardholder_favorites_holder)
                        };

                        String[] mTips_Content = {
                                getString(R.string.Tip_content_cardholder_category_button),
                                getString(R.string.Tip_content_cardholder_favorites_holder)
                        };

                        int[] mTips_ID = {
                                R.id.frameLayout_LeftDrawerButton,
                                mSlidingTabLayout.mTabViewIconList.get(1).getId()
                        };

                        for (int i = 0; i < mTips_Title.length; i++) {
                            TipsWindow mTipsWindow = new TipsWindow(MainActivity.this);
                            mTipsWindow.setTitle(mTips_Title[i]);
                            mTipsWindow.setDescription(mTips_Content[i]);
                            mTipsWindow.setMainTarget(new ViewTarget(mTips_ID[i], MainActivity.this));
                            mTipsWindow.setMainTargetVisible(true);
                            mTipsWindow.setButtonDismiss(true);
                            mTipsWindow.setDrawType(FocusRegionType.CIRCLE);
                            mTipsManager.add(mTipsWindow);
                        }

                        // The sync gesture tip is added only while the pager is visible. Tour
                        // order is left drawer, favorites tab, optional gesture, then right
                        // drawer.
                        if (mMainViewPager != null && mMainViewPager.getVisibility() == View.VISIBLE) {
                            Drawable drawable = ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_tips_sliding_gesture_down);
                            final int iconWidth = drawable.getIntrinsicWidth();
                            final int iconHeight = drawable.getIntrinsicHeight();
                            final int[] location = new int[2];
                            mMainViewPager.getLocationInWindow(location);
                            // Integer division centres the icon on the pager. For example,
                            // location x 0, pager width 1080 and icon width 96 give iconLeft 0 +
                            // 540 - 48 = 492.
                            final int iconLeft = location[0] + ((mMainViewPager.getWidth() / 2) - (iconWidth / 2));
                            final int iconTop = location[1] + ((mMainViewPager.getHeight() / 2) - (iconHeight / 2));

                            // Gesture icon centred on the pager
                            Target target = new Target() {
                                @Override
                                public Point getPoint() {
                                    // Uses the pager size at call time, but the window location
                                    // captured above. The rect stays fixed at the values computed
                                    // when the tour was built.
                                    return new Point(location[0] + (mMainViewPager.getWidth() / 2), location[1] + (mMainViewPager.getHeight() / 2));
                                }

                                @Override
                                public Rect getRect() {
                                    return new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
                                }

                                @Override
                                public int getWidth() {
                                    return iconWidth;
                                }

                                @Override
                                public int getHeight() {
                                    return iconHeight;
                                }

                                @Override
                                public void refreshTarget() {
                                }
                            };

                            TipsWindow mTipsWindow = new TipsWindow(MainActivity.this);
                            mTipsWindow.setTitle(getString(R.string.Tip_title_sliding_down_to_sync));
                            mTipsWindow.setDescription(getString(R.string.Tip_content_sliding_down_to_sync));
                            mTipsWindow.setMainTarget(target);
                            mTipsWindow.setMainTargetVisible(false);
                            mTipsWindow.setTranslateAnimation(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_tips_sliding_gesture_down),
                                    target, target, -1, 1000);
                            mTipsManager.add(mTipsWindow);
                        }

                        TipsWindow mTipsWindow = new TipsWindow(MainActivity.this);
                        mTipsWindow.setTitle(getString(R.string.Tip_title_more_func));
                        mTipsWindow.setDescription(getString(R.string.Tip_content_more_func));
                        mTipsWindow.setMainTarget(new ViewTarget(R.id.frameLayout_RightDrawerButton, MainActivity.this));
                        mTipsWindow.setMainTargetVisible(true);
                        mTipsWindow.setButtonDismiss(true);
                        mTipsWindow.setDrawType(FocusRegionType.CIRCLE);
                        mTipsManager.add(mTipsWindow);

                        // If nothing is queued, play() would never call back, so the lock and flag
                        // are undone here.
                        ArrayList<TipsWindow> list = mTipsManager.getTipsWindowList();
                        if (list != null && list.size() > 0) {
                            mTipsManager.play();
                        } else {
                            unlockOrientation();
                            mIsShowingTips = false;
                        }
                    }
                }, 0);
            } else {
                // Not the first open with cards, or no cards: skip straight to the card viewer
                // tips.
                showCardViewerFragmentTips();
            }
        }
    }

    /**
     * Favorites tour; unlike the card holder tour, it ends by unlocking instead of chaining to
     * further tips.
     */
    private void showFavoritesHolderTips() {
        if (!mIsShowingTips) {
            if (AppPreferenceManager.getInstance().getIsFirstOpenFavoritesHolder(this) && mFavoritesList.size() > 0) {
                mIsShowingTips = true;
                lockOrientation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipsManager mTipsManager = new TipsManager(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == R.id.click_tips) {
                                    AppPreferenceManager.getInstance().setIsFirstOpenFavoritesHolder(MainActivity.this, false);
                                }
                                unlockOrientation();
                                mIsShowingTips = false;
                                super.handleMessage(msg);
                            }
                        });

                        String[] mTips_Title = {
                                getString(R.string.Tip_title_favoritesholder_order),
                                getString(R.string.Tip_title_favoritesholder_action_button)
                        };

                        String[] mTips_Content = {
                                getString(R.string.Tip_content_favoritesholder_order),
                                getString(R.string.Tip_content_favoritesholder_action_button)
                        };

                        // Action button inside the first card of the favorites list
                        FrameLayout childLayout = (FrameLayout) mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.getChildAt(0);
                        LinearLayout childLayout2 = (LinearLayout) (childLayout.getChildAt(0));

                        FrameLayout actionButton = (FrameLayout) (((FrameLayout) (childLayout2.getChildAt(5))).getChildAt(0));

                        int[] mTips_ID = {
                                mMainFragmentPagerAdapter.mFavoritesFragment.mFabSort.getId(),
                                actionButton.getId()
                        };

                        for (int i = 0; i < mTips_Title.length; i++) {
                            TipsWindow mTipsWindow = new TipsWindow(MainActivity.this);
                            mTipsWindow.setTitle(mTips_Title[i]);
                            mTipsWindow.setDescription(mTips_Content[i]);
                            mTipsWindow.setMainTarget(new ViewTarget(mTips_ID[i], MainActivity.this));
                            mTipsWindow.setMainTargetVisible(true);
                            mTipsWindow.setButtonDismiss(true);
                            mTipsWindow.setDrawType(FocusRegionType.CIRCLE);
                            mTipsManager.add(mTipsWindow);
                        }

                        ArrayList<TipsWindow> list = mTipsManager.getTipsWindowList();
                        if (list != null && list.size() > 0) {
                            mTipsManager.play();
                        } else {
                            unlockOrientation();
                            mIsShowingTips = false;
                        }
                    }
                }, 0);
            } else {
                unlockOrientation();
                mIsShowingTips = false;
            }
        }
    }

    /**
     * Last step of the chain. It delegates to the current card viewer page when one exists;
     * otherwise it ends the tour by unlocking orientation.
     */
    private void showCardViewerFragmentTips() {
        if (!mIsShowingTips) {
            if (mIsCardViewerLayoutExist && mCardViewerPagerFragment != null && mCardViewerPagerFragment.mCardViewerPagerAdapter != null &&
                    mCardViewerPagerFragment.mCardViewerPagerAdapter.mCurrentCardViewerFragment != null) {
                mCardViewerPagerFragment.mCardViewerPagerAdapter.mCurrentCardViewerFragment.showTips();
            } else {
                unlockOrientation();
                mIsShowingTips = false;
            }
        }
    }

    /**
     * Returns true whenever the card viewer layout exists, even with an empty list; the viewer
     * then gets a fresh, empty CardModel. The selected ID falls back to the first card if it is
     * unset or no longer in the list. The viewer is reloaded only when the card's ID or modified
     * time differs from what was last shown.
     */
    private boolean loadCardViewerIfExist() {
        boolean isCardExisting = false;
        if (mIsCardViewerLayoutExist) {
            isCardExisting = true;
            CardModel card = new CardModel();
            switch (mSlidingTabPosition) {
                case 0: // group tab
                    if (mGroupCardList != null && mGroupCardList.size() > 0) {
                        if (!StringUtil.isValid(mSelectedGroupCardID)) {
                            mSelectedGroupCardID = mGroupCardList.get(0).mID;
                            mLastSelectedGroupCardID = null;
                            mLastSelectedGroupCardModifiedTime = null;
                        }
                        for (CardModel mCardModel : mGroupCardList) {
                            if (mCardModel.mID.equals(mSelectedGroupCardID)) {
                                card = mCardModel;
                                break;
                            }
                        }
                        // No card matched, so card is still the fresh model. Fall back to the
                        // first card and clear the last-shown values to force a reload.
                        if (!StringUtil.isValid(card.mID)) {
                            card = mGroupCardList.get(0);
                            mSelectedGroupCardID = card.mID;
                            mLastSelectedGroupCardID = null;
                            mLastSelectedGroupCardModifiedTime = null;
                        }
                    } else {
                        // Empty list: clearing the last-shown values makes the next non-empty load
                        // reload the viewer.
                        mLastSelectedGroupCardID = null;
                        mLastSelectedGroupCardModifiedTime = null;
                    }
                    // The first call creates the pager fragment with a one-card list at position
                    // 0; later calls reuse it and only reload.
                    if (mCardViewerPagerFragment == null) {
                        CardViewerActivity.mCustomSimpleCardList.clear();
                        CardViewerActivity.mCustomSimpleCardList.add(card);
                        CardViewerActivity.mPagerPosition = 0;
                        mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(0);
                        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment).commit();
                    } else if (!StringUtil.isValid(mLastSelectedGroupCardID) || !mLastSelectedGroupCardID.equals(card.mID) ||
                            !StringUtil.isValid(mLastSelectedGroupCardModifiedTime) || !mLastSelectedGroupCardModifiedTime.equals(card.mModifiedTime)) {
                        CardViewerActivity.mCustomSimpleCardList.clear();
                        CardViewerActivity.mCustomSimpleCardList.add(card);
                        CardViewerActivity.mPagerPosition = 0;
                        mCardViewerPagerFragment.loadSimpleCardListTask(true);
                    }
                    // Remember what was shown for the comparison on the next call.
                    mLastSelectedGroupCardID = card.mID;
                    mLastSelectedGroupCardModifiedTime = card.mModifiedTime;
                    break;
                // Same rules as the group tab, using the favorites selection fields.
                case 1: // favorites tab
                    if (mFavoritesList != null && mFavoritesList.size() > 0) {
                        if (!StringUtil.isValid(mSelectedFavoriteCardID)) {
                            mSelectedFavoriteCardID = mFavoritesList.get(0).mID;
                            mLastSelectedFavoriteCardID = null;
                            mLastSelectedFavoriteCardModifiedTime = null;
                        }
                        for (CardModel mCardModel : mFavoritesList) {
                            if (mCardModel.mID.equals(mSelectedFavoriteCardID)) {
                                card = mCardModel;
                                break;
                            }
                        }
                        if (!StringUtil.isValid(card.mID)) {
                            card = mFavoritesList.get(0);
                            mSelectedFavoriteCardID = card.mID;
                            mLastSelectedFavoriteCardID = null;
                            mLastSelectedFavoriteCardModifiedTime = null;
                        }
                    } else {
                        mLastSelectedFavoriteCardID = null;
                        mLastSelectedFavoriteCardModifiedTime = null;
                    }
                    if (mCardViewerPagerFragment == null) {
                        CardViewerActivity.mCustomSimpleCardList.clear();
                        CardViewerActivity.mCustomSimpleCardList.add(card);
                        CardViewerActivity.mPagerPosition = 0;
                        mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(0);
                        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment).commit();
                    } else if (!StringUtil.isValid(mLastSelectedFavoriteCardID) || !mLastSelectedFavoriteCardID.equals(card.mID) ||
                            !StringUtil.isValid(mLastSelectedFavoriteCardModifiedTime) || !mLastSelectedFavoriteCardModifiedTime.equals(card.mModifiedTime)) {
                        CardViewerActivity.mCustomSimpleCardList.clear();
                        CardViewerActivity.mCustomSimpleCardList.add(card);
                        CardViewerActivity.mPagerPosition = 0;
                        mCardViewerPagerFragment.loadSimpleCardListTask(true);
                    }
                    mLastSelectedFavoriteCardID = card.mID;
                    mLastSelectedFavoriteCardModifiedTime = card.mModifiedTime;
                    break;
            }
        }
        return isCardExisting;
    }

    /**
     * Pins the current orientation while still allowing the 180° sensor flip. Anything not
     * landscape is treated as portrait.
     */
    public void lockOrientation() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public void unlockOrientation() {
        // Returns to the user's rotation preference, not to whatever orientation was requested
        // before locking.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Number of started but not stopped instances. It is changed only from lifecycle callbacks on
     * the main thread.
     */
    private static int mActiveInstances = 0;

    @Override
    public void onStart() {
        super.onStart();
        mActiveInstances++;
    }

    @Override
    public void onStop() {
        super.onStop();
        mActiveInstances--;
    }

    /**
     * True while any instance sits between onStart and onStop.
     */
    public static boolean isActive() {
        return mActiveInstances > 0;
    }

    public void registerWithNotificationHubs() {
        if (checkPlayServices()) {
            // Registration runs in RegistrationIntentService
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * A resolvable error shows the Play services dialog and returns false. An unresolvable one
     * also finishes this activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9031).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
}
