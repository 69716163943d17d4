// Stand-in for the Google Market billing client's BillingService. The Market is not here and
// nothing is paid: billing is reported supported, every purchase request comes back
// RESULT_USER_CANCELED and a restore comes back RESULT_OK with no transactions. All answers go
// through ResponseHandler.
package com.android.vending.billing;

import android.content.Context;

import com.android.vending.billing.Consts.ResponseCode;

public class BillingService {

	public static class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}

	public BillingService() {
	}

	// There is no Market service to bind to, so the context is not needed.
	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId), ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
	}
}
