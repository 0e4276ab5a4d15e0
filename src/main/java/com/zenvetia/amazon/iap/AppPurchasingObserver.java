/*
 * Relays each Amazon Appstore answer to the listener and records purchase progress in a
 * PurchaseDataStorage kept in the app's private preferences. A successful user-ID answer stores
 * the user and then starts two more store requests, purchase updates and item data, whose answers
 * come back through the other handlers. A purchase answer is matched to its stored request by
 * request ID: the receipt is saved, the listener is told, and then the token, item and request are
 * marked fulfilled. setListener must be called before any answer arrives, because every handler
 * calls the listener without a null check.
 */
package com.zenvetia.amazon.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns the Amazon Appstore's answers into the calls of AppPurchasingObserverListener and keeps
 * the state of each purchase request in a PurchaseDataStorage. Once the user is known, it asks the
 * store for the user's past purchases and then for the item data; the purchase itself is asked for
 * by the listener.
 */
public class AppPurchasingObserver extends BasePurchasingObserver {
	private final PurchaseDataStorage mPurchaseDataStorage;
	private AppPurchasingObserverListener mListener = null;
	private String mUserId = null;

	public AppPurchasingObserver(Activity aActivity, PurchaseDataStorage aPurchaseDataStorage) {
		super(aActivity);
		mPurchaseDataStorage = aPurchaseDataStorage;
	}

	public void setListener(AppPurchasingObserverListener aListener) {
		mListener = aListener;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse aResponse) {
		if (aResponse.getUserIdRequestStatus() != GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			mListener.onGetUserIdResponseFailed(aResponse.getRequestId());
			return;
		}
		mUserId = aResponse.getUserId();
		// True for the first user ever kept or when a different user signs in; for example,
		// keeping "A" and then "A" again gives false, and then "B" gives true.
		boolean userChanged = mPurchaseDataStorage.setUserId(mUserId);
		mListener.onGetUserIdResponseSuccessful(mUserId, userChanged);
		// Both requests start only once the user is known; their answers come back later in
		// onPurchaseUpdatesResponse and onItemDataResponse.
		PurchasingManager.initiatePurchaseUpdatesRequest();
		PurchasingManager.initiateItemDataRequest(MySKU.getAll());
	}

