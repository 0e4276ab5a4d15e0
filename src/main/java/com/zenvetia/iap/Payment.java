/*
 * Runs an in-app billing check for a single license SKU and then hands control to the main or
 * import screen. onCreate either shows a no-network dialog or starts the billing helper
 * asynchronously. When setup succeeds, the inventory listener either reports an already owned
 * license (verify mode) or launches the purchase flow, whose result comes back through
 * onActivityResult to mPurchaseFinishedListener. When setup or the inventory query fails, a
 * payment file in the app data directory is checked through a native call instead. mVerifyEnable
 * is read once from the launching intent and decides both the inventory branch and whether
 * startAppLauncher opens another activity.
 */
package com.zenvetia.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;

public class Payment extends Activity {
    // Debug tag, for logging
    private static final String TAG = "Payment";

    // The request code passed to the purchase flow.
    private static final int RC_REQUEST = 10001;

	/**
	 * SKU queried in the inventory, bought in the purchase flow and passed as bytes to
	 * GeneratePaymentFile, so a change here affects all three.
	 */
	private static final String LICENSE = "bcr_license";
	/**
	 * Handed to IabHelper, which uses it to verify purchase signatures.
	 */
	private static final String PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	// The helper object
    private IabHelper mHelper;
    // Progress dialog
    private ProgressDialog mProgressDialog;
    // 是否要驗證License
    public static final String VERIFY_ENABLE = "VERIFY_ENABLE";
    /**
     * Stays false unless the launching intent carries VERIFY_ENABLE=true. When true, the activity
     * only checks an existing purchase and never starts the purchase flow, and startAppLauncher
     * opens the next screen.
     */
    private boolean		mVerifyEnable = false;
	
