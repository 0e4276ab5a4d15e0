/*
 * Activity that verifies the app's license through the checker while a non-cancelable progress
 * dialog is shown. It encrypts the SIM subscriber id, starts a check, and handles the finish
 * message on the UI thread. A successful check is repeated until the cached try counter reaches
 * zero; then it writes a payment file when a buy account exists and returns RESULT_OK. Failures
 * return RESULT_CANCELED with the server's message code, first showing an exit dialog for codes
 * 014 and 015.
 */
package com.zenvetia.chunghwa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.google.gdata.data.DateTime;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.utilities.DESUtil;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;

public class Verification extends Activity {

	/**
	 * Both the first check and every repeated check use this key to encrypt the subscriber id.
	 */
	private static final String DES_KEY = "CHANGEME";
	private static final String LICENSE = "bcr_license";
	private Context mContext = null;
	private ProgressDialog mProgressDialog = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.Prot_license_validating_message_wait));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		TelephonyManager telmgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// getSubscriberId can return null, for example with no SIM, and then the checker receives
		// an empty string.
		String aSIM = telmgr.getSubscriberId();
		try {
			String aIMSI = "";
			if (aSIM != null) {
				aIMSI = DESUtil.encryptDES(aSIM, DES_KEY);
			}

			HamiLicenseChecker aChecker = new HamiLicenseChecker(mHamiHandler, aIMSI);
			aChecker.doHamiChecker();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * It takes the current Date through the gdata DateTime wrapper and returns its value, which is
	 * stored as the last check time.
	 */
	private long getCurrentTime() {
		java.util.Date aTime = new java.util.Date();
		DateTime aDateTime = new DateTime(aTime.getTime());
		long aSecond = aDateTime.getValue();
		return aSecond;
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Clearing the field makes later calls no-ops, which matters because success and
			// failure paths may each call this.
			mProgressDialog = null;
		}
	}

	/**
	 * The Handler is created when the activity is built on the main thread, so handleMessage runs
	 * on the UI thread and may touch dialogs and finish the activity.
	 */
	private Handler mHamiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == HamiLicenseChecker.HAMI_CHECK_FINISH) {
				Bundle aBundle = new Bundle();
				Intent aIntent = new Intent();
				if (msg.arg1 == HamiLicenseChecker.RESPONSE.SUCCESS) {

					HamiLicenseChecker.RDATA aRData = (HamiLicenseChecker.RDATA) msg.obj;
					// A success counts only when a subscriber number came back that contains no
					// '*'.
					if (aRData != null && aRData.mSubNo != null && !aRData.mSubNo.contains("*")) {
						closeProgressDialog();

						// The cached try count sets how many more successful checks must run
						// before activation happens.
						long aTryTimes = AppPreferenceManager.getInstance().getCacheTimes(Verification.this);
						if (aTryTimes <= 0) {

							String aBuyAccount = CommonUtility.getBuyAccount(Verification.this);

							if (aBuyAccount != null && aBuyAccount.length() > 0) {

								// The check time is stored only when a buy account exists, before
								// the payment file is written.
								AppPreferenceManager.getInstance().setCheckTime(Verification.this, getCurrentTime());

								String aDataPath = getApplicationInfo().dataDir + File.separator;
								String aDataFile = getPackageName();
								String aOutFile = LICENSE;

								// The native call receives the app data directory with a trailing
								// separator, the package name, the output file name LICENSE and
								// the buy account, each as default-charset bytes.
								JNISDK_LITE.GeneratePaymentFile(aDataPath.getBytes(), aDataFile.getBytes(), aOutFile.getBytes(), aBuyAccount.getBytes());

								AppPreferenceManager.getInstance().setActivationMode(Verification.this, 3);

								aBundle.putString(HamiLicenseChecker.RESULT_CODE, aRData.mMessage);
							} else {
								aBundle.putString(HamiLicenseChecker.RESULT_CODE, aRData.mMessage);
							}
							aIntent.putExtras(aBundle);
							setResult(RESULT_OK, aIntent);
							finish();

						} else {
							// The count is decremented and clamped at zero, then a new check
							// starts; its success comes back to this same handler, so a count of 2
							// gives two more rounds before the activation branch runs.
							long aCacheTimes = aTryTimes - 1;
							if (aCacheTimes < 0) {
								aCacheTimes = 0;
							}
							AppPreferenceManager.getInstance().setCacheTimes(Verification.this, aCacheTimes);

							TelephonyManager telmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
							String aSIM = telmgr.getSubscriberId();

							try {
								HamiLicenseChecker aChecker = new HamiLicenseChecker(mHamiHandler, DESUtil.encryptDES(aSIM, DES_KEY));
								aChecker.doHamiChecker();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else {
						closeProgressDialog();
						aRData.mMessage = "";
						// An empty message code is returned with RESULT_CANCELED when the success
						// reply lacks a usable subscriber number.
						aBundle.putString(HamiLicenseChecker.RESULT_CODE, aRData.mMessage);
						aIntent.putExtras(aBundle);
						setResult(RESULT_CANCELED, aIntent);
						finish();
					}
				} else {
					closeProgressDialog();
					final HamiLicenseChecker.RDATA aRData = (HamiLicenseChecker.RDATA) msg.obj;

					// Only codes 014 and 015 get a dialog that the user must dismiss; every other
					// failure finishes the activity right away.
					if (aRData != null && aRData.mMessage != null && (aRData.mMessage.compareTo(HamiLicenseChecker.ERROR_014) == 0 || aRData.mMessage.compareTo(HamiLicenseChecker.ERROR_015) == 0)) {
						// show the failure message

						String aMessage;
						if (aRData != null && aRData.mMessage != null) {
							if (aRData.mMessage.compareTo(HamiLicenseChecker.ERROR_011) == 0) {
								aMessage = String.format(mContext.getResources().getString(R.string.Prot_chunghwa_error_2), HamiLicenseChecker.SERVICE_NAME, aRData.mMessage, HamiLicenseChecker.SERVICE_NAME);
							} else if ((aRData.mMessage.compareTo(HamiLicenseChecker.ERROR_013) == 0) || (aRData.mMessage.compareTo(HamiLicenseChecker.ERROR_016) == 0)) {
								aMessage = String.format(mContext.getResources().getString(R.string.Prot_chunghwa_error_3), HamiLicenseChecker.SERVICE_NAME, aRData.mMessage);
							} else {
								aMessage = String.format(mContext.getResources().getString(R.string.Prot_chunghwa_error_1), aRData.mMessage);
							}
						} else {
							aMessage = "";
						}

						// The dialog is non-cancelable; the exit button and the back key both
						// return RESULT_CANCELED carrying the server's message code.
						AlertDialog aDialog = new AlertDialog.Builder(Verification.this).setTitle(R.string.Com_AppName_WorldCardMobile).setMessage(aMessage).setNegativeButton(R.string.Prot_dialog_button_exit_label, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();

								Intent intent = new Intent();
								Bundle aMsg = new Bundle();
								aMsg.putString(HamiLicenseChecker.RESULT_CODE, aRData.mMessage);
								intent.putExtras(aMsg);
								setResult(RESULT_CANCELED, intent);
								finish();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

								switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									dialog.dismiss();

									Intent intent = new Intent();
									Bundle aMsg = new Bundle();
									aMsg.putString(HamiLicenseChecker.RESULT_CODE, aRData.mMessage);
									intent.putExtras(aMsg);
									setResult(RESULT_CANCELED, intent);
									finish();
									break;
								}
								// Returning false leaves key handling to the dialog's default
								// behavior after the back key has already finished the activity.
								return false;
							}
						}).setCancelable(false).create();

						if (aDialog != null) {
							aDialog.show();
						}

					} else {

						if (aRData != null) {

							if (aRData.mMessage == null) {
								aRData.mMessage = "";
							}
							aBundle.putString(HamiLicenseChecker.RESULT_CODE, aRData.mMessage);
							aIntent.putExtras(aBundle);
							setResult(RESULT_CANCELED, aIntent);
						} else {

							// With no parsed reply, as after a network error, the result carries
							// no Intent, so the caller gets null data.
							setResult(RESULT_CANCELED, null);
						}
						finish();
					}
				}
			}
		}
	};
}
