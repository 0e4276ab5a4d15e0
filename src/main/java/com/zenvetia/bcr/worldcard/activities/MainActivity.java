/*
 * Runs the main card-holder screen. It loads the current group's cards, the favorites and the
 * unverified cards into static lists, builds adapter items from them on worker threads, and
 * applies those items on the UI thread. Startup goes from onCreate to upgradeTask or straight to a
 * TASK_UPGRADE_VERSION message, then to LoadingTask, whose onPostExecute builds the pager and
 * drawers and posts TASK_REFRESH_UI. Broadcasts reach UpdateReceiver, which starts the update,
 * delete or reload tasks; mIsReloading lets one run at a time while later IDs queue. Sync and
 * batch recognition run in bound services, and worker threads wait on them through mSignal and
 * mBatchSignal.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.services.picasa.OAuthTask;
import com.google.gdata.data.DateTime;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.main.PromotionAdActivity;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.CloudStorageDefs;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.defs.MapKeyDefs;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.slidingtab.SlidingTabLayout;
import com.zenvetia.bcr.worldcard.interfaces.setting.SettingFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.managers.database.Notify;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.services.BatchRecognizeService;
import com.zenvetia.bcr.worldcard.services.NotifyService;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utility.LogCollector;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.chunghwa.Verification;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.emailsignaturecomponent.ESDefine;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.iap.Payment;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.mapmanager.MapManager;
import com.zenvetia.nearbycontacts.NearbyContactsActivity;
import com.zenvetia.notification.RegistrationIntentService;
import com.zenvetia.permissionsmanager.PermissionMain;
import com.zenvetia.permissionsmanager.PermissionsPref;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * Much of the state below is static, so it is shared by every instance and persists after an
 * activity is destroyed, until the process ends.
 *
 * The card lists and selection IDs are static, so they are shared by every instance and outlive
 * recreation. mCardViewerPagerFragment is static too and is reused across loads.
 *
 * Card lists and adapters are static, so every instance and both tasks share them.
 *
 * Hosts the database upgrade and the drawer category load as background tasks; both share the
 * progress dialog held here.
 */
public class MainActivity extends FragmentStateLossActivity {
	
	// Fragment
	private LeftDrawerFragment 			mLeftDrawerFragment;
	/**
	 * Replaced by a new instance on every TASK_REFRESH_UI that arrives while the activity is not
	 * paused. The portrait branch of onResume also replaces it when that refresh was deferred.
	 */
	private RightDrawerFragment 		mRightDrawerFragment;
	/**
	 * Held only in landscape. The orientation switches in mTaskHandler and onResume remove it in
	 * portrait and create or reuse it in landscape, so every caller of refreshCoverFlow checks it
	 * for null first.
	 */
	private CoverFlowFragment 			mCoverFlowFragment;
	
	// View
	public DrawerLayout                	mDrawer;

	// Adapter
	// MainActivity fragment's pager adapter
    public MainFragmentPagerAdapter     mMainFragmentPagerAdapter;
	/**
	 * Recreated in each onCreate. Items for it are built by sortItems on worker threads and
	 * applied with setItems in the tasks' onPostExecute, on the UI thread.
	 */
	public static CardHolderAdapter mGroupCardAdapter = null;
	public static FavoritesAdapter mFavoritesAdapter = null;

    /**
     * Set back to 0 when the group changes from the left drawer, when the date changes under a
     * date-based sort, and on setting or import broadcasts.
     */
    public static int mSelectedIndexLetterPosition = 0;

    /**
     * Set true by the caller before a reload, update or delete task starts. It is set false near
     * the end of LoadCardsTask.onPostExecute, and the update and delete tasks also end with a
     * LoadCardsTask. While it is true, UpdateReceiver queues card IDs in mUpdateCardIDs or
     * mDeletedCardIDs, or sets mIsUpdateCategory, instead of starting a second task.
     */
    public static boolean    mIsReloading = false;

	// Service
    //Service binding
    private IRecognize 		mRecognizeService;

	/**
	 * Assigned when the sync service binding connects. Because it is static, it stays set after
	 * this activity is destroyed until another connection replaces it.
	 */
	public static SyncService mSyncService = null;

    /**
     * Shared lock object. The sync handler calls notifyAll on it for every terminal sync state.
     *
     * These are static, so every instance and thread that synchronizes on them shares the same
     * monitor.
     *
     * This is the monitor the backup/restore thread waits on while a running sync is being
     * stopped.
     */
    public static Object  mSignal =  new Object();
    /**
     * The card-holder fragment's handler, taken in LoadingTask.onPostExecute and given to
     * SyncService as its refresh handler. doAfterCardListReady replays the last sync message into
     * it.
     */
    private static Handler mFragmentHandler = null;

    /**
     * While true the orientation stays locked: TASK_REFRESH_UI and onResume skip
     * unlockOrientation. Each tips handler clears the flag and unlocks, either directly or through
     * the next tips step.
     */
    public boolean mIsShowingTips = false;
	
	// Dialog
	private ProgressDialog 				mProgressDialog = null;
	/**
	 * Dismissed by mHandler when any message arrives from the authorization task. The upgrade
	 * dialog method reuses it while it is still showing.
	 */
	private AlertDialog 				mUpgradeGoogleDialog;

	// options
    // Drawer action identifiers, assigned on construction
	private final int NOTIFICATION          = 0;
	private final int UNVERIFIED_CONTACTS 	= 1;
	private final int DUPLICATED_CONTACTS 	= 2;
    private final int DUPLICATED_NAME_CONTACTS = 3;
	private final int RECENT_CONTACTS 		= 4;
	private final int CLOSER_CONTACTS 		= 5;
    private final int BACKUP_RESTORE        = 6;
    private final int PROMOTION_AD          = 7;
    private final int QUESTION_REPORT       = 8;
	private final int SETTING 				= 9;  
	
	// selected tab
	public int mSlidingTabPosition = 0;
	
	// update UI parameters
	private boolean     mIsUpdateCategoryUI = false;
	/**
	 * Section letter of the selected card. It is static because a runnable posted to the index
	 * bar, and the pager's onPageScrolled, read it later to redraw the index bar.
	 */
	public static String mFinalLetter = "";

	/**
	 * Card IDs from batch-recognition broadcasts. updateCards copies the list and clears it before
	 * use, so IDs added afterwards wait for the next broadcast.
	 */
	private ArrayList<String> mBatchCardIDs = new ArrayList<>();
	
	// Flags
	private boolean mIsClickTwiceFinish = true;
	/**
	 * True from the start of upgradeTask or TASK_UPGRADE_VERSION until the end of
	 * LoadingTask.onPostExecute; the back key is swallowed while it is set.
	 */
	private boolean mHasLoading = false;
	private boolean mIsPause    = false;
	/**
	 * Set when TASK_REFRESH_UI arrives while the activity is paused. onResume then rebuilds the
	 * drawers or cover flow and clears it.
	 */
	private boolean mIsRefreshUI   = false;
	private boolean mHasBindRecogService = false;
	private boolean mHasBindSyncService = false;
	/**
	 * Deferred dismissal of mProgressDialog. It is set when a task finishes while the activity is
	 * paused or the dialog is not showing, and onResume or the next LoadCardsTask acts on it.
	 */
	private boolean mIsDismissDialog = false;
	/**
	 * Set when a sync warning arrives while the activity is paused, so that onResume shows the
	 * warning dialog instead.
	 */
	private boolean mIsShowDelDlg = false;
	/**
	 * arg1 of the last sync warning message. A value of 1 selects the cloud-side message and the
	 * re-upload button in showAlertDialog; -1 only wakes the threads waiting on mSignal.
	 */
	private int     mWarningType = 0;
	/**
	 * Date string from DateTimeUtil.getNowDate at the time of the last sort. mDateReceiver reloads
	 * only when the current date string differs from it.
	 */
	private String  mLastSortTime = "";
	/**
	 * Card IDs modified while a reload was running. LoadCardsTask re-broadcasts them as
	 * card_modified once no deleted IDs are pending.
	 */
	private ArrayList<String> mUpdateCardIDs = new ArrayList<>();
	/**
	 * Card IDs deleted while a reload was running. LoadCardsTask re-broadcasts them as
	 * card_deleted, before any queued modified IDs.
	 */
	private ArrayList<String> mDeletedCardIDs = new ArrayList<>();

	/**
	 * Flipped on each onResume, so the license check runs on every second resume. onCreate sets it
	 * false, so the first resume after creation sets it true and skips the check, and the next
	 * resume runs it.
	 */
	private boolean mIsCheckLicense = true;
	/**
	 * Makes the index bar redraw only once per pager scroll gesture. onPageScrollStateChanged
	 * clears it on every state change.
	 */
	private boolean mHasRedrawIndexBar = false;
    /**
     * Card selected on the group tab. TASK_REFRESH_UI finds it by ID among the adapter items to
     * scroll back to it; choosing a different group clears it.
     */
    public static String mSelectedGroupCardID = null;		// UUID string
    /**
     * Card selected on the favorites tab, used the same way for the favorites list.
     */
    public static String mSelectedFavoriteCardID = null;		// UUID string

    /**
     * These are kept as fields because removeOnGlobalLayoutListener detaches only the same
     * instance that was added. A new listener object would leave the original attached and firing
     * on every layout pass.
     *
     * Listener that waits until the main ViewPager is laid out at the full screen width,
     * then removes itself and continues the main ViewPager setup.
     */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener1 = null;
	/**
	 * Waits for the card list to get a height before the sync state is replayed; see
	 * doAfterCardListReady.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener2 = null;
	/**
	 * Same as the previous listener, for the pull-to-refresh list.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener3 = null;
	
	/**
	 * Handler on the UI thread that runs the two startup steps. TASK_UPGRADE_VERSION fits the
	 * cover flow to the orientation and starts LoadingTask, where an arg1 of 1 forces a database
	 * load. TASK_REFRESH_UI, posted by LoadingTask, rebuilds the drawers, starts and binds the
	 * services, scrolls back to the selected card and dismisses the progress dialog.
	 */
	private Handler mTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			Log.d("CardApp", String.format("mTaskHandler: [%s] [%d] [%d] [%s]", msg.what, msg.arg1, msg.arg2, msg.obj));
				
			switch (msg.what) {					
				case TASK_UPGRADE_VERSION:
				
					Log.d("CardApp", "MainActivity TASK_UPGRADE_VERSION [" + getResources().getConfiguration().orientation + "]");

					switch (getResources().getConfiguration().orientation) {
						// Portrait has no cover flow
						case Configuration.ORIENTATION_PORTRAIT:	
						
							// The fragment is looked up in the manager because, after recreation,
							// the field can still be null while a restored fragment sits in the
							// frame.
							mCoverFlowFragment = (CoverFlowFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout_CoverFlowFragment);
							
							if (mCoverFlowFragment != null) {
								// commitAllowingStateLoss lets the removal go through even after
								// the state has been saved, where commit would throw.
								getSupportFragmentManager().beginTransaction().remove(mCoverFlowFragment).commitAllowingStateLoss();
								mCoverFlowFragment = null;				
							} 
							
							break;		
							
						case Configuration.ORIENTATION_LANDSCAPE:
										
							// A fragment kept from an earlier landscape pass is reused; otherwise
							// a new one is created.
							if (mCoverFlowFragment == null) {
								mCoverFlowFragment = new CoverFlowFragment();
							}
							
							// Landscape shows the cover flow
							getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CoverFlowFragment, mCoverFlowFragment).commit();
							break;
					}	

					// Keeps the back key swallowed until LoadingTask.onPostExecute clears the
					// flag.
					mHasLoading = true;
					(new LoadingTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg.arg1);
						
					break;
					
				case TASK_REFRESH_UI:
	    							    	
					Log.d("CardApp", "MainActivity TASK_REFRESH_UI [" + mIsPause + "][" + getResources().getConfiguration().orientation + "]");

					// Fragment transactions are done only while the activity is resumed. A paused
					// activity sets mIsRefreshUI, and onResume performs the rebuild.
					if (!mIsPause) {
						mLeftDrawerFragment = new LeftDrawerFragment();
						getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_LeftDrawer, mLeftDrawerFragment).commit();
						
