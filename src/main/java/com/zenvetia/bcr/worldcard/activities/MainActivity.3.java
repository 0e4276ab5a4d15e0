package com.zenvetia.bcr.worldcard.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.google.gdata.data.DateTime;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.CloudStorageDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.chunghwa.Verification;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends FragmentStateLossActivity {
    private static final String TAG = "ZenveTia";

    private static final String KEY_SLIDING_TAB_POSITION = "mSlidingTabPosition";
    private static CardViewerPagerFragment mCardViewerPagerFragment;

    public ViewPager mMainViewPager;

    public static FavoritesAdapter mFavoritesAdapter;
    public static CoverFlowAdapter mCoverFlowFavoritesAdapter;
    public static CardHolderAdapter mGroupCardAdapter;
    public static CoverFlowAdapter mCoverFlowGroupCardAdapter;
    public static LeftDrawerAdapter mLeftDrawerAdapter;
    private boolean mToReloadCardHolder;
    public static int mGroupID = 1;
    public static boolean mIsLitePurchased = false;
    public boolean mIsShowingTips;

    public static boolean mIsCardViewerLayoutExist = false;
    public int mSlidingTabPosition;

    // Receiver for update broadcasts
    private UpdateReceiver mUpdateReceiver;
    private String mLastSortTime;

    private Handler mTaskHandler;
    private boolean mHasLoading;

    /**
     * Listener that waits until the main ViewPager is laid out at the full screen width,
     * then removes itself and continues the main ViewPager setup.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener1 = null;

    // Indicate the main ViewPager content is loaded.
    private boolean mIsMainViewPagerDataReady;
    // Indicate the main ViewPager View content is loaded.
    private boolean mIsMainViewPagerViewReady;

    private boolean mIsCheckLicense;
    /**
     * Broadcast receiver for time tick, time zone and time set broadcasts.
     */
    private final BroadcastReceiver mDateReceiver;

    /**
     * Broadcast receiver for screen on/off broadcasts.
     */
    private final BroadcastReceiver mScreenReceiver;

    @Override
    protected void onNewIntent(Intent aIntent) {
        super.onNewIntent(aIntent);
        Log.d("ZenveTia", "MainActivity onNewIntent="+getIntent());
        if(getIntent() != null)
        {
            int mCount = DBManager.mNotify.queryNotifyCount();
            if(mCount > 0)
            {
                AppPreferenceManager.getInstance().setNewNotify(this, false);
                startActivityForResult(new Intent(this, NotifyActivity.class), 9020);
            }
            else {
                Toast.makeText(this, R.string.Tip_notify_no_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void reloadCategoriesAdapter(Context aContext) {
        // Reload categories into the left drawer.
        boolean isShowDefault = AppPreferenceManager.getInstance().getLoginSyncValue(aContext);
        ArrayList<GroupModel> mGroupModelList = DBManager.mGroup.queryGroups(isShowDefault);
        if (MainActivity.mLeftDrawerAdapter != null) {
            MainActivity.mLeftDrawerAdapter.putItems(aContext, mGroupModelList);
            MainActivity.mLeftDrawerAdapter.notifyDataSetChanged();
        }
    }

    public synchronized void reloadCardHolders(boolean isShowProgress,boolean toReloadGroupCardHolder,boolean toReloadFavoritesHolder,boolean toReloadCategories) {
        new LoadCardsTask(isShowProgress, toReloadGroupCardHolder, toReloadFavoritesHolder, toReloadCategories).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);
    }

    /**
     * Store information for activity re-initialization.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putInt(KEY_SLIDING_TAB_POSITION, mSlidingTabPosition);
    }

    /**
     * Called when the activity is created.
     */
    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        Log.d(TAG, "MainActivity onCreate");
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.activity_main);

        mCardViewerPagerFragment = null;
        mSlidingTabPosition = 0;

        // Restore data or make default value.
        if (aSavedInstanceState == null) {
            mSlidingTabPosition = 0;
        } else {
            mSlidingTabPosition = aSavedInstanceState.getInt(KEY_SLIDING_TAB_POSITION, mSlidingTabPosition);
        }


        // Check if the panel CardViewerFragment exist.
        FrameLayout frameLayoutCardViewer = (FrameLayout) findViewById(R.id.frameLayout_CardViewerFragment);
        mIsCardViewerLayoutExist = frameLayoutCardViewer != null;

        // initial tips status
        mIsShowingTips = false;

        // Open database
        DBManager.mCard.openDatabase(this);

        // 1. Init ViewPager
        mMainViewPager = (ViewPager) findViewById(R.id.viewPager_Main);
        mIsMainViewPagerViewReady = false;
        mIsMainViewPagerDataReady = false;
        if (mGlobalLayoutListener1 == null) {
            mGlobalLayoutListener1 = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mMainViewPager.getWidth() == getResources().getDisplayMetrics().widthPixels) {
                        // Remove the layout listener, the work is now done
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mMainViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(
                                    mGlobalLayoutListener1);
                        } else {
                            mMainViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(
                                    mGlobalLayoutListener1);
                        }
                        // Discard the reference and make it collectable
                        mGlobalLayoutListener1 = null;

                        mIsMainViewPagerViewReady = true;
                        doAfterMainViewPagerReady();
                    }
                }
            };
            mMainViewPager.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener1);
        }

        // Create adapters from View Pager.
        mGroupCardAdapter = new CardHolderAdapter(this);
        mFavoritesAdapter = new FavoritesAdapter(this);
        mCoverFlowGroupCardAdapter = new CoverFlowAdapter(this);
        mCoverFlowFavoritesAdapter = new CoverFlowAdapter(this);

        // Register receiver for update broadcasts
        mUpdateReceiver = new UpdateReceiver();
        IntentFilter getFilter = new IntentFilter();
        getFilter.addAction("com.zenvetia.update");
        getFilter.addAction("com.zenvetia.intent_map_update_action");
        registerReceiver(mUpdateReceiver, getFilter);

        IntentFilter getDateFilter = new IntentFilter();
        getDateFilter.addAction(Intent.ACTION_TIME_TICK);
        getDateFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getDateFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(mDateReceiver, getDateFilter);

        IntentFilter getScreenFilter = new IntentFilter();
        getScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
        getScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, getScreenFilter);

        mLastSortTime = DateTimeUtil.getNowDate();

        if(getIntent() != null)
        {
            boolean isNotifyIntent = getIntent().getBooleanExtra("notify_intent", false);
            if(isNotifyIntent)
            {
                int mCount = DBManager.mNotify.queryNotifyCount();
                if(mCount > 0)
                {
                    AppPreferenceManager.getInstance().setNewNotify(this, false);
                    startActivityForResult(new Intent(this, NotifyActivity.class), 9020);
                }
                else {
                    Toast.makeText(this, R.string.Tip_notify_no_message, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Bundle getBundle = getIntent().getExtras();
                if(getBundle != null)
                {
                    mIsLitePurchased = getBundle.getBoolean("BCR_LICENSE");
                    String url = getBundle.getString("NOTIFICATION_URL");
                    if(url != null && url.length() > 0)
                    {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        }

        String getPasswordContent = AppPreferenceManager.getInstance().getPasswordContent(this);
        if(StringUtil.isValid(getPasswordContent)) {
            LinearLayout linearLayoutPasswordFrame = new LinearLayout(this);
            linearLayoutPasswordFrame.setOrientation(LinearLayout.VERTICAL);
            final EditText textViewPassword = new EditText(this);

            textViewPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
            textViewPassword.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            final CheckBox checkBoxShowPassword = new CheckBox(this);
            checkBoxShowPassword.setChecked(false);
            checkBoxShowPassword.setText(R.string.Tip_ShowPassword);
            checkBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        textViewPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    else {
                        textViewPassword.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    }
                }
            });

            linearLayoutPasswordFrame.addView(textViewPassword);
            linearLayoutPasswordFrame.addView(checkBoxShowPassword);

            final AlertDialog passwordDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Tip_InputPassword).setCancelable(false)
                    .setView(linearLayoutPasswordFrame)
                    .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

            passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (textViewPassword.getText().toString().equals(getPasswordContent)) {
                        if((passwordDialog != null) && passwordDialog.isShowing()) {
                            passwordDialog.dismiss();
                        }
                    }
                    else {
                        Toast.makeText(MainActivity.this, R.string.Tip_WrongPassword, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        CloudStorageManager.setServiceProvider(6);
        CloudStorageManager.getInstance().setKey(this, CloudStorageDefs.getDropboxKey(this));
        FileManager.createDirs(this);
        // Open database
        DBManager.mCard.openDatabase(this);
        boolean hasMoveImage = AppPreferenceManager.getInstance().getHasMoveImagePath(this);
        String getSourcePath = AppPreferenceManager.getInstance().getCardDataPathValue(this);
        String getSDCardPath = Environment.getExternalStorageDirectory().getPath();
        if((getSourcePath != null) && !getSDCardPath.equals(getSourcePath))
        {
            AppPreferenceManager.getInstance().setHasMoveImagePath(this, true);
        }
        boolean hasReMovedThumbnails = AppPreferenceManager.getInstance().getHasRemovedThumbnails(this);
        String getSaveVersion = AppPreferenceManager.getInstance().getKernelVersion(this);
        if((getResources().getString(R.string.info_KernelVersion).compareTo(getSaveVersion) == 0) && (!hasMoveImage) && hasReMovedThumbnails)
        {
            Message message = new Message();
            message.what = 3000;
            message.arg1 = 1;
            mTaskHandler.sendMessage(message);
        }
        else {
            mHasLoading = true;
            new upgradeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        mToReloadCardHolder = false;
        mGroupID = Integer.valueOf(AppPreferenceManager.getInstance().getCardholderCategoryID(this));
        mIsCheckLicense = false;

        Log.d(TAG, "MainActivity onCreate()");
        // Notification service alarm
        setNotificationServiceAlarm(this, true);
    }

    private void checkChungwaLicense() {
        int getActiveMode = AppPreferenceManager.getInstance().getActivationMode(this);
        Log.d(TAG,"checkChungwaLicense doInBackground getActiveMode="+getActiveMode);
        if(getActiveMode == 3) {
            if(VersionManager.isLiteVersion(this)) {
                long mCurrentTime = getCurrentTime();
                long mCheckTime = AppPreferenceManager.getInstance().getCheckTime(this);
                long MAX_CHECK_SECOND1 = mCurrentTime - mCheckTime;
                Log.d(TAG, "checkChungwaLicense doInBackground MAX_CHECK_SECOND1=" + MAX_CHECK_SECOND1);
                // More than one day since the last check
                if ((MAX_CHECK_SECOND1) > 86400000L) {
                    if (NetworkUtil.isWifiOrMobileConnected(MainActivity.this)) {
                        //onLine

                        doChunghwaOnlineVerification();
                    } else {
                        //offLine
                        doChunghwaOfflineVerification(true);
                        Toast.makeText(
                                MainActivity.this,
                                String.format(
                                        getResources().getString(R.string.Prot_chunghwa_warning),
                                        getResources().getString(R.string.Com_AppName_WorldCardMobile))
                                , Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //use Local Payment File
                    doChunghwaOfflineVerification(true);
                }
            }
        }
    }

    private void doChunghwaOnlineVerification() {
        startActivityForResult(new Intent(this, Verification.class), 1002);
    }

    private boolean isChunghwa4GAvailable(Context aContext) {
        boolean isAvailable = false;
        if (isChunghwa(aContext)) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (getChunghwaNetworkClass(aContext) == 3 || getChunghwaNetworkClass(aContext) == 2) {// 3G or 4G
            /* do Networking on mobile */
                isAvailable = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            } else {
            /* Do nothing */
                isAvailable = false;
            }
        }
        return isAvailable;
    }

    private int getChunghwaNetworkClass(Context aContext) {
        TelephonyManager mTelephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = mTelephonyManager.getNetworkType();
        int mNetworkClass = 0;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                mNetworkClass = 1; //2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mNetworkClass = 2; //3g;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mNetworkClass = 3; //4g;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                mNetworkClass = 0; //unknown;
                break;
        }
        return mNetworkClass;
    }

    private boolean isChunghwa(Context aContext) {
        TelephonyManager mTelephonyManager = (TelephonyManager)aContext.getSystemService(Context.TELEPHONY_SERVICE);
        String oprName = mTelephonyManager.getNetworkOperatorName();
        if (oprName != null &&
                (oprName.contains("中华") ||
                        oprName.contains("中華") ||
                        oprName.contains("Chunghwa"))) {
            return true;
        }
        return false;
    }

    private void doChunghwaOfflineVerification(boolean AIs24Hour) {
        int language = VersionManager.getLiteLanguage(this);
        String mName;
        if(VersionManager.isAmazonMarket(this)) {
            mName = AppPreferenceManager.getInstance().getIAPAccount(this);
        }
        else {
            mName = AccountUtil.getBuyAccount(this);
            if(!mName.contains("@")) {
                mName = "";
            }
        }
        if(mName != null && mName.length() > 0)
        {
            String path = getApplicationInfo().dataDir + File.separator;

            int ret = JNISDK_LITE.VerifyPaymentFile(path.getBytes(), mName.getBytes(), language);

            if(ret == -308 || ret == -309 )
            {

                mIsLitePurchased = false;
                AppPreferenceManager.getInstance().setActivationMode(this, 0);
            }
            else if(ret == 0)
            {
                long mCurrentTime = getCurrentTime();
                long mCheckTime = AppPreferenceManager.getInstance().getCheckTime(this);
                long mDoubleCheckTime = AppPreferenceManager.getInstance().getDoubleCheckTime(this);
                AppPreferenceManager.getInstance().setDoubleCheckTime(this, mCurrentTime);
                mIsLitePurchased = true;
                if(mDoubleCheckTime > mCheckTime)
                {
                    if(Math.abs(mCurrentTime-mDoubleCheckTime) < 86400000L && !AIs24Hour)
                    {
                        AppPreferenceManager.getInstance().setDoubleCheckTime(this, mCurrentTime);
                    }
                    else
                    {
                        // Keep the check time and count one more cached verification
                        AppPreferenceManager.getInstance().setCheckTime(this, mCheckTime);
                        AppPreferenceManager.getInstance().setDoubleCheckTime(this, mCheckTime);
                        long mCacheTimes = AppPreferenceManager.getInstance().getCacheTimes(this);
                        mCacheTimes++;
                        AppPreferenceManager.getInstance().setCacheTimes(this, mCacheTimes);
                    }
                }
                else
                {
                    AppPreferenceManager.getInstance().setDoubleCheckTime(this, mCurrentTime);
                }

            }
            else {
                deletePaymentFile(this);
                mIsLitePurchased = false;
                AppPreferenceManager.getInstance().setActivationMode(this, 0);
            }
        }
        else {
            Toast.makeText(this, R.string.Prot_license_validating_message_no_google_account, Toast.LENGTH_SHORT).show();
            AppPreferenceManager.getInstance().setActivationMode(this, 0);
            mIsLitePurchased = false;
        }
    }

    private long getCurrentTime() {
        DateTime date1 = new DateTime(new Date().getTime());
        return date1.getValue();
    }

    private void deletePaymentFile(Context aContext) {
        String PaymentFile1 = aContext.getApplicationInfo().dataDir + "/lite2.dat";
        IsDelete(PaymentFile1);
        PaymentFile1 = aContext.getApplicationInfo().dataDir + "/code.dat";
        IsDelete(PaymentFile1);
    }
    private boolean IsDelete(String fileName)
    {
        File f_delete;
        boolean bRet = true;
        f_delete = new File(fileName);
        if(f_delete.exists())
        {
            // Delete file
            bRet = f_delete.delete();
        }
        return bRet;
    }
}
