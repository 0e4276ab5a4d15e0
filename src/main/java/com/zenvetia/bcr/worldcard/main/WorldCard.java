/*
 * Drives the main menu screen: a button click resets shared card-processing fields on the Global
 * application object, then opens the camera, dock, album, card-holder, signature, cloud-drive,
 * setting or purchase screen. On creation it binds SyncService. The connection callback schedules
 * a five-minute periodic task. When auto sync is on and an account is chosen, that task starts an
 * OAuthTask, and the task's completion message on mHandler triggers the service's doSync; the
 * service reports progress and errors through mUIHandler to the sync icon and message text.
 * Cloud-drive selection, login and authorization results arrive as mHandler messages and in
 * onActivityResult, and end either by opening CardHolderActivity with CLOUD_ENABLE or by logging
 * out and storing drive type -1. When the recognition databases are missing, an Update thread
 * copies them behind a progress dialog after a free-space check.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.picasa.OAuthTask;
import com.zenvetia.amazon.iap.AmazonIAP;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.UpdateUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.cloud.drive.CloudManager;
import com.zenvetia.cloud.drive.GoogleDrive;
import com.zenvetia.cloud.drive.OAuthTaskDrive;
import com.zenvetia.dock.LinkCamera;
import com.zenvetia.iap.Payment;

/**
 * Main menu activity. Much of its state sits in static fields and in Global, so the static
 * Runnable, ServiceConnection and handlers can reach the current views and service after the
 * activity is recreated.
 */
public class WorldCard extends Activity {
	/**
	 * Static sync icon and message. setButtonControl reassigns them on every layout, so static
	 * handlers see the latest views.
	 */
	private static ImageView mSyncImage = null;
	public static TextView mSyncMessage = null;
	/**
	 * Shared OAuth task; null means a token must be fetched before the next sync. The periodic
	 * task, the sync button and the 1001 result set it; an OAuth result with null obj clears it.
	 */
	private static OAuthTask mOAuthTask = null;

