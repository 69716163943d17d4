// Stand-in for the Google Market billing client's constants: the purchase states and the response
// codes the Market answers with (this stand-in answers only RESULT_OK and RESULT_USER_CANCELED).
package com.android.vending.billing;

public class Consts {

	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_ERROR
	}

	// PurchaseDatabase stores the ordinal, so the order must stay fixed.
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		// Returns null for an index that is no state.
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			if (index < 0 || index >= values.length) {
				return null;
			}
			return values[index];
		}
	}
}
