// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
// The Amazon Appstore that answers its requests is not on this machine: every request is answered,
// on the main thread, as failed, so nothing is ever purchased here.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	public enum PurchaseRequestStatus { SUCCESSFUL, ALREADY_ENTITLED, INVALID_SKU, FAILED }

	private final String mRequestId;
	private final PurchaseRequestStatus mStatus;
	private final String mUserId;
	private final Receipt mReceipt;

	public PurchaseResponse(String aRequestId, PurchaseRequestStatus aStatus, String aUserId, Receipt aReceipt) {
		mRequestId = aRequestId;
		mStatus = aStatus;
		mUserId = aUserId;
		mReceipt = aReceipt;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return mStatus;
	}

	public String getUserId() {
		return mUserId;
	}

	public Receipt getReceipt() {
		return mReceipt;
	}
}
