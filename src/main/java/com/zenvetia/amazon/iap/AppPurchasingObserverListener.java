package com.zenvetia.amazon.iap;

import com.amazon.inapp.purchasing.Item;

import java.util.Map;
import java.util.Set;

/**
 * What the purchase screen hears from AppPurchasingObserver, one call per answer of the store.
 */
public interface AppPurchasingObserverListener {
	void onGetUserIdResponseSuccessful(String aUserId, boolean aUserChanged);

	void onGetUserIdResponseFailed(String aRequestId);

	void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> aUnavailableSkus);

	void onItemDataResponseSuccessful(Map<String, Item> aItemData);

	void onItemDataResponseFailed(String aRequestId);

	void onPurchaseResponseSuccess(String aUserId, String aSku, String aPurchaseToken);

	void onPurchaseResponseAlreadyEntitled(String aUserId, String aSku);

	void onPurchaseResponseInvalidSKU(String aUserId, String aSku);

	void onPurchaseResponseFailed(String aRequestId, String aSku);

	void onPurchaseUpdatesResponseSuccess(String aUserId, String aSku, String aPurchaseToken);

	void onPurchaseUpdatesResponseSuccessRevokedSku(String aUserId, String aRevokedSku);

	void onPurchaseUpdatesResponseFailed(String aRequestId);

	/** The store knows no purchase of this app's item by the user. */
	void onNotFoundBuyLog();
}
