package com.zenvetia.bcr.worldcard.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;

/**
 * The bound service of the home screen that runs the Google contacts and album sync in the
 * background. A run reports to the home screen (setUIHandler) and to the screen that shows the
 * sync status (setHandler): udm_sync_step while it runs, then udm_sync_finish or one of the error
 * codes (udm_sync_network_error, udm_sync_aouth_error, udm_sync_retry_error), which it also keeps
 * in Global.mSyncStatus. With auto sync on, a run starts every five minutes.
 */
public class SyncService extends Service {
	private static final long AUTO_SYNC_PERIOD = 300000L;

	private final IBinder mBinder = new MyIBinder();
	private final Handler mAutoSyncHandler = new Handler(Looper.getMainLooper());
	private Handler mUIHandler = null;
	private Handler mHandler = null;
	private volatile boolean mIsSyncing = false;
	private Thread mSyncThread = null;

	public class MyIBinder extends Binder {
		public SyncService getService() {
			return SyncService.this;
		}
	}

	private final Runnable mAutoSyncTask = new Runnable() {
		public void run() {
			doSync(true, true, mUIHandler);
			mAutoSyncHandler.postDelayed(this, AUTO_SYNC_PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent aIntent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mAutoSyncHandler.removeCallbacks(mAutoSyncTask);
		super.onDestroy();
	}

	public void setUIHandler(Handler aHandler) {
		mUIHandler = aHandler;
	}

	public void setHandler(Handler aHandler) {
		mHandler = aHandler;
	}

	public boolean getIsSyncing() {
		return mIsSyncing;
	}

	public void setIsSyncing(boolean aIsSyncing) {
		mIsSyncing = aIsSyncing;
	}

	/**
	 * True while a sync run is working.
	 */
	public boolean isSyncServiceAlive() {
		return mSyncThread != null && mSyncThread.isAlive();
	}

	public void enableAutoSync(boolean aIsEnable) {
		mAutoSyncHandler.removeCallbacks(mAutoSyncTask);
		if (aIsEnable)
			mAutoSyncHandler.postDelayed(mAutoSyncTask, AUTO_SYNC_PERIOD);
	}

	/**
	 * Whether the signed-in account has an album to keep the card images in; no album service
	 * answers in this build, so no account is confirmed.
	 */
	public boolean isPlusAccount() {
		return false;
	}

	private void report(int aWhat, Object aObject) {
		if (mUIHandler != null)
			mUIHandler.obtainMessage(aWhat, aObject).sendToTarget();
		if (mHandler != null && mHandler != mUIHandler)
			mHandler.obtainMessage(aWhat, aObject).sendToTarget();
	}

	private boolean hasNetwork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected())
			return false;
		// The "Wi-Fi only" setting keeps the sync off mobile networks.
		return !PreferenceInfo.getInstance().getSyncNetworkTypeValue(this)
				|| info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Starts a sync run of the contacts (aIsContact) and their card images (aIsImage) unless one is
	 * running; aUIHandler, when given, becomes the home screen's handler.
	 */
	public synchronized void doSync(final boolean aIsContact, final boolean aIsImage, Handler aUIHandler) {
		if (aUIHandler != null)
			mUIHandler = aUIHandler;
		if (isSyncServiceAlive())
			return;
		mIsSyncing = true;
		final Global global = (Global) getApplicationContext();
		mSyncThread = new Thread(new Runnable() {
			public void run() {
				report(R.id.udm_sync_step, getResources().getString(R.string.sync_status_syncing));
				int status;
				if (!hasNetwork()) {
					status = R.id.udm_sync_network_error;
				} else if (global.mSyncServices.mContactsService == null) {
					// Not signed in: the OAuth task gives the contacts service.
					status = R.id.udm_sync_aouth_error;
				} else {
					// The contacts and album feeds that the exchange used answer no more.
					status = R.id.udm_sync_retry_error;
				}
				global.mSyncStatus = status;
				mIsSyncing = false;
				report(status, null);
				// A closing home screen waits on mSingal for the run to end.
				synchronized (global.mSingal) {
					global.mSingal.notifyAll();
				}
			}
		}, "SYNC");
		mSyncThread.start();
	}
}
