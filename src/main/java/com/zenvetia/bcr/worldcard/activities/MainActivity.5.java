package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.managers.database.Notify;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;

public class MainActivity extends FragmentStateLossActivity {
    private boolean mIsMainViewPagerViewReady;
    private boolean mIsMainViewPagerDataReady;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener1;
    private boolean mToReloadCardHolder; //根據這個 bool 判斷是否要重新 reload
    private boolean mIsDismissDialog;
    private boolean mIsShowDelDlg;
    private boolean mIsCheckLicense;
    public boolean mIsShowingTips;
    public static boolean mIsReloading = false;
    public static boolean mIsBackRestore = false;
    public static boolean mIsStopSync = false;

    private ProgressDialog mProgressDialog;
    private UpdateReceiver mUpdateReceiver;
    private boolean mHasLoading;
    private boolean mIsPause;
    private boolean mIsRefreshUI;
    private IRecognize mRecognizeService;
    public ViewPager mMainViewPager;
    public MainFragmentPagerAdapter mMainFragmentPagerAdapter;
    private static CardViewerPagerFragment mCardViewerPagerFragment;
    private CoverFlowFragment mCoverFlowFragment;
    private LeftDrawerFragment mLeftDrawerFragment;
    private RightDrawerFragment mRightDrawerFragment;
    public static SyncService mSyncService;
    public Handler mSyncHandler;
    public static Object mSignal = new Object();
    public static Object mBatchSignal = new Object();

