/*
 * Runs an Amazon in-app purchasing flow as an Android activity that either buys the license item
 * or, in verify mode, re-checks an existing purchase. onCreate registers an AppPurchasingObserver
 * and asks for the user id. The observer then reports each result through the listener methods
 * here, which start the purchase, update the shared Global purchase flag, store the IAP account
 * and write or delete the payment file. The VERIFY_ENABLE extra decides, in most callbacks,
 * whether a failure shows a warning dialog or returns to the main activity. mIsFailed is set by
 * the failure callbacks and makes any later startAppLauncher call do nothing.
 */
package com.zenvetia.amazon.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.zenvetia.amazon.iap.AppPurchasingObserver.PurchaseData;
import com.zenvetia.amazon.iap.AppPurchasingObserver.PurchaseDataStorage;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.main.WorldCard;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.UpdateUtility;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class AmazonIAP extends Activity implements AppPurchasingObserverListener 
{
	/**
	 * Package-visible key string; its bytes go to the native payment-file generator together with
	 * the account id.
	 */
	static final String LICENSE = "bcr_license_amazon";
	private static final String TAG = "Zenvetia";

	/**
	 * For showing and hiding debugging log
	 */  
	private static final boolean DEBUG = false;

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog; the progress dialog uses the
	 * literal 113, which must stay distinct from these.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_NOT_NETWORK_ID = 3;

	/**
	 * Read from the VERIFY_ENABLE extra. When true, the activity only re-checks an existing
	 * license, skips the network check and returns to the main activity instead of showing
	 * warnings.
	 */
	private boolean mVerifyEnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		log("AmazonIAP onCreate");

		// The cast requires the application object to be a Global; the field is static, so every
		// instance of this activity shares it.
		mGlobal = (Global) getApplicationContext();

		final Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// Missing extras or a missing key leave verify mode off, so the default path is a new
			// purchase.
			mVerifyEnable = extras.getBoolean("VERIFY_ENABLE", false);
		}

		// Verify mode proceeds without checking the mobile network. Otherwise, no network leads to
		// the no-network dialog, whose exit and Back just finish, and no observer is registered.
		if(mVerifyEnable || CommonUtility.isMobileNetworkAvailable(this))
		{
			// The storage must exist before the observer is built, because the observer is given
			// it and the callbacks below read the same instance.
			purchaseDataStorage = new PurchaseDataStorage(this);
			final AppPurchasingObserver purchasingObserver = new AppPurchasingObserver(this /* Context */, purchaseDataStorage);
			// The listener is set before registration so that responses are delivered to the
			// callbacks in this activity.
			purchasingObserver.setListener(this);

			// now that the AppPurchasingObserver has been configured,
			// register the observer with the PurchasingManager
			log("onCreate: registering AppPurchasingObserver");
			PurchasingManager.registerObserver(purchasingObserver);


			if(mVerifyEnable)
			{
				// In verify mode the progress dialog (id 113) stays up until a callback calls
				// removeDialog(113).
				showDialog(113);
			}

			// Request the UserId of the currently signed in user.
			log("onCreate: call initiateGetUserIdRequest");
			// The answer arrives later through onGetUserIdResponseSuccessful or
			// onGetUserIdResponseFailed.
			PurchasingManager.initiateGetUserIdRequest();
		}
		else
		{
			showDialog(DIALOG_NOT_NETWORK_ID);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		log("AmazonIAP onResume");
	}


	//
	// When the user has changed, replays the stored purchase requests and
	// clears the purchase state if nothing is left to fulfill.
	@Override
	public void onGetUserIdResponseSuccessful(final String userId, final boolean userChanged)
	{
		log("AmazonIAP onGetUserIdResponseSuccessful");		
		log("onGetUserIdResponseSuccessful: update display if userId (" + userId + ") user changed from previous stored user (" + userChanged + ")");		
		if (userChanged == true) 
		{
			// Stored requests are replayed only when the user changed. Example: a request still in
			// SENT state is skipped because its response never came, while one whose token is not
			// yet fulfilled is passed to onPurchaseResponseSuccess and then marked fulfilled.
			final Set<String> requestIds = purchaseDataStorage.getAllRequestIds();
			log("onGetUserIdResponseSuccessful: (" + requestIds.size() + ") saved requestIds");

			for (String requestId : requestIds)
			{
				PurchaseData purchaseData = purchaseDataStorage.getPurchaseData(requestId);
				if (purchaseData == null)
				{
					log("onGetUserIdResponseSuccessful: could NOT find purchaseData for requestId (" + requestId + "), skipping");					
					continue;
				}

				if (purchaseDataStorage.isRequestStateSent(requestId))
				{
					log("onGetUserIdResponseSuccessful: have not received purchase response for requestId still in SENT status: requestId (" + requestId + "), skipping");					
					continue;
				}

				log("onGetUserIdResponseSuccessful: requestId (" + requestId + ") " + purchaseData);

				final String purchaseToken = purchaseData.getPurchaseToken();
				final String sku = purchaseData.getSKU();

				log("purchaseData.isPurchaseTokenFulfilled()="+purchaseData.isPurchaseTokenFulfilled());

				if (!purchaseData.isPurchaseTokenFulfilled()) 
				{
					log("onGetUserIdResponseSuccess: requestId (" + requestId + ") userId (" + userId + ") sku (" + sku + ") purchaseToken (" + purchaseToken + ") was NOT fulfilled, fulfilling purchase now");
					// This reuses the success handler, which sets the purchased flag, may write
					// the payment file and then finishes or calls startAppLauncher. finish does
					// not return early, so the storage updates below still run.
					onPurchaseResponseSuccess(userId, sku, purchaseToken);

					// Marking both the token and the request fulfilled keeps the next user change
					// from fulfilling the same purchase again.
					purchaseDataStorage.setPurchaseTokenFulfilled(purchaseToken);
					purchaseDataStorage.setRequestStateFulfilled(requestId);
				} 
				else 
				{
					removeDialog(113);
					// For a token that is already fulfilled, the stored SKU decision picks the
					// branch: true only logs, while false clears the purchase flag, deletes the
					// payment file and leaves.
					final boolean shouldFulfillSKU = purchaseDataStorage.shouldFulfillSKU(sku);
					log("shouldFulfillSKU="+shouldFulfillSKU);

					// if should fulfill, then skip
					if (shouldFulfillSKU)
					{
						log("onGetUserIdResponseSuccess: should fulfill sku (" + sku + ") is true, so fulfilling purchasing now");
					}     
					// else clear the purchase state
					else
					{
						mGlobal.mIsLitePurchased = false;

						removeDialog(113);

                        UpdateUtility.deletePaymentFile(this);

						startAppLauncher();
					}
				}
			}

			// A user change with no stored requests means there is nothing to restore, so the flag
			// and payment file are cleared; the activity is not closed here.
			if (requestIds.size() == 0)
			{
				mGlobal.mIsLitePurchased = false;

				removeDialog(113);

                UpdateUtility.deletePaymentFile(this);
			}
		}
		else
		{
			// The user is unchanged, so nothing is replayed and only the progress dialog is
			// dropped.
			removeDialog(113);
		}
	}

	@Override
	public void onGetUserIdResponseFailed(final String requestId)
	{
		log("AmazonIAP onGetUserIdResponseFailed");

		removeDialog(113);

		log("onGetUserIdResponseFailed for requestId (" + requestId + ")");
		// Recorded so that a later startAppLauncher call does nothing.
		mIsFailed = true;

		if (!mVerifyEnable)
		{
			// Outside verify mode the unlicensed message is shown with a suffix naming the
			// failure; the dialog's exit button then finishes.
			String errMsg = getResources().getString(R.string.lvl_dialog_unlicensed_error_body) + "(UserIdResponseFailed)";
			showWarningDialog(errMsg);
		}
		else
		{
			// startAppLauncher2 ignores mIsFailed, so verify mode returns to the main activity
			// even after a failure.
			startAppLauncher2();
		}
	}

	@Override
	public void onItemDataResponseSuccessfulWithUnavailableSkus(final Set<String> unavailableSkus)
	{
		log("AmazonIAP onItemDataResponseSuccessfulWithUnavailableSkus");

		removeDialog(113);

		log("onItemDataResponseSuccessfulWithUnavailableSkus: for (" + unavailableSkus.size() + ") unavailableSkus");

		mIsFailed = true;

		if (!mVerifyEnable)
		{
			String errMsg = getResources().getString(R.string.lvl_dialog_unlicensed_error_body) + "(UnavailableSkus)";
			showWarningDialog(errMsg);
		}
		else
		{
			startAppLauncher2();
		}
	}

	@Override
	public void onItemDataResponseSuccessful(final Map<String, Item> itemData)
	{
		log("AmazonIAP onItemDataResponseSuccessful="+mVerifyEnable);

		// The loop walks the returned items for logging only, stopping at the license item's SKU.
		final Set<Map.Entry<String,Item>> entrySet = itemData.entrySet();
		for (Map.Entry<String, Item> entry : entrySet) 
		{
			final String sku = entry.getKey();
			final Item item = entry.getValue();

			log("onItemDataResponseSuccessful: sku (" + sku + ") item (" + item + ")");
			if (MySKU.IAP_ITEM.getSku().equals(sku) == true)
			{
				break;
			}
		}

		if (!mVerifyEnable)
		{
			// Outside verify mode this starts the purchase of the license SKU. The returned
			// request id is stored with fresh purchase data so that onGetUserIdResponseSuccessful
			// can replay it later.
			final String requestId = PurchasingManager.initiatePurchaseRequest(MySKU.IAP_ITEM.getSku());
			final PurchaseData purchaseData = purchaseDataStorage.newPurchaseData(requestId);

			log("onBuyAccessToLevel2Click: requestId (" + requestId + ") requestState (" + purchaseData.getRequestState() + ")");
		}
		else
		{
			// Verify mode only needs the item data request to succeed; it closes the progress
			// dialog and leaves through startAppLauncher.
			removeDialog(113);
			startAppLauncher();
		}
	}

	@Override
	public void onItemDataResponseFailed(final String requestId)
	{
		log("AmazonIAP onItemDataResponseFailed");

		removeDialog(113);

		log("onItemDataResponseFailed: for requestId (" + requestId + ")");
		mIsFailed = true;

		if (!mVerifyEnable)
		{
			String errMsg = getResources().getString(R.string.lvl_dialog_unlicensed_error_body) + "(ItemDataResponseFailed)";
			showWarningDialog(errMsg);
		}
		else
		{
			startAppLauncher2();
		}
	}

	//
	// Called on a successful purchase; stores the account and generates the payment file.
	@Override
	public void onPurchaseResponseSuccess(final String userId,
			final String sku,
			final String purchaseToken)
	{		
		log("AmazonIAP onPurchaseResponseSuccess");

		log("onPurchaseResponseSuccess: for userId (" + userId + ") sku (" + sku + ") purchaseToken (" + purchaseToken + ")");

		// The flag is set even when userId or the token is missing. The account and payment file
		// are written only when userId is non-empty and the token is non-null.
		mGlobal.mIsLitePurchased = true;

		String userId1 = userId;

		if(userId1 != null && userId1.length() > 0)
		{	
			if(purchaseToken != null)
			{
				PreferenceInfo.getInstance().setIAPAccount(this, userId1);

				// This is the data directory with a trailing separator. It is passed with the
				// package name, LICENSE and userId to native code as bytes in the platform default
				// charset.
				String dir = getApplicationInfo().dataDir + File.separator;	        
				JNISDK_LITE.GeneratePaymentFile(dir.getBytes(), this.getPackageName().getBytes(), LICENSE.getBytes(), userId1.getBytes()); 
			}
		}

		// Verify mode goes through startAppLauncher, which respects mIsFailed; otherwise the
		// purchase screen simply closes.
		if (mVerifyEnable)
		{
			startAppLauncher();
		}
		else
		{
			finish();
		}
	}

	//
	// Called when the user already owns the item; stores the account,
	// generates the payment file and enables the entitlement.
	@Override
	public void onPurchaseResponseAlreadyEntitled(final String userId, final String sku)
	{
		log("AmazonIAP onPurchaseResponseAlreadyEntitled");

		log("onPurchaseResponseAlreadyEntitled: for userId (" + userId + ") sku (" + sku + ")");

		String userId1 = userId;

		if(userId1 != null && userId1.length() > 0)
		{			
			if(userId != null)
			{
				// Here the flag is set only when userId is non-empty. enableEntitlementForSKU
				// below sets it again when the SKU matches the license item.
				mGlobal.mIsLitePurchased = true;

				PreferenceInfo.getInstance().setIAPAccount(this, userId1);

				String dir = getApplicationInfo().dataDir + File.separator;	        
				JNISDK_LITE.GeneratePaymentFile(dir.getBytes(), this.getPackageName().getBytes(), LICENSE.getBytes(), userId1.getBytes()); 
			}
		}

		// Runs whether or not the account was stored, and always closes the progress dialog and
		// calls startAppLauncher.
		enableEntitlementForSKU(sku);
	}

	//
	// Shows a warning dialog for a failed purchase of an invalid SKU.
	@Override
	public void onPurchaseResponseInvalidSKU(final String userId, final String sku)
	{
		log("AmazonIAP onPurchaseResponseInvalidSKU");

		// Set before the branch so that startAppLauncher stays inert afterwards.
		mIsFailed = true;
		removeDialog(113);

		log("onPurchaseResponseInvalidSKU: for userId (" + userId + ") sku (" + sku + ")");		

		if (!mVerifyEnable)
		{
			String errMsg = getResources().getString(R.string.lvl_dialog_unlicensed_error_body) + "(InvalidSKU="+sku+")";
			showWarningDialog(errMsg);
		}
		else
		{
			startAppLauncher2();
		}

	}

	//
	// Handles a failed purchase.
	@Override
	public void onPurchaseResponseFailed(final String requestId, final String sku)
	{
		log("AmazonIAP onPurchaseResponseFailed");

		mIsFailed = true;

		removeDialog(113);

		log("onPurchaseResponseFailed: for requestId (" + requestId + ") sku (" + sku + ")");

		// No warning dialog is shown here: outside verify mode the activity just finishes.
		if (mVerifyEnable)
		{
			startAppLauncher2();
		}
		else
		{
			finish();
		}
	}


	//
	// Restores a purchase reported by the purchase updates: stores the account
	// and generates the payment file.
	@Override
	public void onPurchaseUpdatesResponseSuccess(final String userId, final String sku, final String purchaseToken)
	{
		log("AmazonIAP onPurchaseUpdatesResponseSuccess");

		log("onPurchaseUpdatesResponseSuccess: for userId (" + userId + ") sku (" + sku + ") purchaseToken (" + purchaseToken + ")");

		String userId1 = userId;

		if(userId1 != null && userId1.length() > 0)
		{			
			if(purchaseToken != null)
			{
				// As in the other purchase paths, the flag, account and payment file are set only
				// when userId is non-empty and the token is non-null.
				mGlobal.mIsLitePurchased = true;
				PreferenceInfo.getInstance().setIAPAccount(this, userId1);

				String dir = getApplicationInfo().dataDir + File.separator;	        
				JNISDK_LITE.GeneratePaymentFile(dir.getBytes(), this.getPackageName().getBytes(), LICENSE.getBytes(), userId1.getBytes()); 
			}
		}

		removeDialog(113);

		// Always leaves through startAppLauncher, which does nothing if an earlier failure set
		// mIsFailed.
		startAppLauncher();
	}

	//
	// Handles an in app purchase being revoked by the Amazon Appstore.
	@Override
	public void onPurchaseUpdatesResponseSuccessRevokedSku(final String userId,
			final String revokedSku)
	{
		log("AmazonIAP onPurchaseUpdatesResponseSuccessRevokedSku");

		removeDialog(113);

		log("onPurchaseUpdatesResponseSuccessRevokedSku: for userId (" + userId + ") revokedSku (" + revokedSku + ")");

		// Only a revoke of the license SKU clears the flag and payment file. Any other revoked SKU
		// shows the billing-not-supported dialog, whose exit and Back call startAppLauncher.
		if (MySKU.IAP_ITEM.getSku().equals(revokedSku) == true) {
			log("onPurchaseUpdatesResponseSuccessRevokedSku: disabling play level 2 button");
			log("onPurchaseUpdatesResponseSuccessRevokedSku: fulfilledCountDown for revokedSKU (" + revokedSku + ")");
            mGlobal.mIsLitePurchased = false;
            UpdateUtility.deletePaymentFile(this);
		}
		else
		{
			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}

	//
	// Shows a warning dialog for failed PurchaseUpdates.
	@Override
	public void onPurchaseUpdatesResponseFailed(final String requestId)
	{
		log("AmazonIAP onPurchaseUpdatesResponseFailed");

		mIsFailed = true;
		removeDialog(113);

		log("onPurchaseUpdatesResponseFailed: for requestId (" + requestId + ")");

		if (!mVerifyEnable)
		{
			String errMsg = getResources().getString(R.string.lvl_dialog_unlicensed_error_body) + "(PurchaseUpdatesResponseFailed="+requestId+")";
			showWarningDialog(errMsg);
		}
		else
		{
			startAppLauncher2();
		}
	}

	private void disableButtonsForUnavailableSkus(final Set<String> unavailableSkus) {
		log("AmazonIAP disableButtonsForUnavailableSkus");

		// Logs only an unavailable SKU that is in MySKU.getAll() and equals the license item;
		// every other SKU passes without output.
		for (final String unavailableSKU : unavailableSkus)
		{
			if (MySKU.getAll().contains(unavailableSKU) == false)
			{
			}
			else if (MySKU.IAP_ITEM.getSku().equals(unavailableSKU) == true)
			{
				log("disableButtonsForUnavailableSkus: unavailableSKU (" + unavailableSKU + ")");
			}
		}
	}

	private void enableEntitlementForSKU(final String sku) {
		log("AmazonIAP enableEntitlementForSKU");

		removeDialog(113);

		// A non-matching SKU leaves the flag as it was, but the method still closes the dialog and
		// calls startAppLauncher.
		if (MySKU.IAP_ITEM.getSku().equals(sku) == true)
		{
			mGlobal.mIsLitePurchased = true;
		}

		startAppLauncher();
	}



	private void startAppLauncher()
	{
    	log("AmazonIAP startAppLauncher");

    	// After any failure this does nothing and the activity stays open. Otherwise, in verify
    	// mode, the main activity is brought forward with REORDER_TO_FRONT rather than created
    	// again if it is already in the task, and this activity finishes either way.
    	if (!mIsFailed)
    	{
    		if(mVerifyEnable)
    		{
    			startActivity(new Intent(this, WorldCard.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    		}

    		finish();
    	}
	}

	/**
	 * Unlike startAppLauncher, this runs regardless of mIsFailed and always opens the main
	 * activity before finishing.
	 */
	private void startAppLauncher2()
	{
    	log("AmazonIAP startAppLauncher2");

		startActivity(new Intent(this, WorldCard.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

		finish();
	}

	
	private void showWarningDialog(String aWarningMessage)
	{
		// Built fresh on each call instead of through showDialog. Because it cannot be cancelled,
		// only the exit button or the Back key closes it; both return to the main activity in
		// verify mode and otherwise just finish.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setCancelable(false).setMessage(aWarningMessage)
				.setNegativeButton(R.string.common_exit_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

						if (mVerifyEnable)
					    {
					    	if(mVerifyEnable)
					    	{
					    		startActivity(new Intent(AmazonIAP.this, WorldCard.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					    	}

					    	finish();
					    }
					    else
					    {
							finish();
					    }
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										dialog.dismiss();

										if (mVerifyEnable)
									    {
									    	if(mVerifyEnable)
									    	{
									    		startActivity(new Intent(AmazonIAP.this, WorldCard.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
									    	}

									    	finish();
									    }
									    else
									    {
											finish();
									    }
									}
									
									// Returning false leaves the key event unconsumed even after
									// Back is handled.
									return false;
									}	
								})
								.create();
								
		alertDialog.show();
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only for ids it has not cached; removeDialog drops the cached
		// instance, so the next showDialog(113) builds a new one.
		switch(id) {
		case DIALOG_NOT_NETWORK_ID:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.iab_no_network)
			.setNegativeButton(R.string.common_exit_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();

					finish();
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();

						finish();
					}
					return false;
				}
			})
			.setCancelable(false)
			.create();

		// An indeterminate spinner that cannot be cancelled, so it stays until a callback calls
		// removeDialog(113).
		case 113:
			// License checking progress
		
			final ProgressDialog checkingDialog = new ProgressDialog(this);
			checkingDialog.setMessage(getResources().getString(R.string.lvl_dialog_checking_license_body));
			checkingDialog.setIndeterminate(true);
			checkingDialog.setCancelable(false);
			return checkingDialog;
						

		// Both exit paths go through startAppLauncher, so after a failure the dialog closes but
		// the activity remains.
		case DIALOG_CANNOT_CONNECT_ID:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setCancelable(false)
			.setMessage(R.string.iab_no_network)
			.setNegativeButton(R.string.common_exit_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startAppLauncher();
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						startAppLauncher();
					}
					return false;
				}
			})
			.create();

		// Shown for a revoked SKU other than the license item; its exits behave like the
		// cannot-connect dialog.
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setCancelable(false)
			.setMessage(R.string.iab_not_support)
			.setNegativeButton(R.string.common_exit_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startAppLauncher();
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						startAppLauncher();
					}
					return false;
				}
			})
			.create();

			default:
			return null;
		}
	}

	private void log(final String msg) {
		// With DEBUG false nothing is logged, though callers still build their message strings.
		if (AmazonIAP.DEBUG)
			Log.d(TAG, msg);
	}

	/**
	 * Created only when onCreate passes the network or verify check; the callbacks that read it
	 * rely on that path having run.
	 */
	private PurchaseDataStorage purchaseDataStorage;

    private static Global mGlobal = null;
    /**
     * Once set true it stays true for this instance, and startAppLauncher checks it before
     * leaving.
     */
    private boolean mIsFailed = false;


    @Override
    public void onNotFoundBuyLog()
    {
        // The same reset used for a revoked license SKU or an empty request history: the purchase
        // flag is cleared and the payment file deleted, with the activity left open.
        mGlobal.mIsLitePurchased = false;
        UpdateUtility.deletePaymentFile(this);
    }

}