	@Override
	public void onItemDataResponse(ItemDataResponse aResponse) {
		switch (aResponse.getItemDataRequestStatus()) {
		case SUCCESSFUL:
			mListener.onItemDataResponseSuccessful(aResponse.getItemData());
			break;
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			mListener.onItemDataResponseSuccessfulWithUnavailableSkus(aResponse.getUnavailableSkus());
			break;
		default:
			mListener.onItemDataResponseFailed(aResponse.getRequestId());
			break;
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse aResponse) {
		String requestId = aResponse.getRequestId();
		PurchaseData purchaseData = mPurchaseDataStorage.getPurchaseData(requestId);
		// A request not recorded through newPurchaseData has no stored data, so the item falls
		// back to the app's single IAP item.
		String sku = (purchaseData != null) ? purchaseData.getSKU() : MySKU.IAP_ITEM.getSku();
		switch (aResponse.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			Receipt receipt = aResponse.getReceipt();
			// The receipt must be saved before setPurchaseTokenFulfilled, which finds the SKU by
			// looking for the request that holds this token. It searches only the stored request
			// set, so an unrecorded request leaves the SKU flag unset.
			mPurchaseDataStorage.setReceipt(requestId, receipt.getSku(), receipt.getPurchaseToken());
			mListener.onPurchaseResponseSuccess(aResponse.getUserId(), receipt.getSku(), receipt.getPurchaseToken());
			mPurchaseDataStorage.setPurchaseTokenFulfilled(receipt.getPurchaseToken());
			mPurchaseDataStorage.setRequestStateFulfilled(requestId);
			break;
		case ALREADY_ENTITLED:
			// Closes the request but saves no receipt and leaves the SKU flag as it was.
			mPurchaseDataStorage.setRequestStateFulfilled(requestId);
			mListener.onPurchaseResponseAlreadyEntitled(aResponse.getUserId(), sku);
			break;
		// Invalid-SKU and failed answers change no stored state, so the request stays SENT.
		case INVALID_SKU:
			mListener.onPurchaseResponseInvalidSKU(aResponse.getUserId(), sku);
			break;
		default:
			mListener.onPurchaseResponseFailed(requestId, sku);
			break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse aResponse) {
		if (aResponse.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
			mListener.onPurchaseUpdatesResponseFailed(aResponse.getRequestId());
			return;
		}
		boolean found = false;
		// Revoked SKUs are cleared first, so a SKU that is both revoked and listed in the receipts
		// ends up marked fulfilled by the loop below.
		for (String revokedSku : aResponse.getRevokedSkus()) {
			mPurchaseDataStorage.setSkuFulfilled(revokedSku, false);
			mListener.onPurchaseUpdatesResponseSuccessRevokedSku(aResponse.getUserId(), revokedSku);
		}
		for (Receipt receipt : aResponse.getReceipts()) {
			// Only receipts for the app's own item set found; a revoke alone still leads to
			// onNotFoundBuyLog.
			if (MySKU.IAP_ITEM.getSku().equals(receipt.getSku())) {
				found = true;
				mPurchaseDataStorage.setSkuFulfilled(receipt.getSku(), true);
				mListener.onPurchaseUpdatesResponseSuccess(aResponse.getUserId(), receipt.getSku(), receipt.getPurchaseToken());
			}
		}
		if (!found)
			mListener.onNotFoundBuyLog();
	}

	/**
	 * One purchase request: its item, the token of the purchase once made, and whether the app has
	 * granted it (fulfilled).
	 */
	public static class PurchaseData {
		private final String mRequestId;
		private final SharedPreferences mStore;

		PurchaseData(String aRequestId, SharedPreferences aStore) {
			mRequestId = aRequestId;
			mStore = aStore;
		}

		public String getSKU() {
			// Keys are prefixed per request: request "r1" keeps "sku.r1", "token.r1" and
			// "state.r1". An unset SKU reads as the IAP item, and an unset state reads as SENT.
			return mStore.getString("sku." + mRequestId, MySKU.IAP_ITEM.getSku());
		}

		public String getPurchaseToken() {
			return mStore.getString("token." + mRequestId, null);
		}

		public String getRequestState() {
			return mStore.getString("state." + mRequestId, PurchaseDataStorage.SENT);
		}

		public boolean isPurchaseTokenFulfilled() {
			String token = getPurchaseToken();
			// False while no receipt has been saved for the request, because the flag is keyed by
			// the token.
			return token != null && mStore.getBoolean("fulfilled.token." + token, false);
		}

		@Override
		public String toString() {
			return "PurchaseData(" + mRequestId + ", " + getSKU() + ", " + getRequestState() + ")";
		}
	}

	/**
	 * The purchase requests of the signed-in user, kept in the app's preferences so that a request
	 * answered while the app was away is fulfilled on the next start.
	 */
	public static class PurchaseDataStorage {
		static final String SENT = "SENT";
		static final String FULFILLED = "FULFILLED";
		private static final String REQUESTS = "requests";
		private final SharedPreferences mStore;

		public PurchaseDataStorage(Activity aActivity) {
			// Every key lives in the private file "amazon_purchases", and each write below uses
			// commit, which writes before returning.
			mStore = aActivity.getSharedPreferences("amazon_purchases", Context.MODE_PRIVATE);
		}

		/**
		 * Keeps the signed-in user; true when it differs from the one kept before.
		 */
		boolean setUserId(String aUserId) {
			String previous = mStore.getString("user", null);
			mStore.edit().putString("user", aUserId).commit();
			return previous == null || !previous.equals(aUserId);
		}

		public PurchaseData newPurchaseData(String aRequestId) {
			// The stored set is copied before the add, since the set SharedPreferences returns
			// must not be changed in place; the new request starts in SENT.
			Set<String> requests = new HashSet<String>(getAllRequestIds());
			requests.add(aRequestId);
			mStore.edit().putStringSet(REQUESTS, requests).putString("state." + aRequestId, SENT).commit();
			return new PurchaseData(aRequestId, mStore);
		}

		public PurchaseData getPurchaseData(String aRequestId) {
			// Null for an ID never passed to newPurchaseData; onPurchaseResponse covers that case
			// with its SKU fallback.
			return getAllRequestIds().contains(aRequestId) ? new PurchaseData(aRequestId, mStore) : null;
		}

		public Set<String> getAllRequestIds() {
			return mStore.getStringSet(REQUESTS, new HashSet<String>());
		}

		public boolean isRequestStateSent(String aRequestId) {
			// The default here is null, so an unknown request reads as not sent.
			return SENT.equals(mStore.getString("state." + aRequestId, null));
		}

		void setReceipt(String aRequestId, String aSku, String aPurchaseToken) {
			mStore.edit().putString("sku." + aRequestId, aSku).putString("token." + aRequestId, aPurchaseToken).commit();
		}

		public void setRequestStateFulfilled(String aRequestId) {
			mStore.edit().putString("state." + aRequestId, FULFILLED).commit();
		}

		public void setPurchaseTokenFulfilled(String aPurchaseToken) {
			mStore.edit().putBoolean("fulfilled.token." + aPurchaseToken, true).commit();
			String sku = null;
			// If several requests hold the token, the last one visited in the set's order gives
			// the SKU. If none holds it, the SKU flag is left unchanged.
			for (String requestId : getAllRequestIds()) {
				if (aPurchaseToken.equals(mStore.getString("token." + requestId, null)))
					sku = mStore.getString("sku." + requestId, null);
			}
			if (sku != null)
				setSkuFulfilled(sku, true);
		}

		void setSkuFulfilled(String aSku, boolean aFulfilled) {
			// Stored under "fulfilled.sku." plus the SKU, which is the key shouldFulfillSKU reads;
			// revoked items are written as false here.
			mStore.edit().putBoolean("fulfilled.sku." + aSku, aFulfilled).commit();
		}

		/**
		 * Whether the app has granted this item to the user (and the store has not revoked it).
		 */
		public boolean shouldFulfillSKU(String aSku) {
			return mStore.getBoolean("fulfilled.sku." + aSku, false);
		}
	}
}
