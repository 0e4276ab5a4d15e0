// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
// The Amazon Appstore that answers its requests is not on this machine: every request is answered,
// on the main thread, as failed, so nothing is ever purchased here.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public final class PurchasingManager {
	private static BasePurchasingObserver sObserver = null;
	private static int sRequestNumber = 0;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver aObserver) {
		sObserver = aObserver;
	}

	/** Posts the store's answer and returns the new request's ID. */
	private static String request(Runnable aAnswer) {
		new Handler(Looper.getMainLooper()).post(aAnswer);
		return String.valueOf(sRequestNumber);
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = String.valueOf(++sRequestNumber);
		return request(new Runnable() {
			public void run() {
				sObserver.onGetUserIdResponse(new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
			}
		});
	}

	public static String initiateItemDataRequest(Set<String> aSkus) {
		final String requestId = String.valueOf(++sRequestNumber);
		return request(new Runnable() {
			public void run() {
				sObserver.onItemDataResponse(new ItemDataResponse(requestId, ItemDataResponse.ItemDataRequestStatus.FAILED, null, null));
			}
		});
	}

	public static String initiatePurchaseRequest(String aSku) {
		final String requestId = String.valueOf(++sRequestNumber);
		return request(new Runnable() {
			public void run() {
				sObserver.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null, null));
			}
		});
	}

	public static String initiatePurchaseUpdatesRequest() {
		final String requestId = String.valueOf(++sRequestNumber);
		return request(new Runnable() {
			public void run() {
				sObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED, null, null, null));
			}
		});
	}
}
