// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
// The Amazon Appstore that answers its requests is not on this machine: every request is answered,
// on the main thread, as failed, so nothing is ever purchased here.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	private final String mRequestId;
	private final GetUserIdRequestStatus mStatus;
	private final String mUserId;

	public GetUserIdResponse(String aRequestId, GetUserIdRequestStatus aStatus, String aUserId) {
		mRequestId = aRequestId;
		mStatus = aStatus;
		mUserId = aUserId;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return mStatus;
	}

	public String getUserId() {
		return mUserId;
	}
}