	/**
	 * Given to SyncService in onServiceConnected; built once and not cleared in onDestroy.
	 */
	public static Handler mUIHandler = null;
	/**
	 * Created in onCreate only when null and reset to null in onDestroy, so each new instance
	 * after a destroy builds its own.
	 */
	private static Handler mHandler = null;
	private static Global mGlobal = null;
	/**
	 * Main-thread Handler that posts doMainPeriodicTask; created once and kept across activity
	 * instances.
	 */
	private static Handler mPeriodicEventHandler = null;
	/**
	 * Runs on the main thread through mPeriodicEventHandler, first 300000 ms (five minutes) after
	 * the service connects. It rereads the preference and account on each run, so turning either
	 * off ends the cycle at the next tick. Only the not-ready branch posts the task again; once an
	 * OAuth task or doSync is launched, no further tick is scheduled from here.
	 */
	private static Runnable doMainPeriodicTask = new Runnable () {
		public void run() {
			// Only run when auto synchronization is enabled and an account is selected.
			boolean getIsAutoSync = PreferenceInfo.getInstance().getAutoSyncAccountValue(mGlobal.mService);
			String getSelectedAccount = MySettingUtility.queryMySetting(mGlobal.mService, null, 100);
			if( getIsAutoSync != true  || getSelectedAccount == null || getSelectedAccount.length() <= 0) {
				return;
			}
			// Clearing this flag lets the FETCH_OAUTH_FINISH message in mHandler go on to doSync;
			// while it is true, a token result does not start a sync.
			mGlobal.mIsFirstBindService = false;
			// If synchronization is not possible right now, try again later.
			if(canAutoSync(mGlobal.mService)) {
				// With no OAuth task, a token is fetched first. Its result returns to mHandler as
				// FETCH_OAUTH_FINISH, and a non-null obj leads to doSync. mIsDoOAuth is reset here
				// and set to true by that handler just before doSync.
				if(mOAuthTask == null) {
					mGlobal.mIsDoOAuth = false;
					String getAccount = MySettingUtility.queryMySetting(mGlobal.mService, null, 100);
					mOAuthTask = new OAuthTask(mGlobal.mMainActivity, mGlobal.mSyncServices, mHandler, null, getAccount, 1001);
	    			mOAuthTask.execute();
				}  
				else {
					// An OAuth task already exists (it is cleared to null only when it finishes
					// with a null result), so the service syncs directly.
					CommonUtility.writeToLogFile(mGlobal.mService, "doSync() 3333333333\n");
					mGlobal.mService.doSync(true, true, mUIHandler);
				}
			}
			else {
				// Not ready (no account, or no usable network under the Wi-Fi-only setting): try
				// again in 300000 ms, five minutes.
				mPeriodicEventHandler.postDelayed(doMainPeriodicTask, 300000L);
			}
		}
	};
	/**
	 * Callbacks for the SyncService binding made with BIND_AUTO_CREATE in onCreate and released in
	 * onDestroy. A connect clears mIsDestroy and mIsWCXFStop, which onCreate, onDestroy and the
	 * back key set to true.
	 */
	private static ServiceConnection mSyncServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName aName, IBinder aService) {
			mGlobal.mIsWCXFStop = false;
			mGlobal.mIsDestroy = false;
			// The cast assumes SyncService returns its MyIBinder; any other binder type throws
			// ClassCastException here.
			SyncService.MyIBinder myIBinder = (SyncService.MyIBinder)aService;
			if(myIBinder != null) {
				mGlobal.mService = myIBinder.getService();
			}
			if(mGlobal.mService != null) {
				// From here the service reports sync progress and errors through mUIHandler.
				mGlobal.mService.setUIHandler(mUIHandler);
				boolean getIsAutoSync = PreferenceInfo.getInstance().getAutoSyncAccountValue(mGlobal.mService);
				String getSelectedAccount = MySettingUtility.queryMySetting(mGlobal.mService, null, 100);
				if( getIsAutoSync == true  && getSelectedAccount != null && getSelectedAccount.length() > 0) {
					// The synchronization task is started from the periodic task, avoid there are two doSync tasks.
					mGlobal.mRetryTimes = 0;
					mGlobal.mSyncStatus = R.id.udm_sync_none;
					// Connecting only schedules the first periodic tick five minutes later. Retry
					// count and status are reset first so the cycle starts from a clean state.
					mPeriodicEventHandler.postDelayed(doMainPeriodicTask, 300000L);
				}
			}
		}

		public void onServiceDisconnected(ComponentName aName) {
			// Cleared so the sync button, the back key and the OAuth handler treat the service as
			// absent instead of calling an unbound one.
			mGlobal.mService = null;
		}
	};

	// Main menu button
	private TextView mGeneralTitle = null;
	private TextView mFavoriteTitle = null;
	private ImageButton mQRCodeButton = null;
	private ImageButton mGeneralButton = null;
	private ImageButton mFavoriteButton = null;
	private ImageButton mAlbumButton = null;
	private ImageButton mManageButton = null;
	private ImageButton mEsignatureButton = null;
	private LinearLayout mAlbumLinearLayout = null;
	private LinearLayout mGeneralLinearLayout = null;
	private LinearLayout mQRCodeLinearLayout = null;
	private LinearLayout mEsignatureLinearLayout = null;
	private LinearLayout mTitleLinearLayout = null;
	private LinearLayout mManageLinearLayout = null;
	private LinearLayout mFavoriteLinearLayout = null;
	private ImageButton mSettingButton = null;
	private ImageButton mBuyButton = null;
	private ImageButton mCloudButton = null;

	// For intent to cloud storage function mark
	private boolean mIsIntentToCloud = false;
	private ProgressDialog mAuthenticateProgress = null;
	private Update mUpdate = null;
	/**
	 * One listener serves both the layout and the inner button of each menu item, so every branch
	 * tests both view ids. Capture branches first check free phone memory; on failure they show a
	 * toast and open nothing.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		public void onClick(View aView) {
			// Card image process button
			if(aView.getId() == R.id.main_button_general_layout || aView.getId() == R.id.main_button_general)
			{
				if(CommonUtility.IsEnoughPhoneMemeory(WorldCard.this))
					{
					// Dock style swaps the roles of the two capture items. With it on, this item
					// opens the built-in Camera and the favorite item opens LinkCamera; with it
					// off, the roles are reversed.
					boolean getDockStyle = PreferenceInfo.getInstance().getDockStyleValue();
					if(getDockStyle == true)
					{
						// Resets the card model and capture fields in Global before launching, so
						// the next screen does not inherit an earlier card, replace mode,
						// back-image switch or batch count. mIsMainCamera is true for the Camera
						// launch and false for the LinkCamera one.
						CommonUtility.initCardModel(WorldCard.this);
						mGlobal.mCardHolderMode = false;
						mGlobal.mIsSwitchToBackImage = false;
						mGlobal.mIsMainCamera = true;
						mGlobal.mIsReplace = false;
						mGlobal.mIsNewCardImageProcess = false;
						mGlobal.mCameraBatchStatus = 1;
						mGlobal.mImageProcessStatus = 0;
						mGlobal.mPhotoMode = 2000;
						mGlobal.mCardImageOperateMode = 1001;
						mGlobal.mBatchCount = 0;
						CommonUtility.startCameraActivity(WorldCard.this, Camera.class, false, true, false, false, 1, null);
					}
					else
					{
						int getGuide = PreferenceInfo.getInstance().getGuideValue(WorldCard.this);
						// LinkCamera opens only when the guide value is non-zero and the lite
						// purchase flag is set.
						if(getGuide != 0 && mGlobal.mIsLitePurchased == true)
						{
							CommonUtility.initCardModel(WorldCard.this);
							mGlobal.mCardHolderMode = false;
							mGlobal.mIsSwitchToBackImage = false;
							mGlobal.mIsMainCamera = false;
							mGlobal.mIsReplace = false;
							mGlobal.mIsNewCardImageProcess = false;
							mGlobal.mCameraBatchStatus = 1;
							mGlobal.mImageProcessStatus = 0;
							mGlobal.mPhotoMode = 2000;
							mGlobal.mCardImageOperateMode = 1001;
							mGlobal.mBatchCount = 0;
							CommonUtility.startActivity(WorldCard.this, LinkCamera.class, false);
						} 						
						else
						{
							// Shown when the guide value is 0 or the lite purchase is missing; the
							// purchase flag is passed along.
							CommonUtility.showPhoneKitAdvertisement(WorldCard.this, mGlobal.mIsLitePurchased);	
						}
					}
				}
				else
				{
					// Low phone memory: the insert-contact-failed message is used as the warning.
					Toast.makeText(WorldCard.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
				}
				// Returns at once; the other branches reach the end of the method anyway.
				return;
			}
			else if(aView.getId() == R.id.main_button_favorite_layout || aView.getId() == R.id.main_button_favorite)
			{
				// Camera shot.
				if(CommonUtility.IsEnoughPhoneMemeory(WorldCard.this))
				{
					boolean getDockStyle = PreferenceInfo.getInstance().getDockStyleValue();
					if(getDockStyle == true)
					{
						// Dock-style path: same guide-and-purchase gate as the general item's
						// LinkCamera branch.
						int getGuide = PreferenceInfo.getInstance().getGuideValue(WorldCard.this);						
						if(getGuide != 0 && mGlobal.mIsLitePurchased == true)
						{
							CommonUtility.initCardModel(WorldCard.this);
							mGlobal.mCardHolderMode = false;
							mGlobal.mIsSwitchToBackImage = false;
							mGlobal.mIsMainCamera = false;
							mGlobal.mIsReplace = false;
							mGlobal.mIsNewCardImageProcess = false;
							mGlobal.mCameraBatchStatus = 1;
							mGlobal.mImageProcessStatus = 0;
							mGlobal.mPhotoMode = 2000;
							mGlobal.mCardImageOperateMode = 1001;
							mGlobal.mBatchCount = 0;
							CommonUtility.startActivity(WorldCard.this, LinkCamera.class, false);
						}
						else
						{
							CommonUtility.showPhoneKitAdvertisement(WorldCard.this, mGlobal.mIsLitePurchased);	
						}
					}
					else
					{
					// Non-dock path: plain camera capture with mIsMainCamera true and the same
					// arguments as the general item's camera launch.
					CommonUtility.initCardModel(WorldCard.this);
					mGlobal.mCardHolderMode = false;
					mGlobal.mIsSwitchToBackImage = false;
					mGlobal.mIsMainCamera = true;
					mGlobal.mIsReplace = false;
					mGlobal.mIsNewCardImageProcess = false;
					mGlobal.mCameraBatchStatus = 1;
					mGlobal.mImageProcessStatus = 0;
					mGlobal.mPhotoMode = 2000;
					mGlobal.mCardImageOperateMode = 1001;
					mGlobal.mBatchCount = 0;
					CommonUtility.startCameraActivity(WorldCard.this, Camera.class, false, true, false, false, 1, null);
					}

				}
				else
				{
					Toast.makeText(WorldCard.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
				}
			}
			// For QR Code
			else if(aView.getId() == R.id.main_button_qrcode_layout || aView.getId() == R.id.main_button_qrcode)
			{
				if(CommonUtility.IsEnoughPhoneMemeory(WorldCard.this))
				{
					// Camera shot.
					CommonUtility.initCardModel(WorldCard.this);
					mGlobal.mCardHolderMode = false;
					mGlobal.mIsSwitchToBackImage = false;
					mGlobal.mIsMainCamera = true;
					mGlobal.mIsReplace = false;
					mGlobal.mIsNewCardImageProcess = false;
					mGlobal.mCameraBatchStatus = 1;
					mGlobal.mImageProcessStatus = 0;
					mGlobal.mPhotoMode = 2000;
					mGlobal.mCardImageOperateMode = 1001;
					mGlobal.mBatchCount = 0;
					// The third boolean is true here, unlike the general and favorite camera
					// launches; the remaining capture fields are reset the same way.
					CommonUtility.startCameraActivity(WorldCard.this, Camera.class,
													  false, true, true, false
													   , 1, null);
				} else {
					Toast.makeText(WorldCard.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
				}
			}
			// For Album
			else if(aView.getId() == R.id.main_button_album_layout || aView.getId() == R.id.main_button_album)
			{
				// These three flags are cleared even when the memory check below fails.
				mGlobal.mCardHolderMode = false;
				mGlobal.mIsReplace = false;
				mGlobal.mIsNewCardImageProcess = false;
				if(CommonUtility.IsEnoughPhoneMemeory(WorldCard.this))
				{
					// Load from album.
					CommonUtility.initCardModel(WorldCard.this);
					mGlobal.mIsSwitchToBackImage = false;
					mGlobal.mPhotoMode = 2000;
					// Operate mode 1000 here, versus 1001 for the camera launches.
					mGlobal.mCardImageOperateMode = 1000;
					CommonUtility.startAlbum(WorldCard.this, false);
				} else {
					Toast.makeText(WorldCard.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
				}
			}// Business card management entrance
			else if(aView.getId() == R.id.main_button_manage_layout || aView.getId() == R.id.main_button_manage)
			{
				// The card holder opens without the memory check, and mCardHolderMode is left
				// unchanged.
				CommonUtility.initCardModel(WorldCard.this);
				
				mGlobal.mIsNewCardImageProcess = false;
				mGlobal.mPhotoMode = 2000;
				CommonUtility.startActivity(WorldCard.this, CardHolderActivity.class, false);
			}
			// Synchronize button
			else if(aView.getId() == R.id.main_sync)
			{
				// A manual press lets a later token result start doSync through mHandler.
				mGlobal.mIsFirstBindService = false;
				// Uses the same Wi-Fi-only preference as automatic sync. With no usable network
				// the icon shows the network-error image and nothing starts.
				if(checkNetworkStatus(WorldCard.this))
				{
					// A new sync starts only when no service is bound or the bound one is idle;
					// otherwise a toast says a sync is already running.
					if(mGlobal.mService == null || mGlobal.mService.getIsSyncing() != true) {
						mGlobal.mRetryTimes = 0;
						mGlobal.mSyncStatus = R.id.udm_sync_none;
						// Clean the retry status.
						mSyncImage.setBackgroundResource(R.drawable.main_button_synchonize);
						// A return of 1 from checkAccount leads to a sync; any other value opens
						// AuthActivity.
						int rtn_code = CommonUtility.checkAccount(WorldCard.this);						
						if (rtn_code == 1) {
							// Cancel the periodic event.
							mPeriodicEventHandler.removeCallbacks(doMainPeriodicTask);
							// mIsManualSync makes mUIHandler show error icons for this run.
							// Nothing on this path posts the periodic task again.
							mGlobal.mIsManualSync = true;							
							// No OAuth task yet: fetch a token first. Otherwise sync right away if
							// a service is bound; with a task but no service, nothing starts.
							if(mOAuthTask == null) {
								mGlobal.mIsDoOAuth = false;
								String getAccount = MySettingUtility.queryMySetting(WorldCard.this, null, 100);
								mOAuthTask = new OAuthTask(WorldCard.this, mGlobal.mSyncServices, mHandler, null, getAccount, 1001);
	    						mOAuthTask.execute();
							}
							else if(mGlobal.mService != null) {
								CommonUtility.writeToLogFile(WorldCard.this, "doSync() 5555555555\n");
								mGlobal.mService.doSync(true, true, mUIHandler);
							}
						}
						else {
							// No usable account: the user goes to AuthActivity and no sync starts.
							CommonUtility.startActivity(WorldCard.this, AuthActivity.class, false);
						}
					}
					else {
						Toast.makeText(WorldCard.this, R.string.main_setting_syncing_warn_msg, Toast.LENGTH_LONG).show();
					}
				}
				else {
					mGlobal.mSyncStatus = R.id.udm_sync_network_error;
					mSyncImage.setBackgroundResource(R.drawable.main_button_synchonize_network_error);
				}
			}
			// To handle new bizcard
			else if(aView.getId() == R.id.main_button_esignature_layout || aView.getId() == R.id.main_button_esignature)
			{
				mGlobal.mIsNewCardImageProcess = false;
				if(CommonUtility.IsEnoughPhoneMemeory(WorldCard.this))
				{
					CommonUtility.initCardModel(WorldCard.this);
					CommonUtility.startActivity(WorldCard.this, EsignatureActivity.class, false);
				}
				else
				{
					Toast.makeText(WorldCard.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
				}
			}
			else if(aView.getId() == R.id.main_button_cloud || aView.getId() == R.id.main_button_cloud_layout)
			{
				mGlobal.mIsNewCardImageProcess = false;
					// Needs any internet connection, unlike sync, which can be limited to Wi-Fi.
					if(CommonUtility.checkInternetConnection(WorldCard.this))
					{
						int getCloudID = -1;
						// Stored drive types 0, 1 and 2 map to the CLOUD_ID_DROPBOX,
						// CLOUD_ID_HUAWEI and CLOUD_ID_GOOGLE ids. Any other stored value, such as
						// the -1 written after a logout, leaves getCloudID at -1 and opens
						// selection dialog 64.
						int cloudType = PreferenceInfo.getInstance().getCloudDriveType(WorldCard.this);
						if (cloudType == 0) getCloudID = CloudManager.CLOUD_ID_DROPBOX;
						else if (cloudType == 1) getCloudID = CloudManager.CLOUD_ID_HUAWEI;
						else if (cloudType == 2) getCloudID = CloudManager.CLOUD_ID_GOOGLE;

						if (getCloudID != -1) {
							mGlobal.mCloudManager = CloudManager.getInstance();
							// Type 2 does not log in here. Its handler target is
							// udm_export_authentication, and mHandler opens the card holder or the
							// selection dialog when that message arrives.
							if (cloudType == 2) {
								mGlobal.mCloudManager.setHandler(CloudManager.CLOUD_ID_GOOGLE, mHandler, R.id.udm_export_authentication);
									// Enter cloud drive UI
									mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_GOOGLE);
									mGlobal.mCloudManager.onCreate(WorldCard.this);
							}
							else {
								// Enter cloud drive UI
								mGlobal.mCloudManager.enableCloud(getCloudID);
								// For types 0 and 1 the handler is set on the CLOUD_ID_GOOGLE id,
								// as written, and login is tried at once. The card holder opens
								// only if isLogin already reports true right after login.
								mGlobal.mCloudManager.setHandler(CloudManager.CLOUD_ID_GOOGLE, mHandler, R.id.udm_export_authentication);
								mGlobal.mCloudManager.onCreate(WorldCard.this);
								mGlobal.mCloudManager.login(getCloudID);
								if(mGlobal.mCloudManager != null && mGlobal.mCloudManager.isLogin(getCloudID) == true) {
									// Entering cloud mode saves the current group id in
									// mSaveGroupID and persists group 1 as the default;
									// udm_authentication_finish with arg1 == 1 restores the saved
									// id. Example: default group 5 becomes 1 here, and 5 comes
									// back on that message.
									mGlobal.mSaveGroupID = mGlobal.mDefaultGroupID;
									mGlobal.mDefaultGroupID = 1;
									PreferenceInfo.getInstance().setCardholderCategoryID(WorldCard.this, String.valueOf(mGlobal.mDefaultGroupID));
									Intent getIntent = new Intent(WorldCard.this, CardHolderActivity.class);
									getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									getIntent.putExtra("CLOUD_ENABLE", true);
									startActivity(getIntent);
								}
							}
						}
						else {
							// Select cloud storage service
							showDialog(64);
						}
					}
					else
					{
						// Consider the internet isn't connection.
						Toast.makeText(WorldCard.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
					}
			}
			else if(aView.getId() == R.id.main_button_setting)
			{
				CommonUtility.startActivity(WorldCard.this, SettingActivity.class, false);
			}
			else if(aView.getId() == R.id.main_button_buy)
			{
				// Dialog 55 starts a purchase activity from onCreateDialog and produces no dialog.
				showDialog(55);
			}
		}
	};

	/**
	 * Handlers must exist before bindService, because onServiceConnected passes mUIHandler to the
	 * service and posts to mPeriodicEventHandler. The static handlers are built only when null, so
	 * a recreated activity reuses an earlier instance's mUIHandler and periodic handler.
	 */
	@Override
    public void onCreate(Bundle aIcicle) {
        super.onCreate(aIcicle);
        
        // Global is the application object; the cast throws ClassCastException if the application
        // object is of another class.
        mGlobal = (Global)getApplicationContext();
        mGlobal.mMainActivity = this;
        mIsIntentToCloud = false;
        // Stays true until onServiceConnected clears it. While it is true, an OAuth result with
        // null obj also marks the service as not syncing and wakes threads waiting on mSingal.
        mGlobal.mIsDestroy = true;
        
        if(mPeriodicEventHandler == null) {
        	mPeriodicEventHandler = new Handler();
        }
        
        // Get saved default group ID
		mGlobal.mDefaultGroupID = Integer.valueOf(PreferenceInfo.getInstance().getCardholderCategoryID(this.getApplicationContext()));

        // mHandler receives database-copy, OAuth and cloud-authentication results. Its callbacks
        // use WorldCard.this of the instance that built it.
        if(mHandler == null) {
        	mHandler = new Handler () {
    			public void handleMessage(Message msg) {
    				// Posted by the Update thread once the asset databases are copied; it closes
    				// wait dialog 100.
    				if(msg.what == R.id.udm_copydatabase_finish) {
    					removeDialog(100);
    				}
    				else if(msg.what == OAuthTask.FETCH_OAUTH_FINISH) {
    					// A null obj means no token. Clearing mOAuthTask makes the next manual or
    					// periodic sync create a new task.
    					if(msg.obj == null) {
    						mOAuthTask = null;
	    					if(mGlobal.mIsDestroy == true) {
	    						if(mGlobal.mService != null) {
	    							mGlobal.mService.setIsSyncing(false);
	    						}
	    						// Wakes the back-key thread waiting on mSingal so the activity can
	    						// finish.
	    						synchronized(mGlobal.mSingal) {
	    							mGlobal.mSingal.notifyAll();	// Tell user interface thread the doSync is stopping.
	    						}	
	    					}
    					}
    					else {
	    					// A token arrived: the sync runs only after the sync button or the
	    					// periodic task has cleared mIsFirstBindService, and only with a bound
	    					// service.
	    					if(mGlobal.mIsFirstBindService != true) {
		    					if(mGlobal.mService != null) {
		    						mGlobal.mIsDoOAuth = true;
		    						mGlobal.mService.doSync(true, true, mUIHandler);
		    					}
	    					}
    					}
    				}
    				else if(msg.what == R.id.udm_authentication_finish) {
    					// The verification of cloud storage
    					boolean isExist = true;
    					// For type 2, the chosen account is first checked with checkCloudAccount.
    					// If it is gone, the drive is logged out and released, the type is reset
    					// to -1, the progress dialog closes, and nothing else runs.
    					int cloudType = PreferenceInfo.getInstance().getCloudDriveType(WorldCard.this);
    					if (cloudType == 2) {
    						isExist = CommonUtility.checkCloudAccount(WorldCard.this, mGlobal.mCloudManager.getAccountName(CloudManager.CLOUD_ID_GOOGLE));
    						if (isExist == false) {
    							mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
    							mGlobal.mCloudManager.releaseAll();
    							PreferenceInfo.getInstance().setCloudDriveType(WorldCard.this, -1);
    						}
    						
    						if (mAuthenticateProgress != null) {
	    						mAuthenticateProgress.dismiss();
	    						mAuthenticateProgress = null;
	    					}
    					}

    					if (isExist) {
	    					// arg1 1 undoes cloud mode: it restores the saved group id, disables
	    					// and logs out the stored drive, releases it and stores type -1. arg1
	    					// 0 is success: the card holder opens in cloud mode if the selection
	    					// dialog set mIsIntentToCloud. Any other value only closes the
	    					// progress dialog.
	    					if (msg.arg1 == 1) {
	    						if (mAuthenticateProgress != null) {
		    						mAuthenticateProgress.dismiss();
		    						mAuthenticateProgress = null;
		    					}
	    						
	    						mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
	    						PreferenceInfo.getInstance().setCardholderCategoryID(WorldCard.this, String.valueOf(mGlobal.mDefaultGroupID));
	    						if (cloudType == 0) {
	    							mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_DROPBOX);
	    							mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);
	    						}
	    						else if (cloudType == 1) {
	    							mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_HUAWEI);
	    							mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
	    						}
	    						else if (cloudType == 2) {
	    							mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_GOOGLE);
	    							mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
	    						}
	    						// Clear database
	    						mGlobal.mCloudManager.releaseAll();
								PreferenceInfo.getInstance().setCloudDriveType(WorldCard.this, -1);
	    					}
	    					else if (msg.arg1 == 0) {
	    						if(mAuthenticateProgress != null) {
		    						mAuthenticateProgress.dismiss();
		    						mAuthenticateProgress = null;
		    					}
	    						
	    						if (mIsIntentToCloud == true) {
	    							Intent getIntent = new Intent(WorldCard.this, CardHolderActivity.class);
									getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									getIntent.putExtra("CLOUD_ENABLE", true);
									startActivity(getIntent);
								}
	    					}
	    					else {
	    						if(mAuthenticateProgress != null) {
		    						mAuthenticateProgress.dismiss();
		    						mAuthenticateProgress = null;
		    					}
	    					}
    					}
    				}
    				else if(msg.what == R.id.udm_export_authentication) {
    					// Result of the type 2 setup started from the cloud button. arg1 1 shows
    					// an authentication-error toast. Otherwise, if logged in, the group swap
    					// runs and the card holder opens in cloud mode; if not, selection dialog
    					// 64 appears.
    					if (msg.arg1 == 1) {
    						Toast.makeText(WorldCard.this, R.string.cloud_drive_authentication_error, Toast.LENGTH_LONG).show();
    					}
    					else {
	    					int cloudType = PreferenceInfo.getInstance().getCloudDriveType(WorldCard.this);
	    					if (cloudType == 2) {
	    						if(mGlobal.mCloudManager != null && mGlobal.mCloudManager.isLogin(CloudManager.CLOUD_ID_GOOGLE) == true) {
	    							mGlobal.mSaveGroupID = mGlobal.mDefaultGroupID;
	    							mGlobal.mDefaultGroupID = 1;
	    							PreferenceInfo.getInstance().setCardholderCategoryID(WorldCard.this, String.valueOf(mGlobal.mDefaultGroupID));
	    							Intent getIntent = new Intent(WorldCard.this, CardHolderActivity.class);
	    							getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    							getIntent.putExtra("CLOUD_ENABLE", true);
	    							startActivity(getIntent);
	    						}
	    						else {
	    							// Select cloud storage service
	    							showDialog(64);
	    						}
	    					}
    					}
    				}
    			}        	
        	};
        }
        
        // Turns SyncService status messages into icon and message changes. It touches views only
        // through the static fields that setButtonControl refreshes, so it keeps working for later
        // instances.
        if(mUIHandler == null) {
        	mUIHandler = new Handler() {
        		public void handleMessage(Message msg) {
        			// Idle state: the normal icon and a hidden, empty message.
        			if(msg.what == R.id.udm_sync_none) {
        				if(mSyncImage != null) {
        					mSyncImage.setBackgroundResource(R.drawable.main_button_synchonize);
        				}
        				if(mSyncMessage != null) {
        					mSyncMessage.setText("");
        					mSyncMessage.setVisibility(View.GONE);
        				}
        			}
        			else if(msg.what == R.id.udm_sync_step) {
        				// Progress text travels in msg.obj; null or empty text leaves the current
        				// message unchanged.
        				if(mSyncMessage != null) {
        					String getMessage = (String)msg.obj;
        					if(getMessage != null && getMessage.length() > 0) {
	        					mSyncMessage.setText(getMessage);
	        					mSyncMessage.setVisibility(View.VISIBLE);
        					}
        				}
        			}
        			else if(msg.what == R.id.udm_sync_finish) {
        				// End of a sync: the animation stops and the message hides, but the icon
        				// image is not changed.
        				mGlobal.mIsManualSync = false;
        				if(mSyncMessage != null) {
        					mGlobal.mSyncAnimation.cancel();
        					mSyncMessage.setText("");
        					mSyncMessage.setVisibility(View.GONE);
        				}
        			}
        			else if(msg.what == R.id.udm_sync_retry_error) {
        				if(mSyncMessage != null) {
        					mGlobal.mSyncAnimation.cancel();
        					mSyncMessage.setText("");
        					mSyncMessage.setVisibility(View.GONE);
        				}
        				// Error icons appear only for a manual sync; a failed automatic sync just
        				// stops the animation. mIsManualSync is cleared either way, so the next
        				// sync is judged afresh.
        				if(mGlobal.mIsManualSync == true) {
        					mSyncImage.setBackgroundResource(R.drawable.main_button_synchonize_retry_error);
        				}
        				mGlobal.mIsManualSync = false;
        			}
        			else if(msg.what == R.id.udm_sync_network_error) {
        				if(mSyncMessage != null) {
        					mGlobal.mSyncAnimation.cancel();
        					mSyncMessage.setText("");
        					mSyncMessage.setVisibility(View.GONE);
        				}
        				// Same rule as the retry error: the network-error icon appears only after
        				// a manual sync.
        				if(mGlobal.mIsManualSync == true) {
        					mSyncImage.setBackgroundResource(R.drawable.main_button_synchonize_network_error);
        				}
        				mGlobal.mIsManualSync = false;
        			}
        			else if(msg.what == R.id.udm_sync_aouth_error) {
        				if(mSyncMessage != null) {
        					mGlobal.mSyncAnimation.cancel();
        					mSyncMessage.setText("");
        					mSyncMessage.setVisibility(View.GONE);
        				}
        				// Same rule again, with the auth-error icon.
        				if(mGlobal.mIsManualSync == true) {
        					mSyncImage.setBackgroundResource(R.drawable.main_button_synchonize_aouth_error);
        				}
        				mGlobal.mIsManualSync = false;
        			}
        		}
        	};
        }
        
		// Create the synchronization service.
		Intent syncIntent = new Intent(this, SyncService.class);
		// BIND_AUTO_CREATE creates the service if needed. onServiceConnected arrives later on the
		// main thread, so the rest of onCreate cannot rely on mGlobal.mService pointing at this
		// binding.
		bindService(syncIntent, mSyncServiceConnection, Context.BIND_AUTO_CREATE);

		setContentView(R.layout.bcr_main);
		
		// Empty records and false mean first layout, so the sync message starts hidden.
		setButtonControl("", false);
		
		// Maintain the setting of BCR engine.
		if((mGlobal.mSupportRecogLangName != null) && (mGlobal.mSupportRecogLangName.size() == 0)) {
			// Loads the engine's supported languages when the list exists but is empty; a null
			// list is left alone.
			CommonUtility.initKernelSupportLanguage(this);
		}

		// Reset the databases when the kernel version changes.
		String getSaveVersion = PreferenceInfo.getInstance().getKernelVersion(this);
		String getCurrentVersion = this.getResources().getString(R.string.kernel_version_label);
		// A changed kernel version label deletes the databases and stores the new label, so the
		// missing-database path below copies them again in this same onCreate.
		if(getCurrentVersion.compareTo(getSaveVersion) != 0) {
			UpdateUtility.deleteDatabase(this);
			PreferenceInfo.getInstance().setKernelVersion(this, this.getResources().getString(R.string.kernel_version_label));
		}
		
		// Missing databases: the WCXF phonetic section is refreshed, free space is checked, then
		// the Update thread copies the databases behind dialog 100.
		if(!UpdateUtility.checkIsDatabaseExist(this)) {
			// Initialize WCXF
			WCXF_Utility.updatePhoneticSection(this, null);
			// If there is no enough memory to deal with copy database, get out of application.
			long availMem = UpdateUtility.getRomAvailableSpace();
			int ver = Define.getAppVersion(this);
			// App versions 1, 2 and 3 need at least 15728640 as returned by getRomAvailableSpace,
			// version 0 needs 2621440, and other versions skip the check. Example: 3000000 free
			// passes for version 0 but shows dialog 22 for version 2. The return skips the SD card
			// warning, the advertisement and the BatchService start; dialog 22's OK finishes the
			// activity.
			if (ver == 1 && availMem < 15728640L) {
				showDialog(22);
				return;
			}
			else if (ver == 2 && availMem < 15728640L) {
				showDialog(22);
				return;
			}
			else if (ver == 3 && availMem < 15728640L) {
				showDialog(22);
				return;
			}
			else if (ver == 0 && availMem < 2621440L) {
				showDialog(22);
				return;
			}
			showDialog(100);
			// Kept in mUpdate so onConfigurationChanged does not start a second copy while this
			// one is alive.
			Update update = new WorldCard.Update();
			mUpdate = update;
			if(update != null) {
				update.start();
			}
		}
		
		if(CommonUtility.hasMountedSDCard() == false) {
			Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
		}
		
		CommonUtility.showAdvertisement(this);
		
		// BatchService is started, not bound; onDestroy stops it.
		startService(new Intent(mGlobal.mMainActivity, BatchService.class));
    }
	
	/**
	 * True only when an account is selected and the active network is connected and meets the
	 * Wi-Fi-only preference. Example: with an account set, Wi-Fi-only on and only mobile data
	 * connected, the result is false and the periodic task retries in five minutes.
	 */
	private static boolean canAutoSync(Context aContext) {
		boolean isSyncRequired = false;		
		String getAccount = MySettingUtility.queryMySetting(aContext, null, 100);
		if(getAccount == null || getAccount.length() == 0) {
			return isSyncRequired;
		}
		
		boolean isOnlyWifi = PreferenceInfo.getInstance().getSyncNetworkTypeValue(aContext);
		if(checkNetwork(aContext, isOnlyWifi))
		{
			isSyncRequired = true;
		}
		return isSyncRequired;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
	}
	
	/**
	 * Teardown removes the periodic task and raises the stop flags first. It then saves the
	 * default group, closes the WCXF database, cancels any OAuth task, stops and unbinds the sync
	 * service, and stops BatchService. mHandler is dropped last, so the next onCreate builds a new
	 * one tied to the new instance.
	 */
	@Override
	protected void onDestroy() {
		
		CommonUtility.writeToFile(this, "onDestroy\n");
		
		JNISDK.Disconnect();
		mPeriodicEventHandler.removeCallbacks(doMainPeriodicTask);
		
		// These flags in Global show the activity is gone; mIsDestroy also changes how mHandler
		// treats a null OAuth result.
		mGlobal.mIsDestroy = true;
		mGlobal.mIsWCXFStop = true;
		// Cancels the animation only while it is still running.
		if (mGlobal.mSyncAnimation != null && mGlobal.mSyncAnimation.hasEnded()==false)
			mGlobal.mSyncAnimation.cancel();
		
		// Save default group ID
		PreferenceInfo.getInstance().setCardholderCategoryID(this, String.valueOf(mGlobal.mDefaultGroupID));		
		WCXF_Utility.closeDatabase(this);
		
		if (mOAuthTask != null && mOAuthTask.isCancelled() == false) {
				mOAuthTask.cancel(true);
			}
		
		if(mGlobal.mService != null) {
			mGlobal.mService.stopSelf();
		}
		
		if(mSyncServiceConnection != null) {
			unbindService(mSyncServiceConnection);	
		}
		mGlobal.mIsDoOAuth = false;
		
		stopService(new Intent(mGlobal.mMainActivity, BatchService.class));
		
		mHandler = null;
		super.onDestroy();
	}
	
	/**
	 * Called instead of recreation when this activity handles the change itself. The new layout
	 * replaces every view, so the animation stops and the visible sync text is saved first;
	 * setButtonControl then rebinds the listeners and restores that text.
	 */
	@Override
	public void onConfigurationChanged(Configuration aNewConfig) {
		super.onConfigurationChanged(aNewConfig);
		
		// Cancel the animation of synchronization.
        if(mSyncImage != null) {
        	mGlobal.mSyncAnimation.cancel();
        	mSyncImage.clearAnimation();
        }
        // The saved text carries the sync progress message across the layout change.
        String getSyncRecords = "";
        if(mSyncMessage != null) {
        	getSyncRecords = mSyncMessage.getText().toString();
        }
        setContentView(R.layout.bcr_main);
        
        // Change title
        if (Define.isLiteVersion(this)) {
        	// Lite builds pick the title background by orientation and purchase state: the plain
        	// image when purchased, the _lite image otherwise. Other orientations leave the
        	// background unchanged.
        	mTitleLinearLayout = (LinearLayout)findViewById(R.id.main_title);
        	if(mTitleLinearLayout != null) {
        		CommonUtility.checkBuyStatus(this);
				if (aNewConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (mGlobal.mIsLitePurchased == true) mTitleLinearLayout.setBackgroundResource(R.drawable.main_background_land);
					else mTitleLinearLayout.setBackgroundResource(R.drawable.main_background_land_lite);
				}
				else if (aNewConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (mGlobal.mIsLitePurchased == true) mTitleLinearLayout.setBackgroundResource(R.drawable.main_background_port_title);
					else mTitleLinearLayout.setBackgroundResource(R.drawable.main_background_port_title_lite);
				}
        	}
        }
        
        setButtonControl(getSyncRecords, true);
        
		// Restarts the copy only if the databases are still missing and no Update thread is alive,
		// so a rotation during a copy does not start a second one.
		if(!UpdateUtility.checkIsDatabaseExist(this) && (mUpdate == null || !mUpdate.isAlive())) {
			showDialog(100);
			Update update = new WorldCard.Update();
			mUpdate = update;
			update.start();
		}
		
		// In order to handle the synchronize button when rotate screen.
		if(mGlobal.mService != null && mGlobal.mService.isSyncServiceAlive() == true) {
			// setButtonControl built a new, cancelled animation; it is restarted when the service
			// reports itself alive, so the icon keeps spinning across the change.
			mGlobal.mSyncAnimation.startNow();
		}
	}
	
	/**
	 * Back marks the app as closing. When an account is set and a service is bound, a background
	 * thread waits for a running sync to end before finishing. Menu and search keys are consumed;
	 * all other keys, and back on the paths that call finish directly, reach super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		boolean result = true;
		// Back key.
		if(aKeyCode == KeyEvent.KEYCODE_BACK) {
			mGlobal.mIsDestroy = true;
			mGlobal.mIsWCXFStop = true;
    		// A return other than 1 means no account and no sync to wait for, so the activity
    		// finishes directly.
    		int rtn_code = CommonUtility.checkAccount(this);
    		// The background thread doSync is running, ui thread must wait for it ends.
    		if (rtn_code == 1) {
    			if(mGlobal.mService != null) {
    				// Dialog 116 tells the user the sync is being closed while the thread waits.
    				showDialog(116);
		    		new Thread(new Runnable() {
		    	    	public void run () {
		    	    		// Waits only while the service reports a sync in progress. The wake-up
		    	    		// comes from the end of the sync or the OAuth completion path; the wait
		    	    		// is timed, because either can notify between the check and the wait.
		    	    		if(mGlobal.mService != null && mGlobal.mService.getIsSyncing() == true) {
			    	    		synchronized(mGlobal.mSingal) {
			    	    			CommonUtility.writeToFile(WorldCard.this, "onKeyDown mGlobal.mSingal.wait()\n");
			    	    			mGlobal.mIsDestroy = true;
				    	    		try {
				    	    			// Rechecks after each wait of at most 1000 ms. An
				    	    			// InterruptedException leaves the loop, and the activity
				    	    			// finishes anyway.
				    	    			while(mGlobal.mService != null && mGlobal.mService.getIsSyncing() == true)
											mGlobal.mSingal.wait(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
			    	    		}
		    	    		}
		    	    		removeDialog(116);
		    	    		finish();
		    	    	}
		    		}).start();
		    		// Consumes the key; the thread removes the dialog and calls finish.
		    		return result;
    			}
	    		else {
	    			// No service bound: finish at once; the key still reaches super.onKeyDown
	    			// below.
	    			finish();
	    		}
    		}
    		else {	
    			finish();
    		}
		}
		// Not process the menu and search keys.
		else if(aKeyCode == KeyEvent.KEYCODE_MENU || aKeyCode == KeyEvent.KEYCODE_SEARCH) {		
			return result;
		}
		
		result = super.onKeyDown(aKeyCode, aEvent);
		
		return result;
	}
	
	/**
	 * Refreshes what other screens may have changed: directories, the export account, purchase
	 * state and dock-style labels. It re-registers this instance as the main activity and
	 * completes a pending CLOUD_ID_DROPBOX login started from dialog 64.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtility.mkdir(this);
			// Clears the stop flag so WCXF work can run again while the menu is shown.
			mGlobal.mIsWCXFStop = false;
			CommonUtility.checkExportAccount(this);
		mGlobal.mMainActivity = this;
		// Change title background because check buy status
		if (Define.isLiteVersion(this)) {
        	mTitleLinearLayout = (LinearLayout)findViewById(R.id.main_title);
        	if(mTitleLinearLayout != null) {
        		CommonUtility.checkBuyStatus(this);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (mGlobal.mIsLitePurchased == true) mTitleLinearLayout.setBackgroundResource(R.drawable.main_background_land);
					else mTitleLinearLayout.setBackgroundResource(R.drawable.main_background_land_lite);
				}
				else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (mGlobal.mIsLitePurchased == true) mTitleLinearLayout.setBackgroundResource(R.drawable.main_background_port_title);
					else mTitleLinearLayout.setBackgroundResource(R.drawable.main_background_port_title_lite);
				}
        	}
        }
		
		// Hide the buy button when it is not needed.
		if (Define.isLiteVersion(this)) {
			// Same buy-button rule as setButtonControl, checked again because a purchase made
			// elsewhere changes mIsLitePurchased.
			if(mBuyButton != null) {
				CommonUtility.checkBuyStatus(this);
				if (mGlobal.mIsLitePurchased == true || CommonUtility.isChinaVersion(this) == true) {
					mBuyButton.setVisibility(View.GONE);
					LinearLayout getBuyLinearLayout = (LinearLayout)findViewById(R.id.main_button_buy_layout);
			        if(getBuyLinearLayout != null) {
			        	getBuyLinearLayout.setVisibility(View.GONE);
			        }
				}
			}
		}
		else {
			// Non-lite builds hide the buy item unconditionally.
			mBuyButton.setVisibility(View.GONE);
			LinearLayout getBuyLinearLayout = (LinearLayout)findViewById(R.id.main_button_buy_layout);
	        if(getBuyLinearLayout != null) {
	        	getBuyLinearLayout.setVisibility(View.GONE);
	        }
		}
		
		// Change button label. Camera or Dock
		if(mFavoriteTitle != null) {
			// Dock style may have changed in settings. Labels and images are swapped to match the
			// click handler: with dock style on, the favorite item shows the dock label and the
			// general item shows the camera label.
			boolean getDockStyle = PreferenceInfo.getInstance().getDockStyleValue();
			if(getDockStyle) {
				mFavoriteTitle.setText(R.string.main_button_dock);
				mFavoriteButton.setBackgroundResource(R.drawable.main_button_favorite_dock);
			}
			else {
				mFavoriteTitle.setText(R.string.main_button_camera);
				mFavoriteButton.setBackgroundResource(R.drawable.main_button_favorite_camera);
			}
		}	
		
		if(mGeneralTitle != null) {
			boolean getDockStyle = PreferenceInfo.getInstance().getDockStyleValue();
			if(getDockStyle) {
				mGeneralTitle.setText(R.string.main_button_camera);
				mGeneralButton.setBackgroundResource(R.drawable.main_button_general_camera);
			}
			else {
				mGeneralTitle.setText(R.string.main_button_dock);
				mGeneralButton.setBackgroundResource(R.drawable.main_button_general_dock);
			}
		}	
		
		// Reset insert contact.
		mGlobal.mIsInsertContact = false;
		// Capture flags set by the click handler are cleared when the menu comes back.
		mGlobal.mIsMainCamera = false;
		if(CommonUtility.checkInternetConnection(this))
		{
			int cloudType = PreferenceInfo.getInstance().getCloudDriveType(WorldCard.this);
			// Completes a CLOUD_ID_DROPBOX login begun in dialog 64, which needs mIsIntentToCloud
			// set and stored type 0. If Global has no cloud manager, one is obtained, enabled and
			// login is restarted.
			if (mIsIntentToCloud == true && cloudType == 0) {
				if (mGlobal.mCloudManager == null) {
					mGlobal.mCloudManager = CloudManager.getInstance();
					mGlobal.mCloudManager.releaseAll();
					mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_DROPBOX);
					mGlobal.mCloudManager.onCreate(WorldCard.this);
					mGlobal.mCloudManager.login(CloudManager.CLOUD_ID_DROPBOX);
				}
				
				if (mGlobal.mCloudManager != null) {
					// While not yet logged in, the manager's onResume runs with mHandler as
					// target, and udm_authentication_finish later reports the result.
					if (mGlobal.mCloudManager.isLogin(CloudManager.CLOUD_ID_DROPBOX) == false) {
						mGlobal.mCloudManager.setHandler(CloudManager.CLOUD_ID_DROPBOX, mHandler, R.id.udm_authentication_finish);
						mGlobal.mCloudManager.onResume(WorldCard.this);
					}
				}
			}
		}
	}
	
	/**
	 * Looks up each menu view, attaches the shared click listener and sets dock-style labels and
	 * images. It must run after every setContentView, because the static sync views and
	 * mGlobal.mSyncAnimation are replaced here. aRecords is the sync text to restore;
	 * aIsConfigureChange false hides the message.
	 */
	private void setButtonControl(String aRecords, boolean aIsConfigureChange) {
		mQRCodeLinearLayout = (LinearLayout)findViewById(R.id.main_button_qrcode_layout);
		if(mQRCodeLinearLayout != null) {
			mQRCodeLinearLayout.setOnClickListener(mButtonClickListener);
		}
		mQRCodeButton = (ImageButton)findViewById(R.id.main_button_qrcode);	
		if(mQRCodeButton != null) {
			mQRCodeButton.setOnClickListener(mButtonClickListener);
		}
		mGeneralLinearLayout = (LinearLayout)findViewById(R.id.main_button_general_layout);
		if(mGeneralLinearLayout != null) {
			mGeneralLinearLayout.setOnClickListener(mButtonClickListener);
		}
		mGeneralButton = (ImageButton)findViewById(R.id.main_button_general);
		if(mGeneralButton != null) {
			mGeneralButton.setOnClickListener(mButtonClickListener);
			boolean getDockStyle = PreferenceInfo.getInstance().getDockStyleValue();
			if(getDockStyle) {
				mGeneralButton.setBackgroundResource(R.drawable.main_button_general_camera);
			}
			else {
				mGeneralButton.setBackgroundResource(R.drawable.main_button_general_dock);
			}
		}	
		mFavoriteTitle = (TextView)findViewById(R.id.main_button_favorite_title);
		if(mFavoriteTitle != null) {
			boolean getDockStyle = PreferenceInfo.getInstance().getDockStyleValue();
			if(getDockStyle) {
				mFavoriteTitle.setText(R.string.main_button_dock);
			}
			else {
				mFavoriteTitle.setText(R.string.main_button_camera);
			}
		}	
		mGeneralTitle = (TextView)findViewById(R.id.main_button_general_title);
		if(mGeneralTitle != null) {
			boolean getDockStyle = PreferenceInfo.getInstance().getDockStyleValue();
			if(getDockStyle) {
				mGeneralTitle.setText(R.string.main_button_camera);
			}
			else {
				mGeneralTitle.setText(R.string.main_button_dock);
			}
		}	
		mFavoriteLinearLayout = (LinearLayout)findViewById(R.id.main_button_favorite_layout);
		if(mFavoriteLinearLayout != null) {
			mFavoriteLinearLayout.setOnClickListener(mButtonClickListener);
		}
		mFavoriteButton = (ImageButton)findViewById(R.id.main_button_favorite);
		if(mFavoriteButton != null) {
			mFavoriteButton.setOnClickListener(mButtonClickListener);
			boolean getDockStyle = PreferenceInfo.getInstance().getDockStyleValue();
			if(getDockStyle) {
				mFavoriteButton.setBackgroundResource(R.drawable.main_button_favorite_dock);
			}
			else {
				mFavoriteButton.setBackgroundResource(R.drawable.main_button_favorite_camera);
			}
		}	
		mFavoriteTitle = (TextView)findViewById(R.id.main_button_favorite_title);
		mAlbumLinearLayout = (LinearLayout)findViewById(R.id.main_button_album_layout);
		if(mAlbumLinearLayout != null) {
			mAlbumLinearLayout.setOnClickListener(mButtonClickListener);
		}
		mAlbumButton = (ImageButton)findViewById(R.id.main_button_album);
		if(mAlbumButton != null) {
			mAlbumButton.setOnClickListener(mButtonClickListener);
		}
		mManageLinearLayout = (LinearLayout)findViewById(R.id.main_button_manage_layout);
		if(mManageLinearLayout != null) {
			mManageLinearLayout.setOnClickListener(mButtonClickListener);
		}
		mManageButton = (ImageButton)findViewById(R.id.main_button_manage);
		if(mManageButton != null) {
			mManageButton.setOnClickListener(mButtonClickListener);
		}
		// Entrance button to handle new creating biz card
		mEsignatureLinearLayout = (LinearLayout)findViewById(R.id.main_button_esignature_layout);
		if(mEsignatureLinearLayout != null) {
			mEsignatureLinearLayout.setOnClickListener(mButtonClickListener);
		}
		mEsignatureButton = (ImageButton)findViewById(R.id.main_button_esignature);
		if(mEsignatureButton != null) {
			mEsignatureButton.setOnClickListener(mButtonClickListener);
		}
		
		mSyncMessage = (TextView)findViewById(R.id.main_sync_message);
		if(mSyncMessage != null) {
			// First layout: hidden. After a configuration change the message is shown only if text
			// was saved; empty text keeps the layout's own visibility.
			if(aIsConfigureChange != true) {
				mSyncMessage.setVisibility(View.GONE);
			}
			else if(aRecords != null && aRecords.length() > 0) {
				mSyncMessage.setVisibility(View.VISIBLE);
			}
			mSyncMessage.setText(aRecords);
		}

		mSyncImage = (ImageView)findViewById(R.id.main_sync);	
		if(mSyncImage != null) {
			// New animation for each layout: one turn from 359 to 0 degrees around the view centre
			// every 3000 ms, repeating without end. It is cancelled before being attached, so the
			// icon does not spin until something starts it.
			mGlobal.mSyncAnimation = new RotateAnimation(359, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mGlobal.mSyncAnimation.setDuration(3000);
			mGlobal.mSyncAnimation.setRepeatCount(RotateAnimation.INFINITE);
			mGlobal.mSyncAnimation.cancel();
			mSyncImage.setOnClickListener(mButtonClickListener);
			// Stored in Global so mUIHandler, onDestroy and onConfigurationChanged can cancel or
			// start the same animation the icon carries.
			mSyncImage.setAnimation(mGlobal.mSyncAnimation);
		}
		mCloudButton = (ImageButton)findViewById(R.id.main_button_cloud);	
		if(mCloudButton != null) {
			mCloudButton.setOnClickListener(mButtonClickListener);
		}

		mBuyButton = (ImageButton)findViewById(R.id.main_button_buy);	
		if(mBuyButton != null) {
			mBuyButton.setOnClickListener(mButtonClickListener);
		}

		mSettingButton = (ImageButton)findViewById(R.id.main_button_setting);	
		if(mSettingButton != null) {
			mSettingButton.setOnClickListener(mButtonClickListener);
		}
		// Lite builds hide the buy item once purchased or in the China version; non-lite builds
		// always hide it.
		if (Define.isLiteVersion(this)) {
			if(mBuyButton != null) {
				CommonUtility.checkBuyStatus(this);
				if (mGlobal.mIsLitePurchased == true || CommonUtility.isChinaVersion(this) == true) {
					mBuyButton.setVisibility(View.GONE);
					LinearLayout getBuyLinearLayout = (LinearLayout)findViewById(R.id.main_button_buy_layout);
			        if(getBuyLinearLayout != null) {
			        	getBuyLinearLayout.setVisibility(View.GONE);
			        }
				}
			}
		}
		else {
			mBuyButton.setVisibility(View.GONE);
			LinearLayout getBuyLinearLayout = (LinearLayout)findViewById(R.id.main_button_buy_layout);
	        if(getBuyLinearLayout != null) {
	        	getBuyLinearLayout.setVisibility(View.GONE);
	        }
		}
	}
	
	/**
	 * Reads the Wi-Fi-only sync preference and defers to checkNetwork.
	 */
	private boolean checkNetworkStatus(Context aContext) {
		boolean isOnlyWifi = PreferenceInfo.getInstance().getSyncNetworkTypeValue(this);
		return checkNetwork(aContext, isOnlyWifi);
	}
	
	private static boolean checkNetwork(Context aContext, boolean aIsOnlyWifi) {
		ConnectivityManager cm = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Needs a connected active network, and under Wi-Fi-only its type must be TYPE_WIFI. No
		// active network gives false, as does mobile data with Wi-Fi-only set.
		return (info != null && info.isConnected() && (!aIsOnlyWifi || info.getType() == ConnectivityManager.TYPE_WIFI));
	}
	
	/**
	 * Dispatches by request code: 100 is a picked image, 1001 an OAuth retry, plus the drive
	 * account picker and auth-recovery codes. Result 2003 on any other request closes dialog 119.
	 * super runs at the end except after the image path's early returns.
	 */
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
		if(aRequestCode == 100 && aResultCode == Activity.RESULT_OK){
			if(aIntentData != null) {
				Uri uri = aIntentData.getData();
				if(uri != null && uri.getLastPathSegment() != null) {
	                String path = uri.getPath();
	                // Paths starting with /picasa/item/ are refused with a toast before any file
	                // lookup.
	                if(path != null && path.startsWith("/picasa/item/")) {
	            		Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_picasa_failed), Toast.LENGTH_LONG).show();
	            		return;
	                }
					String getFileName = BitmapUtility.getFilePathFromUri(getContentResolver(), uri);
	                if(getFileName != null)
	                {	
	                	// Uppercased so the extension test ignores case: card.jpeg becomes
	                	// CARD.JPEG and passes, while card.png fails and falls through to the
	                	// failure toast.
	                	getFileName = getFileName.toUpperCase();
	                	// Support to load JPG format only.
	                	if(getFileName.endsWith("JPG") || getFileName.endsWith("JPEG")) {
	                		// On a successful load, ImagePreviewActivity opens with image
	                		// processing and card loading on, and batch and card-holder entry off.
	                		if(BitmapUtility.loadJpgFile(this, aIntentData, 1000) == true)
	                		{
	                			Intent getIntent = new Intent(this, ImagePreviewActivity.class);
	                			getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getIntent.putExtra("BATCH_ENABLE", false);
								getIntent.putExtra("IMAGE_PROCESS_ENABLE", true);
								getIntent.putExtra("LOAD_CARD_ENABLE", true);
								getIntent.putExtra("CARDHOLDER_ENTER", false);
								startActivity(getIntent); 						
	                			return;
	                		}
	                	}
	                }
	                
	                // Reached when the file path is null, not JPEG, or fails to load. A null uri
	                // or last path segment gives no toast.
	                Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_jpg_failed), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if(aRequestCode == 1001 && aResultCode  == Activity.RESULT_OK) {
			// Request 1001 with OK ends in a new token fetch: any running OAuth task is cancelled,
			// and the new task's result reaches mHandler.
			if(mOAuthTask != null && mOAuthTask.isCancelled() != true) {
				mOAuthTask.cancel(true);
			}
			// The auth token must be regained here.
			mGlobal.mIsDoOAuth = false;
			String getAccount = MySettingUtility.queryMySetting(this, null, 100);
			mOAuthTask = new OAuthTask(WorldCard.this, mGlobal.mSyncServices, mHandler, null, getAccount, 1001);
			mOAuthTask.execute();
		}
		else if (aRequestCode == GoogleDrive.REQUEST_ACCOUNT_PICKER) {
			if (aResultCode  == Activity.RESULT_OK) {
				// Forwarded with REQUEST_AUTHORIZATION as written, not the picker code.
				mGlobal.mCloudManager.onActivityResult(GoogleDrive.REQUEST_AUTHORIZATION, aResultCode, aIntentData);
			}
			else {
				// Picker cancelled: close dialog 119, disable and log out whichever drive type is
				// stored, release all, store type -1 and close the progress dialog, so the cloud
				// button starts over at the selection dialog.
				removeDialog(119);
				int cloudType = PreferenceInfo.getInstance().getCloudDriveType(WorldCard.this);
				if (cloudType == 0) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_DROPBOX);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);
				}
				else if (cloudType == 1) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_HUAWEI);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
				}
				else if (cloudType == 2) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_GOOGLE);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
				}
				mGlobal.mCloudManager.releaseAll();
				PreferenceInfo.getInstance().setCloudDriveType(WorldCard.this, -1);
				if (mAuthenticateProgress != null) {
					mAuthenticateProgress.dismiss();
					mAuthenticateProgress = null;
				}
			}
		}
		else if (aRequestCode == OAuthTaskDrive.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
			removeDialog(119);
			// Recovery granted opens the card holder in cloud mode. Otherwise the teardown matches
			// the cancelled-picker path, but the progress dialog is left alone.
			if (aResultCode == Activity.RESULT_OK) {
				Intent getIntent = new Intent(WorldCard.this, CardHolderActivity.class);
				getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getIntent.putExtra("CLOUD_ENABLE", true);
				startActivity(getIntent);	
			}
			else {
				int cloudType = PreferenceInfo.getInstance().getCloudDriveType(WorldCard.this);
				if (cloudType == 0) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_DROPBOX);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);
				}
				else if (cloudType == 1) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_HUAWEI);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
				}
				else if (cloudType == 2) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_GOOGLE);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
				}
				mGlobal.mCloudManager.releaseAll();
				PreferenceInfo.getInstance().setCloudDriveType(WorldCard.this, -1);
			}
		}
		else if (aResultCode == 2003) {
			// Result 2003 on any request not matched above closes dialog 119.
			removeDialog(119);
		}
		
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);
	}
	
	// Use ProgressDialog to show waiting message
	private ProgressDialog CreateAuthenticateProgress() {
		// Indeterminate and not cancelable, so only code closes it: the authentication handler and
		// the picker-cancel path dismiss it and set the field to null.
		ProgressDialog myAuthenticateProgress;
		myAuthenticateProgress = new ProgressDialog(this);
		myAuthenticateProgress.setMessage(this.getResources().getString(R.string.lvl_dialog_checking_license_body));
		myAuthenticateProgress.setIndeterminate(true);
		myAuthenticateProgress.setCancelable(false);
		
		return myAuthenticateProgress;
	}
	

	
	/**
	 * Managed dialogs: Android calls this once per id and caches the result until removeDialog,
	 * which is why these ids are removed rather than dismissed. Ids: 100 database-copy wait, 22
	 * low storage, 64 drive selection, 72 drive unsupported, 116 closing sync.
	 */
	protected Dialog onCreateDialog(int aID) {
		Dialog getDialog = null;
		ProgressDialog getProgressDialog = null;
		if(aID == 100) {
			getProgressDialog = new ProgressDialog(this);
			getProgressDialog.setMessage(this.getResources().getString(R.string.main_msg_copydata_wait));
			getProgressDialog.setIndeterminate(true);
			getProgressDialog.setCancelable(false);
			getDialog = getProgressDialog;
		} else if (aID == 22) {
			getDialog = new AlertDialog.Builder(this)
									  .setIcon(R.drawable.bcr_logo)
									  .setTitle(R.string.msg_dialog_nmemroy_title)
									  .setCancelable(false)
									  .setMessage(R.string.msg_dialog_nmemroy_body)
									  .setPositiveButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {
																						public void onClick(DialogInterface aDialog, int aWhich) {
																							// OK removes the dialog and finishes the activity;
																							// onCreate returned before copying the databases.
																							removeDialog(22);
																							finish();
																						}
													  })
									  .create();
		} else if(aID == 64) {
			getDialog = CreateCloudDriveDLG();
		}  else if(aID == 72) {
			getDialog = CreateCloudNotSupportDLG();
		}  
		else if(aID == 55) {
			// To handle in app purchase for the installed market
			if (Define.isAmazonMarket(this) == true) CommonUtility.startActivity(this, AmazonIAP.class, false);
			else if (Define.isPlayMarket(this) == true) CommonUtility.startActivity(this, Payment.class, false);
		}
		else if(aID == 116) {
			getProgressDialog = new ProgressDialog(this);
			getDialog = getProgressDialog;
			
			if(getProgressDialog != null) {
				getProgressDialog.setMessage(this.getResources().getString(R.string.sync_status_close_syncing));
				getProgressDialog.setIndeterminate(true);
				getProgressDialog.setCancelable(false);
			}
		}
		
		// Id 55 and unknown ids return null. For 55 the purchase screen, AmazonIAP or Payment
		// depending on the market, is started as a side effect; with no dialog cached, each
		// showDialog(55) comes back here.
		return getDialog;
	}

	// Cloud selection
	Dialog CreateCloudDriveDLG() {
		// Positions in CLOUD_DRIVE_ARRAY are matched by index below as drive types 0, 1 and 2.
		final String[] ptrLabels = getResources().getStringArray(R.array.CLOUD_DRIVE_ARRAY);
		
		AlertDialog getDialog = new AlertDialog.Builder(this).setTitle(R.string.main_setting_dialog_cloud_title).setItems(ptrLabels, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface aDialog, int aID) {
						mGlobal.mCloudManager = CloudManager.getInstance();
						if (aID == 0) {
							// Dropbox
							PreferenceInfo.getInstance().setCloudDriveType(WorldCard.this, 0);
							// Type 0 shows the license-checking progress and starts login.
							// onResume completes the login, because mIsIntentToCloud is set here.
							mAuthenticateProgress = CreateAuthenticateProgress();
							mAuthenticateProgress.show();
							mGlobal.mCloudManager.releaseAll();
								mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_DROPBOX);
							mGlobal.mCloudManager.onCreate(WorldCard.this);
							mGlobal.mCloudManager.login(CloudManager.CLOUD_ID_DROPBOX);
							mIsIntentToCloud = true;
						}
						else if (aID == 1) {
							//SugarSync
							if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.HONEYCOMB_MR2) {
								// Type 1 needs an SDK level above HONEYCOMB_MR2; older devices get
								// dialog 72 and the stored type is not changed.
								PreferenceInfo.getInstance().setCloudDriveType(WorldCard.this, 1);
								mGlobal.mCloudManager.releaseAll();
									mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_HUAWEI);
	
									mGlobal.mCloudManager.setHandler(CloudManager.CLOUD_ID_HUAWEI, mHandler, R.id.udm_authentication_finish);
									mGlobal.mCloudManager.onCreate(WorldCard.this);
									mGlobal.mCloudManager.login(CloudManager.CLOUD_ID_HUAWEI);
									mIsIntentToCloud = true;
							}
							else {
								showDialog(72);
							}
						}
						else if (aID == 2) {
							// GoogleDrive
							mAuthenticateProgress = CreateAuthenticateProgress();
							mAuthenticateProgress.show();
							// Type 2 only enables and creates the drive; its authentication result
							// arrives at mHandler as udm_authentication_finish.
							PreferenceInfo.getInstance().setCloudDriveType(WorldCard.this, 2);
							mIsIntentToCloud = true;
							mGlobal.mCloudManager.releaseAll();
								mGlobal.mCloudManager.setHandler(CloudManager.CLOUD_ID_GOOGLE, mHandler, R.id.udm_authentication_finish);
				                mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_GOOGLE);
								mGlobal.mCloudManager.onCreate(WorldCard.this);
						}
						// Removed rather than dismissed, so the list is rebuilt the next time
						// dialog 64 is shown.
						removeDialog(64);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface aDialog) {
								// Cancelling the list clears mIsIntentToCloud, so a later onResume
								// or success message does not continue a drive login.
								mIsIntentToCloud = false;
								removeDialog(64);
							}
						}).create();

		return getDialog;
	}
	
	/**
	 * Shown for drive type 1 on devices at or below HONEYCOMB_MR2; OK removes it.
	 */
	Dialog CreateCloudNotSupportDLG() {
		return new AlertDialog.Builder(this).setTitle(R.string.app_name).setCancelable(false).setMessage(R.string.warning_huawei_not_support).setPositiveButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int aWhich) {
				removeDialog(72);
			}
		}).create();
	}
	
	/**
	 * Copies the asset databases off the main thread. If mHandler is null when the thread runs, as
	 * after onDestroy, nothing is copied and no message is sent.
	 */
	class Update extends Thread {
		public void run() {
			// To copy databases under the assets directory, which means update all databases.
			if(mHandler != null) {
				UpdateUtility.copyDatabasebyLang(WorldCard.this);
				// Tells mHandler to close dialog 100.
				mHandler.obtainMessage(R.id.udm_copydatabase_finish).sendToTarget();
			}
		}
	}
}
