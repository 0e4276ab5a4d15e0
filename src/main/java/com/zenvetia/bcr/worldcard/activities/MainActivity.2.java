package com.zenvetia.bcr.worldcard.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import java.util.ArrayList;

public class MainActivity extends FragmentStateLossActivity {
	
	// Fragment
	private LeftDrawerFragment 			mLeftDrawerFragment;
	private RightDrawerFragment 		mRightDrawerFragment;
	private CoverFlowFragment 			mCoverFlowFragment;
	
	// View
	public DrawerLayout                	mDrawer;

	// Adapter
    public MainFragmentPagerAdapter     mMainFragmentPagerAdapter;
    /**
     * These static adapters and selected card IDs are read by the refresh handler when it restores
     * the list position.
     */
    public static CardHolderAdapter     mGroupCardAdapter;
    public static FavoritesAdapter      mFavoritesAdapter;

    public static int mSelectedIndexLetterPosition = 0;

    public static boolean    mIsReloading = false;

	// Service
    private IRecognize 		mRecognizeService;
    public static SyncService mSyncService;

    /**
     * Shared lock object. The sync handler calls notifyAll on it for every terminal sync state.
     */
    public static Object  mSignal =  new Object();
    private static Handler mFragmentHandler = null;
    public boolean mIsShowingTips;
	
	// Dialog
	private ProgressDialog 				mProgressDialog = null;
	private AlertDialog 				mUpgradeGoogleDialog;

	// options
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
	public static String mFinalLetter = "";

	private ArrayList<String> mBatchCardIDs = new ArrayList<>();
	
	// Flags
	private boolean mIsClickTwiceFinish = true;
	private boolean mHasLoading = false;
	private boolean mIsPause    = false;
	private boolean mIsRefreshUI   = false;
	private boolean mHasBindRecogService = false;
	private boolean mHasBindSyncService = false;
	private boolean mIsDismissDialog = false;
	private boolean mIsShowDelDlg = false;
	private int     mWarningType = 0;
	private String  mLastSortTime = "";
	private ArrayList<String> mUpdateCardIDs = new ArrayList<>();
	private ArrayList<String> mDeletedCardIDs = new ArrayList<>();

	private boolean mIsCheckLicense = true;
	private boolean mHasRedrawIndexBar = false;
	public static String mSelectedGroupCardID;
	public static String mSelectedFavoriteCardID;

	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener1 = null;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener2 = null;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener3 = null;
	
	/**
	 * Handles 3000 (switch the cover flow for the orientation, then load) and 3001 (rebuild the
	 * drawers, start services and restore the scroll position).
	 */
	private Handler mTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			Log.d("CardApp", String.format("mTaskHandler: [%s] [%d] [%d] [%s]", msg.what, msg.arg1, msg.arg2, msg.obj));
				
			switch (msg.what) {					
				case 3000: // upgrade version
				
					Log.d("CardApp", "MainActivity TASK_UPGRADE_VERSION [" + getResources().getConfiguration().orientation + "]");

					// Portrait removes any cover flow fragment. Landscape reuses the existing one
					// or creates one.
					switch (getResources().getConfiguration().orientation) {
						// Portrait has no cover flow
						case Configuration.ORIENTATION_PORTRAIT:	
						
							mCoverFlowFragment = (CoverFlowFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout_CoverFlowFragment);
							
							if (mCoverFlowFragment != null) {
								// Removal tolerates state loss, while the landscape replace uses a
								// plain commit.
								getSupportFragmentManager().beginTransaction().remove(mCoverFlowFragment).commitAllowingStateLoss();
								mCoverFlowFragment = null;				
							} 
							
							break;		
							
						case Configuration.ORIENTATION_LANDSCAPE:
										
							if (mCoverFlowFragment == null) {
								mCoverFlowFragment = new CoverFlowFragment();
							}
							
							// Landscape shows the cover flow
							getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CoverFlowFragment, mCoverFlowFragment).commit();
							break;
					}	

					// The loading flag is set before the task is queued. msg.arg1 is passed
					// straight to the task.
					mHasLoading = true;
					(new LoadingTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg.arg1);
						
					break;
					
				case 3001: // refresh UI
	    							    	
					Log.d("CardApp", "MainActivity TASK_REFRESH_UI [" + mIsPause + "][" + getResources().getConfiguration().orientation + "]");

					// Fragment transactions are not committed while paused. mIsRefreshUI records
					// the skipped refresh instead.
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

