// Stand-in for the Google Market billing client's ResponseHandler: the Market's answers come in
// through its static calls and go to the one registered PurchaseObserver. With no observer
// registered, answers are dropped.
package com.android.vending.billing;

import android.content.Context;

import com.android.vending.billing.BillingService.RequestPurchase;
import com.android.vending.billing.BillingService.RestoreTransactions;
import com.android.vending.billing.Consts.PurchaseState;
import com.android.vending.billing.Consts.ResponseCode;

public class ResponseHandler {

	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	private static synchronized PurchaseObserver observer() {
		return sObserver;
	}

	public static void checkBillingSupportedResponse(boolean supported) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postBillingSupported(supported);
		}
	}

	public static void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postRequestPurchaseResponse(request, responseCode);
		}
	}

	public static void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	// The order is recorded even with no observer registered; only the callback is dropped.
	public static void purchaseResponse(Context context, PurchaseState purchaseState, String productId, String orderId, long purchaseTime, String developerPayload) {
		// This stub runs on the caller's thread, unlike Google's ResponseHandler, which updates
		// the database on a new thread.
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity;
		try {
			quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		} finally {
			db.close();
		}
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
		}
	}
}
