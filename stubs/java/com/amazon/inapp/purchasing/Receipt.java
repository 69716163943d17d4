// Stand-in for the Amazon in-app purchasing SDK's Receipt: one purchase of a SKU.
package com.amazon.inapp.purchasing;

public class Receipt {

	private final String mSku;
	private final Item.ItemType mItemType;
	private final SubscriptionPeriod mSubscriptionPeriod;

	public Receipt(String sku, Item.ItemType itemType, SubscriptionPeriod subscriptionPeriod) {
		mSku = sku;
		mItemType = itemType;
		mSubscriptionPeriod = subscriptionPeriod;
	}

	public String getSku() {
		return mSku;
	}

	public Item.ItemType getItemType() {
		return mItemType;
	}

	public SubscriptionPeriod getSubscriptionPeriod() {
		return mSubscriptionPeriod;
	}
}