					if (mDrawer != null)
						mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
					if(!(VersionManager.isKddiVersion(MainActivity.this)) &&
							AppPreferenceManager.getInstance().getPromotionShowing(MainActivity.this) && NetworkUtil.isConnected(MainActivity.this)){
						// The promotion flag is cleared before launching, so the promotion opens
						// at most once per flag setting.
						AppPreferenceManager.getInstance().setPromotionShowing(MainActivity.this,false);
						Intent intent = new Intent(MainActivity.this, PromotionAdActivity.class);
						intent.putExtra("manually_key", true);
						intent.putExtra("phonekit_extra_key",false);
						intent.putExtra("paied_extra_key",true);
						intent.putExtra("isShowButton",true);
						startActivity(intent);
					}
					startService();
					doBindService();
					try {
						// Recognition starts here only if the service is already bound. Otherwise
						// mServiceConnect starts it when the connection arrives.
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
						switch (mSlidingTabPosition) {
							case 0:
								int preFirstVisibleSectionItemIndex = 0;
								int targetIndex = 0;
								String finalLetter = null;
								if (StringUtil.isValid(mSelectedGroupCardID)) {
									// One pass records the last section header seen before the
									// selected card, so finalLetter is the letter of the section
									// that holds the card.
									cardloop:
									for (int i = 0; i < mGroupCardAdapter.getItemCount(); i++) {
										CardHolderAdapter.Item currItem = mGroupCardAdapter.getItem(i);
										if (currItem.mViewType == 1) {
											preFirstVisibleSectionItemIndex = i;

											finalLetter = ((CardHolderAdapter.SectionItem)currItem).mText;
										} else {
											if (currItem.mViewType == 0 &&
												((CardHolderAdapter.EntryItem)currItem).mCardID.equals(mSelectedGroupCardID)) {
												targetIndex = i;
												break cardloop;
											}
										}
									}
									// When the selected card sits right after its section header
									// (header at 4, card at 5), scroll to the header so the letter
									// heading stays visible. If the card ID is not found,
									// targetIndex stays 0, the difference is zero or negative, and
									// the list scrolls to the top.
									if (((targetIndex - preFirstVisibleSectionItemIndex) == 1))
										((LinearLayoutManager) mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(preFirstVisibleSectionItemIndex, 0);
									else
										((LinearLayoutManager) mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(targetIndex, 0);
								} else {
									// With no selected card, the list scrolls to the top and a
									// letter is taken only when the first item is a section
									// header. An empty list leaves finalLetter null and skips the
									// index bar.
									if (mGroupCardAdapter.getItemCount() > 0) {
										CardHolderAdapter.Item currItem = mGroupCardAdapter.getItem(0);
										if (currItem.mViewType == 1) {
											finalLetter = ((CardHolderAdapter.SectionItem)currItem).mText;

											((LinearLayoutManager) mMainFragmentPagerAdapter.mCardHolderFragment.mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
										}
									}
								}

								// Draw the index bar once the view has been laid out.
								if (mMainFragmentPagerAdapter.mCardHolderFragment
										.mIndexBar != null && finalLetter != null) {
									// The letter goes into a static field because the posted
									// Runnable reads it later. run() checks the adapter and
									// fragment again because they may be gone by then.
									mFinalLetter = finalLetter;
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
							case 1:
								if (StringUtil.isValid(mSelectedFavoriteCardID)) {
									preFirstVisibleSectionItemIndex = 0;
									targetIndex = 0;
									cardloop:
									for (int j = 0; j < mFavoritesAdapter.getItemCount(); j++) {
										FavoritesAdapter.Item currItem = mFavoritesAdapter.getItem(j);
										if (currItem.mViewType == 1) {
											preFirstVisibleSectionItemIndex = j;
										} else if (currItem.mViewType == 0) {
											if (((FavoritesAdapter.EntryItem)currItem).mCardID.equals(mSelectedFavoriteCardID)) {
												targetIndex = j;
												break cardloop;
											}
										}
									}

									// Same header rule as the card tab. No section letter is
									// collected here, so the favorites tab never redraws the index
									// bar.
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

					// The progress dialog is dismissed only while resumed. In every other case,
					// including a missing or hidden dialog, mIsDismissDialog is set instead.
					if (!mIsPause && (mProgressDialog != null && mProgressDialog.isShowing())) {
						mProgressDialog.dismiss();
					} else {
		            	mIsDismissDialog = true;
					}
     
					// While tips are showing, the orientation stays locked.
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
	
	public Handler mSyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Log.i("CardApp", String.format("mSyncHandler: [%s] [%d] [%d] [%s]", msg.what, msg.arg1, msg.arg2, msg.obj));
			
			// The screen is kept on only between sync start (3) and a terminal code. Every other
			// branch clears the flag.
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

		        // Wakes any thread waiting on mSignal for the sync to end. Each terminal code (2,
		        // 5, -1, -2, -7, and warning -1) does the same.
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

	        	mWarningType = msg.arg1;
	        	// Warning -1 only releases waiters. Other warning types show a dialog, deferred
	        	// through mIsShowDelDlg while paused.
	        	if (mWarningType == -1) {
			        synchronized(mSignal) {
			        	Log.i("CardApp", "PAUSE mSignal.notifyAll()");
			            mSignal.notifyAll();                
			        }	        	
	        	} else {
	        		Log.i("CardApp", "mIsPause = " + mIsPause);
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
				// Any unlisted code clears keep-screen-on and refreshes the left drawer through
				// its static method.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				if (mLeftDrawerFragment != null) {
					LeftDrawerFragment.refreshUI();
				}
			}
		}
	};
	
	private ServiceConnection mSyncServiceConnect = new ServiceConnection() {			
		@Override
		public void onServiceDisconnected(ComponentName name) {
		
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder to come from the in-process SyncService.
			SyncService.MyIBinder myIBinder = (SyncService.MyIBinder) service;
			if (myIBinder != null) {
				mSyncService = (SyncService) myIBinder.getService();	
				// Handlers and the activity are stored statically in SyncService, so the service
				// reports back to this instance.
				SyncService.setHandler(mSyncHandler);
				SyncService.setRefreshHandler(mFragmentHandler);
				SyncService.setActivity(MainActivity.this);
			}
						
			// 0: manual sync
			if (AppPreferenceManager.getInstance().getSyncMethod(getApplicationContext()) != 0) {			
				mSyncService.setSkipDelete(false);
				mSyncService.doAutoSync(false);
			}
		}
	};
	private ServiceConnection mServiceConnect = new ServiceConnection() {			
		@Override
		public void onServiceDisconnected(ComponentName name) {
		
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The recognizer is used through its AIDL interface. Remote calls can throw
			// RemoteException, which is only logged.
			mRecognizeService = IRecognize.Stub.asInterface(service);

			try {
				 if (mRecognizeService != null) {
						LogUtil.writeToLogFile(MainActivity.this, "BatchRecognizer 666666\n");
						Log.i("CardApp", "startRecognize22222");
					 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					 mRecognizeService.startRecognize();	 
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
    private final BroadcastReceiver mDateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
      	  	
            final String action = intent.getAction();
            
            // Only time and timezone changes are handled, and the action is compared
            // case-insensitively.
            if (action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED) ||
            	action.equalsIgnoreCase(Intent.ACTION_TIMEZONE_CHANGED)) {
            	int cardSortOrder = AppPreferenceManager.getSortField(context);            	
            			
            	// Sort orders 2 to 5 depend on the current date
            	if ((cardSortOrder == 2) ||
            		(cardSortOrder == 3) ||
            		(cardSortOrder == 4) ||
            		(cardSortOrder == 5)) {
            		
            		String nowTime = DateTimeUtil.getNowDate();
            		
            		// A reload happens only when the current date differs from the date of the
            		// last sort. The index letter position returns to 0 first.
            		if (!nowTime.equalsIgnoreCase(mLastSortTime)) {           		            					 						 						
						mSelectedIndexLetterPosition = 0;
						
						// mIsReloading is set before reloadCardHolders runs.
						mIsReloading=true;
						reloadCardHolders(true,true,false,false);
            		}            	
            	}            	
			} 
        }
    };
    
    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
			
            final String action = intent.getAction();
            
            // Recognition stops when the screen turns off and restarts when it turns on, with
            // keep-screen-on set again.
            if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {  	  	
      		  
				Log.i("CardApp", "BroadcastReceiver Intent.ACTION_SCREEN_OFF");
				LogUtil.writeToLogFile(getApplicationContext(), "Intent.ACTION_SCREEN_OFF\n");

                try {
					if (mRecognizeService != null) {
						 mRecognizeService.stopRecognize(false);	
					}
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
      	  	
			} else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
				Log.i("CardApp", "BroadcastReceiver Intent.ACTION_SCREEN_ON");
				LogUtil.writeToLogFile(getApplicationContext(), "Intent.ACTION_SCREEN_ON\n");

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
	 * Every message dismisses the upgrade dialog if it is showing and the activity is not
	 * finishing. Returning false lets Handler.handleMessage run as well.
	 */
	protected Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message aMessage) {
			if (mUpgradeGoogleDialog != null && mUpgradeGoogleDialog.isShowing() && !isFinishing()) {
				mUpgradeGoogleDialog.dismiss();
			}
			if (aMessage.what == 9102) {}
			return false;
		}
	});
}
