/*
 * Runs the sync settings screen where the user picks the Google account to sync, turns auto-sync
 * and Wi-Fi-only sync on or off, stops a running sync, and sends a feedback log. onCreate binds
 * the views into static fields, because the static showSyncMessage uses them, and registers
 * mUIHandler with the shared service so sync progress reaches the status line. Each onResume
 * rebuilds the account spinner. Choosing a different account posts to mProgressBarHandler, which
 * shows a wait dialog and starts an OAuthTask. That task reports to mHandler, which either commits
 * the new account and resets the sync tables, or restores the old selection and asks CheckAccount,
 * whose answer arrives at mCheckAccountHandler. A self-reposting runnable locks the spinner and
 * auto-sync box while the service reports a sync in progress.
 */
package com.zenvetia.bcr.worldcard.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.services.picasa.OAuthTask;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.LogCollector;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SettingUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class AuthActivity extends Activity {
	/**
	 * mHandler treats a message with this what-code as the end of an authorization run; 1001 is
	 * the authorization request code and 1002 the Play services recovery code.
	 */
	private static final int REQUEST_CODE_FINISH = 1003;
	private static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	/**
	 * Seconds between runs of doPeriodicTask; multiplied by 1000 for postDelayed, so 5 gives 5000
	 * ms.
	 */
	private static final int MAX_SYNC_INTERVAL_TIME_SECOND = 5;

	/**
	 * Held statically so the static showSyncMessage can reach them; initializeFetchButton assigns
	 * them, so showSyncMessage must not run before onCreate has called it.
	 */
	private static Button mFeedback = null;
	private static Button mStopSyncButton = null;

	private static TextView mTextView = null;
	private static Spinner mAccountTypesSpinner = null;
	private static CheckBox mCheckBox = null;

	/**
	 * Gives static code access to resources; reassigned in onCreate and onResume so it points at
	 * the newest instance of the screen.
	 */
	private static AuthActivity mActivity = null;
	private static TextView mSyncLastTime = null;
	/**
	 * The application object cast to Global; it carries the sync service, the manual-sync and stop
	 * flags and the mSingal lock shared with the rest of the app.
	 */
	private static Global mGlobal = null;

	private AccountManager mAccountManager;
	private LogCollector mLogCollector = null;

	private String[] mNamesArray = null;

	/**
	 * mEmail is the account picked in the spinner and the target of the next authorization;
	 * mOldEmail holds the stored account (setting 100) at the moment of that pick.
	 */
	private String mEmail = null;
	private String mOldEmail = null;

	private OAuthTask mOAuthTask = null;

	private CheckBox mSyncMethodButton = null;

	/**
	 * mIsAccountChange marks a switch the back key may still commit; mIsChangeAccount marks that
	 * the running authorization came from a spinner change, and mHandler uses it to choose its
	 * branch.
	 */
	private boolean mIsAccountChange = false;
	private boolean mIsFirst = true;
	private ProgressDialog mAuthenticateDialog = null;
	/**
	 * Mirrors arg1 of the last mHandler message, false only when arg1 is -1; onKeyDown needs it
	 * true before offering the sync confirmation.
	 */
	private boolean mIsShowDialog = false;

	private Handler mPeriodicEventHandler = new Handler();
	private boolean mIsChangeAccount = false;

	private ProgressDialog mProgressDialog = null;

	/**
	 * Reposts itself every 5 seconds until onDestroy removes it, keeping the account spinner and
	 * auto-sync box disabled for as long as the service reports a sync in progress.
	 */
	private Runnable doPeriodicTask = new Runnable() {
		public void run() {
			if (mGlobal.mService != null && mGlobal.mService.getIsSyncing()) {
				if (mAccountTypesSpinner != null)
					mAccountTypesSpinner.setEnabled(false);
				if (mCheckBox != null)
					mCheckBox.setEnabled(false);
			} else {
				if (mAccountTypesSpinner != null)
					mAccountTypesSpinner.setEnabled(true);
				if (mCheckBox != null)
					mCheckBox.setEnabled(true);
			}
			mPeriodicEventHandler.postDelayed(this, MAX_SYNC_INTERVAL_TIME_SECOND * 1000);
		}
	};

	/**
	 * Registered with the service in onCreate; every message first refreshes the enabled state of
	 * the spinner and check box, then updates the status text.
	 */
	public Handler mUIHandler = new Handler() {
		public void handleMessage(Message aMessage) {
			if (mGlobal.mService != null && mGlobal.mService.getIsSyncing()) {
				if (mAccountTypesSpinner != null)
					mAccountTypesSpinner.setEnabled(false);
				if (mCheckBox != null)
					mCheckBox.setEnabled(false);
			} else {
				if (mAccountTypesSpinner != null)
					mAccountTypesSpinner.setEnabled(true);
				if (mCheckBox != null)
					mCheckBox.setEnabled(true);
			}

			// Step messages carry progress text in obj, which showSyncMessage appends after the
			// syncing label.
			if (aMessage.what == R.id.udm_sync_step) {
				String getRate = (String) aMessage.obj;
				showSyncMessage(aMessage.what, getRate);
			} else if (aMessage.what == R.id.udm_stopsync_finish) {
				showSyncMessage(aMessage.what, null);
				if (WorldCard.mUIHandler != null) {
					WorldCard.mUIHandler.obtainMessage(R.id.udm_sync_finish).sendToTarget();
				}

				if (mCheckBox.isChecked())
					showAutoSyncWarnDialog();
			} else {
				// The manual flag is cleared after the code is shown, so the finish and error
				// branches of showSyncMessage still see a manual sync.
				showSyncMessage(aMessage.what, null);
				mGlobal.mIsManualSync = false;
			}
		}
	};

	/**
	 * The spinner listener posts here, so the wait dialog and the authorization start after the
	 * selection callback has returned; the run goes from mOldEmail to mEmail with request code
	 * 1001.
	 */
	public Handler mProgressBarHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			mAuthenticateDialog = showProgressDialog();
			if (mAuthenticateDialog != null) {
				mAuthenticateDialog.show();
			}

			doOAuthTask(mGlobal, mOldEmail, mEmail, 1001);
		}
	};

	/**
	 * Receives the authorization result. When obj is null, arg1 0 with a spinner change commits
	 * mEmail; any other arg1 only restores the spinner. When obj is set, arg1 0 commits and any
	 * other arg1 restores the spinner and starts CheckAccount.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			if (aMessage.arg1 == -1)
				mIsShowDialog = false;
			else
				mIsShowDialog = true;
			
			// doOAuthTask marked the service as syncing to lock the controls; clearing it here
			// lets doPeriodicTask enable them again.
			if (aMessage.what == REQUEST_CODE_FINISH) {
				if (mGlobal.mService != null)
					mGlobal.mService.setIsSyncing(false);
				
				if (aMessage.obj == null) {
					mOAuthTask = null;
					mIsAccountChange = false;
					// Without a spinner change only the wait dialog is closed; nothing is stored.
					if (!mIsChangeAccount) {
						if (mAuthenticateDialog != null)
							mAuthenticateDialog.dismiss();
					} else {
						mIsChangeAccount = false;
						// Commit: setting 100 takes mEmail, setting 101 (the last sync time) and
						// setting 104 are emptied, and the contact, group and PicasaSync tables
						// are reset, so the next sync starts from nothing for the new account.
						if (aMessage.arg1 == 0) {
							MySettingUtility.updateMySetting(AuthActivity.this, null,
									100, mEmail);
							MySettingUtility.updateMySetting(AuthActivity.this, null,
									101, "");
							MySettingUtility.updateMySetting(AuthActivity.this, null,
									104, "");
							SQLiteDatabase mSQL = WCXF_Utility
									.getSQLiteDatabase(AuthActivity.this, true);
							WCXF_Utility.rebuildContactSyncTable(AuthActivity.this, mSQL);
							WCXF_Utility.rebuildGroupSyncTable(AuthActivity.this, mSQL);
							mSQL.delete("PicasaSync", null, null);
							String getMessage = mActivity.getResources().getString(
									R.string.sync_status_label);
							getMessage = getMessage
									+ mActivity.getResources()
											.getString(R.string.sync_status_none);
							mTextView.setText(getMessage);

							if (mSyncLastTime != null)
								mSyncLastTime
										.setText(R.string.main_setting_sync_notsync_message);

							// When the new sync account equals the export target, the export
							// target is emptied and Global is told the account changed; the notice
							// appears only when export to the system is on.
							String getExportAccount = PreferenceInfo.getInstance()
									.getTargetAccountName(AuthActivity.this);

							if (mEmail.equalsIgnoreCase(getExportAccount)) {
								mGlobal.mIsAccountChange = true;
								PreferenceInfo.getInstance().setTargetAccountName(AuthActivity.this, "");
								PreferenceInfo.getInstance().setTargetAccountType(AuthActivity.this, "");

								if (PreferenceInfo.getInstance().getExportToSystemValue())
									showAccountConfirmDialog().show();
							}
						} else {
							// Authorization not accepted: the spinner goes back to the stored
							// account, matched ignoring case; with no stored account it keeps the
							// new pick.
							String getSyncAccount = MySettingUtility.queryMySetting(
									AuthActivity.this, null,
									100);
							if (getSyncAccount != null && getSyncAccount.length() > 0) {
								for (int i = 0; i < mNamesArray.length; i++) {
									if (mNamesArray[i].equalsIgnoreCase(getSyncAccount)) {
										mAccountTypesSpinner.setSelection(i);
										break;
									}
								}
							}
						}
					}
				} else {
					// Same commit as above, but this branch also closes the wait dialog, because
					// no CheckAccount follows it.
					if (aMessage.arg1 == 0) {
						MySettingUtility.updateMySetting(AuthActivity.this, null,
								100, mEmail);
						MySettingUtility.updateMySetting(AuthActivity.this, null,
								101, "");
						MySettingUtility.updateMySetting(AuthActivity.this, null,
								104, "");
						SQLiteDatabase mSQL = WCXF_Utility.getSQLiteDatabase(AuthActivity.this,
								true);
						WCXF_Utility.rebuildContactSyncTable(AuthActivity.this, mSQL);
						WCXF_Utility.rebuildGroupSyncTable(AuthActivity.this, mSQL);
						mSQL.delete("PicasaSync", null, null);

						String getMessage = mActivity.getResources().getString(
								R.string.sync_status_label);
						getMessage = getMessage
								+ mActivity.getResources().getString(R.string.sync_status_none);
						mTextView.setText(getMessage);

						if (mSyncLastTime != null)
							mSyncLastTime.setText(R.string.main_setting_sync_notsync_message);
						if (mAuthenticateDialog != null)
							mAuthenticateDialog.dismiss();

						String getExportAccount = PreferenceInfo.getInstance().getTargetAccountName(AuthActivity.this);
						if (mEmail.equalsIgnoreCase(getExportAccount)) {
							mGlobal.mIsAccountChange = true;
							PreferenceInfo.getInstance().setTargetAccountName(AuthActivity.this, "");
							PreferenceInfo.getInstance().setTargetAccountType(AuthActivity.this, "");

							if (PreferenceInfo.getInstance().getExportToSystemValue())
								showAccountConfirmDialog().show();
						}
					} else {
						// The selection is restored, and CheckAccount runs off the UI thread; the
						// wait dialog stays open until mCheckAccountHandler closes it.
						String getSyncAccount = MySettingUtility.queryMySetting(AuthActivity.this,
								null, 100);
						if (getSyncAccount != null && getSyncAccount.length() > 0) {
							for (int i = 0; i < mNamesArray.length; i++) {
								if (mNamesArray[i].equalsIgnoreCase(getSyncAccount)) {
									mAccountTypesSpinner.setSelection(i);
									break;
								}
							}
						}

						CheckAccount checkAccount = new CheckAccount();
						if (checkAccount != null)
							checkAccount.start();
					}
				}
			} else if (aMessage.what == R.id.udm_sync_table_rebuild_finish) {
				// A rebuild-finished message only closes the wait dialog.
				if (mAuthenticateDialog != null)
					mAuthenticateDialog.dismiss();
			}
		}
	};

	/**
	 * Handles the CheckAccount answer: arg1 0 (the service did not report a plus account) restores
	 * the spinner and shows a warning that clears the stored account and closes the screen; arg1 1
	 * commits mEmail as the sync account after resetting the sync tables.
	 */
	private final Handler mCheckAccountHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			if (aMessage.what == R.id.udm_sync_check_account_finish) {
				if (aMessage.arg1 == 0) {
					mIsAccountChange = false;

					String getSyncAccount = MySettingUtility.queryMySetting(AuthActivity.this, null, 
							100);
					// A null stored account matches no entry, since equalsIgnoreCase returns false
					// for null, so the selection is left as it is.
					for (int i = 0; i < mNamesArray.length; i++) {
						if (mNamesArray[i].equalsIgnoreCase(getSyncAccount)) {
							mAccountTypesSpinner.setSelection(i);
							break;
						}
					}
					showAccountWarnDialog().show();
				} else {
					MySettingUtility.updateMySetting(AuthActivity.this, null,
							101, "");
					MySettingUtility.updateMySetting(AuthActivity.this, null,
							104, "");
					SQLiteDatabase mSQL = WCXF_Utility.getSQLiteDatabase(AuthActivity.this, true);
					WCXF_Utility.rebuildContactSyncTable(AuthActivity.this, mSQL);
					WCXF_Utility.rebuildGroupSyncTable(AuthActivity.this, mSQL);
					mSQL.delete("PicasaSync", null, null);
					// Here setting 100 is written after the tables are reset, through the open
					// database.
					MySettingUtility.updateMySetting(AuthActivity.this, mSQL,
							100, mEmail);
					((TextView) findViewById(R.id.auth_account_sync_date))
							.setText(R.string.main_setting_sync_notsync_message);

					String getExportAccount = PreferenceInfo.getInstance().getTargetAccountName(AuthActivity.this);
					if (mEmail.equalsIgnoreCase(getExportAccount)) {
						mGlobal.mIsAccountChange = true;
						PreferenceInfo.getInstance().setTargetAccountName(AuthActivity.this, "");
						PreferenceInfo.getInstance().setTargetAccountType(AuthActivity.this, "");

						if (PreferenceInfo.getInstance().getExportToSystemValue())
							showAccountConfirmDialog().show();
					}
				}

				// The wait dialog closes on both answers.
				if (mAuthenticateDialog != null)
					mAuthenticateDialog.dismiss();
			}
		}
	};

	/**
	 * Builds the status line as the label plus a state. Step, finish and the three error codes are
	 * used only during a manual sync; otherwise they fall to the last branch, which reads the
	 * service state. For example, udm_sync_network_error during a manual sync gives label + fail
	 * text + " - " + network error text.
	 */
	public static void showSyncMessage(int aWhat, String aMessage) {
		// The feedback button is hidden on every call; only the retry-error branch shows it again.
		mFeedback.setVisibility(View.GONE);

		String getMessage = null;

		if (aWhat == R.id.udm_sync_step && mGlobal.mIsManualSync) {
			getMessage = mActivity.getResources().getString(R.string.sync_status_label);
			getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_syncing);
			if (aMessage != null && aMessage.length() > 0)
				getMessage = getMessage + aMessage;

			mTextView.setText(getMessage);
			mStopSyncButton.setVisibility(View.VISIBLE);
		} else if (aWhat == R.id.udm_sync_none) {
			getMessage = mActivity.getResources().getString(R.string.sync_status_label);
			getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_none);
			mTextView.setText(getMessage);

			mStopSyncButton.setVisibility(View.GONE);
		} else if (aWhat == R.id.udm_sync_finish && mGlobal.mIsManualSync) {
			getMessage = mActivity.getResources().getString(R.string.sync_status_label);
			getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_none);
			mTextView.setText(getMessage);

			// Setting 101 holds the last sync time in the form convertSSSDateToString reads; empty
			// or null shows the not-synced text, and a null conversion leaves the old text in
			// place.
			getMessage = MySettingUtility.queryMySetting(mActivity, null, 
					101);
			if (getMessage == null || (getMessage != null && getMessage.length() == 0)) {
				if (mSyncLastTime != null)
					mSyncLastTime.setText(R.string.main_setting_sync_notsync_message);
			} else {
				if (mSyncLastTime != null) {
					getMessage = DateUtility.convertSSSDateToString(getMessage);
					if (getMessage != null)
						mSyncLastTime.setText(getMessage);
				}
			}

			mStopSyncButton.setVisibility(View.GONE);
		} else if (aWhat == R.id.udm_sync_retry_error && mGlobal.mIsManualSync) {
			// Error branches clear the manual flag, so later messages from the same run fall to
			// the last branch.
			mGlobal.mIsManualSync = false;

			getMessage = mActivity.getResources().getString(R.string.sync_status_label);
			getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_fail);
			getMessage = getMessage + " - ";
			getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_error_unknow);

			mTextView.setText(getMessage);

			mFeedback.setVisibility(View.VISIBLE);
			mStopSyncButton.setVisibility(View.GONE);
		} else if (aWhat == R.id.udm_sync_network_error && mGlobal.mIsManualSync) {
			mGlobal.mIsManualSync = false;

			getMessage = mActivity.getResources().getString(R.string.sync_status_label);
			getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_fail);
			getMessage = getMessage + " - ";
			getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_error_network);
			mTextView.setText(getMessage);

			mStopSyncButton.setVisibility(View.GONE);
		} else if (aWhat == R.id.udm_sync_aouth_error && mGlobal.mIsManualSync) {
			mGlobal.mIsManualSync = false;

			getMessage = mActivity.getResources().getString(R.string.sync_status_label);
			getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_fail);
			getMessage = getMessage + " - ";
			getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_error_oauth);
			mTextView.setText(getMessage);

			mStopSyncButton.setVisibility(View.GONE);
		} else if (aWhat == R.id.udm_sync_continous) {
			getMessage = mActivity.getResources().getString(R.string.sync_status_label);
			getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_syncing);
			mTextView.setText(getMessage);

			mStopSyncButton.setVisibility(View.VISIBLE);
		} else {
			// Covers unknown codes and the step, finish and error codes of automatic syncs: it
			// shows syncing with the stop button only while the service says it is syncing.
			getMessage = mActivity.getResources().getString(R.string.sync_status_label);
			if (mGlobal.mService != null && mGlobal.mService.getIsSyncing()) {
				getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_syncing);
				mStopSyncButton.setVisibility(View.VISIBLE);
			} else {
				getMessage = getMessage + mActivity.getResources().getString(R.string.sync_status_none);
				mStopSyncButton.setVisibility(View.GONE);
			}
			mTextView.setText(getMessage);
		}
	}

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// The static fields are set before any view work, because initializeFetchButton and
		// showSyncMessage read mGlobal and mActivity.
		mGlobal = (Global) getApplicationContext();
		mIsShowDialog = false;
		mActivity = this;

		setContentView(R.layout.auth);
		setTitle(getTitle());

		// Must come before showSyncMessage, which dereferences mFeedback, mTextView and
		// mStopSyncButton.
		initializeFetchButton();

		showSyncMessage(mGlobal.mSyncStatus, null);

		if (mGlobal.mService != null)
			mGlobal.mService.setHandler(mUIHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without the application object the screen cannot work, so it closes.
		if (mGlobal == null) {
			if (mAuthenticateDialog != null)
				mAuthenticateDialog.dismiss();

			finish();
		} else {
			mActivity = this;

			mNamesArray = getAccountNames();

			// -1 on the first resume opens the Google add-account screen. -1 on a later resume,
			// after the user came back without adding one, clears the Google sync tables and
			// closes. 0 wipes the stored account and the sync tables. Any other value looks up the
			// stored account.
			int rtn_code = CommonUtility.checkAccount(AuthActivity.this);
			if (mIsFirst && rtn_code == -1) {
				mIsFirst = false;
				String[] getAccountType = { "com.google" };

				Intent getIntent = new Intent(Settings.ACTION_ADD_ACCOUNT);
				getIntent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, getAccountType);
				startActivity(getIntent);
			} else if (!mIsFirst && rtn_code == -1) {
				SQLiteDatabase getSQL = WCXF_Utility.getSQLiteDatabase(AuthActivity.this, true);
				getSQL.delete("GoogleContactSync", null, null);
				getSQL.delete("GoogleGroupSync", null, null);
				if (mAuthenticateDialog != null)
					mAuthenticateDialog.dismiss();

				finish();
			} else {
				// Clears setting 100, setting 101, setting 104, both Google sync tables and the
				// sync account preference, then closes the database.
				if (rtn_code == 0) {
					mIsAccountChange = false;
					mIsShowDialog = false;
					SQLiteDatabase getSQL = WCXF_Utility.getSQLiteDatabase(this, true);
					MySettingUtility.updateMySetting(this, getSQL,
							101, "");
					MySettingUtility.updateMySetting(this, null,
							104, "");
					MySettingUtility.updateMySetting(this, getSQL,
							100, "");
					getSQL.delete("GoogleContactSync", null, null);
					getSQL.delete("GoogleGroupSync", null, null);
					WCXF_Utility.closeDatabase(this);

					PreferenceInfo.getInstance().setSyncAccountValue(this, "");
				} else if (rtn_code != 0) {
					// Copies the stored account as AccountManager spells it into mEmail; for
					// example, a stored name that matches the second entry ignoring case sets
					// mEmail to mNamesArray[1].
					String getSelectedAccount = MySettingUtility.queryMySetting(
							this, null,
							100);
					if (getSelectedAccount != null && getSelectedAccount.length() > 0) {
						boolean isFound = false;
						int index = 0;
						for (String ptrAccount : mNamesArray) {
							if (ptrAccount.equalsIgnoreCase(getSelectedAccount)) {
								isFound = true;
								break;
							}

							index++;
						}

						if (isFound)
							mEmail = mNamesArray[index];
					}
				}

				// Rebuilt on every resume so accounts added in the system settings appear; it is
				// disabled at once during a sync instead of waiting 5 seconds for doPeriodicTask.
				mAccountTypesSpinner = initializeSpinner(R.id.auth_account_types_spinner, mNamesArray);
				if (mGlobal.mService != null && mGlobal.mService.getIsSyncing())
					mAccountTypesSpinner.setEnabled(false);
				setSpinnerListener();

				// Each resume posts the runnable again; onDestroy removes every pending post of
				// it.
				mPeriodicEventHandler.postDelayed(doPeriodicTask, MAX_SYNC_INTERVAL_TIME_SECOND * 1000);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The wait dialog is dismissed before the window goes away.
		if (mAuthenticateDialog != null)
			mAuthenticateDialog.dismiss();

		if (mPeriodicEventHandler != null)
			mPeriodicEventHandler.removeCallbacks(doPeriodicTask);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// With auto-sync off and a pending switch after a result whose arg1 was not -1, the user
		// is asked whether to sync now; with auto-sync on, mEmail is stored directly. The key
		// event is always passed on to super.
		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			boolean isAutoSync = PreferenceInfo.getInstance().getAutoSyncAccountValue(this);
			if (!isAutoSync && mIsAccountChange && mIsShowDialog) {
				mIsAccountChange = false;
				showSyncConfirmDialog().show();
			}

			if (isAutoSync && mIsAccountChange) {
				SQLiteDatabase getSQL = WCXF_Utility.getSQLiteDatabase(this, true);
				MySettingUtility.updateMySetting(this, getSQL,
						101, "");
				MySettingUtility.updateMySetting(this, null,
						104, "");
				MySettingUtility.updateMySetting(this, getSQL,
						100, mEmail);

				PreferenceInfo.getInstance().setSyncAccountValue(this, mEmail);
			}
		}

		return super.onKeyDown(aKeyCode, aEvent);
	}

	/**
	 * Not cancelable, so one button must be chosen; both store mEmail as the sync account, clear
	 * settings 101 and 104 and close the screen.
	 */
	private Dialog showSyncConfirmDialog() {
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.bcr_logo)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setMessage(R.string.msg_dialog_dsync_body)
				.setNegativeButton(R.string.common_cancel_label,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface aDialog, int aWhich) {
								SQLiteDatabase getSQL = WCXF_Utility.getSQLiteDatabase(
										AuthActivity.this, true);
								MySettingUtility.updateMySetting(AuthActivity.this,
										getSQL, 101, "");
								MySettingUtility.updateMySetting(AuthActivity.this,
										null, 104, "");
								MySettingUtility.updateMySetting(AuthActivity.this,
										getSQL, 100, mEmail);

								PreferenceInfo.getInstance().setSyncAccountValue(AuthActivity.this, mEmail);
								WCXF_Utility.closeDatabase(AuthActivity.this);

								aDialog.dismiss();
								finish();
							}
						})
				.setPositiveButton(R.string.common_ok_label,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface aDialog, int aWhich) {
								SQLiteDatabase getSQL = WCXF_Utility.getSQLiteDatabase(
										AuthActivity.this, true);
								MySettingUtility.updateMySetting(AuthActivity.this,
										getSQL, 101, "");
								MySettingUtility.updateMySetting(AuthActivity.this,
										null, 104, "");
								MySettingUtility.updateMySetting(AuthActivity.this,
										getSQL, 100, mEmail);

								PreferenceInfo.getInstance().setSyncAccountValue(AuthActivity.this, mEmail);
								WCXF_Utility.closeDatabase(AuthActivity.this);
								// OK also starts a manual sync that reports to the main screen's
								// handler, so its progress is shown there after this screen
								// closes.
								mGlobal.mIsFirstBindService = false;
								if (mGlobal.mService != null) {
									mGlobal.mIsManualSync = true;
									CommonUtility.writeToLogFile(AuthActivity.this, "doSync() 2222222222\n");
									mGlobal.mService.doSync(true, true, WorldCard.mUIHandler);
								}

								aDialog.dismiss();
								finish();
							}
						}).create();
	}

	/**
	 * Only tells the user the export target was reset; OK just closes it.
	 */
	private Dialog showAccountConfirmDialog() {
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.bcr_logo)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setMessage(R.string.msg_dialog_default_body)
				.setPositiveButton(R.string.common_ok_label,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface aDialog, int aWhich) {
								aDialog.dismiss();
							}
						}).create();
	}

	/**
	 * Binds the status views and buttons and loads the last sync time, the auto-sync state and the
	 * Wi-Fi-only state from stored settings.
	 */
	private void initializeFetchButton() {
		mTextView = (TextView) findViewById(R.id.sync_message);
		mStopSyncButton = (Button) findViewById(R.id.auth_sync_stop_button);
		if (mStopSyncButton != null) {
			mStopSyncButton.setVisibility(View.GONE);
			mStopSyncButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View aView) {
					showStopSyncWarnDialog();
				}
			});
		}
		mFeedback = (Button) findViewById(R.id.auth_feedback_button);
		mFeedback.setVisibility(View.GONE);
		mFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// The log is collected in the background behind dialog 114. The subject joins the
				// product string, build version, date and "Lite" for the lite build. The file name
				// is the date with spaces turned into underscores and colons and hyphens removed,
				// so "1-2 3:4" becomes "12_34".
				mLogCollector = new LogCollector(AuthActivity.this);
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						return mLogCollector.collect();
					}

					@Override
					protected void onPreExecute() {
						showDialog(114);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						String getFormattedDate = DateUtility.getNowDateInfo();

						String getEmail = getResources().getString(R.string.main_about_product_sendemail);
						String getSubject = getResources().getString(R.string.main_about_feedback_email_subject) + " " + 
								DateUtility.getBuildVersion(AuthActivity.this) + " " + getFormattedDate;
						if (Define.isLiteVersion(AuthActivity.this))
							getSubject = getSubject + " " + "Lite";
						String getText = SettingUtility.getFeedbackInfo(AuthActivity.this);
						
						String getFileName = getFormattedDate.replace(" ", "_");
						getFileName = getFileName.replace(":", "");
						getFileName = getFileName.replace("-", "");

						String getFilePath = Environment.getExternalStorageDirectory().toString() + File.separator + getFileName + ".txt";

						dismissDialog(114);
						boolean getReturnCode = mLogCollector.sendLogFile(getEmail, getSubject,
								getText, "Preface\nPreface line 2", getFilePath, null);
						
						// If sendLogFile reports failure, a mailto chooser carries the subject and
						// text but no attachment.
						if (!getReturnCode) {
							String strURI = "mailto:" + getResources().getString(R.string.main_about_product_sendemail);
							Intent getIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(strURI));
							if (getIntent != null) {
								getIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject);
								getIntent.putExtra(Intent.EXTRA_TEXT, getText);
								startActivity(Intent.createChooser(getIntent, null));
							}
						}
					}
				}.execute();
			}
		});

		mSyncLastTime = (TextView) findViewById(R.id.auth_account_sync_date);
		String getLastTime = MySettingUtility.queryMySetting(this, null, 101);
		if (getLastTime == null || (getLastTime != null && getLastTime.length() == 0))
			mSyncLastTime.setText(R.string.main_setting_sync_notsync_message);
		else {
			getLastTime = DateUtility.convertSSSDateToString(getLastTime);
			if (getLastTime != null)
				mSyncLastTime.setText(getLastTime);
		}

		boolean isAutoSync = PreferenceInfo.getInstance().getAutoSyncAccountValue(this);
		mCheckBox = (CheckBox) findViewById(R.id.auth_check_on_off);
		mCheckBox.setChecked(isAutoSync);
		// The choice is saved and passed to the service; in both states the service gets the main
		// screen's handler, so auto-sync messages go there.
		mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				mGlobal.mIsFirstBindService = false;
				PreferenceInfo.getInstance().setAutoSyncAccountValue(AuthActivity.this,
						mCheckBox.isChecked());

				if (mCheckBox.isChecked()) {
					if (mGlobal.mService != null) {
						mGlobal.mService.enableAutoSync(true);
						mGlobal.mService.setUIHandler(WorldCard.mUIHandler);
					}
				} else {
					if (mGlobal.mService != null) {
						mGlobal.mService.enableAutoSync(false);
						mGlobal.mService.setUIHandler(WorldCard.mUIHandler);
					}
				}
			}
		});

		// The Wi-Fi-only choice is only saved here; it is not passed to the service.
		boolean isOnlyWifi = PreferenceInfo.getInstance().getSyncNetworkTypeValue(this);
		mSyncMethodButton = (CheckBox) findViewById(R.id.auth_account_sync_method_button);
		mSyncMethodButton.setChecked(isOnlyWifi);
		mSyncMethodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				PreferenceInfo.getInstance().setSyncNetworkTypeValue(AuthActivity.this, mSyncMethodButton.isChecked());
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int aID) {
		Dialog getDialog = null;
		// Only id 114, the feedback progress dialog, is built here and shown at once; other ids
		// return null.
		if (aID == 114) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setTitle(R.string.app_name);
			progress.setMessage(this.getResources().getString(R.string.cardholder_search_wcxf_wait));
			progress.setIndeterminate(true);
			progress.show();
			getDialog = progress;
		}

		return getDialog;
	}

	private void setSpinnerListener() {
		// During a sync a selection only raises a toast. The adapter hides the hint item, so the
		// last drop-down position is the create-account item; for accounts [a, b] the items are
		// [a, b, create, hint], getCount is 3 and position 2 is create.
		mAccountTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> aParent, View aView, int aPosition, long aItemID) {
				if (mGlobal.mService != null && mGlobal.mService.getIsSyncing()) {
					Toast.makeText(AuthActivity.this, R.string.main_setting_syncing_warn_msg,
							Toast.LENGTH_LONG).show();
				} else {
					mGlobal.mIsStopSync = true;

					// Opens the add-account screen, then puts the spinner back on the stored
					// account, or keeps the clicked position when none is stored.
					if ((aPosition == (aParent.getCount() - 1))) {
						String[] getAccountType = { "com.google" };
						Intent getIntent = new Intent(Settings.ACTION_ADD_ACCOUNT);
						getIntent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, getAccountType);
						startActivity(getIntent);
						
						String getSyncAccount = MySettingUtility.queryMySetting(
								AuthActivity.this, null,
								100);
						if (getSyncAccount != null && getSyncAccount.length() > 0) {
							for (int i = 0; i < mNamesArray.length; i++) {
								if (mNamesArray[i].equalsIgnoreCase(getSyncAccount)) {
									mAccountTypesSpinner.setSelection(i);
									break;
								}
							}
						} else
							mAccountTypesSpinner.setSelection(aPosition);
					} else if (aPosition != aParent.getCount()) {
						if (CommonUtility.isNetworkConnect(AuthActivity.this)) {
							String getNowAccount = MySettingUtility.queryMySetting(AuthActivity.this, null, 
									100);

							mOldEmail = getNowAccount;
							mEmail = aParent.getItemAtPosition(aPosition).toString();

							if (mEmail != null && mEmail.length() > 0) {
								// A null stored account, or the same account chosen again
								// (ignoring case), starts no authorization.
								if (getNowAccount != null && !getNowAccount.equalsIgnoreCase(mEmail)) {
									mIsChangeAccount = true;
									if (mAuthenticateDialog != null)
										mAuthenticateDialog.dismiss();

									mIsAccountChange = true;
									mProgressBarHandler.obtainMessage(0).sendToTarget();
								}
							}
						} else {
							showNetworkWarnDialog().show();
						}
					}

					// mIsStopSync stays true only while this selection is handled.
					mGlobal.mIsStopSync = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> aParent) {}
		});
	}

	/**
	 * Not cancelable, so it stays up until mHandler or mCheckAccountHandler dismisses it.
	 */
	private ProgressDialog showProgressDialog() {
		ProgressDialog getDialog = null;

		getDialog = new ProgressDialog(mActivity);
		getDialog.setMessage(getResources().getString(R.string.msg_dialog_authenticate_wait));
		getDialog.setIndeterminate(true);
		getDialog.setCancelable(false);

		return getDialog;
	}

	private void showStopSyncWarnDialog() {
		new AlertDialog.Builder(this).setIcon(R.drawable.bcr_logo)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setMessage(R.string.main_setting_sync_message)
				.setNegativeButton(R.string.common_cancel_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface aDialog, int aWhich) {
						aDialog.cancel();
					}
				})
				.setPositiveButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface aDialog, int aWhich) {
						// Raises the global stop flags; the stop thread runs and lowers them again
						// only when checkAccount returns 1 and the service exists.
						mGlobal.mIsDestroy = true;
						mGlobal.mIsWCXFStop = true;

						int rtn_code = CommonUtility.checkAccount(AuthActivity.this);
						if (rtn_code == 1 && mGlobal.mService != null) {
							mProgressDialog = new ProgressDialog(AuthActivity.this);
							if (mProgressDialog != null) {
								mProgressDialog.setMessage(getResources().getString(R.string.sync_status_close_syncing));
								mProgressDialog.setIndeterminate(true);
								mProgressDialog.setCancelable(false);
								mProgressDialog.show();
							}

							new Thread(new Runnable() {
								@Override
								public void run() {
									// Waits on mSingal only while the service still reports
									// syncing. The wait is timed, because the sync can end and
									// notify between the check and the wait.
									if (mGlobal.mService != null && mGlobal.mService.getIsSyncing()) {
										synchronized (mGlobal.mSingal) {
											CommonUtility.writeToFile(AuthActivity.this, "onKeyDown mGlobal.mSingal.wait()\n");
											mGlobal.mIsDestroy = true;
											try {
												// Re-checks every second until the service stops
												// syncing; a notify on mSingal wakes it sooner.
												while (mGlobal.mService != null && mGlobal.mService.getIsSyncing())
													mGlobal.mSingal.wait(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}

									if (mProgressDialog != null)
										mProgressDialog.cancel();

									// After the wait the flags are lowered and udm_stopsync_finish
									// goes to mUIHandler, which updates the views on the UI
									// thread.
									mGlobal.mIsDestroy = false;
									mGlobal.mIsWCXFStop = false;
									if (mUIHandler != null)
										mUIHandler.obtainMessage(R.id.udm_stopsync_finish).sendToTarget();
								}
							}).start();
						}

						aDialog.cancel();
					}
				}).create().show();
	}

	private void showAutoSyncWarnDialog() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.bcr_logo)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setMessage(R.string.main_setting_autosync_message)
				.setNegativeButton(R.string.common_cancel_label, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface aDialog, int aWhich) {
								aDialog.cancel();
							}
						})
				.setPositiveButton(R.string.common_ok_label, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface aDialog, int aWhich) {
								// OK turns auto-sync off in the same way as unchecking the box,
								// and the box is enabled again.
								mGlobal.mIsFirstBindService = false;
								mCheckBox.setChecked(false);
								mCheckBox.setEnabled(true);
								PreferenceInfo.getInstance().setAutoSyncAccountValue(
										AuthActivity.this, mCheckBox.isChecked());
								if (mGlobal.mService != null) {
									mGlobal.mService.enableAutoSync(false);
									mGlobal.mService.setUIHandler(WorldCard.mUIHandler);
								}

								aDialog.cancel();
							}
						}).create().show();
	}

	private Dialog showAccountWarnDialog() {
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.bcr_logo)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setMessage(R.string.msg_dialog_account_plus_body)
				.setPositiveButton(R.string.common_ok_label, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface aDialog, int aWhich) {
								// OK clears the stored account and closes the screen.
								aDialog.dismiss();

								MySettingUtility.updateMySetting(AuthActivity.this, null, 
										100, "");
								finish();
							}
						}).create();
	}

	private Dialog showNetworkWarnDialog() {
		return new AlertDialog.Builder(this)
		.setIcon(R.drawable.bcr_logo)
		.setTitle(R.string.app_name)
		.setCancelable(false)
		.setMessage(R.string.iab_no_network)
		.setPositiveButton(R.string.common_ok_label, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						// The selection was not applied, so OK puts the spinner back on the stored
						// account.
						String getSyncAccount = MySettingUtility.queryMySetting(
								AuthActivity.this, null,
								100);
						if (getSyncAccount != null && getSyncAccount.length() > 0) {
							for (int i = 0; i < mNamesArray.length; i++) {
								if (mNamesArray[i].equalsIgnoreCase(getSyncAccount)) {
									mAccountTypesSpinner.setSelection(i);
									break;
								}
							}
						}

						aDialog.dismiss();
					}
				}).create();
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);

		// Only request 1001 with RESULT_OK reaches handleAuthorizeResult; the syncing flag is
		// cleared for every result so the controls unlock.
		if (aRequestCode == 1001 && aResultCode == Activity.RESULT_OK)
			handleAuthorizeResult(aResultCode, aIntentData);

		if (mGlobal.mService != null)
			mGlobal.mService.setIsSyncing(false);
	}

	public void show(final String aMessage) {
		// Posted to the UI thread so worker threads can call it.
		this.runOnUiThread(new Runnable() {
			public void run() {
				mTextView.setText(aMessage);
			}
		});
	}

	public void showErrorDialog(final int aCode) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Uses request code 1002 and runs on the UI thread.
				Dialog getDialog = GooglePlayServicesUtil.getErrorDialog(aCode,
						AuthActivity.this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
				getDialog.show();
			}
		});
	}

	private void handleAuthorizeResult(int aResultCode, Intent aIntentData) {
		// A null intent shows a retry hint; RESULT_OK reruns the authorization for the same
		// mOldEmail and mEmail with request code 1001.
		if (aIntentData == null)
			show("Unknown error, click the button again");
		else {
			if (aResultCode == Activity.RESULT_OK)
				doOAuthTask(mGlobal, mOldEmail, mEmail, 1001);
			else if (aResultCode == Activity.RESULT_CANCELED)
				show("User rejected authorization.");
			else
				show("Unknown error, click the button again");
		}
	}

	private String[] getAccountNames() {
		String[] getNames = null;

		mAccountManager = AccountManager.get(this);
		// Names come in AccountManager order; the method returns null when there is no Google
		// account.
		Account[] getAccounts = mAccountManager.getAccountsByType("com.google");
		if (getAccounts != null && getAccounts.length > 0) {
			getNames = new String[getAccounts.length];

			for (int i = 0; i < getNames.length; i++)
				getNames[i] = getAccounts[i].name;
		}

		return getNames;
	}

	private Spinner initializeSpinner(int aViewID, String[] aValues) {
		// The items are the account names, then the create-account entry, then the hint, which the
		// adapter keeps out of the drop-down list.
		String getCreateAccount = getResources().getString(R.string.main_setting_sync_create_account);
		String getHintAccount = getResources().getString(R.string.main_setting_sync_item_title);

		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < aValues.length; i++)
			items.add(aValues[i]);
		items.add(getCreateAccount);
		items.add(getHintAccount);

		boolean isFound = false;
		int index = -1;
		String getSelectedAccount = MySettingUtility.queryMySetting(this, null, 
				100);
		if (getSelectedAccount != null && getSelectedAccount.length() > 0) {
			for (String ptrAccount : aValues) {
				// index is raised before the compare, so the first account is 0; matching here is
				// exact, not case-insensitive.
				index++;
				if (ptrAccount.equals(getSelectedAccount)) {
					isFound = true;
					break;
				}
			}
		}

		MySpinnerAdapter adapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner getSpinner = (Spinner) findViewById(aViewID);
		getSpinner.setAdapter(adapter);

		// With no match the hint is selected; for accounts [a, b] that is position 3.
		if (!isFound)
			getSpinner.setSelection(items.size() - 1);
		else
			getSpinner.setSelection(index);

		return getSpinner;
	}

	/**
	 * Holds all items but reports one fewer, so a selection can still point at the hidden last
	 * item; with 4 items getCount returns 3.
	 */
	class MySpinnerAdapter extends ArrayAdapter<String> {
		public MySpinnerAdapter(Context aContext, int aResource, ArrayList<String> objects) {
			super(aContext, aResource, objects);
		}

		// The last item is the hint text and is kept out of the drop-down list
		@Override
		public int getCount() {
			int count = super.getCount();
			return count - 1;
		}

		@Override
		public String getItem(int aPosition) {
			return super.getItem(aPosition);
		}

		@Override
		public long getItemId(int aPosition) {
			return super.getItemId(aPosition);
		}
	}

	private void doOAuthTask(Context aContext, String aOldEmail, String aEmail, int aRequestCode) {
		// Any earlier task still running is cancelled before the new one starts.
		if (mOAuthTask != null) {
			if (!mOAuthTask.isCancelled())
				mOAuthTask.cancel(true);
		}

		// Marks the service as syncing so the spinner and auto-sync box stay locked until mHandler
		// or onActivityResult clears it.
		if (mGlobal.mService != null)
			mGlobal.mService.setIsSyncing(true);

		mOAuthTask = new OAuthTask(AuthActivity.this, mGlobal.mSyncServices, mHandler, aOldEmail, aEmail, aRequestCode);
		if (mOAuthTask != null)
			mOAuthTask.execute();
	}

	/**
	 * Asks the service off the UI thread and posts arg1 1 if it reports a plus account, or 0 if it
	 * does not or no service is bound.
	 */
	class CheckAccount extends Thread {
		@Override
		public void run() {
			if (mCheckAccountHandler != null) {
				int isPlusAccount = 0;

				if (mGlobal.mService != null && mGlobal.mService.isPlusAccount())
					isPlusAccount = 1;

				mCheckAccountHandler.obtainMessage(R.id.udm_sync_check_account_finish, isPlusAccount, 0).sendToTarget();
			}
		}
	}
}