	/**
	 * Ids passed to showDialog and dispatched in onCreateDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_NOT_NETWORK_ID = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "Creating IAB helper.");
		
		// Extras are null when the activity is launched without any, in which case mVerifyEnable
		// keeps its false default.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mVerifyEnable = extras.getBoolean(VERIFY_ENABLE, false);
		}
		
		// The connectivity check applies only outside verify mode. Verify mode goes on to billing
		// setup even offline and can fall back to the local payment file when setup fails.
		if(!mVerifyEnable && !NetworkUtil.isConnected(Payment.this))
		{
			showDialog(DIALOG_NOT_NETWORK_ID);
		}
		else
		{
			if(mVerifyEnable)
			{
				// Non-cancelable spinner, shown only in verify mode. It stays up until a failure
				// branch or onDestroy dismisses it.
				mProgressDialog = new ProgressDialog(Payment.this);
				mProgressDialog.setMessage(getResources().getString(R.string.Prot_license_validating_message_wait));
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
			
			// Create the helper, passing it our context and the public key to verify signatures with
			mHelper = new IabHelper(this, PUBLIC_KEY);
			
			// enable debug logging (for a production application, you should set this to false).
			mHelper.enableDebugLogging(true);
			
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			IabHelper.OnIabSetupFinishedListener mGotInAppBillingGoodsListener = new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");
					
					// A failed setup does not stop the activity; it falls back to the locally
					// stored payment file.
					if (!result.isSuccess()) 
					{
						if (mProgressDialog != null && mProgressDialog.isShowing()) 
						{
							mProgressDialog.dismiss();
                        }
						
						// Oh noes, there was a problem.
						Log.d(TAG, "Problem setting up in-app billing: " + result);
						
						checkLocalLicense();
					} 
					else
					{
						// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
						try {
							// The setup callback arrives asynchronously, and by then onDestroy may
							// already have nulled mHelper.
							if(mHelper!=null)
							{
								mHelper.queryInventoryAsync(mGotInventoryListener);
							}
						} catch (IabHelper.IabAsyncInProgressException e) {
							Log.d(TAG, "Error querying inventory. Another async operation in progress.");
						}
					}
				}
			};
			
			// Any exception from setup is caught so the spinner is dismissed and the local-file
			// check still finishes the activity instead of leaving it open.
			try
			{
				mHelper.startSetup(mGotInAppBillingGoodsListener);
			}
            catch (Exception e) 
			{
            	e.printStackTrace();
            	
    			if (mProgressDialog != null && mProgressDialog.isShowing()) 
    			{
    				mProgressDialog.dismiss();
                }
    			
            	checkLocalLicense();
            }
		}

	} // onCreate
	
	/**
	 * Chooses the account: on the Amazon market it is the stored IAP account; otherwise it is the
	 * buy account, reset to "" unless it contains "@". With a non-empty account, VerifyPaymentFile
	 * receives the data directory with a trailing separator, the account bytes and the language
	 * index, and a return of 0 counts as licensed. Example: a buy account of "guest" has no "@",
	 * so it becomes "" and startAppLauncher(false) runs without the native call.
	 */
	private void checkLocalLicense()
	{
		int aLanguageIndex = VersionManager.getLiteLanguage(Payment.this);

		String aAccount = "";
		
		if(VersionManager.isAmazonMarket(this))
		{
			aAccount = AppPreferenceManager.getInstance().getIAPAccount(this);
		}
		else
		{
			aAccount = CommonUtility.getBuyAccount(this);
			
			if(!aAccount.contains("@"))
			{
				aAccount = "";
			}
		}

		Log.d(TAG, "Account=" + aAccount);
		
		if(aAccount!=null && aAccount.length()>0)
		{
			// getBytes encodes with the platform default charset, so the path and account reach
			// native code in that encoding.
			int aResult = JNISDK_LITE.VerifyPaymentFile((getApplicationInfo().dataDir+File.separator).getBytes(), 
					aAccount.getBytes(), 
					aLanguageIndex);
			
			Log.d(TAG, "VerifyPaymentFile=" + aResult);
			
			if(aResult==0)
			{
				startAppLauncher(true);
			}
			else
			{
				startAppLauncher(false);
			}
			
		}
		else
		{
			startAppLauncher(false);
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) 
			{
				// Repeats the local-file check of checkLocalLicense, including the "@" filter and
				// a native result of 0 meaning licensed; only the log text differs.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
                }
				
				Log.d(TAG, "Failed to query inventory: " + result);
				
				int aLanguageIndex = VersionManager.getLiteLanguage(Payment.this);

				String aAccount = "";
				
				if(VersionManager.isAmazonMarket(Payment.this))
				{
					aAccount = AppPreferenceManager.getInstance().getIAPAccount(Payment.this);
				}
				else
				{
					aAccount = CommonUtility.getBuyAccount(Payment.this);
					
					if(!aAccount.contains("@"))
					{
						aAccount = "";
					}
				}

				Log.d(TAG, "mGotInventoryListener Account=" + aAccount);
				
				if(aAccount!=null && aAccount.length()>0)
				{
					int aResult = JNISDK_LITE.VerifyPaymentFile((getApplicationInfo().dataDir+File.separator).getBytes(), 
							aAccount.getBytes(), 
							aLanguageIndex);
					
					Log.d(TAG, "mGotInventoryListener VerifyPaymentFile=" + aResult);
					
					if(aResult==0)
					{
						startAppLauncher(true);
					}
					else
					{
						startAppLauncher(false);
					}
					
				}
				else
				{
					startAppLauncher(false);
				}
				
			} 
			else
			{
				// Only the LICENSE SKU is looked up; other items in the inventory are ignored.
				boolean isPurchase = inventory.hasPurchase(LICENSE);
				
				Log.d(TAG, "isPurchase=" + isPurchase);
				
				Log.d(TAG, "mVerifyEnable=" + mVerifyEnable);
				
				if(mVerifyEnable)
				{
					if(isPurchase)
					{
						// With an owned license in verify mode, this branch sets RESULT_OK with
						// BCR_LICENSE true. It then has the native code generate a payment file
						// from the data directory, package name, SKU and buy account. Unlike the
						// verify paths, this account is not filtered for "@".
						Bundle bundle = new Bundle();
				        bundle.putBoolean("BCR_LICENSE", true);

				        Intent intent = new Intent();
				        intent.putExtras(bundle);
						
						setResult(Activity.RESULT_OK, intent);
						
						String aAccount = CommonUtility.getBuyAccount(Payment.this);
						
						Log.d(TAG, "getAccount=" + aAccount);
						
						if(aAccount!=null && aAccount.length()>0)
						{
							JNISDK_LITE.GeneratePaymentFile((getApplicationInfo().dataDir+File.separator).getBytes(), 
									getPackageName().getBytes(), 
									LICENSE.getBytes(), 
									aAccount.getBytes());
							
							// 設定免費版序號啟動模式
							AppPreferenceManager.getInstance().setActivationMode(Payment.this, 4);
							// Records activation mode 4 and the current Unix time as the last
							// license check.
							AppPreferenceManager.getInstance().setLicenseCheckTime(Payment.this, DateTimeUtil.getCurrentUnixTime());
						}
						
						// In verify mode startAppLauncher calls setResult again with its own
						// intent, and that later call replaces the result set above.
						startAppLauncher(true);
					}
					else
					{
						Bundle bundle = new Bundle();
				        bundle.putBoolean("BCR_LICENSE", false);

				        Intent intent = new Intent();
				        intent.putExtras(bundle);
						
						setResult(Activity.RESULT_CANCELED, intent);
						
						startAppLauncher(false);
					}
				}
				else
				{
					// Launch the purchase UI flow.
					// We will be notified of completion via mPurchaseFinishedListener
					try 
					{
						// The empty developer payload is what verifyDeveloperPayload later
						// receives. The outcome arrives via onActivityResult, then
						// handleActivityResult, then mPurchaseFinishedListener. If another async
						// operation is running, the exception is only logged and the activity
						// stays open.
						mHelper.launchPurchaseFlow(Payment.this, LICENSE, RC_REQUEST, mPurchaseFinishedListener, "");
					} 
					catch (IabHelper.IabAsyncInProgressException e)
					{
						Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
					}
				}
				

				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			}
		}
	};


	/**
	 * Failure and payload rejection both finish without calling setResult, so the caller sees the
	 * Activity default of RESULT_CANCELED with no BCR_LICENSE extra.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
			if (result.isFailure()) 
			{
				Log.d(TAG, "Error purchasing: " + result);
				
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
                }
				
				finish();
				
				return;
			}
			
			if (!verifyDeveloperPayload(purchase)) 
			{
				Log.d(TAG, "Error purchasing. Authenticity verification failed.");
				
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
                }
				
				finish();
				
				return;
			}
			

			// A successful LICENSE purchase sets RESULT_OK, writes the payment file and stores the
			// activation data, as the inventory path does. It then simply finishes instead of
			// calling startAppLauncher.
			if (purchase.getSku().equals(LICENSE))
			{
				Bundle bundle = new Bundle();
		        bundle.putBoolean("BCR_LICENSE", true);

		        Intent intent = new Intent();
		        intent.putExtras(bundle);
		        
				setResult(Activity.RESULT_OK, intent);
				
				String aAccount = CommonUtility.getBuyAccount(Payment.this);
				
				if(aAccount!=null && aAccount.length()>0)
				{
					int aResult = JNISDK_LITE.GeneratePaymentFile((getApplicationInfo().dataDir+File.separator).getBytes(), 
							getPackageName().getBytes(), 
							LICENSE.getBytes(), 
							aAccount.getBytes());

					// 設定免費版序號啟動模式
					AppPreferenceManager.getInstance().setActivationMode(Payment.this, 4);
					AppPreferenceManager.getInstance().setLicenseCheckTime(Payment.this, DateTimeUtil.getCurrentUnixTime());
					
					Log.d(TAG, "GeneratePaymentFile=" + aResult);
				}
					
			} 
			else 
			{
				Bundle bundle = new Bundle();
		        bundle.putBoolean("BCR_LICENSE", false);

		        Intent intent = new Intent();
		        intent.putExtras(bundle);
		        
				setResult(Activity.RESULT_CANCELED, intent);
			}
			
			finish();
		}
	};
	
	/** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }
    
    /**
     * The helper recognises RC_REQUEST and invokes mPurchaseFinishedListener. The activity
     * finishes whichever request code arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else 
		{
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		
		finish();
	}
    
    /**
     * disposeWhenFinished lets a pending async operation complete before the helper is released.
     * Nulling mHelper makes the setup callback's null check skip the inventory query. A dialog
     * still showing is dismissed so it does not outlive its activity window.
     */
    @Override
    public void onDestroy() 
    {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}

		if (mProgressDialog!= null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
        }
    }
	
	/**
	 * finish() only schedules the close, so the rest of the method still runs. In verify mode it
	 * opens MainActivity, or ImportActivity when the stored import flag is set and the launch
	 * intent is ACTION_VIEW on a path ending in .wcxf or .vcf, compared case-insensitively via
	 * toLowerCase. Example: "/sdcard/Card.VCF" becomes "/sdcard/card.vcf", so ImportActivity
	 * receives that Uri. Every other case with the flag set clears it. Outside verify mode only
	 * RESULT_OK is set, whatever aIsLicensed is.
	 */
	private void startAppLauncher(boolean aIsLicensed)
	{
		finish();
		
		Log.d("ZenveTia", "startAppLauncher aIsLicensed=" + aIsLicensed);
		
		if(mVerifyEnable)
		{
			Intent aIntent = new Intent(Payment.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Log.d("ZenveTia", "startAppLauncher getImportValue=" + AppPreferenceManager.getInstance().getImportValue(this));
			if(AppPreferenceManager.getInstance().getImportValue(this))
			{
				if(getIntent()!=null && 
						getIntent().getAction()!=null && 
						getIntent().getAction().equals(Intent.ACTION_VIEW))
				{
					final Uri aFileUri = getIntent().getData();
					if(aFileUri!=null && aFileUri.getPath()!=null)
					{
						String aFilePath = aFileUri.getPath().toLowerCase();
						Log.d("ZenveTia", "startAppLauncher filePath=" + aFilePath);
						if(aFilePath!=null && (aFilePath.endsWith(".wcxf") || aFilePath.endsWith(".vcf")))
						{
							aIntent = new Intent(Payment.this, ImportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    		aIntent.setAction(Intent.ACTION_VIEW);
				    		aIntent.setData(aFileUri);
						}
						else
						{
							AppPreferenceManager.getInstance().setImportValue(this, false);
						}
					}
					else
					{
						AppPreferenceManager.getInstance().setImportValue(this, false);
					}
				}
				else
				{
					AppPreferenceManager.getInstance().setImportValue(this, false);
				}
			}
			
			Bundle bundle = new Bundle();
	        bundle.putBoolean("BCR_LICENSE", aIsLicensed);

			aIntent.putExtras(bundle);
			
			// setFlags replaces the NEW_TASK|SINGLE_TOP flags added earlier, leaving only
			// REORDER_TO_FRONT on the started intent.
			startActivity(aIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			
			// The result carries aIntent, so the caller also receives the BCR_LICENSE extra.
			if(!aIsLicensed)
			{
				setResult(Activity.RESULT_CANCELED, aIntent);
			}
			else
			{
				setResult(Activity.RESULT_OK, aIntent);
			}
			
		}
		else
		{
			setResult(Activity.RESULT_OK);
		}
	}

	/**
	 * The first two dialogs exit through startAppLauncher(false); the no-network dialog only
	 * finishes. Each back-key handler returns false, so the key event is not consumed after the
	 * dialog is dismissed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			return (new AlertDialog.Builder(this))
					.setTitle(R.string.Com_AppName_WorldCardMobile)
					.setCancelable(false)
					.setMessage(R.string.Net_network_error_unavailable)
					.setNegativeButton(R.string.Prot_dialog_button_exit_label,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									
									startAppLauncher(false);
								}
							})
					.setOnKeyListener(new Dialog.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										dialog.dismiss();
										startAppLauncher(false);
									}
									return false;
								}
							}).create();
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			return (new AlertDialog.Builder(this))
					.setTitle(R.string.Com_AppName_WorldCardMobile)
					.setCancelable(false)
					.setMessage(R.string.Prot_license_validating_message_not_support)
					.setNegativeButton(R.string.Prot_dialog_button_exit_label,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									
									startAppLauncher(false);
								}
							})
					.setOnKeyListener(new Dialog.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										dialog.dismiss();
										startAppLauncher(false);
									}
									return false;
								}
							}).create();
		case DIALOG_NOT_NETWORK_ID:
			return (new AlertDialog.Builder(this))
					.setTitle(R.string.Com_AppName_WorldCardMobile)
					.setMessage(R.string.Net_network_error_unavailable)
					.setNegativeButton(R.string.Prot_dialog_button_exit_label,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									
									finish();
								}
							})
					.setOnKeyListener(new Dialog.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										dialog.dismiss();
										finish();
									}
									return false;
								}
							}).setCancelable(false).create();
		}
		// Ids outside the three cases produce no dialog.
		return null;
	}
	
}