						mRightDrawerFragment = new RightDrawerFragment();
						getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_RightDrawer, mRightDrawerFragment).commit();
						
						if (mCoverFlowFragment != null) {
							mCoverFlowFragment.refreshCoverFlow();
						}
					} else {
						mIsRefreshUI = true;
					}

					// Opens the left drawer to swipes; doAfterMainViewPagerReady had locked both
					// drawers closed.
					if (mDrawer != null)
						mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
					// The promotion opens at most once for each true value of its preference,
					// because the preference is cleared before the activity starts. It also needs
					// a network connection.
					if(!(VersionManager.isKddiVersion(MainActivity.this)) &&
							AppPreferenceManager.getInstance().getPromotionShowing(MainActivity.this) && NetworkUtil.isConnected(MainActivity.this)){
						AppPreferenceManager.getInstance().setPromotionShowing(MainActivity.this,false);
						Intent intent = new Intent(MainActivity.this, PromotionAdActivity.class);
						intent.putExtra("manually_key", true);
						intent.putExtra("phonekit_extra_key",false);
						intent.putExtra("paied_extra_key",true);
						intent.putExtra("isShowButton",true);
						startActivity(intent);
					}
					// SyncService is started before it is bound, so it stays started when the
					// binding ends; onDestroy stops it explicitly.
					startService();
					doBindService();
					// Binding completes asynchronously, so mRecognizeService may still be null on
					// the first pass. In that case mServiceConnect starts recognition itself once
					// connected.
					try {
						if (mRecognizeService != null) {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							mRecognizeService.startRecognize();
					  	}
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					// Scroll the list back to the selected card
					if (mMainFragmentPagerAdapter != null &&
							mMainFragmentPagerAdapter.mCardHolderFragment != null &&
							mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList != null) {
						// Tab 0 scrolls to the selected group card. The loop remembers the last
						// section header seen before the match. When the card directly follows its
						// header, the list scrolls to the header instead so that it stays in view.
						switch (mSlidingTabPosition) {
							case 0:
								int preFirstVisibleSectionItemIndex = 0;
								int targetIndex = 0;
								String finalLetter = null;
								if (StringUtil.isValid(mSelectedGroupCardID)) {
									// Example with items [header A(0), x(1), y(2), header B(3),
									// z(4)]. Selecting z gives header 3 and target 4, a difference
									// of 1, so the list scrolls to 3. Selecting y gives 0 and 2,
									// so it scrolls to 2. If the ID is not found, the target stays
									// 0 and the list scrolls to the top, while finalLetter holds
									// the last header's text.
									cardloop:
									for (int i = 0; i < mGroupCardAdapter.getItemCount(); i++) {
										CardHolderAdapter.Item currItem = mGroupCardAdapter.getItem(i);
										if (currItem.mViewType == CardHolderAdapter.TYPE_SECTION) {
											preFirstVisibleSectionItemIndex = i;

											finalLetter = ((CardHolderAdapter.SectionItem)currItem).mText;
										} else {
											if (currItem.mViewType == CardHolderAdapter.TYPE_ENTRY &&
												((CardHolderAdapter.EntryItem)currItem).mCardID.equals(mSelectedGroupCardID)) {
												targetIndex = i;
												break cardloop;
											}
										}
									}
									if (((targetIndex - preFirstVisibleSectionItemIndex) == 1))
										((LinearLayoutManager) mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(preFirstVisibleSectionItemIndex, 0);
									else
										((LinearLayoutManager) mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(targetIndex, 0);
								} else {
									// With no selection the list goes to the top, and finalLetter
									// is set only when item 0 is a section header.
									if (mGroupCardAdapter.getItemCount() > 0) {
										CardHolderAdapter.Item currItem = mGroupCardAdapter.getItem(0);
										if (currItem.mViewType == CardHolderAdapter.TYPE_SECTION) {
											finalLetter = ((CardHolderAdapter.SectionItem)currItem).mText;

											((LinearLayoutManager) mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
										}
									}
								}

								// Draw the index bar once the view has been laid out.
								if (mMainFragmentPagerAdapter.mCardHolderFragment
										.mIndexBar != null && finalLetter != null) {
									mFinalLetter = finalLetter;
									// Posting defers the draw to a later message on the UI thread.
									// The runnable checks the adapter and fragment again because
									// either may be gone by then.
									mMainFragmentPagerAdapter.mCardHolderFragment
											.mIndexBar.post(new Runnable() {
										@Override
										public void run() {
											if (StringUtil.isValid(mFinalLetter) && mMainFragmentPagerAdapter != null && mMainFragmentPagerAdapter.mCardHolderFragment != null) {
												mMainFragmentPagerAdapter.mCardHolderFragment
														.drawIndexBar(
																MainActivity.this,
																mFinalLetter,
																true);
											}
										}
									});
								}
								break;
							// Tab 1 uses the same header-and-target rule on the favorites adapter;
							// with no selected favorite it scrolls to the top.
							case 1:
								if (StringUtil.isValid(mSelectedFavoriteCardID)) {
									preFirstVisibleSectionItemIndex = 0;
									targetIndex = 0;
									cardloop:
									for (int j = 0; j < mFavoritesAdapter.getItemCount(); j++) {
										FavoritesAdapter.Item currItem = mFavoritesAdapter.getItem(j);
										if (currItem.mViewType == FavoritesAdapter.TYPE_SECTION) {
											preFirstVisibleSectionItemIndex = j;
										} else if (currItem.mViewType == FavoritesAdapter.TYPE_ENTRY) {
											if (((FavoritesAdapter.EntryItem)currItem).mCardID.equals(mSelectedFavoriteCardID)) {
												targetIndex = j;
												break cardloop;
											}
										}
									}

									if (((targetIndex - preFirstVisibleSectionItemIndex) == 1))
										((LinearLayoutManager) mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(preFirstVisibleSectionItemIndex, 0);
									else
										((LinearLayoutManager) mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(targetIndex, 0);
								} else {
									((LinearLayoutManager) mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
								}

								break;
							default:
								break;
						}
					}

					// The dialog is dismissed here only when the activity is resumed and the
					// dialog is showing. In every other case mIsDismissDialog asks onResume or the
					// next LoadCardsTask to do it.
					if (!mIsPause && (mProgressDialog != null && mProgressDialog.isShowing())) {
						mProgressDialog.dismiss();
					} else {
		            	mIsDismissDialog = true;
					}
     
					// While tips are showing the orientation stays locked; the tips handlers
					// unlock it.
					if (!mIsShowingTips) {	
						// Unlock the screen's orientation
						unlockOrientation();							
					}
					
					break;
				default:
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Receives status messages from SyncService, registered through SyncService.setHandler once
	 * bound. Message 3 keeps the screen on. The finishing, stopping, warning and error codes clear
	 * that flag, and all of them except a warning whose arg1 is not -1 call notifyAll on mSignal,
	 * so threads waiting for the sync to end can go on.
	 */
	public Handler mSyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Log.i("CardApp", String.format("mSyncHandler: [%s] [%d] [%d] [%s]", msg.what, msg.arg1, msg.arg2, msg.obj));
			
			if (msg.what == 3) { // sync started
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				if (mMainFragmentPagerAdapter != null &&
					mMainFragmentPagerAdapter.mCardHolderFragment != null)
					mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(true);
			} else if (msg.what == 1) { // refresh card list
				if (mMainFragmentPagerAdapter != null &&
					mMainFragmentPagerAdapter.mCardHolderFragment != null)
					mMainFragmentPagerAdapter.mCardHolderFragment.mRefreshCardList.refreshUI(true);
			} else if (msg.what == 2) { // finish
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		        synchronized(mSignal) {
		        	Log.i("CardApp", "FINISH mSignal.notifyAll()");
		            mSignal.notifyAll();                
		        }
		        
				if (mMainFragmentPagerAdapter != null &&
						mMainFragmentPagerAdapter.mCardHolderFragment != null)
						mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
			} else if (msg.what == 5) { // stop
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		        synchronized(mSignal) {
		        	Log.i("CardApp", "STOP mSignal.notifyAll()");
		            mSignal.notifyAll();                
		        }
		        
				if (mMainFragmentPagerAdapter != null &&
						mMainFragmentPagerAdapter.mCardHolderFragment != null)
						mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
			} else if (msg.what == 4) { // warning
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	        	// Kept in a field because the dialog may be shown later from onResume, and
	        	// showAlertDialog reads it then to pick the message and buttons.
	        	mWarningType = msg.arg1;
	        	if (mWarningType == -1) {
			        synchronized(mSignal) {
			        	Log.i("CardApp", "PAUSE mSignal.notifyAll()");
			            mSignal.notifyAll();                
			        }	        	
	        	} else {
	        		Log.i("CardApp", "mIsPause = " + mIsPause);
	        		// A paused activity defers the dialog through mIsShowDelDlg.
	        		if (mIsPause) {
	        			mIsShowDelDlg = true;
	        		} else {
	        			showAlertDialog();		
	        		}
	        	}				
			} else if (msg.what == -2) { // network error
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		        synchronized(mSignal) {
		        	Log.i("CardApp", "NETWORK_ERR mSignal.notifyAll()");
		            mSignal.notifyAll();                
		        }
			} else if (msg.what == -1) { // OAuth error
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				synchronized(mSignal) {
					Log.i("CardApp", "OAUTH_ERR mSignal.notifyAll()");
					mSignal.notifyAll();
				}
			} else if (msg.what == -7) { // not enough storage

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				synchronized(mSignal) {
					Log.i("CardApp", "NOT_ENOUGH_STORAGE mSignal.notifyAll()");
					mSignal.notifyAll();
				}
				
			} else {
				// Any other code also clears the keep-screen-on flag and redraws the left drawer
				// through its static refreshUI.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				if (mLeftDrawerFragment != null) {
					LeftDrawerFragment.refreshUI();
				}
			}
		}
	};
	
	/**
	 * Connection to SyncService in this process: the binder is cast to SyncService.MyIBinder to
	 * reach the service object. On connection it registers this activity's two handlers and the
	 * activity itself with the service. It then starts an automatic sync unless the sync method is
	 * manual (0).
	 */
	private ServiceConnection mSyncServiceConnect = new ServiceConnection() {			
		@Override
		public void onServiceDisconnected(ComponentName name) {
		
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SyncService.MyIBinder myIBinder = (SyncService.MyIBinder) service;
			if (myIBinder != null) {
				mSyncService = (SyncService) myIBinder.getService();	
				SyncService.setHandler(mSyncHandler);
				SyncService.setRefreshHandler(mFragmentHandler);
				SyncService.setActivity(MainActivity.this);
			}
						
			// 0: manual sync
			if (AppPreferenceManager.getInstance().getSyncMethod(getApplicationContext()) != 0) {			
				// setSkipDelete(false) precedes every automatic sync here and in onResume, while
				// the warning dialog's buttons set true before a manual doSync.
				mSyncService.setSkipDelete(false);
				mSyncService.doAutoSync(false);
			}
		}
	};
	/**
	 * Connection to BatchRecognizeService through the IRecognize interface. Recognition starts as
	 * soon as it connects, with the screen kept on.
	 */
	private ServiceConnection mServiceConnect = new ServiceConnection() {			
		@Override
		public void onServiceDisconnected(ComponentName name) {
		
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mRecognizeService = IRecognize.Stub.asInterface(service);

			try {
				 if (mRecognizeService != null) {
						CommonUtility.writeToLogFile(MainActivity.this, "BatchRecognizer 666666\n");
						Log.i("CardApp", "startRecognize22222");
					 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					 mRecognizeService.startRecognize();	 
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
    /**
     * Broadcast receiver for time tick, time zone and time set broadcasts.
     */
    private final BroadcastReceiver mDateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
      	  	
            final String action = intent.getAction();
            
            // Only time and time zone changes are handled; ACTION_TIME_TICK passes the filter but
            // matches neither branch.
            if (action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED) ||
            	action.equalsIgnoreCase(Intent.ACTION_TIMEZONE_CHANGED)) {
            	// Sort fields 2 to 5 reload only when the date string has changed since the last
            	// sort, so a clock change within the same day does nothing. For example, moving
            	// the clock to the next day makes the strings differ and the group list reloads.
            	int cardSortOrder = AppPreferenceManager.getSortField(context);            	
            			
            	// Sort orders 2 to 5 depend on the current date
            	if ((cardSortOrder == 2) ||
            		(cardSortOrder == 3) ||
            		(cardSortOrder == 4) ||
            		(cardSortOrder == 5)) {
            		
            		String nowTime = DateTimeUtil.getNowDate();
            		
            		if (!nowTime.equalsIgnoreCase(mLastSortTime)) {           		            					 						 						
						// The letter position is reset because the rebuilt list may have different
						// sections.
						mSelectedIndexLetterPosition = 0;
						
						// mIsReloading is set before the task starts so that broadcasts arriving
						// meanwhile queue their IDs. This reload covers only the group list, with
						// a progress dialog.
						mIsReloading=true;
						reloadCardHolders(true,true,false,false);
            		}            	
            	}            	
			} 
        }
    };
    
    /**
     * Broadcast receiver for screen on/off broadcasts.
     */
    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
			
            final String action = intent.getAction();
            
            // Recognition stops when the screen turns off and restarts when it turns on. These
            // broadcasts reach only receivers registered at run time, which is why this receiver
            // is registered in onCreate.
            if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {  	  	
      		  
				Log.i("CardApp", "BroadcastReceiver Intent.ACTION_SCREEN_OFF");
				CommonUtility.writeToLogFile(getApplicationContext(), "Intent.ACTION_SCREEN_OFF\n");

                try {
					if (mRecognizeService != null) {
						 // stopRecognize gets false here, and true in onDestroy and in the
						 // back-key path, where the activity is ending.
						 mRecognizeService.stopRecognize(false);	
					}
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
      	  	
			} else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
				Log.i("CardApp", "BroadcastReceiver Intent.ACTION_SCREEN_ON");
				CommonUtility.writeToLogFile(getApplicationContext(), "Intent.ACTION_SCREEN_ON\n");

                try {
					if (mRecognizeService != null) {
						 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						 mRecognizeService.startRecognize();	 
					}
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
			}
        }
    };

	/**
	 * Callback handler given to OAuthTask: any message dismisses the upgrade dialog if it is still
	 * showing. Returning false lets the Handler's own empty handleMessage run as well.
	 */
	protected Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message aMessage) {
			if (mUpgradeGoogleDialog != null && mUpgradeGoogleDialog.isShowing() && !isFinishing()) {
				mUpgradeGoogleDialog.dismiss();
			}
			if (aMessage.what == OAuthTask.FETCH_OAUTH_FINISH) {}
			return false;
		}
	});
    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult. The
     * shopping-cart button and onActivityResult use the literal 9015, which equals
     * REQUEST_CODE_LICENSE.
     */
    public static final int REQUEST_CODE_VCARD_SELECTION = 9012;
    public static final int REQUEST_CODE_CSV_SELECTION = 9013;
    public static final int REQUEST_CODE_PHONE_CONTACTS_SELECTION = 9014;
    public static final int REQUEST_CODE_LICENSE = 9015;
    public static final int REQUEST_CODE_NEARBY_CONTACTS = 9030;

    /**
     * Request code for the Play services resolution dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9031;

    public static final int REQUEST_CODE_FILE_EXPLORER = 2000;
    public static final int REQUEST_CODE_PHOTO_SELECTION = 9006;
    public static final int REQUEST_CODE_WCXF_SELECTION = 9007;
    public static final int PERMISSIONS_MANAGER_REQUESTCODE = 9803;
    public FrameLayout mLeftFrame;
	// UI
    private FrameLayout mRightFrame;
    /**
     * Message codes for mTaskHandler.
     */
    public static final int TASK_UPGRADE_VERSION = 3000;
    public static final int TASK_REFRESH_UI = 3001;
    public static final int TASK_REFRESH_DATA = 3002;
    /**
     * This is static, so a recreated activity sees the group left by the previous instance. The
     * value 1 holds only until the first assignment in the process.
     *
     * Static state outlives any single activity instance and is shared by every instance in the
     * process. The group list is read by index 0 only after checking its size.
     *
     * Group whose cards fill mGroupCardList. The unverified list is always checked against the
     * fixed group 3.
     *
	 * Group used to filter the main list and stamped on each queued batch item.
     *
     * Group 1 is both the starting group and the fallback when the stored group no longer exists.
     */
    public static int mGroupID = 1;
	
	
	
	// Temporary unverified cards
	/**
	 * Static lists are shared by all MainActivity instances and outlive them. DeleteCardHolderTask
	 * changes them under mGroupCardList's lock.
	 *
     * These static lists are shared by all instances. LinkedList does no locking of its own, so
     * changes from a work thread must be coordinated with readers.
	 *
     * Static cache of unverified cards. It is refilled from the database whenever it is found
     * empty.
	 */
	public static LinkedList<CardModel> mUnverifiedCardList = new LinkedList<CardModel>();
    // Card list for current group
	// Main card list
    public static LinkedList<CardModel> mGroupCardList = new LinkedList<CardModel>();
	/**
	 * The cover flow adapters receive the same lists through putItem whenever the card-holder
	 * items are rebuilt.
	 */
	public static CoverFlowAdapter mCoverFlowGroupCardAdapter = null;
    // left drawer
    public static LeftDrawerAdapter mLeftDrawerAdapter = null;
    /**
     * Created in LoadingTask.onPostExecute. It is notified when a notify_update broadcast arrives
     * and when the right drawer opens.
     */
    public static RightDrawerAdapter mRightDrawerAdapter = null;

	// Favorites List
    public static LinkedList<CardModel> mFavoritesList = new LinkedList<CardModel>();
	public static CoverFlowAdapter mCoverFlowFavoritesAdapter = null;
    /**
     * Card ID and modified time last shown in the viewer pane for the group tab.
     * loadCardViewerIfExist reloads the pane only when either differs from the selected card.
     * Switching to tab 1 clears them, so the pane reloads when the user comes back.
     */
    public static String mLastSelectedGroupCardID = null;	// UUID string
    public static String mLastSelectedGroupCardModifiedTime = null;
    /**
     * The same pair for the favorites tab, cleared when switching to tab 0.
     */
    public static String mLastSelectedFavoriteCardID = null;	// UUID string
    public static String mLastSelectedFavoriteCardModifiedTime = null;
	// global variable
    public static boolean mIsLitePurchased = false;
    /**
     * Static and reused across loads, but set to null in onCreate and onConfigurationChanged so
     * that loadCardViewerIfExist builds a new one inside the new layout.
     */
    private static CardViewerPagerFragment mCardViewerPagerFragment;
    private TextView mTextViewGroupName;
    /**
     * The same object as BatchRecognizeService.mBatchSignal. onDestroy and the back-key path wait
     * on it without a timeout while recognition is running, so they continue only after a notify
     * on that object.
     */
    public static Object mBatchSignal = BatchRecognizeService.mBatchSignal;

    /**
     * Set when backup and restore is opened from the right drawer. The next onResume clears it and
     * restarts an automatic sync unless the sync method is manual.
     */
    public static boolean mIsBackRestore = false;
    /**
     * When set, the next onResume sends stop (5) to mSyncHandler, clears the flag and restarts an
     * automatic sync unless the method is manual.
     */
    public static boolean mIsStopSync = false;
    /**
     * True when the layout has a card viewer pane. Card clicks then show the card there instead of
     * starting CardViewerActivity, and a first card is selected by default.
     */
    public static boolean mIsCardViewerLayoutExist = false;


    /**
     * Counts instances between onStart and onStop, so isActive reports whether any instance is
     * started.
     */
    private static int mActiveInstances = 0;
    public SlidingTabLayout mSlidingTabLayout;

    /**
     * The last sync status message. doAfterCardListReady replays a copy of it into
     * mFragmentHandler unless its what is 100 or 2.
     */
    public static Message mLastSyncMessage = null;

    public ViewPager mMainViewPager;
    private static NotifyService mNotificationService;
    /**
     * Kept so that only one sync warning dialog is shown at a time.
     */
    private AlertDialog mSyncWarningDialog;

    // Receiver for update broadcasts
    private UpdateReceiver mUpdateReceiver;

    /**
     * Shopping-cart button, hidden once ProtectionUtil reports a license or the online check
     * succeeds.
     */
    private FrameLayout mButtonShoppingCart;
    private FrameLayout mButtonRightDrawer;

    /**
     * True only while putItems runs inside a category-loading onPostExecute. If another load finds
     * it set, that load records mIsUpdateCategory instead of filling the adapter.
     */
    private static boolean mIsUpdatingCategory = false;

    // Indicate the main ViewPager View content is loaded.
    private boolean mIsMainViewPagerViewReady;
    // Indicate the main ViewPager content is loaded.
    private boolean mIsMainViewPagerDataReady;
    /**
     * Both card lists must report a height before the last sync message is replayed. These flags
     * collect the two layout events, which may come in either order.
     */
    private boolean mIsRefreshCardListReady;
    private boolean mIsRecyclerViewCardListReady;
	// Skips reloading card holders from onActivityResult while set
    private boolean mToReloadCardHolder; //根據這個 bool 判斷是否要重新 reload

    /**
     * Number of cards still being recognized, shown on tab 0. Broadcasts set it from card_number,
     * where a missing extra gives -1. Adding photos resets -1 to 0 before adding the new count;
     * for example, 3 pending plus 2 new photos gives 5.
     */
    private static int mUpdatingCardNumber = 0;
    /**
     * Set before the index bar is redrawn after a group reload.
     */
    public static boolean mIsIndexBarReload = true;

    /**
     * Pending category refresh. It is set when categories could not be applied or when a category
     * broadcast arrived during a reload. LoadCardsTask clears it and, when no IDs are queued,
     * broadcasts update_category.
     */
    private static boolean mIsUpdateCategory = false;

    private final static int NUMBER_OF_UPDATE_CARDHOLDER_SHOW_PROGRESSBAR = 10;
    private static final String TAG = "ZenveTia";

    /**
     * Bundle key for the selected tab in onSaveInstanceState.
     */
    private static final String KEY_SLIDING_TAB_POSITION = "mSlidingTabPosition";

    /**
     * Handles intents delivered to the running instance. A file view intent goes to
     * ImportActivity. Any other new intent opens the notification list when notifications exist,
     * or shows a toast otherwise.
     */
    @Override
    protected void onNewIntent(Intent aIntent) {
        super.onNewIntent(aIntent);
        Log.d("ZenveTia", "MainActivity onNewIntent="+getIntent());
        // A file opened from another app while this screen runs goes to the import screen, as
        // Payment hands it on.
        if (Intent.ACTION_VIEW.equals(aIntent.getAction()) && aIntent.getData() != null) {
            AppPreferenceManager.getInstance().setImportValue(this, true);
            startActivity(new Intent(Intent.ACTION_VIEW, aIntent.getData(), this, ImportActivity.class));
            return;
        }
        // getIntent still returns the intent that created the activity, because setIntent is not
        // called here, so this check concerns that intent rather than aIntent.
        if(getIntent() != null)
        {
            int mCount = DBManager.mNotify.queryNotifyCount();
            if(mCount > 0)
            {
                AppPreferenceManager.getInstance().setNewNotify(this, false);
                startActivityForResult(new Intent(this, NotifyActivity.class), NotifyActivity.REQUEST_CODE_NOTIFY);
            }
            else {
                Toast.makeText(this, R.string.Tip_notify_no_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Re-queries the groups on the calling thread and refills the left drawer adapter if it
     * exists. Whether the default groups are included follows the login-sync preference.
     */
    public static void reloadCategoriesAdapter(Context aContext) {
        // Reload categories into the left drawer.
        boolean isShowDefault = AppPreferenceManager.getInstance().getLoginSyncValue(aContext);
        ArrayList<GroupModel> mGroupModelList = DBManager.mGroup.queryGroups(isShowDefault);
        if (MainActivity.mLeftDrawerAdapter != null) {
            MainActivity.mLeftDrawerAdapter.putItems(aContext, mGroupModelList);
            MainActivity.mLeftDrawerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a LoadCardsTask on the thread pool. synchronized covers only the start, so tasks may
     * still overlap; callers use mIsReloading to avoid that. The flags choose a progress dialog
     * and which of the group list, favorites and categories are reloaded.
     */
    public synchronized void reloadCardHolders(boolean isShowProgress,boolean toReloadGroupCardHolder,boolean toReloadFavoritesHolder,boolean toReloadCategories) {
        new LoadCardsTask(isShowProgress, toReloadGroupCardHolder, toReloadFavoritesHolder, toReloadCategories).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);
    }

    /**
     * Store information for activity re-initialization.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Only the tab index is stored; onCreate reads it back with 0 as the default.
        outState.putInt(KEY_SLIDING_TAB_POSITION, mSlidingTabPosition);
    }

    /**
     * Called when the activity is created.
     */
    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        // Sets up the layout, adapters and receivers, and asks for the passcode when one is
        // stored. It then either posts TASK_UPGRADE_VERSION directly or runs upgradeTask first,
        // depending on the stored kernel version and the image and thumbnail flags.
        Log.d(TAG, "MainActivity onCreate");
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.activity_main);

        // Cleared so that loadCardViewerIfExist creates a viewer fragment in this instance's
        // layout instead of reusing one attached to an earlier instance.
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
        // The pane exists only in layouts that include frameLayout_CardViewerFragment; many later
        // paths branch on this.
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
                    // The width equals the display width only after the pager has been laid out
                    // across the screen. Earlier passes with a smaller width leave the listener
                    // attached.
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

                        // Marks the view half as ready; doAfterMainViewPagerReady returns early
                        // until LoadingTask marks the data half.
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

        // Register receiver for update broadcasts; they come from this app only
        mUpdateReceiver = new UpdateReceiver();
        IntentFilter getFilter = new IntentFilter();
        getFilter.addAction("com.zenvetia.update");
        getFilter.addAction("com.zenvetia.intent_map_update_action");
        registerReceiver(mUpdateReceiver, getFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter getDateFilter = new IntentFilter();
        getDateFilter.addAction(Intent.ACTION_TIME_TICK);
        getDateFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getDateFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Time broadcasts let mDateReceiver redo date-based sorts.
        registerReceiver(mDateReceiver, getDateFilter);

        IntentFilter getScreenFilter = new IntentFilter();
        getScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
        getScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, getScreenFilter);

        // Starting value for the same-day check in mDateReceiver.
        mLastSortTime = DateTimeUtil.getNowDate();

        if(getIntent() != null)
        {
            // A file opened from another app is imported once the cards are loaded (LoadingTask).
            if (aSavedInstanceState == null && Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null)
                AppPreferenceManager.getInstance().setImportValue(this, true);
            // A notification intent opens the notification list, or shows a toast when there is
            // none. Other intents may carry a license flag and a URL.
            boolean isNotifyIntent = getIntent().getBooleanExtra("notify_intent", false);
            if(isNotifyIntent)
            {
                int mCount = DBManager.mNotify.queryNotifyCount();
                if(mCount > 0)
                {
                    AppPreferenceManager.getInstance().setNewNotify(this, false);
                    startActivityForResult(new Intent(this, NotifyActivity.class), NotifyActivity.REQUEST_CODE_NOTIFY);
                }
                else {
                    Toast.makeText(this, R.string.Tip_notify_no_message, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Bundle getBundle = getIntent().getExtras();
                if(getBundle != null)
                {
                    // A missing BCR_LICENSE key reads as false.
                    mIsLitePurchased = getBundle.getBoolean("BCR_LICENSE");
                    String url = getBundle.getString("NOTIFICATION_URL");
                    // A non-empty URL is opened with ACTION_VIEW in a new task.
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

        // When a passcode is stored, a dialog that cannot be cancelled asks for it and blocks
        // interaction until the entry matches.
        String getPasswordContent = AppPreferenceManager.getInstance().getPasswordContent(this);
        if(StringUtil.isValid(getPasswordContent)) {
            LinearLayout linearLayoutPasswordFrame = new LinearLayout(this);
            linearLayoutPasswordFrame.setOrientation(LinearLayout.VERTICAL);
            final EditText textViewPassword = new EditText(this);

            // Input is limited to 4 digits and shown masked until the checkbox is ticked.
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

            // The empty listener only creates the button. The real handler is set after show,
            // because a handler attached through getButton replaces the default one that would
            // close the dialog on any press.
            final AlertDialog passwordDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Tip_InputPassword).setCancelable(false)
                    .setView(linearLayoutPasswordFrame)
                    .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

            // Closes the dialog only on an exact match; a wrong entry shows a toast and leaves the
            // dialog open.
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

        // Provider 6 is the same one upgradeTask selects for cloud drive type 0; its key comes
        // from CloudStorageDefs.
        CloudStorageManager.setServiceProvider(6);
        CloudStorageManager.getInstance().setKey(this, CloudStorageDefs.getDropboxKey(this));
        FileManager.createDirs(this);
        // Open database
        DBManager.mCard.openDatabase(this);
        // Read before the check below may set it, so the startup decision uses the value stored
        // earlier.
        boolean hasMoveImage = AppPreferenceManager.getInstance().getHasMoveImagePath(this);
        String getSourcePath = AppPreferenceManager.getInstance().getCardDataPathValue(this);
        String getSDCardPath = Environment.getExternalStorageDirectory().getPath();
        // A stored card data path other than the external storage root marks the images for
        // moving; upgradeTask moves them.
        if((getSourcePath != null) && !getSDCardPath.equals(getSourcePath))
        {
            AppPreferenceManager.getInstance().setHasMoveImagePath(this, true);
        }
        boolean hasReMovedThumbnails = AppPreferenceManager.getInstance().getHasRemovedThumbnails(this);
        String getSaveVersion = AppPreferenceManager.getInstance().getKernelVersion(this);
        // Fast path: the stored kernel version equals the current one, no image move was pending
        // and thumbnails were already cleared, so TASK_UPGRADE_VERSION is posted with arg1 1.
        // Otherwise upgradeTask runs and posts the same message when it succeeds.
        if((getResources().getString(R.string.info_KernelVersion).compareTo(getSaveVersion) == 0) && (!hasMoveImage) && hasReMovedThumbnails)
        {
            Message message = new Message();
            message.what = TASK_UPGRADE_VERSION;
            message.arg1 = 1;
            // The message is handled after onCreate returns, so LoadingTask sees the group ID read
            // below.
            mTaskHandler.sendMessage(message);
        }
        else {
            mHasLoading = true;
            new upgradeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        // While false, onActivityResult reloads the card holders itself; broadcasts set it to hand
        // the reload to onResume instead.
        mToReloadCardHolder = false;
        // Integer.valueOf throws NumberFormatException when the stored value is not a number.
        mGroupID = Integer.valueOf(AppPreferenceManager.getInstance().getCardholderCategoryID(this));
        // With false here the first onResume skips the license check; see mIsCheckLicense.
        mIsCheckLicense = false;

        Log.d(TAG, "MainActivity onCreate()");
        // Notification service alarm
        setNotificationServiceAlarm(this, true);
    }

    /**
     * For activation mode 3 in the lite version, rechecks the license when more than a day has
     * passed since the last check. The check is online through the verification activity when a
     * connection exists; otherwise it uses the local payment file and shows a warning toast.
     * Within a day only the local file is checked.
     */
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
                    // Example: a last check at 1,000 ms and a current time of 86,401,001 ms give
                    // 86,400,001, just over one day, so a recheck runs.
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
        // Request code 1002 brings the result back to onActivityResult, which handles success and
        // each cancel return code.
        startActivityForResult(new Intent(this, Verification.class), 1002);
    }

    /**
     * True only when the operator name matches, the network class is 2 or 3, and a mobile
     * connection is connected or connecting.
     */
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

    /**
     * Maps TelephonyManager network types to 1, 2 or 3, with 0 for any type not listed.
     */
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

    /**
     * True when the network operator name contains any of three fixed substrings.
     */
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

    /**
     * Checks the local payment file against the store account, then updates the purchase flag, the
     * activation mode and the check times. When an earlier double-check time exists, AIs24Hour
     * true forces the counting branch below.
     */
    private void doChunghwaOfflineVerification(boolean AIs24Hour) {
        int language = VersionManager.getLiteLanguage(this);
        String mName;
        if(VersionManager.isAmazonMarket(this)) {
            mName = AppPreferenceManager.getInstance().getIAPAccount(this);
        }
        else {
            mName = CommonUtility.getBuyAccount(this);
            // An account name without '@' is treated as missing, which leads to the toast and a
            // reset to activation mode 0.
            if(!mName.contains("@")) {
                mName = "";
            }
        }
        if(mName != null && mName.length() > 0)
        {
            // The payment file is looked for in the app data directory, the same place
            // deletePaymentFile cleans.
            String path = getApplicationInfo().dataDir + File.separator;

            // The native check takes the data directory, the account name and the lite language; a
            // return of 0 is treated as licensed.
            int ret = JNISDK_LITE.VerifyPaymentFile(path.getBytes(), mName.getBytes(), language);

            // -308 and -309 drop the license but keep the payment file; any other non-zero result
            // also deletes it.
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
                // The double-check time is set to now first; the branches below may overwrite it.
                AppPreferenceManager.getInstance().setDoubleCheckTime(this, mCurrentTime);
                mIsLitePurchased = true;
                // Example with check time 0, double-check time 50 and now 100. With AIs24Hour
                // false, 50 is later than 0 and within a day of now, so the double-check time
                // stays at 100. With AIs24Hour true, the else branch puts both times at 0 and adds
                // one to the cache count.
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
            // Without a usable account name the license is dropped.
            Toast.makeText(this, R.string.Prot_license_validating_message_no_google_account, Toast.LENGTH_SHORT).show();
            AppPreferenceManager.getInstance().setActivationMode(this, 0);
            mIsLitePurchased = false;
        }
    }

    /**
     * Milliseconds since the epoch, the unit used by the one-day comparisons.
     */
    private long getCurrentTime() {
        DateTime date1 = new DateTime(new Date().getTime());
        return date1.getValue();
    }

    /**
     * Removes both payment files in the app data directory; a missing file counts as removed.
     */
    private void deletePaymentFile(Context aContext) {
        String PaymentFile1 = aContext.getApplicationInfo().dataDir + "/lite2.dat";
        IsDelete(PaymentFile1);
        PaymentFile1 = aContext.getApplicationInfo().dataDir + "/code.dat";
        IsDelete(PaymentFile1);
    }
    /**
     * True when the file did not exist or was deleted.
     */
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

    /**
     * Finishes the pager setup once both the layout listener and LoadingTask have marked their
     * half ready; whichever comes second does the work. It wires the tab strip, selects first
     * cards for the viewer pane, and sets up drawer locking and widths. It then replays the last
     * sync message once both card lists have a height.
     */
    private void doAfterMainViewPagerReady() {
        Log.d("ZenveTia", "doAfterMainViewPagerReady: [" + mIsMainViewPagerViewReady + "] [" + mIsMainViewPagerDataReady + "]");

        if (!mIsMainViewPagerViewReady || !mIsMainViewPagerDataReady) {
            return;
        }

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTab_Main);

        // Any non-null message from the tab strip leads to the card-holder tips.
        mSlidingTabLayout.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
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
        // On tab change the title shows the current group on tab 0, or group 2 on tab 1. The other
        // tab's last-shown card is cleared so the viewer pane reloads when that tab returns.
        mSlidingTabLayout.setOnPageChangeExtListener(new SlidingTabLayout.OnPageChangeExtListener() {
            @Override
            public void onPageScrolledExt(int position) {
                MainActivity.this.closeFloatingActionMenu();

                switch (position) {
                    case 0:
                        mSlidingTabPosition = 0;
                        GroupModel groupModel = Group.queryGroup(mGroupID);
                        if (groupModel != null) {
                            GroupManager.updateGroupName(MainActivity.this, groupModel);
                            mTextViewGroupName.setText(groupModel.mNameExt);
                        }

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
                            // The favorites tips wait until the favorites list has a height; the
                            // listener removes itself the first time it does.
                            mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (mMainFragmentPagerAdapter.mFavoritesFragment.mRecyclerViewCardList.getHeight() > 0) {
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

        // In a pane layout, each tab gets its first card selected when nothing is selected yet.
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
        // Both drawers start locked closed. TASK_REFRESH_UI unlocks the left one; the right one
        // stays locked except while it is open.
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

                // While the left drawer is open the right one is locked, so the two cannot open
                // together.
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

                    showLeftDrawerTips();
                }

                // While the right drawer is open it is unlocked so it can be swiped shut;
                // onDrawerClosed locks it again.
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
                    // A drag or settle that starts while the left drawer is hidden marks a pending
                    // category refresh. When the drawer then settles idle and shown, the
                    // categories are loaded once.
                    if (mLeftFrame != null && !mLeftFrame.isShown() && (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING)) {
                        mIsUpdateCategoryUI = true;
                    }

                    if ((mLeftFrame != null) && (mLeftFrame.isShown()) && mIsUpdateCategoryUI && (newState == DrawerLayout.STATE_IDLE)) {
                        mIsUpdateCategoryUI = false;

                        // A spinner is shown only when the number of groups is above
                        // GroupDefs.LIMIT_THRESHOLD_OF_CATEGORY; LoadCategoriesTask dismisses it.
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

        // Each drawer is as wide as the pager minus one toolbar height, capped at the maximum
        // drawer width. For example, a 1080 px pager, a 168 px toolbar and a 960 px maximum give
        // min(912, 960) = 912 px.
        mLeftFrame.getLayoutParams().width =
                Math.min(mMainViewPager.getWidth() - (int) getResources().getDimension(R.dimen.height_toolbar), (int) getResources().getDimension(R.dimen.width_Drawer_Max));
        mRightFrame.getLayoutParams().width =
                Math.min(mMainViewPager.getWidth() - (int) getResources().getDimension(R.dimen.height_toolbar), (int) getResources().getDimension(R.dimen.width_Drawer_Max));

        // The sync state is replayed only when there is a handler, a saved message and a
        // card-holder fragment. Each list is either ready now or gets a one-shot layout listener.
        if ((mFragmentHandler != null) && (mLastSyncMessage != null) && (mMainFragmentPagerAdapter != null) && (mMainFragmentPagerAdapter.mCardHolderFragment != null)) {
            if (mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList != null) {
                if (mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getHeight() > 0) {
                    mIsRecyclerViewCardListReady = true;

                    doAfterCardListReady();
                } else {
                    mIsRecyclerViewCardListReady = false;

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

    /**
     * Replays the last sync message once both lists have a height. Messages whose what is 100 or 2
     * are not replayed; for any other, the list shows its refresh state and a copy is sent.
     */
    private void doAfterCardListReady() {
        Log.d("ZenveTia", "doAfterCardListReady: [" + mIsRecyclerViewCardListReady + "] [" + mIsRefreshCardListReady + "]");

        if (!mIsRecyclerViewCardListReady || !mIsRefreshCardListReady) {
            return;
        }

        if ((mFragmentHandler == null) || (mLastSyncMessage == null)) {
            return;
        }

        // Per mSyncHandler's codes, 2 is a finished sync.
        if ((mLastSyncMessage.what == 100) ||
                (mLastSyncMessage.what == 2)) {
            return;
        }

        mMainFragmentPagerAdapter.mCardHolderFragment.mRefreshCardList.refreshUI(true);

        // Replay the last sync message with a fresh copy
        Message message = new Message();
        // A copy is needed because a Message that was already delivered may be recycled and cannot
        // be sent again.
        message.what = mLastSyncMessage.what;
        message.obj = mLastSyncMessage.obj;
        message.arg1 = mLastSyncMessage.arg1;
        message.arg2 = mLastSyncMessage.arg2;
        mFragmentHandler.sendMessage(message);
    }

    /**
     * Re-reads the license and hides the cart when licensed. It does nothing until LoadingTask has
     * found the button.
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
     * Scans the running services for this class name.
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
     * Applies work deferred while paused: the progress dialog, a card reload, a drawer or cover
     * flow rebuild, the sync warning dialog and sync restarts. It then refreshes the notification
     * badge and the upgrade dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ZenveTia", "MainActivity onResume [" + mToReloadCardHolder + "][" + mIsRefreshUI + "][" + mIsReloading + "]");
        //復原到旋轉後的 onResume 的方向
        if (!mIsShowingTips) {
            unlockOrientation();
        }
        //check Chungwa license
        if (mIsCheckLicense) {
            // Flipping the flag on each resume makes the check run on every second resume.
            mIsCheckLicense = false;
            checkChungwaLicense();
        } else {
            mIsCheckLicense = true;
        }
        // Dismisses a dialog whose task ended while the activity was paused.
        if (mIsDismissDialog && mProgressDialog != null && mProgressDialog.isShowing())
        {
            if (!isFinishing()) {
                mIsDismissDialog = false;
                mProgressDialog.dismiss();
            }
        }
        Card card = DBManager.mCard;
        card.openDatabase(this);
        // If the bound sync service is no longer running, the refresh indicator is cleared and any
        // thread waiting for the sync to end is woken.
        if (mSyncService != null) {
            if (!isMyServiceRunning(SyncService.class)) //Service stopped
            {
                Log.d("ZenveTia", "MainActivity onResume SyncService Stop");
                if (mMainFragmentPagerAdapter != null && mMainFragmentPagerAdapter.mCardHolderFragment != null) {
                    mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
                }
                //wake up threads waiting for the sync to end
                synchronized (mSignal) {
                    mSignal.notifyAll();
                }
            } else {
                Log.d("ZenveTia", "MainActivity onResume SyncService Running");
            }
        }
        //we let mIsReloading be "true" by ourself
        if (mToReloadCardHolder) {
            // The flag is set by several broadcasts. The reload runs unless one is already
            // running, and the flag is cleared either way.
            if (!mIsReloading) {
                mIsReloading = true;
                reloadCardHolders(true, true, true, false);
            }
            mToReloadCardHolder = false;
            try {
                if (mRecognizeService != null) {
                    CommonUtility.writeToLogFile(MainActivity.this, "BatchRecognizer 444444\n");
                    Log.i("ZenveTia", "startRecognize6666");
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mRecognizeService.startRecognize();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Deferred TASK_REFRESH_UI work: in portrait both drawers are rebuilt and the cover flow
        // removed; in landscape only the cover flow is set up.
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
                    if (mCoverFlowFragment == null) {
                        mCoverFlowFragment = new CoverFlowFragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CoverFlowFragment, mCoverFlowFragment).commit();
                    break;
            }
        }
        // Cleared only here, so a reload started above still sees the paused state in its
        // onPreExecute, which runs immediately, and does not create a new progress dialog.
        mIsPause = false;
        refreshShoppingCart();

        if (mIsShowDelDlg) {
            mIsShowDelDlg = false;
            showAlertDialog();
        }

        // Posting stop (5) queues the same handling as a stopped sync; the automatic sync below is
        // requested right away.
        if (mIsStopSync) {
            if (mSyncHandler != null)
                mSyncHandler.obtainMessage(5).sendToTarget();
            mIsStopSync = false;
            //Do SyncService
            int syncM = AppPreferenceManager.getInstance().getSyncMethod(getApplicationContext());
            if (syncM != 0) {
                mSyncService.setSkipDelete(false);
                mSyncService.doAutoSync(false);
            }

        }

        // Set when backup and restore was opened; a sync restarts on return unless the method is
        // manual.
        if (mIsBackRestore) {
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
        // The badge shows the notification count only while notifications exist and the
        // new-notification preference is set.
        if (linearLayout_notifyCount != null) {
            Notify notify = DBManager.mNotify;
            int count = notify.queryNotifyCount();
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
        // The upgrade dialog appears only while a value is stored under setting 100 and the
        // preference asks for it; without that value the preference is cleared.
        if (syncAccount2 != null && syncAccount2.length() > 0) {
            if (AppPreferenceManager.getInstance().getUpgradeGoogleDialog(getApplicationContext())) {
                showUpgradeGoogleAlertDialog();
            }
        } else {
            AppPreferenceManager.getInstance().setUpgradeGoogleDialog(getApplicationContext(), false);
        }
    }

    /**
     * Locks the orientation while paused; onResume unlocks it unless tips are showing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("ZenveTia", "MainActivity onPause");
        mIsPause = true;
        lockOrientation();
    }

    /**
     * Handles an orientation change without recreating the activity. The layout is inflated again,
     * a fresh layout listener is attached to the new pager, and the existing pager adapter is
     * reused. Startup then runs again through upgradeTask or through TASK_UPGRADE_VERSION with
     * arg1 0, so LoadingTask reuses the cached lists unless the group list is empty.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("ZenveTia", "MainActivity onConfigurationChanged [" + newConfig.orientation + "]");
        // While the activity is paused nothing is rebuilt here.
        if (!mIsPause) {
            lockOrientation();
            if (mMainViewPager != null)
                mMainViewPager.removeAllViews();
            setContentView(R.layout.activity_main);
            mMainViewPager = (ViewPager) findViewById(R.id.viewPager_Main);
            // A listener still waiting from the earlier layout is detached and replaced.
            if (mGlobalLayoutListener1 != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mMainViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener1);
                } else {
                    mMainViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener1);
                }
                mGlobalLayoutListener1 = null;
            }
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
            // Cleared so that the viewer pane gets a new fragment in the new layout.
            mCardViewerPagerFragment = null;
            //Upgrade version
            String strSaveVersion = AppPreferenceManager.getInstance().getKernelVersion(this);
            String strKernelVersion = getResources().getString(R.string.info_KernelVersion);
            if (strKernelVersion.compareTo(strSaveVersion) != 0) {
                mHasLoading = true;
                new upgradeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Message msg = new Message();
                msg.what = TASK_UPGRADE_VERSION;
                // arg1 0 lets LoadingTask keep the cached lists.
                msg.arg1 = 0;
                mTaskHandler.sendMessage(msg);
            }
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
        // stopSyncTask is called first. If a sync or recognition is still running afterwards, a
        // worker thread stops recognition and waits for both, so the UI thread does not block.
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
                    // Recognition is stopped with true here, as the activity is ending.
                    if (mRecognizeService != null) {
                        try {
                            if (mRecognizeService.isRecognize()) {
                                mRecognizeService.stopRecognize(true);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mSyncService != null) {
                        if (SyncService.isSyncing()) { //剛進去沒有執行 sync 就不需要停止
                            // Set before waiting on mSignal and reset once woken. The wait is
                            // timed, because the sync clears isSyncing() only after the message
                            // whose handling notifies mSignal.
                            SyncService.setDestroy(true);

                            synchronized (MainActivity.mSignal) {
                                try {
                                    while (SyncService.isSyncing()) MainActivity.mSignal.wait(1000);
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
                                // Waits without a timeout for a notify on the batch signal.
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
            mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
        }
        if (mUpdateReceiver != null) {
            unregisterReceiver(mUpdateReceiver);
        }
        if (mDateReceiver != null) {
            unregisterReceiver(mDateReceiver);
        }
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        // Both services are stopped, then unbound.
        stopService();
        doUnbindService();
        mToReloadCardHolder = true;
    }

	/**
	 * Reopens the card database, then dispatches first on the result code and then on the request
	 * code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Card mCard = DBManager.mCard;
		Card.openDatabase(this);
		Log.i("ZenveTia",  String
				.format("onActivityResult: [%d] [%d]", requestCode, resultCode));

		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// Result 1001: a judge ID of 0 or 1 sends the returned recognition characters to
			// parseKernelResultAndGoToEditor. An empty or missing array still opens the editor,
			// with null.
			case 1001:
				if (data != null
						&& data.hasExtra(ESDefine.Pref.JUDGECODEID)) {
					int judgeId = data
							.getExtras()
							.getInt(ESDefine.Pref.JUDGECODEID);
					switch (judgeId) {
					case 0:
					case 1:
						String eSignatureString = "";
						if (data.hasExtra(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING)) {
							eSignatureString = data
									.getStringExtra(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING);
						}
						byte mRecogLang = data.getExtras().getByte(
								"LANGUAGE");
						ParserUtil.PARSER_PARAM parser_param = new ParserUtil.PARSER_PARAM();
						parser_param.mUILanguage = VersionManager.getUILanguage(this);

						parser_param.mCardSide = 0;
						parser_param.mCardType = 2;
						parser_param.mRecogLang = mRecogLang;
						parser_param.mIsPhoneFormat = AppPreferenceManager
								.getAutoPhoneFormatValue(this);
						parser_param.mIsAddCountryCode = AppPreferenceManager
								.getAutoPhoneCountryCodeValue(this);

						char[] res = data.getExtras().getCharArray(
								ESDefine.Pref.IDENTRESULT);
						if (res != null && res.length > 0) {
							parseKernelResultAndGoToEditor(
									res,
									parser_param,
									eSignatureString);
						} else {
							parseKernelResultAndGoToEditor(
									null,
									parser_param,
									eSignatureString);
						}
						break;
					default:
						break;
					}
				}
				break;
			case REQUEST_CODE_WCXF_SELECTION: {
				// Imports the chosen files as WCXF (type 0) on the thread pool.
				if (data != null && data.getExtras() != null) {
					FEResult result = (FEResult) data
							.getSerializableExtra("FERESULT");
					final String[] fullPath = result.mAllPath;
					if (fullPath != null && fullPath.length > 0) {
						ImportWCXFTask task = new ImportWCXFTask(0);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fullPath);
					}
				}
			}
			break;
			case REQUEST_CODE_PHOTO_SELECTION: {
				if (data != null && data.getExtras() != null) {
					FEResult result = (FEResult) data
							.getSerializableExtra("FERESULT");
					String[] allPath = result.mAllPath;
					int totalCard = 0;
					if (allPath != null && allPath.length > 0) {
						// Remaining recognitions come from the lite counter. A license turns the
						// count into -1, meaning no limit; an unlicensed count of 0 or less shows
						// the lite warning.
						totalCard = JNISDK_LITE.GetCount(
								FileManager.PRIVATE_ROOT_PATH.getBytes(),
								1);
						if (ProtectionUtil
								.checkLicense(MainActivity.this)) {
							totalCard = -1;
						} else if (!ProtectionUtil
								.checkLicense(MainActivity.this)
								&& totalCard <= 0) {
							VersionManager
									.showDialogLiteWarning(this, false);
						}

						ArrayList<String> finalFileList = new ArrayList<String>();
						ArrayList<ModelInfo> modeList = new ArrayList<ModelInfo>();
						// Existing files are queued until the count reaches 0. For example, a
						// count of 2 and three files queues two; the count ends at 0, the third
						// file stops the loop, and the license dialog is requested. A count of -1
						// never decreases, so every file is queued.
						for (String temp : allPath) {
							if (FileUtil.isFileExists(temp)) {
								// -1 means licensed (no limit), 0 means no cards left
								if (totalCard != 0) {
									finalFileList.add(temp);

									ModelInfo modelInfo = new ModelInfo();
									modelInfo.mAngle = 0;
									modelInfo.mZoomSize = 1;
									modelInfo.mRecogLang = result.mLanguage;
									modelInfo.mImageProcessType = 0;
									modelInfo.mCardSide = 0;
									modeList.add(modelInfo);

									if (totalCard > 0) {
										totalCard--;
									}
								} else {
									break;
								}
							}
						}
						if (modeList.size() > 0 && finalFileList.size() > 0) {
							boolean showLicense = false;
							if (!ProtectionUtil
									.checkLicense(MainActivity.this)
									&& totalCard <= 0) {
								showLicense = true;
							}
							CopyTempImagesTask task = new CopyTempImagesTask(
									finalFileList, modeList, false,
									showLicense);
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							// Only multi-photo batches add to the tab badge, because a single
							// photo goes straight to the editor.
							if (mSlidingTabLayout != null && modeList.size() > 1) {
								if (mUpdatingCardNumber == -1) {
									mUpdatingCardNumber = 0;
								}
								mUpdatingCardNumber += modeList.size();
								mSlidingTabLayout.updateNumber(
										0,
										mUpdatingCardNumber);
							}
						}
					}
				}
			}
			break;
			case 9005:
			// Reloads favorites only, unless onResume is already going to reload everything.
			case FavoritesFragment.REQUEST_CODE_FAVORITES_EDITOR: {
				if (!mToReloadCardHolder) {
					reloadCardHolders(true, false, true, false);
				}
				break;
			}
			// Reloads the categories only, under the same onResume condition.
			case LeftDrawerFragment.REQUEST_CODE_GROUP_EDITOR: {
				if (!mToReloadCardHolder) {
					reloadCardHolders(false, false, false, true);
				}
				break;
			}
			// Reloads the group list, favorites and categories.
			case BackupRestoreActivity.REQUEST_CODE_BACKUP_RESTORE:
			case ImportActivity.REQUEST_CODE_IMPORT: {
				if (!mToReloadCardHolder) {
					reloadCardHolders(true, true, true, true);
				}
				break;
			}
			case 1002: {
				// Online verification succeeded: the purchase flag and both check times are
				// updated, and the cart button follows.
				mIsLitePurchased = true;

				long currentTime = this.getCurrentTime();
				AppPreferenceManager.getInstance().setCheckTime(
						this, currentTime);
				AppPreferenceManager.getInstance().setDoubleCheckTime(
						this, currentTime);
				if (mButtonShoppingCart != null) {
					if (mIsLitePurchased) {
						mButtonShoppingCart.setVisibility(View.GONE);
					} else {
						mButtonShoppingCart.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			case 9015: {
				// The payment screen returned OK, so the cart button is hidden.
				FrameLayout btnShoppingCart = (FrameLayout) this
						.findViewById(R.id.frameLayout_ShoppingCartButton);
				if (btnShoppingCart != null) {
					btnShoppingCart.setVisibility(View.GONE);
				}
			}
			break;
			case OAuthTask.OAUTH_REQUEST_CODE: {
				// The authorization result is passed on to the fragment in the left drawer frame.
				Fragment f = getSupportFragmentManager()
						.findFragmentById(R.id.frameLayout_LeftDrawer);
				if (f != null) {
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
			}
			break;
		case Activity.RESULT_CANCELED:
			switch (requestCode) {
			case 1002: {
				String getReturnCode = null;
				if (data != null) {
					getReturnCode = data
							.getStringExtra("RESULT_CODE");
					Log.i("ZenveTia",
							"onActivityResult getReturnCode="
									+ getReturnCode);
					// Return codes in the first group, and any unlisted code, fall back to the
					// offline payment-file check. The second group drops the license, deletes the
					// payment files, and resets the check times and the activation mode. Without
					// data nothing changes except the cart button's visibility.
					if (getReturnCode != null
							&& (getReturnCode.compareTo("011") == 0
									|| getReturnCode.compareTo("012") == 0
									|| getReturnCode.compareTo("050") == 0
									|| getReturnCode.compareTo("051") == 0 || getReturnCode
										.compareTo("099") == 0)) {
						doChunghwaOfflineVerification(false);
					} else if (getReturnCode != null
							&& (getReturnCode.compareTo("013") == 0
									|| getReturnCode.compareTo("014") == 0
									|| getReturnCode.compareTo("015") == 0 || getReturnCode
										.compareTo("016") == 0)) {
						mIsLitePurchased = false;
						deletePaymentFile(MainActivity.this);
						long currentTime = this.getCurrentTime();
						AppPreferenceManager.getInstance()
								.setCheckTime(this, currentTime);
						AppPreferenceManager.getInstance()
								.setDoubleCheckTime(this,
										currentTime);
						AppPreferenceManager.getInstance()
								.setActivationMode(this,
										0);
					} else {
						doChunghwaOfflineVerification(false);
					}

				}
				if (mButtonShoppingCart != null) {
					if (mIsLitePurchased) {
						mButtonShoppingCart.setVisibility(View.GONE);
					} else {
						mButtonShoppingCart.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			case REQUEST_CODE_PHOTO_SELECTION:
				// A cancelled photo picker still saves the chosen recognition language.
				if (data != null && data.hasExtra("FERESULT")) {
					FEResult result = (FEResult) data
							.getSerializableExtra("FERESULT");
					AppPreferenceManager.setRecognizeLanguage(this, false,
							result.mLanguage);
				}
				break;
			case REQUEST_CODE_NEARBY_CONTACTS:
				 if (data != null) {
				        Bundle bundle = data.getExtras();
				        if (bundle != null) {
				          // Each return code opens the matching system settings screen; a location
				          // failure only logs.
				          switch (bundle.getInt("bundle_return_code")) {
				            case NearbyContactsActivity.RETURN_TURN_OFF_AIRPLANE_MODE: {
				              Log.d("NEARBY_CONTACTS RESULT", "TO_TURN_OFF_AIRPLANE_MODE");
				              startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
				            }
				              break;
				            case NearbyContactsActivity.RETURN_TURN_ON_NETWORK: {
				              Log.d("NEARBY_CONTACTS RESULT", "TO_TURN_ON_NETWORK");
				              startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				            }
				              break;
				            case NearbyContactsActivity.RETURN_TURN_ON_GPS: {
				              Log.d("NEARBY_CONTACTS RESULT", "TO_TURN_ON_GPS");
				              startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				            }
				              break;
				            case NearbyContactsActivity.RETURN_LOCATION_FAILED: {
				              Log.d("NEARBY_CONTACTS RESULT", "LOCATION_FAILED");
				            }
				              break;
				          }
				        }
				 }
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ocr result parse
	 *
	 * @param res
	 * @param parser_param
	 * @param aESignatureString
	 */
	private void parseKernelResultAndGoToEditor(char[] res, ParserUtil.PARSER_PARAM parser_param, String aESignatureString) {		
		// Parses into a throwaway CardModel only to learn the return code. On success a copy of
		// the raw characters is stored in parser_param for the editor. The editor opens in new
		// contact mode whatever the code.
		int rtn_code;
        rtn_code = ParserUtil.parseKernelResult(MainActivity.this,
						new CardModel(),
						res,
						parser_param);
		Log.d("ZenveTia",  "parseKernelResult=" + rtn_code);
		switch (rtn_code) {
		case ParserUtil.RESULT_OK:
			// res.clone keeps the editor's copy independent of the caller's array.
			if (parser_param != null && res != null) {
				parser_param.mResult = res.clone();
			}
			break;
		default:
			break;
		}

		Intent intent = new Intent(MainActivity.this, CardEditorActivity.class);
		intent.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.NEW_CONTACT);
		intent.putExtra("parser_param_front", parser_param);
		intent.putExtra("e_signature_string", aESignatureString);
		startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
	}

	/**
	 * Back key handling: ignored while loading; an open drawer is closed first; otherwise a second
	 * press within 3.5 seconds is needed. On that second press, if a sync or recognition is
	 * running, a worker thread stops them and waits behind a spinner, then finishes the activity.
	 * Otherwise the default handling closes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		closeFloatingActionMenu();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mHasLoading) {
				return true;
			}

			if (mDrawer != null && mLeftFrame != null
					&& mLeftFrame.isShown()) {
				mDrawer.closeDrawer(mLeftFrame);
				return true;
			}

			if (mDrawer != null && mRightFrame != null
					&& mRightFrame.isShown()) {
				mDrawer.closeDrawer(mRightFrame);
				return true;
			}

			if (mIsClickTwiceFinish) {
				mIsClickTwiceFinish = false;
				Toast toast = Toast.makeText(this,
						R.string.Tip_ClickTwiceToClose, Toast.LENGTH_LONG);
				toast.show();
				// Re-arms the first-press state after 3500 ms.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mIsClickTwiceFinish = true;
					}
				}, 3500);
				return true;
			} else if (!mIsClickTwiceFinish) {
				boolean isTempSync = false;
				// stopSyncTask is asked first, and isSyncing is then read to see whether the sync
				// is still running.
				if (mSyncService != null) {
					mSyncService.stopSyncTask();
				}

				if (mSyncService != null
						&& mSyncService.isSyncing()) {
					isTempSync = true;
				}

				 boolean isTempRecognize = false;
				 // A running sync alone already calls for the wait dialog, so the recognition
				 // state is read only when no sync is running.
				 if(isTempSync) {
					 isTempRecognize = true;
				 } else {
					 try {
						 if (mRecognizeService != null && mRecognizeService.isRecognize()){
							 isTempRecognize = true;

						 }
					 } catch (RemoteException e1) {
							e1.printStackTrace();
					}
				 }
				// Recognize Service check
				if (isTempSync || isTempRecognize) {
					// The spinner cannot be cancelled, so the user waits until the worker thread
					// finishes the activity.
					final ProgressDialog progressdialog;
					progressdialog = new ProgressDialog(
							MainActivity.this);
					progressdialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressdialog.setMessage(getResources().getString(
							R.string.Tips_app_finish_operation));
					progressdialog.setCancelable(false);
					progressdialog.show();

					Thread runThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Force close Recognize service
							try {
								if (mRecognizeService != null
										&& mRecognizeService
												.isRecognize()) {
									mRecognizeService.stopRecognize(true);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							// Wait Sync Service
							if (mSyncService != null
									&& mSyncService.isSyncing()) {
								mSyncService.setDestroy(true);
								synchronized (mSignal) {
									try {
										// Timed, because the sync clears isSyncing()
										// only after the message whose handling
										// notifies mSignal.
										while (mSyncService.isSyncing()) {
											mSignal.wait(1000);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								mSyncService.setDestroy(false);
							}

							if (mRecognizeService != null) {
								boolean isRecognize = false;
								try {
									isRecognize = mRecognizeService
											.isRecognize();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								if (isRecognize) {
									// Waits without a timeout for the batch signal while
									// recognition is still running.
									synchronized (mBatchSignal) {
										try {
											mBatchSignal.wait();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}

							if (progressdialog != null
									&& progressdialog.isShowing()
									&& !MainActivity.this.isFinishing()) {
								progressdialog.dismiss();
							}

							// The activity finishes only after both waits return.
							MainActivity.this.finish();
						}
					});
					runThread.start();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startService() {
		Intent service = new Intent(this, SyncService.class);
		startService(service);
	}

	/**
	 * Stops both services; the binding is released separately in doUnbindService.
	 */
	private void stopService() {
		Intent service = new Intent(this, BatchRecognizeService.class);
		stopService(service);
		service = new Intent(this, SyncService.class);
		stopService(service);
	}

	/**
	 * The results are kept so that doUnbindService unbinds only the bindings that succeeded.
	 */
	public void doBindService() {
        mHasBindRecogService = bindService(new Intent(this,
                BatchRecognizeService.class), mServiceConnect,
                Context.BIND_AUTO_CREATE);
		mHasBindSyncService = bindService(new Intent(this,
				SyncService.class), mSyncServiceConnect,
				Context.BIND_AUTO_CREATE);
	}

	private void doUnbindService() {
        if (mHasBindRecogService && mServiceConnect != null) {
            unbindService(mServiceConnect);
        }
		if (mHasBindSyncService && mSyncServiceConnect != null) {
			unbindService(mSyncServiceConnect);
		}
	}

	/**
	 * Shows the sync warning with three choices. Placeholder listeners create the buttons and the
	 * real handlers are set after show, so a press does not close the dialog by itself; each
	 * handler dismisses it explicitly. Positive syncs again while skipping deletes, neutral
	 * rebuilds or deletes the sync table and then syncs, and negative rebuilds the table and
	 * clears settings 100, 101 and 104.
	 */
	private void showAlertDialog()
	{
		int buttonResID = R.string.Sync_re_download;
		int resId = R.string.Sync_clear_phone_sync_message;
		// Warning type 1 uses the cloud message and the re-upload label; any other type keeps the
		// phone-side message and the re-download label.
		if (mWarningType == 1)
		{
			resId = R.string.Sync_clear_cloud_sync_message;
			buttonResID = R.string.Sync_re_upload;
		}

		if (mSyncWarningDialog == null || !mSyncWarningDialog.isShowing())
		{
			mSyncWarningDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(resId).setPositiveButton(R.string.Sync_Sync, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//do nothing. We need to override the listener later on to control the button action.
				}
			}).setNeutralButton(buttonResID, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//do nothing. We need to override the listener later on to control the button action.
				}
			}).setNegativeButton(R.string.Sync_Logout, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//do nothing. We need to override the listener later on to control the button action.
				}
			}).show();

			mSyncWarningDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mSyncService.setSkipDelete(true);
					mSyncService.doSync(true);
					if (mSyncWarningDialog != null && mSyncWarningDialog.isShowing() && !isFinishing())
					{
						mSyncWarningDialog.dismiss();
					}
				}
			});


			mSyncWarningDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The spinner stays up while the table work runs on a worker thread; the local
					// handler dismisses it when that thread posts 0.
					final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getResources().getString(R.string.Tip_network_loading_data));
					progressDialog.setCancelable(false);
					progressDialog.show();

					// Created on the UI thread, so handleMessage runs there and may touch views
					// after the worker thread is done.
					Handler mHandler = new Handler()
					{
						@Override
						public void handleMessage(Message aMessage)
						{
							if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
							{
								progressDialog.dismiss();
							}

							if (aMessage.what != 0)
							{
								return;
							}

							MySetting.updateData(101, "");
							MySetting.updateData(104, "");


							// Reset the drawerFragment sync last info UI
							if (mLeftDrawerFragment != null)
							{
								mLeftDrawerFragment.refreshUI();
							}


							if (mLeftDrawerAdapter != null)
							{
								AppPreferenceManager.getInstance();

								boolean isShowDefault = AppPreferenceManager.getLoginSyncValue(MainActivity.this);
								ArrayList<GroupModel> categories = DBManager.mGroup.queryGroups(isShowDefault);
								if (mLeftDrawerAdapter != null)
								{
									mLeftDrawerAdapter.putItems(MainActivity.this, categories);
								}
								mLeftDrawerAdapter.notifyDataSetChanged();
							}

							// Sync again.
							mSyncService.setSkipDelete(true);
							mSyncService.doSync(true);
						}
					};

					// Marks the sync as not running before the table is rebuilt.
					SyncService.setRunning(false);

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// Type 1 rebuilds the sync table; other types delete it.
							if (mWarningType == 1)
							{
								DBManager.mSync.rebuildSyncTable(MainActivity.this);
							}
							else
							{
								DBManager.mSync.deleteSyncTable();
							}
							mHandler.sendEmptyMessage(0);
						}
					}).start();

					if (mSyncWarningDialog != null && mSyncWarningDialog.isShowing() && !isFinishing())
					{
						mSyncWarningDialog.dismiss();
					}
				}
			});

			mSyncWarningDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getResources().getString(R.string.Tip_network_loading_data));
					progressDialog.setCancelable(false);
					progressDialog.show();

					Handler mHandler = new Handler()
					{
						@Override
						public void handleMessage(Message aMessage)
						{
							if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
							{
								progressDialog.dismiss();
							}

							if (aMessage.what != 0)
							{
								return;
							}

							// This choice also clears setting 100, and only notifies the drawer
							// adapter, without re-querying groups or starting a sync.
							MySetting.updateData(100, "");
							MySetting.updateData(101, "");
							MySetting.updateData(104, "");


							// Reset the drawerFragment sync last info UI
							if (mLeftDrawerFragment != null)
							{
								mLeftDrawerFragment.refreshUI();
							}

							if (mLeftDrawerAdapter != null)
							{
								mLeftDrawerAdapter.notifyDataSetChanged();
							}

							if (mMainFragmentPagerAdapter != null)
							{
								if (mMainFragmentPagerAdapter.mCardHolderFragment != null)
								{
									mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
								}
							}
						}
					};

					SyncService.setRunning(false);

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							DBManager.mSync.rebuildSyncTable(MainActivity.this);
							mHandler.sendEmptyMessage(0);
						}
					}).start();

					if (mSyncWarningDialog != null && mSyncWarningDialog.isShowing() && !isFinishing())
					{
						mSyncWarningDialog.dismiss();
					}
				}
			});
		}

	}


	private void closeFloatingActionMenu()
	{
		if (mMainFragmentPagerAdapter != null)
		{
			if (mMainFragmentPagerAdapter.mCardHolderFragment != null)
			{
				mMainFragmentPagerAdapter.mCardHolderFragment.closeFloatingActionMenu();
			}
		}
	}




    /**
     * Case-insensitive ID match, done while holding the list's lock.
     */
    private boolean hasCardFromCardList(String aCardID)
    {
        boolean isFound = false;
        synchronized (mGroupCardList)
        {
            for (CardModel ptr : mGroupCardList)
            {
                if (ptr.mID.equalsIgnoreCase(aCardID))
                {
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }



    /**
     * Adds one batch-recognized card to mGroupCardList in sort order; a card whose ID is already
     * present is skipped. Name and company sorts insert it beside cards with the same letter and
     * then re-sort. Date sorts place it by comparing time strings.
     */
    private void batchCardHolderList(Context aContext, CardModel aCardModel, int aSortType)
    {
        if (hasCardFromCardList(aCardModel.mID) == true)
        {
            return;
        }

        if (mGroupCardList.size() != 0)
        {
            boolean isFind;
            // 0: sort by name, 1: sort by company
            if(aSortType == 0 || aSortType == 1)
            {
                isFind = false;
                int j = 0;
                synchronized (mGroupCardList)
                {
                    Iterator<CardModel> it = mGroupCardList.iterator();
                    while (it.hasNext())
                    {
                        CardModel ptr = it.next();
                        if (ptr.mLetter.equalsIgnoreCase(aCardModel.mLetter))
                        {
                            // Goes in front of the first card with the same index letter, or at
                            // the end when no letter matches; the full sort below sets the final
                            // order.
                            mGroupCardList.add(j, aCardModel);
                            isFind = true;
                            break;
                        }
                        j++;
                    }
                    if (!isFind)
                    {
                        mGroupCardList.add(aCardModel);
                    }
                }
            }
            else
            {
                int j = 0;
                synchronized (mGroupCardList)
                {
                    Iterator<CardModel> it = mGroupCardList.iterator();
                    while (it.hasNext())
                    {
                        CardModel ptr = it.next();
                        // Sort 5 compares modified times and other sorts compare created times, as
                        // case-insensitive strings. The card is inserted at the first card it is
                        // later than, one place earlier when that card is not first.
                        if (aSortType == 5)
                        {
                            if (aCardModel.mModifiedTime.compareToIgnoreCase(ptr.mModifiedTime) > 0)
                            {
                                if(j>0)
                                    mGroupCardList.add(j-1, aCardModel);
                                else
                                    mGroupCardList.add(j, aCardModel);
                                break;
                            }
                        }
                        else
                        {
                            if (aCardModel.mCreatedTime.compareToIgnoreCase(ptr.mCreatedTime) > 0)
                            {
                                if(j>0)
                                    mGroupCardList.add(j-1, aCardModel);
                                else
                                    mGroupCardList.add(j, aCardModel);
                                break;
                            }
                        }
                        j++;
                    }
                }
            }
        }
        else
        {
            mGroupCardList.add(aCardModel);
        }

        if(aSortType == 0 || aSortType == 1)
        {
            synchronized (mGroupCardList)
            {
                // The index mode picks the language comparator, with EnglishComparator for any
                // mode outside 1 to 5.
                switch (CardModelManager.getSortLangFromIndexMode(aContext))
                {
                    case 1:
                        Collections.sort(mGroupCardList, new KoreanComparator());
                        break;
                    case 2:
                        Collections.sort(mGroupCardList, new HiraganaComparator());
                        break;
                    case 3:
                        Collections.sort(mGroupCardList, new ZhuyinComparator());
                        break;
                    case 4:
                        Collections.sort(mGroupCardList, new PinyinComparator());
                        break;
                    case 5:
                        Collections.sort(mGroupCardList, new StrokeComparator());
                        break;
                    default:
                        Collections.sort(mGroupCardList, new EnglishComparator());
                        break;
                }
            }

            // After the letter sort, each run of cards with the same letter is sorted by name or
            // company. Example with letters A, A, B, B: at index 2 the run [0,2) is sorted and a
            // new run starts. At the last index the letter matches, so the end becomes the list
            // size and [2,4) is sorted.
            String ptrIndexLetter = null;
            int startPosition = 0;
            int i = 0;
            int endPosition;

            synchronized (mGroupCardList)
            {
                Iterator<CardModel> it = mGroupCardList.iterator();
                while (it.hasNext())
                {
                    CardModel ptr = it.next();

                    if (ptrIndexLetter == null)
                    {
                        ptrIndexLetter = ptr.mLetter;
                        startPosition = i;
                    }
                    else if (!ptrIndexLetter.equalsIgnoreCase(ptr.mLetter) || i == mGroupCardList.size() - 1)
                    {
                        endPosition = i;
                        if (aSortType == 0)
                        {
                            Collections.sort(mGroupCardList.subList(startPosition, endPosition), new NameComparator());
                        }
                        else if (aSortType == 1)
                        {
                            Collections.sort(mGroupCardList.subList(startPosition, endPosition), new CompanyComparator());
                        }

                        // When the last card starts a new letter, the end stays at its index,
                        // leaving that one card as its own run; when it shares the run's letter,
                        // the end is widened to include it.
                        if (!ptrIndexLetter.equalsIgnoreCase(ptr.mLetter) && i == mGroupCardList.size() - 1)
                        {
                            if (i == mGroupCardList.size() - 1)
                            {
                                endPosition = mGroupCardList.size() - 1;
                            }
                        }
                        else
                        {
                            if (i == mGroupCardList.size() - 1)
                            {
                                endPosition = mGroupCardList.size();
                            }
                        }

                        if (aSortType == 0)
                        {
                            Collections.sort(mGroupCardList.subList(startPosition, endPosition), new NameComparator());
                        }
                        else if (aSortType == 1)
                        {
                            Collections.sort(mGroupCardList.subList(startPosition, endPosition), new CompanyComparator());
                        }
                        ptrIndexLetter = ptr.mLetter;
                        startPosition = i;
                    }

                    i++;
                }
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Tips function
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private void showRightDrawerTips()
    {
        // Shows the right-drawer notification tip until it is tapped: R.id.click_tips clears the
        // first-open flag, and any end of the tips unlocks the orientation. The tips are posted
        // with a zero delay so they start after the drawer-open callback returns.
        if(AppPreferenceManager.getInstance().getIsFirstOpenNotify(this) == false)
        {
            unlockOrientation();
            return;
        }

        mIsShowingTips = true;
        lockOrientation();
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                TipsManager tipsManager = new TipsManager(new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        if (msg.what == R.id.click_tips)
                        {
                            AppPreferenceManager.getInstance().setIsFirstOpenNotify(MainActivity.this , false);
                        }

                        unlockOrientation();
                        mIsShowingTips = false;

                        super.handleMessage(msg);
                    }
                });

                String[] title = {getString(R.string.Tip_title_rightdrawer_notify)};
                String[] value = {getString(R.string.Tip_content_rightdrawer_notify)};
                int[] id_ = {R.id.tips_rightdrawer_notify};

                for (int i = 0; i < title.length; i++)
                {
                    TipsWindow tipsWindow = new TipsWindow(MainActivity.this);
                    tipsWindow.setTitle(title[i]);
                    tipsWindow.setDescription(value[i]);
                    tipsWindow.setMainTarget(new ViewTarget(id_[i], MainActivity.this));
                    tipsWindow.setMainTargetVisible(true);
                    tipsWindow.setButtonDismiss(true);
                    tipsWindow.setDrawType(FocusRegionType.RECT);
                    tipsManager.add(tipsWindow);
                }

                ArrayList<TipsWindow> tipsWindowList = tipsManager.getTipsWindowList();
                if (tipsWindowList != null && tipsWindowList.size() > 0)
                {
                    tipsManager.play();
                }
                else
                {
                    unlockOrientation();
                    mIsShowingTips = false;
                }
            }
        }, 0);
    }

    private void showLeftDrawerTips()
    {
        // Same pattern for the left drawer, with three tips, cleared through the
        // first-open-category flag.
        if(AppPreferenceManager.getInstance().getIsFirstOpenCategory(this) == false)
        {
            unlockOrientation();
            return;
        }

        mIsShowingTips = true;
        lockOrientation();
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                TipsManager mTipsManager = new TipsManager(new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        if (msg.what == R.id.click_tips)
                        {
                            AppPreferenceManager.getInstance().setIsFirstOpenCategory(MainActivity.this , false);
                        }

                        unlockOrientation();
                        mIsShowingTips = false;

                        super.handleMessage(msg);
                    }
                });

                String[]	title	=	{getString(R.string.Tip_title_leftdrawer_category),
                                         getString(R.string.Tip_title_leftdrawer_edit_category),
                                         getString(R.string.Tip_title_leftdrawer_gmail_login)};
                String[]	value	=	{getString(R.string.Tip_content_leftdrawer_category),
                                         getString(R.string.Tip_content_leftdrawer_edit_category),
                                         getString(R.string.Sync_GoogleContactsSync)};


                // Walk the left drawer's view tree down to the text of the second category item
                LinearLayout linearLayoutLeftFrame = (LinearLayout)mLeftFrame.getChildAt(0);
                // The child indexes and casts must match the drawer and item layouts exactly, and
                // a second category row must exist; otherwise this lookup throws.
                FrameLayout frameLayoutCategory = (FrameLayout)linearLayoutLeftFrame.getChildAt(1);

                RecyclerView recyclerView = (RecyclerView)frameLayoutCategory.getChildAt(0);
                FrameLayout frameLayoutSecondCategory = (FrameLayout)recyclerView.getChildAt(1);
                LinearLayout linearLayoutItemFrame = (LinearLayout )frameLayoutSecondCategory.getChildAt(0);
                LinearLayout linearLayoutTextFrame = (LinearLayout)linearLayoutItemFrame.getChildAt(1);
                LinearLayout linearLayoutTextWrapFrame = (LinearLayout)linearLayoutTextFrame.getChildAt(0);
                TextView linearLayoutText = (TextView)linearLayoutTextWrapFrame.getChildAt(0);

                // The targets are the second category's text and two buttons of the left drawer
                // fragment.
                int[] id_ = {linearLayoutText.getId(),
                             mLeftDrawerFragment.mButtonGroupSectionSettings.getId(),
                             mLeftDrawerFragment.mTextLoginLogoutLeft.getId()};

                for (int i = 0; i < title.length; i++)
                {
                    TipsWindow mTipsWindow = new TipsWindow(MainActivity.this);
                    mTipsWindow.setTitle(title[i]);
                    mTipsWindow.setDescription(value[i]);
                    mTipsWindow.setMainTarget(new ViewTarget(id_[i], MainActivity.this));
                    mTipsWindow.setMainTargetVisible(true);
                    mTipsWindow.setButtonDismiss(true);

                    mTipsWindow.setDrawType(FocusRegionType.CIRCLE);
                    mTipsManager.add(mTipsWindow);
                }

                ArrayList<TipsWindow> tipsWindowList = mTipsManager.getTipsWindowList();
                if(tipsWindowList != null && tipsWindowList.size() > 0)
                {
                    mTipsManager.play();
                }
                else
                {
                    unlockOrientation();
                    mIsShowingTips = false;
                }
            }
        }, 0);

    }

    /**
     * Tips appear only in portrait, with no visible cover flow, and not while other tips are
     * showing.
     */
    public synchronized void showCardHolderTips() {
        Configuration config = getResources().getConfiguration();
        if (!mIsShowingTips && config.orientation == Configuration.ORIENTATION_PORTRAIT &&
                (mCoverFlowFragment == null || !mCoverFlowFragment.isVisible())) {
            showCardHolderHaveDataTips();
        }
    }

    private void showCardHolderHaveDataTips() {
        if (!mIsShowingTips) {
            // Runs the first time the list has at least one card. It shows tips for the left
            // drawer button, the favorites tab, the pull-down sync gesture when the pager is
            // visible, and the right drawer button. When they end, showCardViewerFragmentTips
            // follows; it is also called directly when these tips are not due.
            if (AppPreferenceManager.getInstance().getIsFirstOpenCardHolderHaveData(this) && mGroupCardList.size() > 0) {
                mIsShowingTips = true;
                lockOrientation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipsManager mTipsManager = new TipsManager(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == R.id.click_tips) {
                                    AppPreferenceManager.getInstance().setIsFirstOpenCardHolderHaveData(MainActivity.this, false);
                                }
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

                        // The favorites tab icon is the second entry of mTabViewIconList.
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

                        if (mMainViewPager != null && mMainViewPager.getVisibility() == View.VISIBLE) {
                            Drawable drawable = ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_tips_sliding_gesture_down);
                            final int iconWidth = drawable.getIntrinsicWidth();
                            final int iconHeight = drawable.getIntrinsicHeight();
                            final int[] location = new int[2];
                            mMainViewPager.getLocationInWindow(location);
                            // The gesture icon is centred on the pager. For a pager at (0, 200)
                            // sized 1080 by 1600 and a 120 by 120 icon, left is 0 + 540 - 60 = 480
                            // and top is 200 + 800 - 60 = 940, giving the rectangle (480, 940,
                            // 600, 1060).
                            final int iconLeft = location[0] + ((mMainViewPager.getWidth() / 2) - (iconWidth / 2));
                            final int iconTop = location[1] + ((mMainViewPager.getHeight() / 2) - (iconHeight / 2));

                            // Gesture icon centred on the pager
                            Target target = new Target() {
                                @Override
                                public Point getPoint() {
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
                showCardViewerFragmentTips();
            }
        }
    }

    private void showFavoritesHolderTips() {
        if (!mIsShowingTips) {
            // Runs the first time the favorites list has at least one entry, with tips for the
            // sort button and the first row's action button.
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
                        // The action button is child 0 of child 5 of the first row's layout; the
                        // casts must match the row layout.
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

    private void showCardViewerFragmentTips() {
        if (!mIsShowingTips) {
            // Only a pane layout with a current viewer fragment shows its tips; otherwise the
            // orientation is unlocked and the chain ends.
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
     * Shows the current tab's selected card in the viewer pane. It returns true whenever the pane
     * exists, so click handlers skip starting CardViewerActivity. A missing or stale selection
     * falls back to the first card. The pane is created on first use and reloaded only when the
     * card ID or modified time differs from the last one shown.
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
                        // A selected ID not found in the list leaves card blank, so the first card
                        // is chosen instead.
                        if (!StringUtil.isValid(card.mID)) {
                            card = mGroupCardList.get(0);
                            mSelectedGroupCardID = card.mID;
                            mLastSelectedGroupCardID = null;
                            mLastSelectedGroupCardModifiedTime = null;
                        }
                    } else {
                        // With an empty list the blank CardModel is passed to the viewer and the
                        // last-shown pair is cleared.
                        mLastSelectedGroupCardID = null;
                        mLastSelectedGroupCardModifiedTime = null;
                    }
                    // The viewer reads its card from CardViewerActivity's static list, so that
                    // list holds the single card at position 0 before the fragment is created or
                    // reloaded.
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
                    mLastSelectedGroupCardID = card.mID;
                    mLastSelectedGroupCardModifiedTime = card.mModifiedTime;
                    break;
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
     * The sensor variants keep the current orientation but still allow its upside-down
     * counterpart.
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
        // Returns to the user's orientation setting.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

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

    public static boolean isActive() {
        return mActiveInstances > 0;
    }

    /**
     * Registration runs only when Play services are usable.
     */
    public void registerWithNotificationHubs() {
        if (checkPlayServices()) {
            // Registration runs in RegistrationIntentService
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * A resolvable error shows the Play services dialog; any other error finishes the activity.
     * Both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
	
	
	/**
	 * Shows the upgrade dialog. Its OK button clears the preference and starts OAuthTask for the
	 * account stored under setting 100, using SyncService's activity. The dialog stays up until
	 * mHandler gets a message from the task.
	 */
	private void showUpgradeGoogleAlertDialog() {
		if( mUpgradeGoogleDialog == null || !mUpgradeGoogleDialog.isShowing() ) {
			mUpgradeGoogleDialog = new AlertDialog.Builder(this).setCancelable(false)
					.setMessage(R.string.Com_google_api_upgrade_content)
					.setPositiveButton(R.string.Com_Button_OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							})
					.show();
			mUpgradeGoogleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AppPreferenceManager.getInstance().setUpgradeGoogleDialog(
									MainActivity.this.getApplicationContext(),
									false);
							String getSyncAccount = MySetting
									.queryData(100);

							if (SyncService.getActivity() != null) {
								OAuthTask authTask = new OAuthTask(SyncService.getActivity(),
										SyncService.mSyncServices,
										MainActivity.this.mHandler, null, getSyncAccount,
										OAuthTask.OAUTH_REQUEST_CODE);

								if (authTask != null) {
									authTask.execute();
								}
							}

						}
					});

		}
	}
	/**
	 * Receives the boot broadcast and this app's notification alarm. Boot re-arms the alarm; any
	 * other action schedules job 1 for NotifyService unless it is already pending.
	 */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( intent == null || intent.getAction() == null )
				return;
			
			switch( intent.getAction() ) {
				case Intent.ACTION_BOOT_COMPLETED:
					Log.d("ZenveTia", "AlarmReceiver ACTION_BOOT_COMPLETED");
					setNotificationServiceAlarm(context, true);
					break;
					
				case "ZenveTiaActionNotification":
				default:
					// Scheduling only when no job 1 is pending keeps repeated alarms from stacking
					// jobs.
					if( isJobServiceOn(context, 1) == false ) { // If not have job schedule then create one job.
						scheduleJob(context);
					}
					break;
			}
		}
	}
	/**
	 * Arms the notification alarm: 5000 ms from now on the first call, otherwise after
	 * NotifyService's wait time cast to int. KitKat and later use a 5000 ms window; older versions
	 * use an alarm repeating every 5000 ms. The same action and request code give the same
	 * PendingIntent, so arming again replaces the earlier alarm.
	 */
	private static void setNotificationServiceAlarm(Context context, boolean aIsFirst) {

		Intent intent = new Intent();
		intent.setClass(context, AlarmReceiver.class);
		intent.setAction("ZenveTiaActionNotification");
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		
		// On first start, set the alarm to about 5 seconds from now.
		Calendar calendar = Calendar.getInstance();
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			if( aIsFirst )
				calendar.add(Calendar.MILLISECOND, 5000);
			else
				calendar.add(Calendar.MILLISECOND, (int) NotifyService.getWaitTime());
			
			alarm.setWindow(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 5000, pending);
		}
		else {
			if( aIsFirst )
				calendar.add(Calendar.MILLISECOND, 5000);
			else
				calendar.add(Calendar.MILLISECOND, (int) NotifyService.getWaitTime());
			
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 5000, pending);
		}
	}
	public static void scheduleJob(Context aContext) {
		Log.i("ZenveTia", "scheduleJob");
		
		ComponentName serviceComponent = new ComponentName(aContext, NotifyService.class);
		
		// Job ID 1 is the ID that AlarmReceiver asks isJobServiceOn about.
		JobInfo.Builder builder = new JobInfo.Builder(1, serviceComponent);
		
		// Run the job no earlier than the notify service's wait time.
		builder.setMinimumLatency(NotifyService.getWaitTime());
		
		JobScheduler jobScheduler = (JobScheduler) aContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		int ret = jobScheduler.schedule(builder.build());
		if( ret == JobScheduler.RESULT_SUCCESS )
			Log.i("ZenveTia", "Job scheduled successfully");
		else
			Log.i("ZenveTia", "Job scheduling failed");
	}
	public static void cancelAllJobs(Context aContext) {
		Log.i("ZenveTia", "cancelAllJobs");
		
		JobScheduler jobScheduler = (JobScheduler) aContext.getSystemService( Context.JOB_SCHEDULER_SERVICE );
		// Cancels every job this app has scheduled, not only job 1.
		jobScheduler.cancelAll();
	}
	/**
	 * True when a pending job has the given ID.
	 */
	public static boolean isJobServiceOn( Context aContext, int aJobServiceID ) {
		JobScheduler scheduler = (JobScheduler) aContext.getSystemService( Context.JOB_SCHEDULER_SERVICE );

		boolean hasBeenScheduled = false;
		for( JobInfo jobInfo : scheduler.getAllPendingJobs() ) {
			if( jobInfo.getId() == aJobServiceID ) {
				hasBeenScheduled = true;
				break;
			}
		}
		
		return hasBeenScheduled;
	}
	
	
	
	
	private static boolean checkServiceRunning(Class<?> serviceClass, Context context) {
		boolean isRun = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {

			if (serviceClass.getName().equals(service.service.getClassName())) {
				isRun = true;
				break;
			}

		}

		return isRun;
	}

	/**
	 * Asks for fine location through PermissionMain when it is not granted and returns false, so
	 * the nearby-contacts action does nothing until it is chosen again after granting. A null
	 * result from isPermissionsDone counts as granted.
	 */
	private boolean checkPermissions() {
		ArrayList<String> tempPermission = new ArrayList<>();
		ArrayList<String> tempDialogReasonString = new ArrayList<>();
    	ArrayList<String> tempDontAskAgainShowToast = new ArrayList<>();
		tempPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
		boolean[] isDone = PermissionMain.isPermissionsDone(this, tempPermission);
		
		boolean isPermissionsOK = true;
		if( isDone != null ) {
			for( int i = 0; i < isDone.length; i++ ) {
				Log.d("ZenveTia", "isDone[" + i + "]: " + isDone[i]);
				isPermissionsOK &= isDone[i];
			}
		}

		if (!isPermissionsOK) {
			tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_gps_reason));
			tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_gps));
			Bundle myBundle = new Bundle();
			myBundle.putSerializable("PERMISSION_PREF", new PermissionsPref(tempPermission, tempDialogReasonString, tempDontAskAgainShowToast,
					true, R.string.Menu_password_button_change, R.string.Menu_password_button_cancel));
			Intent intent = new Intent();
			intent.putExtras(myBundle);
			intent.setClass(this, PermissionMain.class);
			startActivityForResult(intent, PERMISSIONS_MANAGER_REQUESTCODE);			
		}
		
		return isPermissionsOK;
		
	}

	/**
	 * Removes deleted cards from the cached lists on a worker thread, re-sorts the group list and
	 * rebuilds the adapter items. It then applies them on the UI thread and runs a LoadCardsTask
	 * with no reload flags, which clears mIsReloading and sends any queued IDs.
	 */
	public class DeleteCardHolderTask extends AsyncTask<Void, Integer, Void> {

			
			private List<CardHolderAdapter.Item> mCardItems;
			private List<FavoritesAdapter.Item> mFavoriteCardItems;
			private String[] mDeletedCardIDs;
			private Context mContext;

			public DeleteCardHolderTask(Context aContext, String[] aDeletedCardIDs) {

				mContext = aContext;
				mDeletedCardIDs = aDeletedCardIDs;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A new dialog is created only while the activity is resumed; a paused activity
				// reuses any existing one.
				if ((!mIsPause) && (mProgressDialog == null)) {
					mProgressDialog = new ProgressDialog(MainActivity.this);
				}


				if (mProgressDialog != null) {
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage(getResources().getString(
							R.string.Tip_PleaseWait));

					// The spinner is shown only for 10 or more IDs.
					if (mDeletedCardIDs.length >= 10) {
						mProgressDialog.show();
					}
				}

			}

			@Override
			protected Void doInBackground(Void... params) {

				ArrayList<String> deleteCardIDs = new ArrayList<String>();
				int index;
				boolean isFound;
				
				synchronized( mGroupCardList ) {
					int currentSequence;
					int sortField = AppPreferenceManager.getInstance().getSortField(mContext);

				for( int i = 0; i < mDeletedCardIDs.length; i++ ) {

						// The loop breaks right after removing, because continuing a for-each over
						// a LinkedList after remove throws ConcurrentModificationException. An
						// unverified card is dropped only when it is no longer in group 3.
						for( CardModel ptr : mUnverifiedCardList ) {

							if( ptr.mID.equalsIgnoreCase(mDeletedCardIDs[i]) ) {

								if( DBManager.mCard.queryCardExist(mDeletedCardIDs[i], 3) == false ) {

									mUnverifiedCardList.remove(ptr);
									break;
							}
						}
					}

					// Matching IDs are gathered first and removed by index afterwards, so the list
					// is not changed while it is being iterated.
					for( CardModel ptr : mGroupCardList ) {

						if( ptr == null ) {
							continue;
						}

						if( ptr.mID.equalsIgnoreCase(mDeletedCardIDs[i]) ) {
							deleteCardIDs.add(ptr.mID);												
							break;
						}
					}

				}
				for( String id : deleteCardIDs ) {

					index = 0;
					isFound = false;
					for ( CardModel ptr : mGroupCardList ) {

						if( ptr != null && id.equalsIgnoreCase(ptr.mID) ) {
							isFound = true;
							break;
						}

						index++;
					}
					if( isFound ) {
						mGroupCardList.remove(index);
					}
				}

					// Name (0) and company (1) sorts are re-sorted by letter and then per letter
					// run, as in batchCardHolderList; date sorts keep their order.
					if( sortField == 0 || sortField == 1 ) {
						// re-sort
					switch (CardModelManager.getSortLangFromIndexMode(mContext)) {
						case 1:
							Collections.sort(mGroupCardList, new KoreanComparator());
							break;
						case 2:
							Collections.sort(mGroupCardList, new HiraganaComparator());
							break;
						case 3:
							Collections.sort(mGroupCardList, new ZhuyinComparator());
							break;
						case 4:
							Collections.sort(mGroupCardList, new PinyinComparator());
							break;
						case 5:
							Collections.sort(mGroupCardList, new StrokeComparator());
							break;
						default:
							Collections.sort(mGroupCardList, new EnglishComparator());
							break;
					}

					String lastLetter = null;
					currentSequence = 0;

					int startPosition = 0, endPosition = 0;

					for( CardModel ptr : mGroupCardList ) {
						if( ptr != null ) {

						if( lastLetter == null ) {
							lastLetter = ptr.mLetter;
							startPosition = currentSequence;
						}
						else if( lastLetter.equalsIgnoreCase(ptr.mLetter) == false || currentSequence == (mGroupCardList.size()-1) ) {
							endPosition = currentSequence;

							if( sortField == 0 ) {
								Collections.sort(mGroupCardList.subList(startPosition, endPosition), new NameComparator());
							}
							else if( sortField == 1 ) {
								Collections.sort(mGroupCardList.subList(startPosition, endPosition), new CompanyComparator());
							}

								if (!lastLetter.equalsIgnoreCase(ptr.mLetter) && currentSequence == (mGroupCardList.size() - 1)) {
									if (currentSequence == (mGroupCardList.size() - 1)) {
										endPosition = mGroupCardList.size() - 1;
									}
								} else {
									if (currentSequence == (mGroupCardList.size() - 1)) {
										endPosition = mGroupCardList.size();
									}
								}

							if( sortField == 0 ) {
								Collections.sort(mGroupCardList.subList(startPosition, endPosition), new NameComparator());
							}
							else if( sortField == 1 ) {
								Collections.sort(mGroupCardList.subList(startPosition, endPosition), new CompanyComparator());
							}

							lastLetter = ptr.mLetter;
							startPosition = currentSequence;
						}
						}

						currentSequence++;
					}
				}
				}
								
				if( mMainFragmentPagerAdapter != null ) {

					// update the cardList of cardAdapter
					if (mGroupCardAdapter != null) {
						mLastSortTime = DateTimeUtil.getNowDate();
						// sortItems gets a shallow copy, so adapter sorting cannot reorder
						// mGroupCardList.
						mCardItems = mGroupCardAdapter.sortItems((LinkedList<CardModel>) mGroupCardList.clone());
					}

					// Favorites are re-queried from the database rather than edited in place.
					mFavoritesList = DBManager.mCard.queryFavoritesInOrder(MainActivity.this);
					if( mFavoritesAdapter != null)
						mFavoriteCardItems = mFavoritesAdapter.sortItems((LinkedList<CardModel>)mFavoritesList.clone());

					if( mCoverFlowGroupCardAdapter != null ) {

						mLastSortTime = DateTimeUtil.getNowDate();
						mCoverFlowGroupCardAdapter.putItem(mGroupCardList);
					}

					if( mCoverFlowFavoritesAdapter != null )
						mCoverFlowFavoritesAdapter.putItem(mFavoritesList);
									}

				return null;
			}
			
			
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);

				// The next LoadCardsTask dismisses the spinner.
				mIsDismissDialog = true;

				if( mMainFragmentPagerAdapter != null ) {
					// The viewer pane is refreshed before the new items are applied.
					MainActivity.this.loadCardViewerIfExist();
						if (mGroupCardAdapter != null) {
							mGroupCardAdapter.setItems(mCardItems);
						}
						if (mFavoritesAdapter != null) {
							mFavoritesAdapter.setItems(mFavoriteCardItems);
						}
					if( mCoverFlowFragment != null )
						mCoverFlowFragment.refreshCoverFlow();
				}

				// Runs LoadCardsTask with all flags false, only to redraw the lists, clear
				// mIsReloading and send queued IDs.
				MainActivity.this.reloadCardHolders(false, false, false, false);

			}
	}


    // Refreshes the cached card lists and adapters for the modified cards, then reloads the card views.
    public class UpdateCardHolderTask extends AsyncTask<Void, Integer, Void> {

        private Context mContext;
        private String[] mModifiedCardIDs;
        private List<CardHolderAdapter.Item> mCardItems;
        private List<FavoritesAdapter.Item> mFavoriteCardItems;

        public UpdateCardHolderTask(Context aContext, String[] aModifiedCardIDs) {
            mContext = aContext;
            mModifiedCardIDs = aModifiedCardIDs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!mIsPause && mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(MainActivity.this);
            }

            if (mProgressDialog != null) {
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
                if (mModifiedCardIDs.length >= 10) {
                    mProgressDialog.show();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // For each ID, the unverified list is first kept in step with group 3. The card is
            // then refreshed, added or dropped in the group list depending on whether it is still
            // in the current group. Removals and replacements are applied after the scan, and name
            // or company sorts are re-sorted.
            LinkedList<CardModel> modifiedCardList = new LinkedList<CardModel>();
            ArrayList<String> deleteCardIDs = new ArrayList<String>();

            boolean isFound;

            int sortType = AppPreferenceManager.getInstance().getSortField(mContext);

            synchronized (mGroupCardList) {

                for (int i = 0; i < mModifiedCardIDs.length; i++) {
                    isFound = false;
                    // isFound marks that the card was already cached as unverified. It is removed
                    // only when it is no longer in group 3, and the break right after removal
                    // keeps the for-each from throwing.
                    for (CardModel ptr : mUnverifiedCardList) {
                        if (ptr.mID.equalsIgnoreCase(mModifiedCardIDs[i])) {
                            isFound = true;
                            if (!Card.queryCardExist(mModifiedCardIDs[i], 3)) {
                                mUnverifiedCardList.remove(ptr);
                                break;
                            }
                        }
                    }

                    // A card that is not cached but is now in group 3 is added as unverified.
                    if (!isFound && Card.queryCardExist(mModifiedCardIDs[i], 3)) {
                        CardModel cardModel = Card.querySimpleCard(MainActivity.this.getBaseContext(), mModifiedCardIDs[i], sortType);
                        mUnverifiedCardList.add(cardModel);
                    }

                    if (mGroupCardList.size() != 0) {
                        isFound = false;

                        for (CardModel ptr : mGroupCardList) {
                            if (ptr.mID.equalsIgnoreCase(mModifiedCardIDs[i])) {
                                isFound = true;
                                // A listed card still in the current group is re-queried and
                                // replaced later; otherwise it is removed later.
                                if (Card.queryCardExist(ptr.mID, mGroupID)) {
                                    CardModel cardModel = Card.querySimpleCard(MainActivity.this.getBaseContext(), ptr.mID, sortType);
                                    if (cardModel != null) {
                                        modifiedCardList.add(cardModel);
                                    }
                                } else {
                                    deleteCardIDs.add(ptr.mID);
                                }
                                break;
                            }
                        }

                        if (!isFound) {
                            if (Card.queryCardExist(mModifiedCardIDs[i], mGroupID)) {
                                CardModel cardModel = Card.querySimpleCard(MainActivity.this.getBaseContext(), mModifiedCardIDs[i], sortType);
                                if (cardModel != null) {

                                    boolean isFind = false;
                                    int j = 0;
                                    // Name and company sorts insert the card before the first card
                                    // with the same letter, or at the end; the full sort below
                                    // sets the final order.
                                    if (sortType == 1 || sortType == 0) {
                                        for (CardModel ptr : mGroupCardList) {
                                            if (ptr.mLetter.equalsIgnoreCase(cardModel.mLetter)) {
                                                mGroupCardList.add(j, cardModel);
                                                isFind = true;
                                                break;
                                            }
                                            j++;
                                        }
                                        if (!isFind) {
                                            mGroupCardList.add(cardModel);
                                        }
                                    } else {
                                        for (CardModel ptr : mGroupCardList) {
                                            if (sortType == 5) {
                                                if (cardModel.mModifiedTime.compareToIgnoreCase(ptr.mModifiedTime) > 0) {
                                                    if (j > 0) {
                                                        mGroupCardList.add(j-1, cardModel);
                                                    } else {
                                                        mGroupCardList.add(j, cardModel);
                                                    }
                                                    isFind = true;
                                                    break;
                                                }
                                            } else {
                                                if (cardModel.mCreatedTime.compareToIgnoreCase(ptr.mCreatedTime) > 0) {
                                                    if (j > 0) {
                                                        mGroupCardList.add(j-1, cardModel);
                                                    } else {
                                                        mGroupCardList.add(j, cardModel);
                                                    }
                                                    isFind = true;
                                                    break;
                                                }
                                            }
                                            j++;
                                        }

                                        // A card that is not later than any listed card goes to
                                        // the front.
                                        if (!isFind) {
                                            mGroupCardList.add(0, cardModel);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Into an empty list, the card is added only when it exists in the current
                        // group.
                        if (mModifiedCardIDs[i] != null && mModifiedCardIDs[i].length() > 0) {
                            if (Card.queryCardExist(mModifiedCardIDs[i], mGroupID)) {
                                CardModel cardModel = Card.querySimpleCard(MainActivity.this.getBaseContext(), mModifiedCardIDs[i], sortType);
                                mGroupCardList.add(cardModel);
                            }
                        }
                    }
                }

                for (String deletedID : deleteCardIDs) {
                    isFound = false;
                    int index = 0;
                    for (CardModel ptr : mGroupCardList) {
                        if (deletedID.equalsIgnoreCase(ptr.mID)) {
                            isFound = true;
                            break;
                        }
                        index++;
                    }

                    if (isFound) {
                        mGroupCardList.remove(index);
                    }
                }

                // Each modified card replaces its old entry: the old one is removed and the fresh
                // copy is inserted by the same rules as a new card.
                for (CardModel modified : modifiedCardList) {
                    isFound = false;
                    int index = 0;
                    for (CardModel ptr : mGroupCardList) {
                        if (modified.mID.equalsIgnoreCase(ptr.mID)) {
                            isFound = true;
                            break;
                        }
                        index++;
                    }

                    if (isFound) {
                        mGroupCardList.remove(index);

                        if (mGroupCardList.size() == 0) {
                            mGroupCardList.add(modified);
                        } else {
                            boolean isFind = false;
                            if (sortType == 1 || sortType == 0) {
                                for (int i = 0; i < mGroupCardList.size(); i++) {
                                    CardModel ptr = mGroupCardList.get(i);
                                    if (ptr.mLetter.equalsIgnoreCase(modified.mLetter)) {
                                        //insert modified card
                                        mGroupCardList.add(i, modified);
                                        isFind = true;
                                        break;
                                    }
                                }
                            } else {
                                for (int i = 0; i < mGroupCardList.size(); i++) {
                                    CardModel ptr = mGroupCardList.get(i);

                                    if (sortType == 5) {
                                        if (modified.mModifiedTime.compareToIgnoreCase(ptr.mModifiedTime) > 0) {
                                            if (i > 0) {
                                                mGroupCardList.add(i-1, modified);
                                            } else {
                                                mGroupCardList.add(i, modified);
                                            }
                                            isFind = true;
                                            break;
                                        }
                                    } else {
                                        if (modified.mCreatedTime.compareToIgnoreCase(ptr.mCreatedTime) > 0) {
                                            if (i > 0) {
                                                mGroupCardList.add(i-1, modified);
                                            } else {
                                                mGroupCardList.add(i, modified);
                                            }
                                            isFind = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!isFind) {
                                //add to front
                                mGroupCardList.add(0, modified);
                            }
                        }
                    }
                }

                // The same two-level sort as in DeleteCardHolderTask, with sortTo set to the
                // current index on each pass.
                int sortFrom, sortTo;
                if (sortType == 1 || sortType == 0) {

                    switch (CardModelManager.getSortLangFromIndexMode(mContext)) {
                        case 1:
                            Collections.sort(mGroupCardList, new KoreanComparator());
                            break;

                        case 2:
                            Collections.sort(mGroupCardList, new HiraganaComparator());
                            break;

                        case 3:
                            Collections.sort(mGroupCardList, new ZhuyinComparator());
                            break;

                        case 4:
                            Collections.sort(mGroupCardList, new PinyinComparator());
                            break;

                        case 5:
                            Collections.sort(mGroupCardList, new StrokeComparator());
                            break;
                        default:
                            Collections.sort(mGroupCardList, new EnglishComparator());
                            break;
                    }

                    String ptrIndexLetter = null;
                    sortFrom = 0;

                    for (int i = 0; i < mGroupCardList.size(); i++) {
                        sortTo = i;

                        CardModel ptr = mGroupCardList.get(i);

                        if (ptrIndexLetter == null) {
                            ptrIndexLetter = ptr.mLetter;
                            sortFrom = i;
                        } else {
                            if (!ptrIndexLetter.equalsIgnoreCase(ptr.mLetter) || i == mGroupCardList.size()-1) {

                                if (sortType == 0) {
                                    Collections.sort(mGroupCardList.subList(sortFrom, sortTo), new NameComparator());
                                } else if (sortType == 1) {
                                    Collections.sort(mGroupCardList.subList(sortFrom, sortTo), new CompanyComparator());
                                }

                                if (!ptrIndexLetter.equalsIgnoreCase(ptr.mLetter) && i == mGroupCardList.size()-1) {
                                    if (i == mGroupCardList.size()-1) {
                                        sortTo = mGroupCardList.size()-1;
                                    }
                                } else {
                                    if (i == mGroupCardList.size()-1) {
                                        sortTo = mGroupCardList.size();
                                    }
                                }

                                if (sortType == 0) {
                                    Collections.sort(mGroupCardList.subList(sortFrom, sortTo), new NameComparator());
                                } else if (sortType == 1) {
                                    Collections.sort(mGroupCardList.subList(sortFrom, sortTo), new CompanyComparator());
                                }

                                ptrIndexLetter = ptr.mLetter;
                                sortFrom = i;
                            }
                        }
                    }
                }
            }

            if (mMainFragmentPagerAdapter!=null)
            {
                if (mGroupCardAdapter != null) {
                    mLastSortTime = DateTimeUtil.getNowDate();
                    // sortItems gets a shallow copy, so adapter sorting cannot reorder
                    // mGroupCardList.
                    mCardItems = mGroupCardAdapter.sortItems((LinkedList<CardModel>) mGroupCardList.clone());
                }

                mFavoritesList = Card.queryFavoritesInOrder(MainActivity.this);
                if (mFavoritesAdapter != null) {
                    mFavoriteCardItems = mFavoritesAdapter.sortItems((LinkedList<CardModel>) mFavoritesList.clone());
                }

                if (mCoverFlowGroupCardAdapter != null) {
                    mLastSortTime = DateTimeUtil.getNowDate();
                    mCoverFlowGroupCardAdapter.putItem(mGroupCardList);
                }

                if (mCoverFlowFavoritesAdapter != null) {
                    mCoverFlowFavoritesAdapter.putItem(mFavoritesList);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mIsDismissDialog = true;

            if (mMainFragmentPagerAdapter!=null)
            {
                if (mGroupCardAdapter != null) {
                    mGroupCardAdapter.setItems(mCardItems);
                }

                if (mFavoritesAdapter != null) {
                    mFavoritesAdapter.setItems(mFavoriteCardItems);
                }

                if (mCoverFlowFragment != null) {
                    mCoverFlowFragment.refreshCoverFlow();
                }
            }

            (new LoadCardsTask(false, false, false, false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Imports cards from WCXF or vCard files in the background.
     */
    public class ImportWCXFTask extends AsyncTask<String[], Integer, Integer> {
        /**
         * Constant: from WCXF
         */
        private static final int  TYPE_WCXF  = 0;
        /**
         * Constant: from vCard
         */
        private static final int  TYPE_VCF   = 1;
        /**
         * Constant: error message
         */
        private static final int  FILE_ERROR = -1;
        
        /**
         * 0 imports WCXF and 1 imports vCard, per the constants above.
         */
        private int               mType      = TYPE_WCXF;
        
        /**
         * Shows import progress and errors on the UI thread.
         */
        private Handler           mHandler   = new Handler() {
            // Message 1000 sets the dialog's progress from arg1 while the activity is resumed;
            // FILE_ERROR shows a toast.
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 1000 : {
                        if (!mIsPause) {
                            mProgressDialog.setProgress(msg.arg1);
                        }
                        break;
                    }
                    case FILE_ERROR:
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.Tip_cardholder_wcxf_error),
                                Toast.LENGTH_LONG).show();
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        
        /**
         * Constructor
         * 
         * @param aType
         *            import source type
         */
        ImportWCXFTask(final int aType) {
            mType = aType;
        }
        
        /**
         * Shows the progress dialog before importing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mIsPause && mProgressDialog == null)
                mProgressDialog = new ProgressDialog(MainActivity.this);
            // The dialog switches to a horizontal bar so that progress messages can fill it.
            if (mProgressDialog != null) {
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgress(0);
                mProgressDialog.setMessage(getResources().getString(
                        R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }
        
        /**
         * Execute on background thread.
         */
        @Override
        protected Integer doInBackground(final String[]... params) {
            int retcode = 0;
            // For WCXF, each file's return code replaces the previous one, so the result is that
            // of the last file. A vCard failure sets FILE_ERROR, and later successes do not clear
            // it.
            for (final String path : params[0]) {
                if (mType == TYPE_WCXF) {
                    retcode = WCXF_IO.importWCXF(MainActivity.this, mHandler,
                            path, 100, true, true);
                } else if (mType == TYPE_VCF) {
                    final boolean isSuccess = VCard_IO.importVCard(
                            MainActivity.this, mHandler, path, 100, true);
                    if (!isSuccess) {
                        retcode = FILE_ERROR;
                    }
                }
            }
            return retcode;
        }
        
        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
        }
        
        /**
         * Execute on UI thread After Background Task
         */
        @Override
        protected void onPostExecute(final Integer aReturnCode) {
            if (mIsPause || mProgressDialog == null
                    || !mProgressDialog.isShowing() || isFinishing())
                mIsDismissDialog = true;
            else
                mProgressDialog.dismiss();
            // Success reloads the group list and favorites; any other code posts FILE_ERROR for
            // the toast.
            if (aReturnCode == 0) {
                reloadCardHolders(true, true, true, false);
            } else {
                mHandler.sendEmptyMessage(FILE_ERROR);
            }
            super.onPostExecute(aReturnCode);
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        // Applies the pending batch card IDs now, or queues them while a reload is running
        private void updateCards(final Context aContext) {
            // Without a running reload, the queued batch IDs are merged into the cached lists at
            // once and a LoadCardsTask rebuilds the group items. During a reload they move to
            // mUpdateCardIDs, which LoadCardsTask re-broadcasts as card_modified.
            if (!MainActivity.mIsReloading) {
                MainActivity.mIsReloading = true;
                final ArrayList<String> cloneCardIDs = (ArrayList<String>) mBatchCardIDs
                        .clone();
                mBatchCardIDs.clear();
                
                // The unverified cache is refilled from the database when it is empty.
                if (mUnverifiedCardList == null
                        || mUnverifiedCardList.size() == 0) {
                    mUnverifiedCardList = DBManager.mCard
                            .queryUnverifiedCardList(MainActivity.this);
                }
                int sortType = AppPreferenceManager.getInstance()
                        .getSortField(aContext);
                for (final String cardID : cloneCardIDs) {
                    boolean isFound = false;
                    for (final CardModel card : mUnverifiedCardList) {
                        if (card.mID.equalsIgnoreCase(cardID)) {
                            isFound = true;
                            break;
                        }
                    }
                    CardModel cardModel = DBManager.mCard.querySimpleCard(MainActivity.this, cardID, sortType);
                    // Added as unverified only when not already cached and present in group 3.
                    if (!isFound && DBManager.mCard.queryCardExist(cardID, 3)) {
                        mUnverifiedCardList.add(cardModel);
                    }
                    batchCardHolderList(aContext, cardModel, sortType);
                }
                // This reload rebuilds only the group items and clears mIsReloading when done.
                new LoadCardsTask(false, true, false, false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                final ArrayList<String> cloneCardIDs = (ArrayList<String>) mBatchCardIDs
                        .clone();
                mBatchCardIDs.clear();
                for (final String cardID : cloneCardIDs) {
                    mUpdateCardIDs.add(cardID);
                }
            }
        }
        
        @Override
        public void onReceive(final Context aContext, final Intent aIntent) {
            Log.d("ZenveTia", "UpdateReceiver onReceive");
            if (aIntent != null) {
                Log.d("ZenveTia", "onReceive aIntent.getAction() = "
                        + aIntent.getAction());
                // Only the update action is handled; the map-update action also passes the filter
                // but matches no branch.
                if (aIntent.getAction().equals("com.zenvetia.update")) {
                    // Start to Batch Recognize
                    if (aIntent.hasExtra("batch_recognize")
                            && aIntent.getBooleanExtra(
                                    "batch_recognize", true)) {
                        // Recognition starts when batch_recognize is present and true.
                        try {
                            if (mRecognizeService != null) {
                                getWindow().addFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                mRecognizeService.startRecognize();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // Update Number on the tabs
                    if (aIntent.hasExtra("card_number")) {
                        // A value of 0 or more updates the tab badge and merges the card in
                        // card_id; at 0 the screen may sleep again. A missing or negative value,
                        // or no tab strip yet, clears the keep-screen-on flag and merges any IDs
                        // still queued.
                        mUpdatingCardNumber = aIntent.getIntExtra(
                                "card_number", -1);
                        Log.d("ZenveTia", "onReceive Updating Card Number = "
                                + mUpdatingCardNumber);
                        if (mSlidingTabLayout != null
                                && mUpdatingCardNumber >= 0) {
                            mSlidingTabLayout
                                    .updateNumber(0, mUpdatingCardNumber);
                            // Update Card Holders
                            if (aIntent.hasExtra("card_id")) {
                                final String getCardID = aIntent
                                        .getStringExtra("card_id");
                                if (getCardID != null && getCardID.length() > 0) {
                                    Log.d("ZenveTia", "onReceive Updating CardID = "
                                            + getCardID);
                                    mBatchCardIDs.add(getCardID);
                                }
                            }
                            updateCards(MainActivity.this);
                            if (mUpdatingCardNumber == 0) {
                                getWindow().clearFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        } else {
                            getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            if (mBatchCardIDs != null
                                    & mBatchCardIDs.size() > 0) {
                                updateCards(MainActivity.this);
                            }
                        }
                    } else if (aIntent.hasExtra("setting_update")
                            || aIntent.hasExtra("import_data")) {
                        // Settings and import changes reload on the next onResume.
                        mToReloadCardHolder = true;
                        mSelectedIndexLetterPosition = 0;
                    } else if (aIntent.hasExtra("card_category")) {
                        // A change to the shown group, or any change while group 100 is shown,
                        // reloads everything; otherwise only the categories reload. Example: with
                        // group 5 shown and changes to 3 and 5, the group is found, so a full
                        // reload runs now, or, when paused, categories reload now and cards on
                        // resume. Non-numeric entries make Integer.valueOf throw.
                        boolean isFound = false;
                        final String[] modifiedCategories = aIntent
                                .getStringArrayExtra("card_category");
                        for (final String category : modifiedCategories) {
                            if (category != null && category.length() > 0) {
                                final int categoryID = Integer.valueOf(category);
                                if (mGroupID == categoryID) {
                                    mToReloadCardHolder = true;
                                    isFound = true;
                                    break;
                                }
                            }
                        }
                        if (mGroupID == 100) {
                            mToReloadCardHolder = true;
                            isFound = true;
                        }
                        if (!isFound) {
                            if (!mIsReloading) {
                                MainActivity.mIsReloading = true;
                                reloadCardHolders(false, false, false, true);
                            } else
                                mIsUpdateCategory = true;
                        } else if (!mIsPause) {
                            if (!mIsReloading) {
                                MainActivity.mIsReloading = true;
                                reloadCardHolders(true, true, true, true);
                            } else
                                mIsUpdateCategory = true;
                            mToReloadCardHolder = false;
                        } else {
                            reloadCardHolders(false, false, false, true);
                        }
                    } else if (aIntent.hasExtra("update_category")) {
                        // Runs LoadCardsTask with no reload flags, which redraws the lists and
                        // sends queued IDs.
                        if (!mIsReloading) {
                            MainActivity.mIsReloading = true;
                            reloadCardHolders(false, false, false, false);
                        } else
                            mIsUpdateCategory = true;
                    } else if (aIntent.hasExtra("card_modified")) {
                        // Modified IDs start UpdateCardHolderTask, or are queued while a reload
                        // runs.
                        final String[] modifiedCardIDs = aIntent
                                .getStringArrayExtra("card_modified");
                        Log.d("ZenveTia", "onReceive modifiedCardIDs.length = "
                                + modifiedCardIDs.length);
                        Log.d("ZenveTia",
                                "onReceive INTENT_UPDATE_CARD_MODIFIED mIsReloading = "
                                        + MainActivity.mIsReloading);
                        if (!MainActivity.mIsReloading) {
                            MainActivity.mIsReloading = true;
                            new UpdateCardHolderTask(MainActivity.this,
                                    modifiedCardIDs)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            for (int i = 0; i < modifiedCardIDs.length; i++) {
                                mUpdateCardIDs.add(modifiedCardIDs[i]);
                            }
                        }
                    } else if (aIntent.hasExtra("card_deleted")) {
                        // Deleted IDs start DeleteCardHolderTask, or are queued while a reload
                        // runs.
                        final String[] deletedCardIDs = aIntent
                                .getStringArrayExtra("card_deleted");
                        Log.d("ZenveTia", "onReceive deletedCardIDs.length = "
                                + deletedCardIDs.length);
                        Log.d("ZenveTia", "onReceive mIsReloading = "
                                + MainActivity.mIsReloading);
                        if (!MainActivity.mIsReloading) {
                            MainActivity.mIsReloading = true;
                            new DeleteCardHolderTask(MainActivity.this,
                                    deletedCardIDs)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            for (int i = 0; i < deletedCardIDs.length; i++) {
                                mDeletedCardIDs.add(deletedCardIDs[i]);
                            }
                        }
                    } else if (aIntent.hasExtra("notify_update")) {
                        // Shows the badge with the current count and sets the new-notification
                        // preference; the right drawer redraws.
                        LinearLayout linearLayoutNotifyCount = (LinearLayout) findViewById(R.id.linearLayout_notify_count);
                        if (linearLayoutNotifyCount != null) {
                            final int count = DBManager.mNotify.queryNotifyCount();
                            if (count > 0) {
                                linearLayoutNotifyCount.setVisibility(View.VISIBLE);
                                AppPreferenceManager.getInstance().setNewNotify(MainActivity.this, true);
                                TextView textViewNumber = (TextView) findViewById(R.id.textview_notify_count);
                                if (textViewNumber != null)
                                    textViewNumber.setText(String.valueOf(count));
                            } else
                                linearLayoutNotifyCount.setVisibility(View.GONE);
                        }
                        if (mRightDrawerAdapter != null)
                            mRightDrawerAdapter.notifyDataSetChanged();
                    }
                    Log.d("ZenveTia",
                            "onReceive To Reload CardHolder="
                                    + mToReloadCardHolder);
                }
            }
        }
    }

	/**
	 * Load card data task in background.
	 *
     * This task's onPostExecute builds the main screen on the UI thread. It pushes loaded items
     * into the adapters, sets up the pager, drawers and buttons, and starts a pending file import.
	 */
	public class LoadingTask extends AsyncTask<Integer, Integer, Void> {
		private List<CardHolderAdapter.Item> mCardItems;
		private List<FavoritesAdapter.Item> mFavoriteCardItems;
		private int mParam = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!mIsPause && mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(MainActivity.this);
			}
			if (mProgressDialog != null) {
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// mParam 1, or an empty group list, reloads the unverified, group and favorites lists
			// from the database and builds the adapter items. With 0 the cached lists are kept.
			mParam = params[0];
			if (mGroupCardList == null || mGroupCardList.size() == 0) {
				mParam = 1;
			}
			if (mParam == 1) {
				// Update data of main card list .
				Card.openDatabase(MainActivity.this);
				mUnverifiedCardList = Card.queryUnverifiedCardList(MainActivity.this);
				mGroupCardList = Card.querySimpleCardList(MainActivity.this, mGroupID, true);
				mFavoritesList = Card.queryFavoritesInOrder(MainActivity.this);
				mCardItems = mGroupCardAdapter.sortItems(mGroupCardList);
				mCoverFlowGroupCardAdapter.putItem(mGroupCardList);
				mFavoriteCardItems = mFavoritesAdapter.sortItems(mFavoritesList);
				mCoverFlowFavoritesAdapter.putItem(mFavoritesList);
			}

			return null;
		}

        @Override
        protected void onPostExecute(Void aVoid) {
            // The full setup runs when data was loaded or the screen is in portrait. In landscape
            // with cached data, the adapters, pager adapter and listeners from the earlier pass
            // stay in place.
            if (mParam == 1 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mParam == 1)
                    mGroupCardAdapter.setItems(mCardItems);
                mGroupCardAdapter.setOnItemClickListener(new CardHolderAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                        if (!mIsPause) {
                            closeFloatingActionMenu();

                            switch (aType) {
                                case CardHolderAdapter.TYPE_ENTRY:
                                    // The type position indexes mGroupCardList directly, so an
                                    // out-of-range position is ignored.
                                    if (aTypePosition < mGroupCardList.size()) {
                                        CardModel card = mGroupCardList.get(aTypePosition);

                                        boolean isUnverified = false;

                                        for (CardModel cardUnverified : mUnverifiedCardList) {
                                            if (card.mID.equals(cardUnverified.mID)) {
                                                isUnverified = true;
                                                break;
                                            }
                                        }

                                        // Unverified cards open in the editor for review instead
                                        // of in the viewer.
                                        if (isUnverified) {
                                            Intent intentUnverified = new Intent(MainActivity.this, CardEditorActivity.class);

                                            intentUnverified.putExtra("card_id", card.mID);
                                            intentUnverified.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.UNVERIFIED);
                                            intentUnverified.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            startActivityForResult(intentUnverified, CardEditorActivity.REQUEST_CODE_EDITOR);
                                        }
                                        else {
                                            mSelectedGroupCardID = card.mID;

                                            // With a viewer pane, the card is shown there and the
                                            // list redraws its selection. Otherwise the whole list
                                            // is copied to the viewer's static list and the viewer
                                            // starts at the clicked position.
                                            if (loadCardViewerIfExist()) {
                                                mGroupCardAdapter.notifyDataSetChanged();
                                                break;
                                            }

                                            CardViewerActivity.mCustomSimpleCardList.clear();

                                            synchronized (mGroupCardList) {
                                                for (CardModel ptr : mGroupCardList)
                                                    CardViewerActivity.mCustomSimpleCardList.add(ptr);
                                            }

                                            Intent intentNormal = new Intent(MainActivity.this, CardViewerActivity.class);

                                            intentNormal.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
                                            intentNormal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intentNormal.putExtra("click_position", aTypePosition);

                                            startActivityForResult(intentNormal, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
                                        }
                                    }

                                    break;
                            }
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                        switch (aType) {
                            case CardHolderAdapter.TYPE_ENTRY:
                                closeFloatingActionMenu();

                                // A long press opens the selection screen with a copy of the list.
                                SelectingActivity.mSelectingCardList = (LinkedList<CardModel>) mGroupCardList.clone();

                                Intent intentGroup = new Intent(MainActivity.this, SelectingActivity.class);

                                intentGroup.putExtra("click_position", aTypePosition);

                                startActivityForResult(intentGroup, SelectingActivity.REQUEST_CODE_SELECTING);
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
                            case FavoritesAdapter.TYPE_ENTRY:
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
                                    intentUnverified.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.UNVERIFIED);
                                    intentUnverified.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivityForResult(intentUnverified, CardEditorActivity.REQUEST_CODE_EDITOR);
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

                                    intent.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("click_position", aTypePosition);

                                    startActivityForResult(intent, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
                                }

                                break;
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                        switch (aType) {
                            case FavoritesAdapter.TYPE_ENTRY:
                                closeFloatingActionMenu();

                                SelectingActivity.mSelectingCardList = (LinkedList<CardModel>)mFavoritesList.clone();

                                Intent intentGroup = new Intent(MainActivity.this, SelectingActivity.class);

                                intentGroup.putExtra("click_position", aTypePosition);

                                startActivityForResult(intentGroup, SelectingActivity.REQUEST_CODE_SELECTING);
                                break;
                        }

                        return true;
                    }
                });

                // A new pager adapter is created on each full setup; onConfigurationChanged
                // reattaches it to the new pager.
                mMainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());

                mMainViewPager.setAdapter(mMainFragmentPagerAdapter);
                mMainViewPager.setCurrentItem(mSlidingTabPosition);

                mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        closeFloatingActionMenu();

                        // Redraws the index bar once per scroll gesture, with an empty selection
                        // and the saved letter.
                        if (!mHasRedrawIndexBar) {
                            if (mMainFragmentPagerAdapter != null && mMainFragmentPagerAdapter.mCardHolderFragment != null) {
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

                if (mMainFragmentPagerAdapter != null && mMainFragmentPagerAdapter.mCardHolderFragment != null) {
                    // The fragment may not exist yet on the first pass, so the handler is taken
                    // only when it does.
                    mFragmentHandler = mMainFragmentPagerAdapter.mCardHolderFragment.getHandler();

                    if (mSyncService != null && mFragmentHandler != null)
                        mSyncService.setRefreshHandler(mFragmentHandler);
                }

                // LoadingTask marks the data half ready; the layout listener marks the other half.
                mIsMainViewPagerDataReady = true;

                doAfterMainViewPagerReady();

                boolean isShowDefault = AppPreferenceManager.getInstance().getLoginSyncValue(MainActivity.this);
                mLeftDrawerAdapter = new LeftDrawerAdapter(MainActivity.this, DBManager.mGroup.queryGroups(isShowDefault));
                mLeftDrawerAdapter.setOnItemClickListener(new LeftDrawerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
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

                                mSelectedIndexLetterPosition = 0;

                                // The group switch runs 100 ms after the drawer is asked to close.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        final int groupID = mLeftDrawerAdapter.getGroupID(aTypePosition);

                                        // A new group resets the selection, stores the group in
                                        // preferences, reloads the group list unless a reload is
                                        // running, shows the group name and moves to tab 0.
                                        // Picking the group already shown only moves from tab 1
                                        // back to tab 0.
                                        if (mGroupID != groupID) {
                                            mGroupID = groupID;
                                            mSelectedGroupCardID = null;

                                            AppPreferenceManager.getInstance().setCardholderCategoryID(MainActivity.this, String.valueOf(mGroupID));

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

                                // bPosition follows the order of the drawer constants: 0
                                // notifications, 1 unverified, 2 duplicates, 3 same names, 4
                                // recent, 5 nearby, 6 backup and restore, 7 promotion or settings,
                                // 8 feedback, 9 settings.
                                switch (bPosition) {
                                    case 0:
                                        int notifyCount = DBManager.mNotify.queryNotifyCount();

                                        if (notifyCount > 0) {
                                            AppPreferenceManager.getInstance().setNewNotify(MainActivity.this, false);

                                            LinearLayout tipLayout = (LinearLayout)findViewById(R.id.linearLayout_notify_count);

                                            tipLayout.setVisibility(View.GONE);

                                            startActivityForResult(new Intent(MainActivity.this, NotifyActivity.class), NotifyActivity.REQUEST_CODE_NOTIFY);
                                        }
                                        else
                                            Toast.makeText(MainActivity.this, R.string.Tip_notify_no_message, Toast.LENGTH_SHORT).show();

                                        break;

                                    case 1:
                                        if (mUnverifiedCardList != null && mUnverifiedCardList.size() > 0)
                                            startActivityForResult(new Intent(MainActivity.this, UnverifiedContactsActivity.class), UnverifiedContactsActivity.REQUEST_CODE_UNVERIFIED_CONTACTS);
                                        else
                                            Toast.makeText(MainActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();

                                        break;

                                    case 2:
                                        Intent intentDuplicated = new Intent(MainActivity.this, DuplicatedContactsActivity.class);

                                        intentDuplicated.putExtra("duplicated_contact_mode", DuplicatedContactsActivity.MODE_DUPLICATED);

                                        startActivityForResult(intentDuplicated, 9020);
                                        break;

                                    case 3:
                                        Intent intentMerge = new Intent(MainActivity.this, DuplicatedContactsActivity.class);

                                        intentMerge.putExtra("duplicated_contact_mode", DuplicatedContactsActivity.MODE_SAME_NAME);

                                        startActivityForResult(intentMerge, 9020);
                                        break;

                                    case 4:
                                        RecentContactsActivity.mRecentContactsList = DBManager.mCard.queryRecentContacts(MainActivity.this);

                                        if (RecentContactsActivity.mRecentContactsList != null && RecentContactsActivity.mRecentContactsList.size() > 0)
                                            startActivityForResult(new Intent(MainActivity.this, RecentContactsActivity.class), RecentContactsActivity.REQUEST_CODE_RECENT_CONTACTS);
                                        else
                                            Toast.makeText(MainActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();

                                        break;

                                    case 5:
                                        if (checkPermissions()) {
                                            // 2 selects the Baidu map provider for China, 1 the default provider
                                            int serviceProvider = 1;

                                            // The map provider is picked from the default time
                                            // zone ID, not from the locale. A zone that
                                            // CommonUtility maps to "CN" selects provider 2.
                                            String defaultId = StringUtil.filterNull(TimeZone.getDefault().getID());
                                            if (CommonUtility.convertIDToCode(defaultId).equalsIgnoreCase("CN"))
                                                serviceProvider = 2;

                                            MapManager.setServiceProvider(serviceProvider);

                                            if (serviceProvider == 2)
                                                MapManager.getInstance().setKey(MapKeyDefs.getBaiduMapsAkForHttpQuery(MainActivity.this));

                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();

                                            bundle.putSerializable("bundle_nearby_contacts_service_provider", serviceProvider);

                                            intent.putExtras(bundle);
                                            intent.setClass(MainActivity.this, NearbyContactsActivity.class);

                                            startActivityForResult(intent, REQUEST_CODE_NEARBY_CONTACTS);
                                        }
                                        break;

                                    case 6:
                                        // Set before the check so that onResume restarts the sync
                                        // after returning.
                                        mIsBackRestore = true;

                                        if (mSyncService != null && mSyncService.isSyncing()) {
                                            final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);

                                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            progressDialog.setMessage(getResources().getString(R.string.Tips_sync_can_not_operation));
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();

                                            // A running sync is stopped first on a worker thread,
                                            // which waits on mSignal, posts stop (5) and then
                                            // opens backup and restore.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mSyncService != null && mSyncService.isSyncing()) {
                                                        mSyncService.setDestroy(true);

                                                        synchronized (mSignal) {
                                                            try {
                                                                // Timed, because the sync clears isSyncing()
                                                                // only after the message whose handling
                                                                // notifies mSignal.
                                                                while (mSyncService.isSyncing()) {
                                                                    mSignal.wait(1000);
                                                                }
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        mSyncService.setDestroy(false);
                                                    }

                                                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
                                                            progressDialog.dismiss();

                                                        if (mSyncHandler != null)
                                                            mSyncHandler.obtainMessage(5).sendToTarget();

                                                        startActivityForResult(new Intent(MainActivity.this, BackupRestoreActivity.class), BackupRestoreActivity.REQUEST_CODE_BACKUP_RESTORE);
                                                }
                                            }).start();
                                        }
                                        else
                                            startActivityForResult(new Intent(MainActivity.this, BackupRestoreActivity.class), BackupRestoreActivity.REQUEST_CODE_BACKUP_RESTORE);
                                        break;

                                    case 7:
                                        if (VersionManager.isKddiVersion(MainActivity.this)) {
                                            startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), SettingActivity.REQUEST_CODE_SETTING);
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
                                                mProgressDialog = ProgressDialog.show(MainActivity.this, null, getString(R.string.Tip_setting_active_code_message_activating), true);
                                            }

                                            @Override
                                            protected void onPostExecute(Boolean aResult) {
                                                String formattedDate = DateTimeUtil.getNowDateInfo();
                                                String email = getResources().getString(R.string.Com_app_feedback_email_address);
                                                String subject = getResources().getString(R.string.Com_app_feedback_email_subject) + " " + DateTimeUtil.getBuildVersion(MainActivity.this) + " " + formattedDate;

                                                if (VersionManager.isLiteVersion(MainActivity.this))
                                                    subject = subject + " Lite";

                                                String prompt = getResources().getString(R.string.Tip_app_feedback_email_prompt);
                                                String text = LogUtil.getFeedbackInfo(MainActivity.this, prompt, mIsLitePurchased);
                                                // The file name is the formatted date with spaces
                                                // turned into underscores and colons and dashes
                                                // removed.
                                                String fileName = formattedDate.replace(" ", "_").replace(":", "").replace("-", "");
                                                String filePath = Environment.getExternalStorageDirectory().toString() + File.separator + fileName + ".txt";
                                                String tempFilePath = null;

                                                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                                                    mProgressDialog.dismiss();

                                                // When the collector cannot send the log, a plain
                                                // mail chooser opens with the same subject and text.
                                                boolean isSent = mLogCollector.sendLogFile(email, subject, text, "Preface\nPreface line 2", filePath, tempFilePath);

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
                                        startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), SettingActivity.REQUEST_CODE_SETTING);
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

                        // The left button toggles the left drawer and closes the right one.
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

                        // The right button toggles the right drawer, refreshing its items when
                        // opening, and closes the left one.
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

                // The title shows the current group, falling back to group 1 when the stored group
                // no longer exists.
                GroupModel mMainGroup = DBManager.mGroup.queryGroup(mGroupID);

                if (mMainGroup != null) {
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
                                if (mGroupCardList.size() > 0) {
                                    SelectingActivity.mSelectingCardList = (LinkedList<CardModel>)mGroupCardList.clone();

                                    Intent intentGroup = new Intent(MainActivity.this, SelectingActivity.class);

                                    startActivityForResult(intentGroup, SelectingActivity.REQUEST_CODE_SELECTING);
                                }
                                else
                                    Toast.makeText(MainActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                if (mFavoritesList.size() > 0) {
                                    SelectingActivity.mSelectingCardList = (LinkedList<CardModel>)mFavoritesList.clone();

                                    Intent intentFavorites = new Intent(MainActivity.this, SelectingActivity.class);

                                    startActivityForResult(intentFavorites, SelectingActivity.REQUEST_CODE_SELECTING);
                                }
                                else
                                    Toast.makeText(MainActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });

                // The long press is consumed and does nothing.
                buttonSelect.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });

                mButtonShoppingCart = (FrameLayout)findViewById(R.id.frameLayout_ShoppingCartButton);
                if (mButtonShoppingCart != null) {
                    if (mIsLitePurchased)
                        mButtonShoppingCart.setVisibility(View.GONE);
                    else
                        mButtonShoppingCart.setVisibility(View.VISIBLE);

                    mButtonShoppingCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeFloatingActionMenu();

                            // Depending on the VersionManager store checks, the button opens
                            // Payment with request 9015, opens the activation-code dialog, or does
                            // nothing.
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

            // A file opened from another app is imported once: the flag is cleared first. .vcf
            // files import as type 1 and .wcxf files as type 0; other extensions are skipped.
            if (AppPreferenceManager.getInstance().getImportValue(MainActivity.this)) {
                AppPreferenceManager.getInstance().setImportValue(MainActivity.this, false);

                if (getIntent() != null) {
                    String action = getIntent().getAction();

                    if (action != null && action.equals(Intent.ACTION_VIEW) && getIntent().getData() != null) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        String filePath = getIntent().getData().getPath();
                        String[] selectedPaths = {filePath};

                        if (filePath.endsWith(".vcf"))
                            new ImportWCXFTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedPaths);
                        else if (filePath.endsWith(".wcxf"))
                            new ImportWCXFTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedPaths);
                    }
                }
            }

            // TASK_REFRESH_UI is posted before mHasLoading is cleared; from here on the back key
            // works again.
            mTaskHandler.sendEmptyMessage(TASK_REFRESH_UI);
            mHasLoading = false;

            super.onPostExecute(aVoid);
        }
	}

	/**
	 * AsyncTask of recognize image source to batch model or single card model category.
	 */
	public class CopyTempImagesTask extends AsyncTask<Void, Integer, Object> {
		private ArrayList<String> mPathList;
		private ArrayList<ModelInfo> mInfoList;
		private boolean mDeleteAfterCopy = false;
		private boolean mIsShowLiteDialog = false;
		private Intent mIntentForEditor;
		private boolean mIsSingle;

		CopyTempImagesTask(ArrayList<String> aPathList, ArrayList<ModelInfo> aInfoList,
		                   boolean aDeleteAfterCopy, boolean aIsShowLiteDialog) {
			this.mPathList = aPathList;
			this.mInfoList = aInfoList;
			this.mDeleteAfterCopy = aDeleteAfterCopy;
			this.mIsShowLiteDialog = aIsShowLiteDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!mIsPause && mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(MainActivity.this);
			}
			if (mProgressDialog != null) {
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
				mProgressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Void... voids) {
			// One image is copied, recognized and opened in the editor. Several images are copied
			// to temporary paths and queued as batch rows for the recognition service, up to the
			// remaining recognition count.
			ArrayList<BatchModel> batchModelArrayList = new ArrayList<BatchModel>();
			BatchModel model = new BatchModel();
			if (mInfoList.size() == 1) {
				mIsSingle = true;
				String path = mPathList.get(0);
				ModelInfo info = mInfoList.get(0);
				String cardID = CardModelManager.createUniqueID(10);
				String newImagePath = ImageManager.getCardImagePath(cardID, true);
				AppPreferenceManager.setRecognizeLanguage(MainActivity.this, false, info.mRecogLang);
				// Copy the image, downscaling it when it is too large for recognition.
				BitmapFactory.Options srcOption = BitmapUtil.getSizeOptions(path);
				// Images are resized when the sample size is above 1 or the image has more than
				// 2,000,000 pixels. For example, 1800 by 1200 is 2,160,000 pixels, so it is
				// resized even with a sample size of 1.
				int scale = BitmapUtil.computeSampleSize(srcOption.outWidth, srcOption.outHeight,
						1600,
						1200);
				if (scale > 1 || srcOption.outWidth * srcOption.outHeight > 2000000) {
					JNISDK.JpegFileResize(path.getBytes(), scale, 1600, newImagePath.getBytes());
				} else {
					FileUtil.copyFile(path, newImagePath);
				}
				// Get recognition result.
				byte[] imageByte = FileUtil.readBytesFromFile(newImagePath);
				// Fixed buffer of 1024 characters for the native result.
				char[] result = new char[1024];
				boolean isSuccessful = false;
				if (imageByte != null && imageByte != null) {
					Signature[] signatures = null;
					try {
						// The app's first signing certificate is passed to the native recognizer.
						signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (signatures != null) {
						int transLang = AppPreferenceManager.getInstance().getExportLang(MainActivity.this);
						int facing = JNISDK.Understanding_BizCard_Batch(FileManager.PRIVATE_ROOT_PATH.getBytes(), imageByte,
								1, 1, result, (byte) -1,
								(byte) info.mRecogLang,
								(byte) transLang, signatures[0].toCharsString().getBytes());
						isSuccessful = true;
						// A positive result is the rotation to apply to the image.
						if (facing > 0) {
							JNISDK.JpegFileRotation(newImagePath.getBytes(), facing, newImagePath.getBytes());
						}
					}
				}
				// If image recognition successfully, put all information into intent
				if (isSuccessful) {
					ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
					param.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
					param.mCardType = 0;
					param.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(MainActivity.this);
					param.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(MainActivity.this);
					param.mResult = result.clone(); // Copy and pass out the recognition result temporarily.
					param.mRecogLang = (byte) info.mRecogLang;
					mIntentForEditor = new Intent(MainActivity.this, CardEditorActivity.class);
					mIntentForEditor.putExtra("card_id", cardID);
					mIntentForEditor.putExtra("parser_param_front", param);
					mIntentForEditor.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.NEW_CONTACT);
				}
			} else {
				mIsSingle = false;
				//Check if we have remained card amount to recognition.
				int remainCount = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
				if (ProtectionUtil.checkLicense(MainActivity.this)) {
					remainCount = -1;
				}
				int nSize = mPathList.size();
				// Example: 5 images with 3 recognitions left queue the first 3; -1 (licensed)
				// queues all of them.
				if (remainCount != -1 && remainCount < mPathList.size()) {
					nSize = remainCount;
				}
				for (int i = 0; i < nSize; i++) {
					String path = mPathList.get(i);
					ModelInfo info = mInfoList.get(i);
					String cardID = CardModelManager.createUniqueID(10);
					String newImagePath = ImageManager.getTempLoadImagePath(cardID);
					AppPreferenceManager.setRecognizeLanguage(MainActivity.this, false, info.mRecogLang);
					FileUtil.copyFile(path, newImagePath);
					info.mCardSide = 0;
					BatchModel item = new BatchModel();
					item.mCardID = cardID;
					item.mGroupID = mGroupID;
					item.mStatus = 0;
					item.mImageSource = 2;
					item.mTransLang = AppPreferenceManager.getInstance().getExportLang(MainActivity.this);
					item.mInfos.add(info);
					batchModelArrayList.add(item);
				}
				if (mDeleteAfterCopy) {
					// Delete source images in album
					for (String path : mPathList) {
						FileUtil.deleteFile(path);
					}
				}
				// Insert batch models.
				for (BatchModel item : batchModelArrayList) {
					Batch.insertBatchCard(item);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object o) {
			if (!mIsPause && mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
				mProgressDialog.dismiss();
			} else {
				mIsDismissDialog = true;
			}
			// A single image opens the editor; a batch shows the lite warning when needed and
			// starts recognition.
			if (mIsSingle) {
				if (mIntentForEditor != null) {
					startActivityForResult(mIntentForEditor, CardEditorActivity.REQUEST_CODE_EDITOR);
				}
			} else {
				// show the warning dialog if the card amounts of original license not enough.
				if (mIsShowLiteDialog) {
					VersionManager.showDialogLiteWarning(MainActivity.this, false);
				}
				try {
					if (MainActivity.this.mRecognizeService != null) {
						CommonUtility.writeToLogFile(MainActivity.this, "BatchRecognizer 555555\n");
						getWindow().addFlags(WindowManager
								.LayoutParams.FLAG_KEEP_SCREEN_ON);
						MainActivity.this.mRecognizeService.startRecognize();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(o);
		}
	}

    public class LoadCategoriesTask extends AsyncTask<Void, Integer, Void> {

        private ArrayList<GroupModel> mCategories = null;

        private LoadCategoriesTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean isShowDefault = AppPreferenceManager.getInstance().getLoginSyncValue(MainActivity.this);
            mCategories = DBManager.mGroup.queryGroups(isShowDefault);

            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            // If the adapter is missing or already being filled, a pending category refresh is
            // recorded instead.
            if (mLeftDrawerAdapter != null && !mIsUpdatingCategory) {
                mIsUpdatingCategory = true;
                mLeftDrawerAdapter.putItems(MainActivity.this, mCategories);
                mLeftDrawerAdapter.notifyDataSetChanged();
                mIsUpdatingCategory = false;
            }
            else{
                mIsUpdateCategory = true;
            }

            // Dismisses the spinner that onDrawerStateChanged may have shown.
            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing() ) {
                mProgressDialog.dismiss();
            }
            super.onPostExecute(o);
        }
    }

    public class upgradeTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Result codes of moveCardImageData: none, not enough space, copy failure.
         */
        private int ERROR_SDCARD_NONE = 0;
        private int ERROR_SDCARD_FULL = 1;
        private int ERROR_SDCARD_FAIL = 2;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Pause狀態時不建立進度dialog
            if (!mIsPause && mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(MainActivity.this);
            }
            if (mProgressDialog != null) {
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(getResources().getString(R.string.Tip_init_PleaseWait));
                mProgressDialog.show();
            }

            // 若已有備份資料庫，先關閉資料庫後再處理備份
            if (FileManager.hasBackupDatabase(MainActivity.this)) {
                DBManager.mCard.closeDatabase();
                FileManager.backupDatabase(MainActivity.this, false);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Migrates the database when the stored kernel version differs from the current one.
            // For versions older than a fixed one it also restores cloud tokens and rewrites the
            // system groups. It then replaces the language database, moves card images when needed
            // and clears thumbnails. Only a migration that completes without an exception stores
            // the new version.
            boolean isSuccess = false;
            String getSaveVersion = AppPreferenceManager.getInstance().getKernelVersion(MainActivity.this);
            String getCurrentVersion = getResources().getString(R.string.info_KernelVersion);

            try {
                // compareTo on version strings of the same eight-digit form orders them
                // numerically, so the older-than tests below work as version comparisons.
                if (getCurrentVersion.compareTo(getSaveVersion) != 0) {
                    // 升級前先把原本的資料備份起來
                    FileManager.backupDatabase(MainActivity.this, true);
                    DBManager.mCard.openDatabase(MainActivity.this);

                    // 資料庫升級
                    // 分成 Group 搬移 和 Group Sync
                    if ("20140818".compareTo(getSaveVersion) == 0 || "20130313".compareTo(getSaveVersion) == 0) {
                        DBManager.mGroup.initGroupToDatabase(MainActivity.this);
                        DBManager.mGroup.updateGroupToDatabase(MainActivity.this);
                        // 將卡片加入聯絡人同步
                        LinkedList<CardModel> cardModels = DBManager.mCard.querySimpleCardList(MainActivity.this, 1, false);
                        for (CardModel ptr : cardModels)
                            DBManager.mSync.insertSyncContact(ptr.mID);

                    }

                    // 舊版升級：設定同步方式，並檢查 我的聯絡人，親人，朋友，同事 群組是否有卡片
                    if (getSaveVersion.compareTo("20151217") < 0) {

                        // Old sync preferences become a sync method: 0 when auto sync was off,
                        // otherwise 1 or 2 by the network-type preference.
                        if (!AppPreferenceManager.getInstance().getAutoSyncAccountValue(MainActivity.this)) {
                            AppPreferenceManager.getInstance().setSyncMethod(MainActivity.this, 0);
                        }
                        else {
                            if(AppPreferenceManager.getInstance().getSyncNetworkTypeValue(MainActivity.this))
                                AppPreferenceManager.getInstance().setSyncMethod(MainActivity.this, 1);
                            else
                                AppPreferenceManager.getInstance().setSyncMethod(MainActivity.this, 2);
                        }

                        // Cards in groups 4 to 7, or a stored value for setting 100, turn on the
                        // login-sync preference.
                        int nCardSize = 0;
                        LinkedList<CardModel> cardModels = DBManager.mCard.querySimpleCardList(MainActivity.this, 4, false);
                        if (cardModels != null) nCardSize += cardModels.size();

                        cardModels = DBManager.mCard.querySimpleCardList(MainActivity.this, 5, false);
                        if (cardModels != null) nCardSize += cardModels.size();

                        cardModels = DBManager.mCard.querySimpleCardList(MainActivity.this, 6, false);
                        if (cardModels != null) nCardSize += cardModels.size();

                        cardModels = DBManager.mCard.querySimpleCardList(MainActivity.this, 7, false);
                        if (cardModels != null) nCardSize += cardModels.size();

                        String getSyncAccount = MySetting.queryData(100);

                        if( (getSyncAccount != null && getSyncAccount.length() > 0) || nCardSize > 0 )
                            AppPreferenceManager.getInstance().setLoginSyncValue(MainActivity.this, true);

                        DBManager.mCard.upgradeSimpleCards(MainActivity.this);
                    }

                    DBManager.mCard.upgradeFavorites(MainActivity.this);

                    // The backup is deleted only after every migration step has finished.
                    FileManager.deleteBackupDatabase(MainActivity.this);
                    isSuccess = true;
                }

            } catch (Exception e) {
                // An exception leaves isSuccess false, so the version is not stored and the next
                // start upgrades again.
                e.printStackTrace();
                Log.i("ZenveTia", "upgradeTask Exception=" + e.getMessage());
            }
            // 將 Cloud Drive 的認證回復
            if (getSaveVersion.compareTo("20151217") < 0) {
                SharedPreferences sharedPref = getSharedPreferences("prefs" , 0);
                // The stored drive type picks a provider number and restores its stored tokens;
                // type 1 falls through to the empty default after setting its token.
                switch (PreferenceInfo.getInstance().getCloudDriveType(MainActivity.this)) {
                    case 0:
                        CloudStorageManager.setServiceProvider(6);
                        CloudStorageManager.getInstance().setAccessTokenManually(MainActivity.this,
                                sharedPref.getString("DROPBOX_ACCESS_KEY", ""),
                                sharedPref.getString("DROPBOX_ACCESS_SECRET", ""));
                        break;
                    case 2:
                        CloudStorageManager.setServiceProvider(3);
                        CloudStorageManager.getInstance().setAccessTokenManually(MainActivity.this,
                                sharedPref.getString("GOOGLE_ACCOUNT_KEY", ""));
                        break;
                    case 1:
                        CloudStorageManager.setServiceProvider(4);
                        CloudStorageManager.getInstance().setAccessTokenManually(MainActivity.this,"accessToken");
                    default:
                        break;
                }
            }

            //重寫群組名稱
            if (getSaveVersion.compareTo("20151217") < 0) {
                // System groups 1 to 7 and 100 get their names rewritten and are inserted, and
                // groups 4 to 7 get sync rows. All groups are then reordered, using the eastern
                // order unless the app version is 0.
                ArrayList<GroupModel> sysGroupList = new ArrayList<GroupModel>();

                GroupModel newItem = new GroupModel();
                newItem.mID = 1;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 2;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 3;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 4;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 5;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 6;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 7;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 100;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                DBManager.mGroup.insertGroups(sysGroupList);

                DBManager.mSync.insertGroupSync(String.valueOf(4), 0, 0);
                DBManager.mSync.insertGroupSync(String.valueOf(5), 0, 0);
                DBManager.mSync.insertGroupSync(String.valueOf(6), 0, 0);
                DBManager.mSync.insertGroupSync(String.valueOf(7), 0, 0);

                //重排所有群組順序
                boolean isEastVersion = true;

                int appVersion = VersionManager.getAppVersion(MainActivity.this);

                if(0 == appVersion) {
                    isEastVersion = false;
                }

                ArrayList<GroupModel> listItems = DBManager.mGroup.resortGroups(isEastVersion);
                if (listItems != null) {
                    DBManager.mGroup.updateGroupsOrder(listItems);
                }
            }

            // 刪除原本的 language DB
            // 升級 language db
            if (getCurrentVersion.compareTo(getSaveVersion) != 0) {
                VersionManager.deleteDatabase(MainActivity.this);
                // 19 MB is 19,922,944 bytes. With less space the task returns null, which
                // onPostExecute treats like success, without copying the language database or
                // storing the version.
                long space = FileUtil.getAvailableStorageSpace(FileManager.DATA_PATH);

                VersionManager.getAppVersion(MainActivity.this);

                // 至少需要19M置於Internal storage
                if (space < 19 * 1024 * 1024){
                    return null;
                }

                VersionManager.copyLanguageDB(MainActivity.this);

                // 將現在的版本寫入Prefs
                if (isSuccess)
                    AppPreferenceManager.getInstance().setKernelVersion(MainActivity.this, getResources().getString(R.string.info_KernelVersion));
            }

            // On KitKat and later, move the card images when their path is not the external storage root
            if (AppPreferenceManager.getHasMoveImagePath(MainActivity.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String getSourcePath = AppPreferenceManager.getInstance().getCardDataPathValue(MainActivity.this);
                File pathFile = Environment.getExternalStorageDirectory();
                String getSDCardPath = pathFile.getPath();

                if (getSourcePath != null && !getSDCardPath.equals(getSourcePath)) {
                    // A failed move sends the error to mErrorHandler, which shows a toast and
                    // finishes the activity. It returns 1, which makes onPostExecute skip
                    // TASK_UPGRADE_VERSION.
                    int rtnCode = moveCardImageData();
                    if (rtnCode != ERROR_SDCARD_NONE) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = rtnCode;

                        if (rtnCode == ERROR_SDCARD_FULL) {
                            String targetPath = FileManager.targetDir(MainActivity.this, getSourcePath);
                            File targetFile = new File(targetPath);
                            long targetSize = getDataSize(targetFile);
                            msg.arg2 = (int) targetSize;
                        }
                        mErrorHandler.sendMessage(msg);

                        return 1;
                    }
                }
            }

            // Clear the Thumbnails folder once and recreate it with a .nomedia file
            if (!AppPreferenceManager.getHasRemovedThumbnails(MainActivity.this)) {

                // The folder is deleted and recreated with a .nomedia file; the done flag records
                // whether the folder exists again.
                FileUtil.deleteFile(FileManager.THUMBNAILS_PATH);
                boolean hasDir = FileManager.createDir(FileManager.THUMBNAILS_PATH);
                if (hasDir) {
                    FileManager.createNomediaFile(FileManager.THUMBNAILS_PATH);
                }
                AppPreferenceManager.setHasRemovedThumbnails(MainActivity.this, hasDir);
            }

            return 0;
        }

        /**
         * Size in whole megabytes, rounded down: 1,572,864 bytes gives 1.
         */
        private long getDataSize(File dir) {
            return getDirectorySize(dir) / 1024 / 1024;
        }

        /**
         * Adds up the sizes of all files below dir, recursively; a missing dir counts as 0.
         */
        private long getDirectorySize(File dir) {

            long dataSize = 0;
            if (dir.exists()) {

                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {

                        dataSize = dataSize + getDirectorySize(files[i]);

                    } else {
                        dataSize = dataSize + files[i].length();

                    }
                }
            }
            return dataSize;
        }

        // Returns the available space of the given path in MB
        private long getSDCardSize(String rootPath) {

            // The directory is created if missing so that StatFs can be asked about it; the result
            // is the available space in whole megabytes.
            File pathFile = new File(rootPath);
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }
            StatFs statfs = new StatFs(pathFile.getPath());
            long totalBlocks = statfs.getBlockCount();
            long blocSize = statfs.getBlockSize();
            long availaBlock = statfs.getAvailableBlocks();
            long freeBlock = statfs.getFreeBlocks();
            long totalSize = totalBlocks * blocSize / 1024 / 1024;
            long availableSize = availaBlock * blocSize / 1024 / 1024;

            return availableSize;
        }

        // Copy files from the source location to the target location
        private void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) throws IOException {

            // Copies a directory tree file by file with a 1024-byte buffer, creating target
            // directories as needed.
            if (sourceLocation.isDirectory()) {
                if (!targetLocation.exists()) {
                    targetLocation.mkdir();
                }

                String[] children = sourceLocation.list();
                for (int i = 0; i < sourceLocation.listFiles().length; i++) {

                    copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                            new File(targetLocation, children[i]));
                }
            } else {

                InputStream in = new FileInputStream(sourceLocation);
                OutputStream out = new FileOutputStream(targetLocation);

                // Copy the bits from inputstream to outputstream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
        }

        /**
         * Deletes children before the directory itself, since a non-empty directory cannot be
         * deleted.
         */
        private void DeleteRecursive(File fileOrDirectory) {

            if (fileOrDirectory.isDirectory()) {

                for (File ptrFile : fileOrDirectory.listFiles()) {
                    DeleteRecursive(ptrFile);
                }
            }
            fileOrDirectory.delete();
        }

        @Override
        protected void onPostExecute(Integer aResult) {
            // A result of 0, or null when internal storage is short, continues startup through
            // message 3000. If the activity is paused, dismissal is deferred through
            // mIsDismissDialog.
            if (aResult == null || aResult.intValue() == 0) {
                if (!mIsPause && mProgressDialog != null && mProgressDialog.isShowing() &&!isFinishing()) {
                    mProgressDialog.dismiss();
                } else {
                    mIsDismissDialog = true;
                }

                Message message = new Message();
                message.what = TASK_UPGRADE_VERSION;
                message.arg1 = 1;
                mTaskHandler.sendMessage(message);
            }
            super.onPostExecute(aResult);
        }

        // Shows the storage error and closes the activity
        private Handler mErrorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // The handler is created along with the task on the UI thread, so the toast and
                // finish run there. For a full card, arg2 holds the data size in megabytes for the
                // message.
                if (msg.arg1 != ERROR_SDCARD_NONE) {

                    if (msg.arg1 == ERROR_SDCARD_FULL) {

                        String getMessageFormat = getResources().getString(R.string.Tip_move_sdcard_warning);
                        String getMessage = String.format(getMessageFormat, msg.arg2);
                        Toast.makeText(MainActivity.this, getMessage, Toast.LENGTH_LONG).show();

                    } else {

                        Toast.makeText(MainActivity.this, R.string.Tip_move_sdcard_fails, Toast.LENGTH_LONG).show();
                    }

                    finish();
                }
            }
        };

        /**
         * Moves the card data folder to the external storage root when the free space there, in
         * whole megabytes, exceeds the data size. For example, 300 MB of data and 299 MB free
         * gives ERROR_SDCARD_FULL. On success the path preference points at the root, the old
         * folder is deleted, the move flag is cleared and the folders are set up again.
         */
        private int moveCardImageData() {
            File pathFile = Environment.getExternalStorageDirectory();
            String getSourcePath = AppPreferenceManager.getCardDataPathValue(MainActivity.this);
            getSourcePath = FileManager.targetDir(MainActivity.this, getSourcePath);
            File getSourceFile = new File(getSourcePath);
            long getSourceDataSize = getDataSize(getSourceFile);
            long getTargetSDCardSize = getSDCardSize(pathFile.getPath());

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

                if (isSuccess) {
                    AppPreferenceManager.setCardDataPathValue(MainActivity.this, pathFile.getPath());
                    // The source is deleted only after the copy finished without an IOException
                    // and the path preference was updated.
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

        /**
         * The four flags come from reloadCardHolders: show a spinner, reload the group list,
         * reload favorites, reload categories.
         */
        boolean mIsShowProgress = false;
        boolean mToReloadGroupCardHolder = false;
        boolean mToReloadFavoritesHolder = false;
        boolean mToReloadCategories = false;
        private List<CardHolderAdapter.Item> mCardItems;
        private List<FavoritesAdapter.Item> mFavoritesCardItems;
        private ArrayList<GroupModel> mCategories;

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
                // The unverified cache is reloaded whenever either card list is.
                mUnverifiedCardList = DBManager.mCard.queryUnverifiedCardList(MainActivity.this);
            }

            //Load current group card list
            if (mToReloadGroupCardHolder) {
                //If the current group was deleted, fall back to group 100.
                if (DBManager.mGroup.queryGroup(mGroupID) == null)
                    mGroupID = 100;
                // Queries with the group ID possibly changed just above.
                mGroupCardList = DBManager.mCard.querySimpleCardList(MainActivity.this, mGroupID, true);

                if (mGroupCardAdapter != null) {
                    mLastSortTime = DateTimeUtil.getNowDate();
                    // sortItems gets a shallow copy, so adapter sorting cannot reorder
                    // mGroupCardList.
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
                mCategories = DBManager.mGroup.queryGroups(isShowDefault);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mToReloadCategories) {
                // If the drawer adapter is missing or already being filled, mIsUpdateCategory is
                // set instead. The drawer is then not notified below, and update_category is
                // broadcast.
                if (mLeftDrawerAdapter != null && !mIsUpdatingCategory) {
                    mIsUpdatingCategory = true;
                    mLeftDrawerAdapter.putItems(MainActivity.this, mCategories);
                    mIsUpdatingCategory = false;
                } else {
                    mIsUpdateCategory = true;
                }
                if (!mIsUpdateCategory) {
                    if (mLeftDrawerAdapter != null) {
                        mLeftDrawerAdapter.notifyDataSetChanged();
                    }
                }

                // The title follows the tab: the current group on tab 0 and group 2 on tab 1. If
                // that group is missing, group 100 becomes current and is shown.
                if (MainActivity.this.mTextViewGroupName != null) {

                    GroupModel group = DBManager.mGroup.queryGroup(mGroupID);

                    if(mSlidingTabPosition ==1){
                        group = DBManager.mGroup.queryGroup(2);
                    }

                    if (group != null) {
                        GroupManager.updateGroupName(MainActivity.this, group);
                        MainActivity.this.mTextViewGroupName.setText(group.mNameExt);
                    } else {
                        mGroupID = 100;
                        group = DBManager.mGroup.queryGroup(mGroupID);
                        GroupManager.updateGroupName(MainActivity.this, group);
                        MainActivity.this.mTextViewGroupName.setText(group.mNameExt);
                    }
                }
            }
            // After a group reload the index bar is rebuilt from the top.
            if (mToReloadGroupCardHolder) {
                if (MainActivity.this.mMainFragmentPagerAdapter != null) {
                    if(MainActivity.this.mMainFragmentPagerAdapter.mCardHolderFragment != null){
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
                // Items are applied only for the lists that were reloaded, after the viewer pane
                // shows the current selection.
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
                MainActivity.this.mSlidingTabLayout.updateNumber(0, mUpdatingCardNumber);
            }
            // Dismiss the dialog now, or remember to dismiss it later
            if (mIsShowProgress || mIsDismissDialog) {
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

            // mIsReloading is cleared before queued IDs are sent, so the broadcasts start new
            // tasks. Deleted IDs go first, and queued modified IDs are sent by a later
            // LoadCardsTask. Example: with two deletes and one change queued, this pass sends the
            // deletes; the delete task ends with another LoadCardsTask, and that one sends the
            // change.
            mIsReloading = false;
            //Broadcast the updated card state
            if (mDeletedCardIDs.size() > 0) {
                String[] cardIDs = new String[mDeletedCardIDs.size()];
                mDeletedCardIDs.toArray(cardIDs);

                Intent getIntent = new Intent();
                getIntent.setAction("com.zenvetia.update");
                getIntent.putExtra("card_deleted", cardIDs);
                MainActivity.this.sendBroadcast(getIntent);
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

            // The card-holder tips are considered once the tab strip has its second icon.
            if(mSlidingTabLayout != null) {
                if (mSlidingTabLayout.mTabViewIconList != null && mSlidingTabLayout.mTabViewIconList.size() > 1) {
                    if (mSlidingTabLayout.mTabViewIconList.get(1) != null) {
                        showCardHolderTips();
                    }
                }
            }
        }
    }
}
