/*
 * Builds the navigation drawer's sync and category sections, and drives the Google account login,
 * logout and manual sync flows from them. The stored sync account, read from MySetting key 100,
 * decides every view's state: a non-empty value shows the logged-in layout, and an empty one shows
 * the login layout. Login runs either through the system account chooser and onActivityResult, or
 * through AccountFragment. Both paths feed OAuthTask, whose result reaches mHandler, which
 * forwards the account to mAuthHandler to update the views. The views are held in static fields,
 * so refreshUI and the nested dialog fragments can change them without a fragment instance.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.api.services.picasa.OAuthTask;
import com.zenvetia.bcr.worldcard.activities.GroupEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.setting.AccountFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

public class LeftDrawerFragment extends Fragment {

	/**
	 * Passed to the activity's startActivityForResult, not the fragment's, so the group editor's
	 * result goes to the activity.
	 */
	public static final int REQUEST_CODE_GROUP_EDITOR = 9004;

	/**
	 * Static so that refreshUI, LogoutFragment and other classes can reach these views; each
	 * onCreateView replaces them with the newest inflated views.
	 */
	public static ImageView mSyncImageView;
	private static FrameLayout mEntryLoginLogout;
	public static TextView mTextLoginLogoutLeft;
	private static TextView mTextLoginLogoutRight;
	private static LinearLayout mLoginSummary;
	private static TextView mTextLoginSummary;
	private static FrameLayout mEntryAutoSyncSetting;
	private static FrameLayout mSyncFrameLayout;
	public static FrameLayout mButtonGroupSectionSettings;
	
	private RecyclerView mRecyclerViewItemList;
	
	private Activity mActivity;
	
	private Spinner mSpinnerAutoSyncSettingRight;
	private ArrayAdapter<String> mListAdapter;
	/**
	 * Set to false by the first onItemSelected call, so that call does not count as a user choice.
	 */
	private boolean mIsFirst = true;
	/**
	 * Saves the chosen sync method, then applies the stored value back to the spinner. Any
	 * position other than 0 also starts an auto sync, but only when the service exists and no sync
	 * is running.
	 */
	private AdapterView.OnItemSelectedListener mSpinnerListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// A Spinner reports its initial selection through this callback once it is laid out.
			// Skipping the first call keeps that from rewriting the preference or starting a sync.
			if(!mIsFirst)
			{
				AppPreferenceManager.getInstance().setSyncMethod(mActivity, position);
				// Sets the spinner from what the preference manager returns, so the spinner shows
				// the stored method rather than the raw position that was tapped.
				mSpinnerAutoSyncSettingRight.setSelection(AppPreferenceManager.getInstance().getSyncMethod(mActivity));
				
				if( position != 0 )
				{
					if (MainActivity.mSyncService != null)
					{
						if( !SyncService.isSyncing() )
						{
							MainActivity.mSyncService.setSkipDelete(false);
							MainActivity.mSyncService.doAutoSync(false);
						}
					}			
				}
			}			
			else
			{
				mIsFirst = false;
			}	
					 
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}		
	};
	
	/**
	 * Receives OAuthTask results. The progress dialog is dismissed for every message, whatever its
	 * outcome, so a failed or unknown result never leaves it on screen.
	 */
	private Handler mHandler = new Handler(){				
		public void handleMessage(Message msg) {

			if(mAuthenticateDialog!=null && mAuthenticateDialog.isShowing()){
				mAuthenticateDialog.dismiss();
			}
			switch(msg.what){
					
				case OAuthTask.FETCH_OAUTH_FINISH:
					// An arg1 of 0 is treated as success and -2 as the case that shows the
					// "google_plus" warning. Any other value only dismisses the dialog.
					if(msg.arg1 == 0){
						Bundle data = msg.getData();
						String accountKey = data.getString("account_key");

						AppPreferenceManager.getInstance().setLoginSyncValue(mActivity, true);

						// Store the sync account and clear the previous sync state.
						MySetting.updateData(100, accountKey);
						MySetting.updateData(101, "");
						MySetting.updateData(104, "");
						MainActivity.reloadCategoriesAdapter(mActivity);
						Bundle bundle = new Bundle();
						bundle.putString("account_key", accountKey);
						
						// Message.obtain leaves what at 0, so mAuthHandler handles this message in
						// its default branch, which reads account_key.
						Message mess = Message.obtain();
						mess.setData(bundle);
						mAuthHandler.sendMessage(mess);					
					
					}else if(msg.arg1 == -2){
							
							new WarningFragment().show(mActivity.getFragmentManager(), "google_plus");
						
					}
					break;
					
				default:
					break;
			}
			
		}
	};
	
	/**
	 * Shared by two senders: the success path of mHandler, and AccountFragment through setHandler.
	 * A what of -2 shows the warning. Any other message switches the views to the logged-in
	 * layout, but only when it carries a non-empty account_key.
	 */
	private Handler mAuthHandler = new Handler(){				
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -2:
				new WarningFragment().show(mActivity.getFragmentManager(), "google_plus");
				break;

			default:
				Bundle data = msg.getData();
				String accountKey = data.getString("account_key");
				
				if(accountKey!=null && accountKey.length()>0){
					
					if(mSyncFrameLayout != null){
						mSyncFrameLayout.setVisibility(View.VISIBLE);				
					}
					
					if(mSyncImageView != null){
						mSyncImageView.setVisibility(View.VISIBLE);
					}
					
					showLeftDrawerSyncTips();					
					
					// Unlike the null-checked views above, these fields are used directly. This
					// relies on onCreateView having already run.
					mEntryAutoSyncSetting.setVisibility(View.VISIBLE);
					mTextLoginLogoutLeft.setText(R.string.Sync_Logout);
					mTextLoginLogoutRight.setVisibility(View.GONE);	
					mLoginSummary.setVisibility(View.VISIBLE);
					mTextLoginSummary.setVisibility(View.VISIBLE);
					mTextLoginSummary.setText(accountKey);
					
					MainActivity.reloadCategoriesAdapter(mActivity);
				}
				break;
			}
			
		}
	};

	/**
	 * Static, so the dialog and task outlive a single fragment instance, and doAuthTask can cancel
	 * a task started by an earlier one.
	 */
	private static ProgressDialog mAuthenticateDialog;
	
	private static OAuthTask mAuthTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	/**
	 * Shows a one-time tip that points at the manual sync button, and only while the first-login
	 * preference is still true. Posting with a 0 ms delay runs the body after the current message,
	 * once the calling code has made the button visible. The isAdded check skips the tip if the
	 * fragment was detached meanwhile.
	 */
	private void showLeftDrawerSyncTips(){

		if(AppPreferenceManager.getInstance().getIsFirstLoginGmail(mActivity))
		{
			new Handler().postDelayed(new Runnable() {
							   
			   public void run() {	
				   if(isAdded())
				   {
					   // Clears the first-login flag only when the tips manager reports a
					   // click_tips message, so a tip that closes some other way can show again
					   // next time.
					   Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								
								if(msg.what == R.id.click_tips)
								{
								
									AppPreferenceManager.getInstance().setIsFirstLoginGmail(mActivity, false);
								   
								}					      
								super.handleMessage(msg);
							}
					   };
					   
					   
					   TipsManager tipsManager = new TipsManager(handler);
							
						// The three arrays are parallel: index i of each describes one tip. With
						// one entry each, the loop adds a single tip that circles mSyncImageView.
						String[] titleMessages = {
							getString(R.string.Sync_click_sync),	   
						};
						
						String[] descriptMessages = {
							getString(R.string.Sync_click_sync),		
						};
							
						int[] targetIdRes = {
							mSyncImageView.getId(),					
				   		};
							
						// Add tips. 
						for (int i = 0, l = titleMessages.length; i < l; i++)
						{
							TipsWindow tips = new TipsWindow(mActivity);
							tips.setTitle(titleMessages[i]);
							tips.setDescription(descriptMessages[i]);
							tips.setMainTarget(new ViewTarget(targetIdRes[i], mActivity));
							tips.setMainTargetVisible(true);
							tips.setButtonDismiss(true);
							tips.setDrawType(FocusRegionType.CIRCLE);
							tipsManager.add(tips);
						}
						
						tipsManager.play();
					   
				   }
			       

			  }
			}, 0);
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Adds each section in order to linearLayoutSyncSection: the sync header with its sync
		// button, the login and logout entry, the auto-sync spinner, then the category header. The
		// account read at the start picks the initial state of each.
		View view = inflater.inflate(R.layout.fragment_cardholder_leftdrawer, container, false);
		LinearLayout linearLayoutSyncSection = (LinearLayout) view.findViewById(R.id.linearLayout_SyncSection);

    	// The throwaway FrameLayout parent lets inflate apply the layout params from the XML,
    	// while attachToRoot false leaves adding the view to the addView call.
    	FrameLayout frameLayout_section = (FrameLayout) inflater.inflate(R.layout.item_cardholder_drawer_section_start, new FrameLayout(mActivity), false);
    	TextView textViewSection = (TextView) frameLayout_section.findViewById(R.id.textView_Text);
    	textViewSection.setText(R.string.Sync_GoogleContactsSync);
    	linearLayoutSyncSection.addView(frameLayout_section);
    	
    	String accountKey = MySetting.queryData(100); 
		mEntryLoginLogout = (FrameLayout) inflater.inflate(R.layout.sync_cardholder_drawer_entry, new FrameLayout(mActivity), false);
		mTextLoginLogoutLeft = (TextView) mEntryLoginLogout.findViewById(R.id.textView_LeftText);
		
		// Assigns a known id to the login text so other code can find it by that id; the entry's
		// own layout id is no longer used after this.
		mTextLoginLogoutLeft.setId(R.id.tips_leftdrawer_login);
		mTextLoginLogoutRight = (TextView) mEntryLoginLogout.findViewById(R.id.textView_RightText);
		mLoginSummary = (LinearLayout)mEntryLoginLogout.findViewById(R.id.frameLayout_summary);
		mTextLoginSummary = (TextView)mEntryLoginLogout.findViewById(R.id.textView_summary);
		
		if(accountKey!=null && accountKey.length()>0){
			mTextLoginLogoutLeft.setText(R.string.Sync_Logout);
			mTextLoginLogoutRight.setVisibility(View.GONE);
			mLoginSummary.setVisibility(View.VISIBLE);
			mTextLoginSummary.setVisibility(View.VISIBLE);
			mTextLoginSummary.setText(accountKey);
			
		}else{
			
			// Called only when no account is stored, before the logged-out layout is set up.
			MySetting.init();
			mTextLoginLogoutLeft.setText(R.string.Sync_Login);
			mTextLoginLogoutRight.setVisibility(View.GONE);
			mTextLoginLogoutRight.setText("");
			mLoginSummary.setVisibility(View.GONE);
			mTextLoginSummary.setVisibility(View.GONE);
		}

		// The sync button lives in the header's settings slot. INVISIBLE rather than GONE keeps
		// its space in the header while the user is logged out.
		mSyncFrameLayout= (FrameLayout) frameLayout_section.findViewById(R.id.frameLayout_SettingsButton);
		if(mSyncFrameLayout != null)
		{
			if(accountKey != null && accountKey.length() > 0) // 有帳號則顯示手動同步按鈕
				mSyncFrameLayout.setVisibility(View.VISIBLE);
			else
				mSyncFrameLayout.setVisibility(View.INVISIBLE);	
		}
   	
     	mSyncImageView = (ImageView) frameLayout_section.findViewById(R.id.imageView_SettingsButton);
		if(mSyncImageView != null)
		{
			mSyncImageView.setBackgroundResource(R.drawable.selector_toolbar_button_sync);
			
			if(accountKey != null && accountKey.length() > 0) // 有帳號則顯示手動同步按鈕
				mSyncImageView.setVisibility(View.VISIBLE);
			else
				mSyncImageView.setVisibility(View.INVISIBLE);			
			
			// Starts a manual sync only when the service exists and no sync is running, and asks
			// the card holder list to refresh its UI. The drawer closes on every tap, even when no
			// sync starts.
			mSyncImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (MainActivity.mSyncService != null)
					{
						if( !SyncService.isSyncing() )
						{	
							if(((MainActivity)mActivity).mMainFragmentPagerAdapter != null && ((MainActivity)mActivity).mMainFragmentPagerAdapter.mCardHolderFragment != null )
							{								
								((MainActivity)mActivity).mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(true);
							}
							
							MainActivity.mSyncService.setSkipDelete(false);
							MainActivity.mSyncService.doSync(true);
						}					
					}	
					
					((MainActivity)mActivity).mDrawer.closeDrawer(((MainActivity)mActivity).mLeftFrame);
				}
			});
		}
		
		mEntryLoginLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read again on each click, because login or logout may have changed the stored
				// account since the view was built.
				String accountKey = MySetting.queryData(100);
				
				if (accountKey != null && accountKey.length() > 0) {
					
					// Fast path: with the service present and idle, the logout dialog opens at
					// once. Otherwise a blocking progress dialog covers the wait below; when the
					// service is null, the thread skips the wait and goes straight to the dialog.
					if (MainActivity.mSyncService != null && !SyncService.isSyncing()) {
						new LogoutFragment().show(mActivity.getFragmentManager(), "logout_fragment");
						return;
					}
							
					final ProgressDialog dialog = new ProgressDialog(mActivity);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage(getResources().getString(R.string.Tips_sync_can_not_operation));
					dialog.setCancelable(false);
					dialog.show();
					
					// Stop the running sync, wait for it to finish, then offer the logout dialog.
					new Thread(new Runnable() 
					{
						public void run() 
						{
							if (MainActivity.mSyncService != null)
							{
								synchronized(MainActivity.mSignal)
								{
									if( SyncService.isSyncing() )
									{
										// setDestroy(true) asks the running sync to stop. The loop
										// then waits in 1 s slices on the shared monitor until
										// isSyncing() turns false.
										SyncService.setDestroy(true);
										try {
											// Timed, because the sync clears isSyncing() only after the
											// message whose handling notifies mSignal.
											while (SyncService.isSyncing()) {
												MainActivity.mSignal.wait(1000);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										
										// Sends message 5 to the activity's sync handler, but only
										// when a sync was actually running and has now stopped.
										if(((MainActivity) mActivity).mSyncHandler != null)
										{
											((MainActivity) mActivity).mSyncHandler.obtainMessage(5).sendToTarget();
										}
									}
								}
							}
							
							if(dialog != null && dialog.isShowing())
							{
								dialog.dismiss();
							}
							
							new LogoutFragment().show(mActivity.getFragmentManager(), "logout_fragment");
							
							if (MainActivity.mSyncService != null)
							{
								// The destroy flag stays set while the logout dialog is open.
								// Every way of closing LogoutFragment sets it back to false.
								SyncService.setDestroy(true);
							}
						}
					}).start();
					
				} 
				else 
				{

					// Above API 27 the system account chooser is used, filtered to Google
					// accounts; its result arrives as request 9005 in onActivityResult. Older
					// versions use AccountFragment, which reports back through mAuthHandler.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
						Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, true, null, null, null, null);
						startActivityForResult(intent, 9005);
					} else {
						AccountFragment dialog = new AccountFragment();
						dialog.setHandler(mAuthHandler);
						dialog.show(mActivity.getFragmentManager(), "account_fragment");
					}

				}
			}
		});
		
		linearLayoutSyncSection.addView(mEntryLoginLogout);
		
		// The auto-sync entry is always built and added. Only its visibility follows the login
		// state, so refreshUI and mAuthHandler can reveal it later without rebuilding the list.
		mEntryAutoSyncSetting = (FrameLayout) inflater.inflate(R.layout.item_cardholder_drawer_entry_spinner, new FrameLayout(mActivity), false);
		TextView textViewAutoSyncSetting = (TextView) mEntryAutoSyncSetting.findViewById(R.id.textView_LeftText); 
		textViewAutoSyncSetting.setText(R.string.Sync_AutoSyncSetting);

		String arrays[] = mActivity.getResources().getStringArray(R.array.SYNC_METHOD_ARRAY);
		mListAdapter = new ArrayAdapter<String>(mActivity,R.layout.spinner_layout,arrays);
		mListAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		mSpinnerAutoSyncSettingRight = (Spinner) mEntryAutoSyncSetting.findViewById(R.id.spinner_RightSpinner);
		mSpinnerAutoSyncSettingRight.setAdapter(mListAdapter);
		mSpinnerAutoSyncSettingRight.setOnItemSelectedListener(mSpinnerListener);
		// Calling setSelection here triggers the initial callback that mIsFirst swallows.
		mSpinnerAutoSyncSettingRight.setSelection(AppPreferenceManager.getInstance().getSyncMethod(mActivity));

		if(accountKey!=null && accountKey.length()>0){
			mEntryAutoSyncSetting.setVisibility(View.VISIBLE);
		}else{
			mEntryAutoSyncSetting.setVisibility(View.GONE);
		}

		linearLayoutSyncSection.addView(mEntryAutoSyncSetting);	

		FrameLayout frameLayoutGroupSection = (FrameLayout) inflater.inflate(R.layout.item_cardholder_drawer_section_start, new FrameLayout(mActivity), false);
    	TextView textViewGroupSection = (TextView) frameLayoutGroupSection.findViewById(R.id.textView_Text);
    	textViewGroupSection.setText(R.string.Com_Category);
    	
    	
		mButtonGroupSectionSettings = (FrameLayout) frameLayoutGroupSection.findViewById(R.id.frameLayout_SettingsButton);
		mButtonGroupSectionSettings.setId(R.id.tips_leftdrawer_categoryeditor_button);
		mButtonGroupSectionSettings.setVisibility(View.VISIBLE);
		mButtonGroupSectionSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the group editor.
				mActivity.startActivityForResult(new Intent(mActivity, GroupEditorActivity.class), REQUEST_CODE_GROUP_EDITOR);
			}
		});

		linearLayoutSyncSection.addView(frameLayoutGroupSection);
		
		mRecyclerViewItemList = (RecyclerView) view.findViewById(R.id.recyclerView_FieldList);
		mRecyclerViewItemList.setLayoutManager(new LinearLayoutManager(mActivity));
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter comes from the activity's static field, so several drawer instances share
		// one adapter.
		mRecyclerViewItemList.scrollToPosition(0);
		mRecyclerViewItemList.setAdapter(MainActivity.mLeftDrawerAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
						
		// Chooser result: the picked account name starts OAuthTask, with the currently stored
		// account passed as the old key.
		if(requestCode == 9005 && resultCode == android.app.Activity.RESULT_OK)
		{
			String pickerAccessKey = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			if (pickerAccessKey != null && pickerAccessKey.length() > 0) 
			{
				String oldAccountKey = MySetting.queryData(100);
				doAuthTask(mActivity,oldAccountKey, pickerAccessKey, true, OAuthTask.OAUTH_REQUEST_CODE);
				
			}
		}
		
		// These checks are separate ifs, not else-ifs. An OAuth result is checked by both the
		// RESULT_OK block and the RESULT_CANCELED block, but only the one matching its resultCode
		// acts.
		if (resultCode == android.app.Activity.RESULT_OK) 
		{
			switch(requestCode)
			{
				case OAuthTask.OAUTH_REQUEST_CODE:
					String oldAccountKey = data.getStringExtra("old_account_key");
					String newAccountKey = data.getStringExtra("account_key");
					// A result without account_key falls back to the stored account. For example,
					// a missing extra with "a@b" stored logs in as "a@b" again, while an empty
					// store ends with the login flag false.
					if(newAccountKey!=null && newAccountKey.length()>0){
						MySetting.updateData(100, newAccountKey);						
					}else{
						newAccountKey = MySetting.queryData(100);
					}
					Log.i("ZenveTia", "onActivityResult getSyncAccount=" + newAccountKey);
					if(newAccountKey!=null && newAccountKey.length()>0){						
						AppPreferenceManager.getInstance().setLoginSyncValue(mActivity, true);
						
						// A successful OAuth result starts another auth task for the new account,
						// which shows the progress dialog again and ends in mHandler.
						doAuthTask(mActivity, oldAccountKey, newAccountKey, true, OAuthTask.OAUTH_REQUEST_CODE);
					}else{
						
						AppPreferenceManager.getInstance().setLoginSyncValue(mActivity, false);

					}
					if(((MainActivity)getActivity()).mMainFragmentPagerAdapter != null && ((MainActivity)getActivity()).mMainFragmentPagerAdapter.mCardHolderFragment != null )
					{
						((MainActivity)getActivity()).mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
					}
					break;	
				   
			   default :
				   break;
			}
			
		}
	
		// A cancelled OAuth request clears the stored account and the login flag, so the drawer
		// returns to the logged-out state the next time refreshUI or onCreateView reads it.
		if(resultCode == android.app.Activity.RESULT_CANCELED
				&& requestCode == OAuthTask.OAUTH_REQUEST_CODE){
			
			SyncService.setRunning(false);
			MySetting.updateData(100,	"");
			AppPreferenceManager.getInstance().setLoginSyncValue(mActivity, false);
			if(((MainActivity)getActivity()).mMainFragmentPagerAdapter != null && ((MainActivity)getActivity()).mMainFragmentPagerAdapter.mCardHolderFragment != null )
			{
				((MainActivity)getActivity()).mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
			}
		}
	}
	
	/**
	 * Cancels any unfinished earlier task before starting a new one, so only the newest task is
	 * expected to report to mHandler. The dialog is shown only when autoSync is true, and mHandler
	 * dismisses it on any result.
	 */
	private void doAuthTask(Activity activity,String oldAccountKey, String newAccountKey, boolean autoSync, int requestCode) 
	{
		if (mAuthTask != null && !mAuthTask.isCancelled()) 
		{
			mAuthTask.cancel(true);
		}

		if (autoSync) 
		{
			mAuthenticateDialog = showProgressDialog(activity);
			if (mAuthenticateDialog != null) 
			{
				mAuthenticateDialog.show();
			}
		}
		
		// The task is built with the activity and services held by SyncService, not with the
		// activity parameter, which is used only for the dialog.
		Activity activity1 = SyncService.getActivity();
		mAuthTask = new OAuthTask(activity1, SyncService.mSyncServices, mHandler, oldAccountKey, newAccountKey, requestCode);

		if (mAuthTask != null) {
			mAuthTask.execute();
		}
	}
	
	/**
	 * Returns the dialog without showing it; the caller decides when to show it. It cannot be
	 * cancelled, so only a handler message dismisses it.
	 */
	private static ProgressDialog showProgressDialog(final Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getResources().getString(R.string.Sync_auth_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Static, so code without a fragment instance can resync the drawer with the stored account.
	 * Each view is null-checked because it may not have been inflated yet. The two branches mirror
	 * the states that onCreateView sets up.
	 */
	public static void refreshUI() {
		
		String accountKey = MySetting.queryData(100); 
		
		if(accountKey != null && accountKey.length() > 0){
			
			if(mSyncFrameLayout != null){
				mSyncFrameLayout.setVisibility(View.VISIBLE);				
			}
			
			if(mSyncImageView != null){
				mSyncImageView.setVisibility(View.VISIBLE);
			}
			
			if(mEntryAutoSyncSetting != null){
				mEntryAutoSyncSetting.setVisibility(View.VISIBLE);
			}
			
			if(mTextLoginLogoutLeft != null){
				mTextLoginLogoutLeft.setText(R.string.Sync_Logout);
			}
			
			if(mTextLoginLogoutRight != null){
				mTextLoginLogoutRight.setVisibility(View.GONE);	
			}
			
			if(mLoginSummary != null){
				mLoginSummary.setVisibility(View.VISIBLE);
			}
			
			if(mTextLoginSummary != null){
				mTextLoginSummary.setVisibility(View.VISIBLE);
				mTextLoginSummary.setText(accountKey);
			}
			
			
		}else{
			if(mSyncFrameLayout != null){
				mSyncFrameLayout.setVisibility(View.INVISIBLE);				
			}

			if(mSyncImageView != null){
				mSyncImageView.setVisibility(View.INVISIBLE);
			}
			
			if(mEntryAutoSyncSetting != null){
				mEntryAutoSyncSetting.setVisibility(View.GONE);
			}
			
			if(mTextLoginLogoutLeft != null){
				mTextLoginLogoutLeft.setText(R.string.Sync_Login);
				
			}
			
			if(mTextLoginLogoutRight != null){
				mTextLoginLogoutRight.setVisibility(View.GONE);	
			}
			
			if(mLoginSummary != null){
				mLoginSummary.setVisibility(View.GONE);
			}
			
			if(mTextLoginSummary != null){
				mTextLoginSummary.setVisibility(View.GONE);
				mTextLoginSummary.setText("");
				
			}
			
		}
		
		
	}
	
		/**
		 * Overrides show to swallow IllegalStateException, which FragmentManager throws when a
		 * dialog is shown after the activity has saved its state, such as a result arriving while
		 * the app is in the background.
		 */
		public static class WarningFragment extends DialogFragment {
			@Override
			public void show(FragmentManager manager, String tag) {
				try {
					super.show(manager, tag);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				// The fragment's tag chooses the message; only the tag "google_plus" selects one.
				int stringResource = 0;
						
						if(getTag().equalsIgnoreCase("google_plus")){
			
							stringResource = R.string.Sync_account_plus_error_message;
							
						}
						
						
				return new AlertDialog.Builder(getActivity())
						.setMessage(stringResource).setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();								
							}
						})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Back closes the dialog, while Menu and Search are consumed so
								// they do nothing while it is open.
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									return true;
								}
								if (keyCode == KeyEvent.KEYCODE_MENU)
									return true;
								if (keyCode == KeyEvent.KEYCODE_SEARCH)
									return true;
								return false;
							}
						}).create();
			}
		}

		public static class LogoutFragment extends DialogFragment {
			@Override
			public void show(FragmentManager manager, String tag) {
				try {
					super.show(manager, tag);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState)  {
				
				// Shows the format text, then the stored account on its own line.
				String accountKey = MySetting.queryData(100);
				String accountFormat = getActivity().getResources().getString(R.string.Sync_Logout_message);
				String message = accountFormat + "\n" + accountKey;
				
				Dialog logoutDlg = new AlertDialog.Builder(getActivity()).setMessage(message)
						.setPositiveButton(R.string.Sync_Logout, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// Logout runs only when the service exists and no sync is running.
								// In every case the button clears the destroy flag and closes the
								// dialog.
								if (MainActivity.mSyncService != null) {
									if (!SyncService.isSyncing()) {
										
										final Activity activity = getActivity();
										if(((MainActivity)getActivity()).mMainFragmentPagerAdapter != null && ((MainActivity)getActivity()).mMainFragmentPagerAdapter.mCardHolderFragment != null )
										{
											((MainActivity)getActivity()).mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
										}
										
										final ProgressDialog progressDialog = new ProgressDialog(getActivity());
										progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										progressDialog.setMessage(getResources().getString(R.string.Tip_network_loading_data));
										progressDialog.setCancelable(false);
										progressDialog.show();										
										
										// Selects the storage provider before the logout call. The
										// listener ignores both callbacks, so the UI reset does
										// not wait for this logout to finish.
										CloudStorageManager.setServiceProvider(3);
										CloudStorageManager.getInstance().logout(getActivity(), 0, new CloudListener(){

											@Override
											public void onProgress(int progress, long itemsCompleted, long totalItems) {
											}

											@Override
											public void onReturn(int serviceType, int ret, String msg, Object obj) {
											}

										});
										
										// Created inside onClick on the main thread, so the
										// message sent from the worker thread below is handled on
										// the main thread, where the views may be touched.
										final Handler mHandler = new Handler(){				
											public void handleMessage(Message msg) {

												if(progressDialog!=null && progressDialog.isShowing()){
													progressDialog.dismiss();
												}
												switch(msg.what){
												
													case 0:
						                                if(mSyncFrameLayout != null){
						                                    mSyncFrameLayout.setVisibility(View.INVISIBLE); 
						                                }
						
						                                if(mSyncImageView != null){
						                                    mSyncImageView.setVisibility(View.INVISIBLE);
						                                }
						
						                                // After the sync table is rebuilt, this clears the
						                                // account and its related settings and puts every
						                                // drawer view into the logged-out layout that
						                                // refreshUI also uses.
						                                AppPreferenceManager.getInstance().setIsGoogleDrive(activity, true);
						                                MySetting.updateData(100, ""); // Last sync account
						                                MySetting.updateData(101, "");
						                                MySetting.updateData(104, "");
						
						                                mEntryAutoSyncSetting.setVisibility(View.GONE);
													
														mTextLoginLogoutLeft.setText(R.string.Sync_Login);
														mTextLoginLogoutRight.setVisibility(View.GONE);	
														mLoginSummary.setVisibility(View.GONE);
														mTextLoginSummary.setVisibility(View.GONE);
														mTextLoginSummary.setText("");
														
														break;
													default:
														break;
												}
												
											}
										};										
										
										
										// Rebuilds the sync table off the main thread; message 0
										// then tells the handler to dismiss the progress dialog
										// and reset the views.
										Thread thread = new Thread(new Runnable() 
										 {							
											 public void run() 
											 {
												 Sync.rebuildSyncTable(activity);
												 
												 mHandler.sendEmptyMessage(0);
											 }
										 });

										 thread.start();
											
									}
								}

								SyncService.setDestroy(false);
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
								SyncService.setDestroy(false);
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Resets the destroy flag on any key event, even one that leaves
								// the dialog open.
								SyncService.setDestroy(false);
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									return true;
								}
								if (keyCode == KeyEvent.KEYCODE_MENU)
									return true;
								if (keyCode == KeyEvent.KEYCODE_SEARCH)
									return true;
								return false;
							}
						}).create();

				// Turning off outside touches means the dialog closes only through its buttons or
				// the Back key, and each of these resets the destroy flag.
				logoutDlg.setCanceledOnTouchOutside(false);
				return logoutDlg;

			}
		}
	
	
	
}
