package com.zenvetia.bcr.worldcard.activities;

import android.Manifest;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import com.google.api.services.picasa.OAuthTask;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.services.NotifyService;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.permissionsmanager.PermissionMain;
import com.zenvetia.permissionsmanager.PermissionsPref;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends FragmentStateLossActivity {

	public static SyncService mSyncService = null;

	private AlertDialog mUpgradeGoogleDialog;
	protected Handler	mHandler;
	
	
	
	/**
	 * Static lists are shared by all MainActivity instances and outlive them. DeleteCardHolderTask
	 * changes them under mGroupCardList's lock.
	 */
	public static LinkedList<CardModel> mUnverifiedCardList = new LinkedList<CardModel>();
	
	//CardHolder
	private ProgressDialog mProgressDialog;
	private String mLastSortTime;
	private boolean mIsPause;
	private boolean mIsDismissDialog;
	private ArrayList<String> mDeletedCardIDs;
	public static LinkedList<CardModel> mGroupCardList = new LinkedList<CardModel>();
	public static LinkedList<CardModel> mFavoritesList = new LinkedList<CardModel>();
	public static CardHolderAdapter mGroupCardAdapter;
	public static FavoritesAdapter mFavoritesAdapter;
	public static CoverFlowAdapter mCoverFlowGroupCardAdapter;
	public static CoverFlowAdapter mCoverFlowFavoritesAdapter;
	// MainActivity fragment's pager adapter
	public MainFragmentPagerAdapter mMainFragmentPagerAdapter;
	private CoverFlowFragment mCoverFlowFragment;
	
	
	private void showUpgradeGoogleAlertDialog() {
		// Prevents stacking a second dialog while one is already visible.
		if( mUpgradeGoogleDialog == null || !mUpgradeGoogleDialog.isShowing() ) {
			mUpgradeGoogleDialog = new AlertDialog.Builder(this).setCancelable(false)
					.setMessage(R.string.Com_google_api_upgrade_content)
					.setPositiveButton(R.string.Com_Button_OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							})
					.show();
			// Replacing the button's click listener after show() bypasses AlertDialog's
			// auto-dismiss, so tapping OK does not close this non-cancelable dialog.
			mUpgradeGoogleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AppPreferenceManager.getInstance().setUpgradeGoogleDialog(
									MainActivity.this.getApplicationContext(),
									false);
							String getSyncAccount = MySetting
									.queryData(100);

							// With no activity from SyncService, the tap only clears the
							// preference and starts no authorization.
							if (SyncService.getActivity() != null) {
								OAuthTask authTask = new OAuthTask(SyncService.getActivity(),
										SyncService.mSyncServices,
										MainActivity.this.mHandler, null, getSyncAccount,
										9101);

								if (authTask != null) {
									authTask.execute();
								}
							}

						}
					});

		}
	}
	/**
	 * Static so the system can create the receiver without a MainActivity instance.
	 */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( intent == null || intent.getAction() == null )
				return;
			
			switch( intent.getAction() ) {
				case Intent.ACTION_BOOT_COMPLETED:
					Log.d("ZenveTia", "AlarmReceiver ACTION_BOOT_COMPLETED");
					// The system clears alarms on reboot, so one is re-armed with the short first
					// delay.
					setNotificationServiceAlarm(context, true);
					break;
					
				// Falls through, so the custom action and any unknown action both ensure the job
				// exists.
				case "ZenveTiaActionNotification":
				default:
					// The ID 1 must match the ID used in scheduleJob, or a new job is scheduled on
					// every broadcast.
					if( isJobServiceOn(context, 1) == false ) { // If not have job schedule then create one job.
						scheduleJob(context);
					}
					break;
			}
		}
	}
	private static void setNotificationServiceAlarm(Context context, boolean aIsFirst) {

		Intent intent = new Intent();
		intent.setClass(context, AlarmReceiver.class);
		intent.setAction("ZenveTiaActionNotification");
		// With the same intent and request code 0, the existing PendingIntent is reused, and
		// setting a new alarm replaces the pending one.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		// On first start, set the alarm to about 5 seconds from now.
		Calendar calendar = Calendar.getInstance();
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if( Build.VERSION.SDK_INT >= 19 ) {
			if( aIsFirst )
				calendar.add(Calendar.MILLISECOND, 5000);
			else
				calendar.add(Calendar.MILLISECOND, (int) NotifyService.getWaitTime());
			
			// Fires once, somewhere within 5000 ms after the trigger time; it does not repeat.
			alarm.setWindow(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 5000, pending);
		}
		else {
			if( aIsFirst )
				calendar.add(Calendar.MILLISECOND, 5000);
			else
				calendar.add(Calendar.MILLISECOND, (int) NotifyService.getWaitTime());
			
			// Repeats every 5000 ms from the trigger time until cancelled.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 5000, pending);
		}
	}
	public static void scheduleJob(Context aContext) {
		Log.i("ZenveTia", "scheduleJob");
		
		ComponentName serviceComponent = new ComponentName(aContext, NotifyService.class);
		
		// Scheduling again with ID 1 replaces any pending job with that ID.
		JobInfo.Builder builder = new JobInfo.Builder(1, serviceComponent);
		
		// Run the job no earlier than the notify service's wait time.
		builder.setMinimumLatency(NotifyService.getWaitTime());
		
		JobScheduler jobScheduler = (JobScheduler) aContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// A failure is only logged and nothing retries here.
		int ret = jobScheduler.schedule(builder.build());
		if( ret == JobScheduler.RESULT_SUCCESS )
			Log.i("ZenveTia", "Job scheduled successfully");
		else
			Log.i("ZenveTia", "Job scheduling failed");
	}
	public static void cancelAllJobs(Context aContext) {
		Log.i("ZenveTia", "cancelAllJobs");
		
		JobScheduler jobScheduler = (JobScheduler) aContext.getSystemService( Context.JOB_SCHEDULER_SERVICE );
		// Cancels every job this app has scheduled, not just ID 1.
		jobScheduler.cancelAll();
	}
	public static boolean isJobServiceOn( Context aContext, int aJobServiceID ) {
		JobScheduler scheduler = (JobScheduler) aContext.getSystemService( Context.JOB_SCHEDULER_SERVICE );

		boolean hasBeenScheduled = false;
		// Only this app's pending jobs are returned. A job that is already running may not be
		// listed.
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

			// Matches on the fully qualified class name.
			if (serviceClass.getName().equals(service.service.getClassName())) {
				isRun = true;
				break;
			}

		}

		return isRun;
	}

	private boolean checkPermissions() {
		ArrayList<String> tempPermission = new ArrayList<>();
		ArrayList<String> tempDialogReasonString = new ArrayList<>();
    	ArrayList<String> tempDontAskAgainShowToast = new ArrayList<>();
		tempPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
		// One flag per requested permission. A null result leaves isPermissionsOK true and skips
		// the request.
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
			// The reason and toast lists are parallel to tempPermission, entry for entry.
			myBundle.putSerializable("PERMISSION_PREF", new PermissionsPref(tempPermission, tempDialogReasonString, tempDontAskAgainShowToast,
					true, R.string.Menu_password_button_change, R.string.Menu_password_button_cancel));
			Intent intent = new Intent();
			intent.putExtras(myBundle);
			intent.setClass(this, PermissionMain.class);
			// This returns false right away, before the user answers. The outcome arrives in
			// onActivityResult under request code 9803.
			startActivityForResult(intent, 9803);			
		}
		
		return isPermissionsOK;
		
	}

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
				// No new dialog is created while the activity is paused.
				if ((!mIsPause) && (mProgressDialog == null)) {
					mProgressDialog = new ProgressDialog(MainActivity.this);
				}


				if (mProgressDialog != null) {
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage(getResources().getString(
							R.string.Tip_PleaseWait));

					// The spinner is shown only for 10 or more IDs; smaller deletes run without
					// it.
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
				
				// The list object itself is the lock, so any other code that touches
				// mGroupCardList or mUnverifiedCardList from another thread must lock this same
				// instance. Reassigning the static field would silently split the lock.
				synchronized( mGroupCardList ) {
					int currentSequence;
					int sortField = AppPreferenceManager.getInstance().getSortField(mContext);

				for( int i = 0; i < mDeletedCardIDs.length; i++ ) {

						for( CardModel ptr : mUnverifiedCardList ) {

							if( ptr.mID.equalsIgnoreCase(mDeletedCardIDs[i]) ) {

								if( DBManager.mCard.queryCardExist(mDeletedCardIDs[i], 3) == false ) {

									// Removing inside a for-each is only tolerated because the
									// loop breaks at once. Without the break, the next iteration
									// throws ConcurrentModificationException.
									mUnverifiedCardList.remove(ptr);
									break;
							}
						}
					}

					// Matching IDs are collected first and removed in a second pass, because
					// removing from mGroupCardList inside this for-each would throw
					// ConcurrentModificationException. Only the first match per ID is collected.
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
					// Null entries still advance index, so index stays equal to the element's real
					// position for remove(index).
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

					// Re-sorting happens only for sort fields 0 and 1. Any other field leaves the
					// remaining order as it was.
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

					// This splits the letter-sorted list into runs of equal mLetter and sorts each
					// run by name or company; subList end is exclusive. For letters A,A,B,B the
					// run [0,2) is sorted at index 2. At the last index, end becomes size, so
					// [2,4) is sorted. For A,A,B the lone final B needs no sort.
					for( CardModel ptr : mGroupCardList ) {
						// Null entries are skipped but still counted, so startPosition and
						// endPosition stay real list positions.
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
						// The adapter gets a shallow copy, so later changes to the shared list do
						// not alter the prepared items. Items are built here but applied in
						// onPostExecute on the main thread.
						mCardItems = mGroupCardAdapter.sortItems((LinkedList<CardModel>) mGroupCardList.clone());
					}

					// This replaces the static list with a fresh query, so references taken
					// earlier to the old list no longer see updates.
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

				mIsDismissDialog = true;

				if( mMainFragmentPagerAdapter != null ) {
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

				// Runs even when no pager adapter exists.
				MainActivity.this.reloadCardHolders(false, false, false, false);

			}
	}
}
