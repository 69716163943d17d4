// Stand-in for the Amazon in-app purchasing SDK's BasePurchasingObserver: PurchasingManager hands
// its answers to these callbacks, which do nothing unless overridden.
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
	}
}
