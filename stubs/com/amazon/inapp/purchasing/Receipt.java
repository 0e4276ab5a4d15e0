// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
// The Amazon Appstore that answers its requests is not on this machine: every request is answered,
// on the main thread, as failed, so nothing is ever purchased here.
package com.amazon.inapp.purchasing;

/** Proof of one purchase: the item and the purchase's token. */
public class Receipt {
	private final String mSku;
	private final String mPurchaseToken;

	public Receipt(String aSku, String aPurchaseToken) {
		mSku = aSku;
		mPurchaseToken = aPurchaseToken;
	}

	public String getSku() {
		return mSku;
	}

	public String getPurchaseToken() {
		return mPurchaseToken;
	}
}
