// Stand-in for the Amazon in-app purchasing SDK's PurchasingManager. There is no Amazon store here
// and nothing is paid: the SDK is available in sandbox mode, the user id is always the same one,
// purchase updates bring no receipts, every purchase fails and every item is unavailable. Each
// answer is posted on the main looper to the observer registered when the request was made; with
// none registered, it is dropped.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager {

	private static final String USER_ID = "sandboxUser";

	private static volatile BasePurchasingObserver sObserver;
	private static int sRequestCount = 0;

	private PurchasingManager() {
	}

	public static void registerObserver(final BasePurchasingObserver observer) {
		sObserver = observer;
		post(new Runnable() {
			public void run() {
				observer.onSdkAvailable(true);
			}
		});
	}

	public static void initiateGetUserIdRequest() {
		final BasePurchasingObserver observer = sObserver;
		final GetUserIdResponse response = new GetUserIdResponse(nextRequestId(),
			GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID);
		if (observer != null) {
			post(new Runnable() {
				public void run() {
					observer.onGetUserIdResponse(response);
				}
			});
		}
	}

	public static void initiatePurchaseUpdatesRequest(Offset offset) {
		final BasePurchasingObserver observer = sObserver;
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(nextRequestId(), USER_ID,
			PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
			new HashSet<Receipt>(), new HashSet<String>(), offset, false);
		if (observer != null) {
			post(new Runnable() {
				public void run() {
					observer.onPurchaseUpdatesResponse(response);
				}
			});
		}
	}

	public static String initiatePurchaseRequest(String sku) {
		final BasePurchasingObserver observer = sObserver;
		final String requestId = nextRequestId();
		final PurchaseResponse response = new PurchaseResponse(requestId, USER_ID,
			PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		if (observer != null) {
			post(new Runnable() {
				public void run() {
					observer.onPurchaseResponse(response);
				}
			});
		}
		return requestId;
	}

	public static void initiateItemDataRequest(Set<String> skus) {
		final BasePurchasingObserver observer = sObserver;
		final ItemDataResponse response = new ItemDataResponse(nextRequestId(),
			ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
			new HashSet<String>(skus), new HashMap<String, Item>());
		if (observer != null) {
			post(new Runnable() {
				public void run() {
					observer.onItemDataResponse(response);
				}
			});
		}
	}

	private static synchronized String nextRequestId() {
		sRequestCount++;
		return String.valueOf(sRequestCount);
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
