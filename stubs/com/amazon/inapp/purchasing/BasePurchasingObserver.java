// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
// The Amazon Appstore that answers its requests is not on this machine: every request is answered,
// on the main thread, as failed, so nothing is ever purchased here.
package com.amazon.inapp.purchasing;

import android.content.Context;

/** Receives the answers to the requests of PurchasingManager. */
public abstract class BasePurchasingObserver {

	public BasePurchasingObserver(Context aContext) {
	}

	public abstract void onGetUserIdResponse(GetUserIdResponse aResponse);

	public abstract void onItemDataResponse(ItemDataResponse aResponse);

	public abstract void onPurchaseResponse(PurchaseResponse aResponse);

	public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse aResponse);
}
