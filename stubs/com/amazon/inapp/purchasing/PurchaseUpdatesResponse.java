// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
// The Amazon Appstore that answers its requests is not on this machine: every request is answered,
// on the main thread, as failed, so nothing is ever purchased here.
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final String mRequestId;
	private final PurchaseUpdatesRequestStatus mStatus;
	private final String mUserId;
	private final Set<Receipt> mReceipts;
	private final Set<String> mRevokedSkus;

	public PurchaseUpdatesResponse(String aRequestId, PurchaseUpdatesRequestStatus aStatus, String aUserId, Set<Receipt> aReceipts, Set<String> aRevokedSkus) {
		mRequestId = aRequestId;
		mStatus = aStatus;
		mUserId = aUserId;
		mReceipts = aReceipts;
		mRevokedSkus = aRevokedSkus;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return mStatus;
	}

	public String getUserId() {
		return mUserId;
	}

	public Set<Receipt> getReceipts() {
		return mReceipts;
	}

	public Set<String> getRevokedSkus() {
		return mRevokedSkus;
	}
}
