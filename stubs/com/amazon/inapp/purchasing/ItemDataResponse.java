// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
// The Amazon Appstore that answers its requests is not on this machine: every request is answered,
// on the main thread, as failed, so nothing is ever purchased here.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	private final String mRequestId;
	private final ItemDataRequestStatus mStatus;
	private final Map<String, Item> mItemData;
	private final Set<String> mUnavailableSkus;

	public ItemDataResponse(String aRequestId, ItemDataRequestStatus aStatus, Map<String, Item> aItemData, Set<String> aUnavailableSkus) {
		mRequestId = aRequestId;
		mStatus = aStatus;
		mItemData = aItemData;
		mUnavailableSkus = aUnavailableSkus;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return mStatus;
	}

	public Map<String, Item> getItemData() {
		return mItemData;
	}

	public Set<String> getUnavailableSkus() {
		return mUnavailableSkus;
	}
}
