package com.zenvetia.bcr.worldcard.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.slidingtab.SlidingTabLayout;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.services.NotifyService;
import com.zenvetia.bcr.worldcard.services.SyncService;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Much of the state below is static, so it is shared by every instance and persists after an
 * activity is destroyed, until the process ends.
 */
public class MainActivity extends FragmentStateLossActivity {

    // Drawer action identifiers, assigned on construction
    private final int NOTIFICATION;
    /**
     * As blank finals, each of these must be assigned exactly once on every constructor path, or
     * the class does not compile.
     */
    private final int UNVERIFIED_CONTACTS;
    private final int DUPLICATED_CONTACTS;
    private final int DUPLICATED_NAME_CONTACTS;
    private final int RECENT_CONTACTS;
    private final int CLOSER_CONTACTS;
    private final int BACKUP_RESTORE;
    private final int PROMOTION_AD;
    private final int QUESTION_REPORT;
    private final int SETTING;
    /**
     * Results are told apart by the request code returned with them, so every code here, including
     * the private one below, must stay distinct.
     */
    public static final int REQUEST_CODE_VCARD_SELECTION = 9012;
    public static final int REQUEST_CODE_CSV_SELECTION = 9013;
    public static final int REQUEST_CODE_PHONE_CONTACTS_SELECTION = 9014;
    public static final int REQUEST_CODE_LICENSE = 9015;
    public static final int REQUEST_CODE_NEARBY_CONTACTS = 9030;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9031;

    public static final int REQUEST_CODE_FILE_EXPLORER = 2000;
    public static final int REQUEST_CODE_PHOTO_SELECTION = 9006;
    public static final int REQUEST_CODE_WCXF_SELECTION = 9007;
    public static final int PERMISSIONS_MANAGER_REQUESTCODE = 9803;
    public boolean mIsShowingTips;
    public FrameLayout mLeftFrame;
    private FrameLayout mRightFrame;
    private CoverFlowFragment mCoverFlowFragment;
    private LeftDrawerFragment mLeftDrawerFragment;
    private RightDrawerFragment mRightDrawerFragment;
    public static final int TASK_UPGRADE_VERSION = 3000;
    public static final int TASK_REFRESH_UI = 3001;
    public static final int TASK_REFRESH_DATA = 3002;
    public int mSlidingTabPosition;
    /**
     * This is static, so a recreated activity sees the group left by the previous instance. The
     * value 1 holds only until the first assignment in the process.
     */
    public static int mGroupID = 1;
    /**
     * These static lists are shared by all instances. LinkedList does no locking of its own, so
     * changes from a work thread must be coordinated with readers.
     */
    public static LinkedList<CardModel> mUnverifiedCardList = new LinkedList<>();
    public static LinkedList<CardModel> mGroupCardList = new LinkedList<>();
    public static CardHolderAdapter mGroupCardAdapter;
    public static CoverFlowAdapter mCoverFlowGroupCardAdapter;
    public static LeftDrawerAdapter mLeftDrawerAdapter;
    public static RightDrawerAdapter mRightDrawerAdapter;

    public static LinkedList<CardModel> mFavoritesList = new LinkedList<>();
    public static FavoritesAdapter mFavoritesAdapter;
    public static CoverFlowAdapter mCoverFlowFavoritesAdapter;
    public static String mSelectedGroupCardID = null;		// UUID string
    public static String mLastSelectedGroupCardID = null;	// UUID string
    public static String mLastSelectedGroupCardModifiedTime = null;
    public static String mSelectedFavoriteCardID = null;		// UUID string
    public static String mLastSelectedFavoriteCardID = null;	// UUID string
    public static String mLastSelectedFavoriteCardModifiedTime = null;
    public static boolean mIsLitePurchased = false;
    private static CardViewerPagerFragment mCardViewerPagerFragment;
    private TextView mTextViewGroupName;
    public static int mSelectedIndexLetterPosition = 0;

    /**
     * These are static, so every instance and thread that synchronizes on them shares the same
     * monitor.
     */
    public static Object mSignal = new Object();
    public static Object mBatchSignal = new Object();

    public static boolean mIsBackRestore = false;
    public static boolean mIsStopSync = false;
    public static boolean mIsCardViewerLayoutExist = false;


    private static int mActiveInstances = 0;
    public SlidingTabLayout mSlidingTabLayout;
    private static Handler mFragmentHandler = null;

    public static Message mLastSyncMessage = null;

    public ViewPager mMainViewPager;
    public MainFragmentPagerAdapter mMainFragmentPagerAdapter;
    public static String mFinalLetter = "";

    private boolean mIsClickTwiceFinish;
    private boolean mHasLoading;
    private boolean mIsPause;

    /**
     * These are blank finals fixed per instance, so the receiver passed to unregisterReceiver is
     * always the object that was registered. Unregistering a different instance throws
     * IllegalArgumentException.
     */
    private final BroadcastReceiver mDateReceiver;
    private final BroadcastReceiver mScreenReceiver;

    private boolean mHasBindRecogService, mHasBindSyncService;
    private IRecognize mRecognizeService;
    private static NotifyService mNotificationService;
    public static SyncService mSyncService;

    private AlertDialog mUpgradeGoogleDialog;
    private AlertDialog mSyncWarningDialog;
    private ProgressDialog mProgressDialog;
    public DrawerLayout mDrawer;

    private UpdateReceiver mUpdateReceiver;

    private Handler mTaskHandler;	// Work thread handler for background operation
    public Handler mSyncHandler;

    private ServiceConnection mSyncServiceConnect;
    private ServiceConnection mServiceConnect;

    private FrameLayout mButtonShoppingCart;
    private FrameLayout mButtonRightDrawer;

    private static boolean mIsUpdatingCategory = false;

    private boolean mIsMainViewPagerViewReady;
    private boolean mIsMainViewPagerDataReady;
    private boolean mIsRefreshCardListReady;
    private boolean mIsRecyclerViewCardListReady;

    public static boolean mIsReloading = false;

    private boolean mIsDismissDialog;
    private boolean mIsShowDelDlg;

    private int mWarningType;

    private String mLastSortTime;

    private ArrayList<String> mUpdateCardIDs;
    private ArrayList<String> mDeletedCardIDs;

    private boolean mIsUpdateCategoryUI;
    private ArrayList<String> mBatchCardIDs;

    private boolean mToReloadCardHolder;

    private boolean mHasRedrawIndexBar;
    /**
     * These are kept as fields because removeOnGlobalLayoutListener detaches only the same
     * instance that was added. A new listener object would leave the original attached and firing
     * on every layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener1;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener2;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener3;

    private static int mUpdatingCardNumber = 0;

    private boolean mIsCheckLicense;
    private boolean mIsRefreshUI;
    public static boolean mIsIndexBarReload = true;

    private static boolean mIsUpdateCategory = false;

    private final static int NUMBER_OF_UPDATE_CARDHOLDER_SHOW_PROGRESSBAR = 10;

    protected Handler mHandler;

}
