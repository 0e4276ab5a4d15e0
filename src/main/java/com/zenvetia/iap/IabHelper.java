/*
 * Wraps the billing service's binder interface in steps that must run in order. startSetup binds
 * and checks support; queryInventoryAsync and launchPurchaseFlow may run only after that;
 * disposeWhenFinished unbinds. One asynchronous operation runs at a time: flagStartAsync marks it
 * and flagEndAsync clears it, and a second call in between throws IabAsyncInProgressException. A
 * purchase spans two calls. launchPurchaseFlow stores the request code and listener, and the
 * activity must pass its onActivityResult into handleActivityResult, which ends the operation and
 * reports. Both inventory and purchase data go through verifyPurchase against the constructor's
 * key.
 */
package com.zenvetia.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service (API version 3): binds to it, lists the items
 * that the user owns and runs the purchase flow. Every purchase is taken only when its signature
 * verifies against the app's public key.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes are this helper's own failures, kept outside the service's non-negative
     * range.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Every service call asks for version 3 of the API and for one-time in-app items only.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * The bind intent is limited to the Play Store package, so only that package's service can
     * answer this action.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** Thrown when an operation starts while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String aMessage) {
            super(aMessage);
        }
    }

    /**
     * The application context, so the helper holds no activity; dispose sets it to null.
     */
    private Context mContext;
    private final String mSignatureBase64;
    /**
     * Carries inventory results from the worker thread back to the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Set when disposal is asked for while an operation runs; flagEndAsync then disposes.
     */
    private boolean mDisposeAfterAsync = false;
    /**
     * Read and written in the synchronized flag methods. mAsyncOperation names the running
     * operation for the exception message.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code and listener of the purchase screen now open; handleActivityResult matches on
     * the code and needs the listener set.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context aContext, String aBase64PublicKey) {
        mContext = aContext.getApplicationContext();
        mSignatureBase64 = aBase64PublicKey;
    }

    public void enableDebugLogging(boolean aEnable) {
        mDebugLog = aEnable;
    }

    /**
     * Binds to the billing service and checks that it supports in-app items; aListener gets the
     * result (a failure when no billing service is installed).
     */
    public void startSetup(final OnIabSetupFinishedListener aListener) {
        checkNotDisposed();
        // Setup may run once per helper; a second call throws.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName aName, IBinder aService) {
                // A connection arriving after dispose is ignored, and no listener is called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(aService);
                if (mService == null) {
                    aListener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Any non-zero answer to the support check ends setup with that code and
                    // leaves mSetupDone false.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        aListener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    aListener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Only this path sets mSetupDone, which the other operations check first.
                mSetupDone = true;
                aListener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName aName) {
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        // Binding is tried only when some service answers the intent. If none does, or bindService
        // fails, the listener hears at once that billing is unavailable, and no connection is
        // kept.
        boolean bound = !mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                && mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        if (!bound) {
            mServiceConn = null;
            aListener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Lists the owned in-app items on a worker thread; aListener is called on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener aListener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        // The operation is marked before the thread starts, so a second query or purchase throws
        // until the posted result clears the flag.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // The flag is cleared and the listener called on the main thread. If disposal was
                // requested meanwhile, flagEndAsync disposes first, so mDisposed is true and the
                // listener is skipped.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed) {
                            aListener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches owned items page by page: each response may carry a continuation token for the next
     * page, and the loop stops on a missing or empty token. An error response stops the loop and
     * returns its code, after items from earlier pages were already added to aInventory.
     */
    private IabResult queryPurchases(Inventory aInventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // The data and signature lists pair up by index, so lists of differing length reject
            // the whole response.
            if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                // An item whose signature fails is left out with a warning, and the query as a
                // whole still succeeds.
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    aInventory.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, not adding item.");
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Asks the billing service to buy aSku and starts its purchase screen for aRequestCode; the
     * activity hands the result on to handleActivityResult, which calls aListener.
     */
    public void launchPurchaseFlow(Activity aActivity, String aSku, int aRequestCode,
                                   OnIabPurchaseFinishedListener aListener, String aExtraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // aExtraData goes to the service as the purchase's developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), aSku, ITEM_TYPE_INAPP, aExtraData);
            int response = getResponseCode(buyIntentBundle);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            // Going on needs both an OK code and a pending intent. An OK code with no intent is
            // reported as a failure carrying code 0.
            if (response == BILLING_RESPONSE_RESULT_OK && pendingIntent != null) {
                mRequestCode = aRequestCode;
                mPurchaseListener = aListener;
                // The purchase now waits for the activity result; the async flag stays set until
                // handleActivityResult clears it.
                aActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), aRequestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path clears the flag before reporting, so a new operation can start.
        flagEndAsync();
        if (aListener != null) {
            aListener.onIabPurchaseFinished(failure, null);
        }
    }

    /**
     * Takes the result of the purchase screen started by launchPurchaseFlow. Returns false when
     * aRequestCode is not that screen's.
     */
    public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        // Results for other request codes, or arriving when no purchase is pending, are left to
        // the caller.
        if (aRequestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared first, so a repeated result for the same code returns
        // false.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // The cases are checked in order. Null data comes first. Next is RESULT_OK with an OK
        // response code (a missing code counts as OK), which also needs both data strings and a
        // valid signature. RESULT_OK with any other code reports that code. A cancel reports
        // -1005, and anything else -1006.
        if (aData == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (aResultCode == Activity.RESULT_OK && getResponseCode(aData.getExtras()) == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = aData.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = aData.getStringExtra(INAPP_DATA_SIGNATURE);
            if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (aResultCode == Activity.RESULT_OK) {
            result = new IabResult(getResponseCode(aData.getExtras()), "Problem purchasing item.");
        } else if (aResultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        // The listener runs on the thread that called this method.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Unbinds from the billing service now, or when the running operation has finished. */
    public void disposeWhenFinished() {
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        // Unbinds only when a connection was made. Afterwards startSetup, queryInventoryAsync and
        // launchPurchaseFlow throw IllegalStateException.
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mSetupDone = false;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
        mContext = null;
    }

    /**
     * True when aSignature is the SHA1withRSA signature of aSignedData under the app's public key;
     * false for any key or signature that cannot be read.
     */
    private boolean verifyPurchase(String aSignedData, String aSignature) {
        try {
            // The key is decoded from base64 as an X.509 key on every call. A key, signature or
            // data that cannot be read throws, and that counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature is checked over the data's UTF-8 bytes.
            verifier.update(aSignedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(aSignature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Purchase not verified: " + e);
            return false;
        }
    }

    /**
     * A missing bundle or code counts as OK. A code of any numeric type, such as an Integer or a
     * Long, gives its int value; any other type gives IABHELPER_BAD_RESPONSE.
     */
    private static int getResponseCode(Bundle aBundle) {
        Object code = aBundle == null ? null : aBundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String aOperation) {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + aOperation);
        }
    }

    /**
     * Synchronized with flagEndAsync, so the check and the set of mAsyncInProgress happen together
     * across the worker and main threads.
     */
    private synchronized void flagStartAsync(String aOperation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + aOperation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = aOperation;
        mAsyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
        // Completes a disposal that disposeWhenFinished deferred while this operation ran.
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    /**
     * Debug messages are written only after enableDebugLogging(true).
     */
    private void logDebug(String aMessage) {
        if (mDebugLog) {
            Log.d(TAG, aMessage);
        }
    }
}
