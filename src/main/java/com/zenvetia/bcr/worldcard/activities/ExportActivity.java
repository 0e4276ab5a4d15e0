/*
 * Hosts an ExportFragment for the card ids passed in the intent. It first raises
 * MainActivity.mIsStopSync. If a sync is running, a non-cancelable spinner blocks the screen while
 * a background thread asks the sync to stop, waits on MainActivity.mSignal until it ends, and then
 * adds the fragment. With no sync running, the fragment is added at once.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.exportPage.ExportFragment;

public class ExportActivity extends FragmentStateLossActivity {

	public static final int REQUEST_CODE_EXPORT							= 9017;

	public static final String INTENT_ID_CARD_ID_LIST					= "card_id_list";

	public static int mClickedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);

		// Raised before the sync check and set whether or not a sync is running.
		MainActivity.mIsStopSync = true;

		if ( MainActivity.mSyncService != null && MainActivity.mSyncService.isSyncing() ) {
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getResources().getString(R.string.Tips_sync_can_not_operation));
			// The dialog can't be dismissed by the user, so export can't begin while the sync is
			// still winding down.
			progress.setCancelable(false);
			progress.show();

			Thread syncThread = new Thread(new Runnable(){
				public void run() {


					// Stop the running sync and wait until it signals completion
					if ( MainActivity.mSyncService != null && MainActivity.mSyncService.isSyncing() ) {
						// Asks the running sync to stop; the loop below waits for it to take
						// effect.
						MainActivity.mSyncService.setDestroy(true);

						synchronized (MainActivity.mSignal) {
							try {
								// Timed, because the sync clears isSyncing() only after the
								// message whose handling notifies mSignal.
								while (MainActivity.mSyncService.isSyncing()) {
									MainActivity.mSignal.wait(1000);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// Clears the stop request once the sync has ended, so later syncs are not
						// cut short.
						MainActivity.mSyncService.setDestroy(false);

						if(progress != null && progress.isShowing()){
							progress.dismiss();												
						}

						synchronized (MainActivity.mSignal) {
							// Wakes any other threads waiting on the shared signal once this stop
							// has completed.
							MainActivity.mSignal.notifyAll();					
						}
					} 

					if (getIntent() != null) {

						getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.frameLayout_ExportFragment, ExportFragment.newInstance(getIntent().getStringArrayListExtra(ExportActivity.INTENT_ID_CARD_ID_LIST)))
						.commit();

					}


				}});

			syncThread.start();

		} else {

			if (getIntent() != null) {

				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frameLayout_ExportFragment, ExportFragment.newInstance(getIntent().getStringArrayListExtra(ExportActivity.INTENT_ID_CARD_ID_LIST)))
				.commit();

			}
		}
	}
}
