/*
 * Stand-in for the Play Store's in-app billing service interface (version 3), which the store app
 * serves and which is not here: only the calls that com.zenvetia.iap.IabHelper makes. No Play Store
 * is installed, so nothing answers the bind intent and the helper's setup fails; Stub.asInterface
 * hands on a binder of this process only (there is no remote billing service to speak to).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /** Returns 0 when the billing API aApiVersion supports items of aType for aPackageName. */
    int isBillingSupported(int aApiVersion, String aPackageName, String aType) throws RemoteException;

    /**
     * Starts buying aSku: a bundle with RESPONSE_CODE and, when it is 0, the store's BUY_INTENT
     * (a PendingIntent whose result carries the purchase).
     */
    Bundle getBuyIntent(int aApiVersion, String aPackageName, String aSku, String aType, String aDeveloperPayload)
            throws RemoteException;

    /**
     * The items of aType that the user owns: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST,
     * INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST and INAPP_CONTINUATION_TOKEN (null when
     * there are no more).
     */
    Bundle getPurchases(int aApiVersion, String aPackageName, String aType, String aContinuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind aBinder when it lives in this process, else null. */
        public static IInAppBillingService asInterface(IBinder aBinder) {
            if (aBinder == null) {
                return null;
            }
            IInterface local = aBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