    private Handler mTaskHandler;
    private final BroadcastReceiver mDateReceiver;
    private final BroadcastReceiver mScreenReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ZenveTia", "MainActivity onResume [" + mToReloadCardHolder + "][" + mIsRefreshUI + "][" + mIsReloading + "]");
        //復原到旋轉後的 onResume 的方向
        if (!mIsShowingTips) {
            // Orientation stays locked from onPause until here, unless tips are showing; then it
            // stays locked.
            unlockOrientation();
        }
        //check Chungwa license
        if (mIsCheckLicense) {
            // The flag alternates, so the license check runs on every second onResume, not on each
            // one.
            mIsCheckLicense = false;
            checkChungwaLicense();
        } else {
            mIsCheckLicense = true;
        }
        // The dialog is only dismissed while the activity is not finishing; otherwise the flag
        // stays set for a later resume.
        if (mIsDismissDialog && mProgressDialog != null && mProgressDialog.isShowing())
        {
            if (!isFinishing()) {
                mIsDismissDialog = false;
                mProgressDialog.dismiss();
            }
        }
        Card card = DBManager.mCard;
        card.openDatabase(this);
        if (mSyncService != null) {
            if (!isMyServiceRunning(SyncService.class)) //Service stopped
            {
                Log.d("ZenveTia", "MainActivity onResume SyncService Stop");
                if (mMainFragmentPagerAdapter != null && mMainFragmentPagerAdapter.mCardHolderFragment != null) {
                    mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
                }
                //wake up threads waiting for the sync to end
                synchronized (mSignal) {
                    // Also wakes the stop thread started in onDestroy, which waits on mSignal with
                    // no timeout while the service is syncing.
                    mSignal.notifyAll();
                }
            } else {
                Log.d("ZenveTia", "MainActivity onResume SyncService Running");
            }
        }
        //we let mIsReloading be "true" by ourself
        if (mToReloadCardHolder) {
            // mIsReloading is static, so a reload already in progress is not started a second
            // time.
            if (!mIsReloading) {
                mIsReloading = true;
                reloadCardHolders(true, true, true, false);
            }
            // Cleared even when a reload was already running, so the next resume does not reload
            // again.
            mToReloadCardHolder = false;
            try {
                if (mRecognizeService != null) {
                    LogUtil.writeToLogFile(MainActivity.this, "BatchRecognizer 444444\n");
                    Log.i("ZenveTia", "startRecognize6666");
                    // Keeps the screen on while batch recognition runs.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mRecognizeService.startRecognize();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mIsRefreshUI)
        {
            mIsRefreshUI = false;
            Log.i("ZenveTia", "MainActivity onResume orientation=" + getResources().getConfiguration().orientation);
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    mLeftDrawerFragment = new LeftDrawerFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_LeftDrawer, mLeftDrawerFragment).commit();
                    mRightDrawerFragment = new RightDrawerFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_RightDrawer, mRightDrawerFragment).commit();
                    //Remove the cover flow fragment
                    mCoverFlowFragment = (CoverFlowFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout_CoverFlowFragment);
                    if (mCoverFlowFragment != null) {
                        // commitAllowingStateLoss does not throw if the state is already saved;
                        // the replaces above use commit, which does.
                        getSupportFragmentManager().beginTransaction().remove(mCoverFlowFragment).commitAllowingStateLoss();
                        mCoverFlowFragment = null;
                    }

                    //橫變豎 如果在 sync 要更新 notication bar
                    if (mSyncService != null) {
                        if (SyncService.isSyncing()) {
                            mSyncService.updateSyncStatus();
                        }
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // Reuses the cover flow fragment if one is still held, instead of creating a
                    // new one on each rotation.
                    if (mCoverFlowFragment == null) {
                        mCoverFlowFragment = new CoverFlowFragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CoverFlowFragment, mCoverFlowFragment).commit();
                    break;
            }
        }
        // Paired with onPause; onConfigurationChanged rebuilds the layout only while this is
        // false.
        mIsPause = false;
        refreshShoppingCart();

        if (mIsShowDelDlg) {
            mIsShowDelDlg = false;
            showAlertDialog();
        }

        if (mIsStopSync) {
            if (mSyncHandler != null)
                mSyncHandler.obtainMessage(5).sendToTarget();
            // The static flag is cleared before the auto sync starts, so one request runs one
            // sync. A sync method of 0 skips the automatic sync.
            mIsStopSync = false;
            //Do SyncService
            int syncM = AppPreferenceManager.getInstance().getSyncMethod(getApplicationContext());
            if (syncM != 0) {
                mSyncService.setSkipDelete(false);
                mSyncService.doAutoSync(false);
            }

        }

        if (mIsBackRestore) {
            // Same as above, for a return from a backup restore.
            mIsBackRestore = false;
            //Do SyncService
            int syncM = AppPreferenceManager.getInstance().getSyncMethod(getApplicationContext());
            if (syncM != 0) {
                mSyncService.setSkipDelete(false);
                mSyncService.doAutoSync(false);
            }

        }

        //if no notify data, then we don't show notification
        LinearLayout linearLayout_notifyCount = (LinearLayout) findViewById(R.id.linearLayout_notify_count);
        if (linearLayout_notifyCount != null) {
            Notify notify = DBManager.mNotify;
            int count = notify.queryNotifyCount();
            // The badge shows only when there are notifications and the new-notify preference is
            // set; in every other case it is hidden.
            if (count > 0) {
                if (AppPreferenceManager.getInstance().getHasNewNotify(this)) {
                    linearLayout_notifyCount.setVisibility(View.VISIBLE);
                    TextView textView_notify_count = (TextView) findViewById(R.id.textview_notify_count);
                    if (textView_notify_count != null) {
                        textView_notify_count.setText(String.valueOf(count));
                    }
                } else {
                    linearLayout_notifyCount.setVisibility(View.GONE);
                }
            } else {
                linearLayout_notifyCount.setVisibility(View.GONE);
            }
        }
        //Clear the upgrade-Google dialog flag when there is no sync account
        String syncAccount2 = MySetting.queryData(100);
        // A null or empty account both count as no sync account.
        if (syncAccount2 != null && syncAccount2.length() > 0) {
            if (AppPreferenceManager.getInstance().getUpgradeGoogleDialog(getApplicationContext())) {
                showUpgradeGoogleAlertDialog();
            }
        } else {
            AppPreferenceManager.getInstance().setUpgradeGoogleDialog(getApplicationContext(), false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("ZenveTia", "MainActivity onPause");
        mIsPause = true;
        // Locks orientation so a rotation while paused does not rebuild the layout; onResume
        // unlocks it.
        lockOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("ZenveTia", "MainActivity onConfigurationChanged [" + newConfig.orientation + "]");
        // While paused, the layout is not rebuilt here.
        if (!mIsPause) {
            lockOrientation();
            if (mMainViewPager != null)
                mMainViewPager.removeAllViews();
            setContentView(R.layout.activity_main);
            mMainViewPager = (ViewPager) findViewById(R.id.viewPager_Main);
            if (mGlobalLayoutListener1 != null) {
                // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older versions
                // only have removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mMainViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener1);
                } else {
                    mMainViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener1);
                }
                mGlobalLayoutListener1 = null;
            }
            // Both flags start false for the new pager. The layout listener sets the view flag.
            mIsMainViewPagerViewReady = false;
            mIsMainViewPagerDataReady = false;

            //Run doAfterMainViewPagerReady() once the pager view is laid out
            mGlobalLayoutListener1 = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // remove itself once the pager fills the screen width
                    if (mMainViewPager.getWidth() == getResources().getDisplayMetrics().widthPixels) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mMainViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener1);
                        } else {
                            mMainViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener1);
                        }
                        mGlobalLayoutListener1 = null;
                        mIsMainViewPagerViewReady = true;
                        doAfterMainViewPagerReady();
                    }
                }
            };
            mMainViewPager.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener1);

            mMainViewPager.setAdapter(mMainFragmentPagerAdapter);
            // The static viewer fragment belongs to the old layout, so it is dropped.
            mCardViewerPagerFragment = null;
            //Upgrade version
            String strSaveVersion = AppPreferenceManager.getInstance().getKernelVersion(this);
            String strKernelVersion = getResources().getString(R.string.info_KernelVersion);
            // Any difference from the stored kernel version, including a first run, starts the
            // upgrade task in the background.
            if (strKernelVersion.compareTo(strSaveVersion) != 0) {
                mHasLoading = true;
                new upgradeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Without an upgrade, message 3000 with arg1 0 goes straight to mTaskHandler.
                Message msg = new Message();
                msg.what = 3000;
                msg.arg1 = 0;
                mTaskHandler.sendMessage(msg);
            }
            // The layout was just rebuilt, so no reload is left for onResume.
            mToReloadCardHolder = false;
        }
    }

    /**
     * The onDestroy method will unregister broadcast receiver.
     * And unbind services such as SyncService and batch recognize.
     * Release resources as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ZenveTia", "MainActivity onDestroy");
        // The sync task is stopped first. After that, toStop tells whether a sync or a recognition
        // is still running.
        if (mSyncService != null)
            mSyncService.stopSyncTask();

        boolean toStop = false;
        if (mSyncService != null) {
            if (SyncService.isSyncing()) {
                toStop = true;
            }
        }
        if (!toStop) {
            try {
                if (mRecognizeService != null) {
                    if (mRecognizeService.isRecognize()) {
                        toStop = true;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (toStop) {
            // Stop recognizing and wait for the sync and the batch recognizing to end off the main thread
            Thread background = new Thread(new Runnable() {
                public void run() {
                    if (mRecognizeService != null) {
                        try {
                            if (mRecognizeService.isRecognize()) {
                                // Stops recognition before waiting, so the batch wait below can
                                // end.
                                mRecognizeService.stopRecognize(true);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mSyncService != null) {
                        if (SyncService.isSyncing()) { //剛進去沒有執行 sync 就不需要停止
                            // Set before waiting on mSignal and reset once woken. The wait has no
                            // timeout and ends only on a notify, such as the one in onResume.
                            SyncService.setDestroy(true);

                            synchronized (MainActivity.mSignal) {
                                try {
                                    MainActivity.mSignal.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            SyncService.setDestroy(false);
                        }
                    }
                    if (mRecognizeService != null) {
                        try {
                            if (mRecognizeService.isRecognize()) {
                                // Waits without a timeout until mBatchSignal is notified.
                                synchronized (mBatchSignal) {
                                    try {
                                        mBatchSignal.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            background.start();
        }
        if (mMainFragmentPagerAdapter != null && mMainFragmentPagerAdapter.mCardHolderFragment != null) {
            // Stops the card holder from refreshing its UI after the activity is gone.
            mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
        }
        // Each receiver is unregistered only if it exists.
        if (mUpdateReceiver != null) {
            unregisterReceiver(mUpdateReceiver);
        }
        if (mDateReceiver != null) {
            unregisterReceiver(mDateReceiver);
        }
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        stopService();
        doUnbindService();
        mToReloadCardHolder = true;
    }
}
