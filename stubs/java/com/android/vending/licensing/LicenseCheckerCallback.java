// Stand-in for the Google licensing client's LicenseCheckerCallback: how LicenseChecker answers a
// check.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	public enum ApplicationErrorCode {
		INVALID_PACKAGE_NAME,
		NON_MATCHING_UID,
		NOT_MARKET_MANAGED,
		CHECK_IN_PROGRESS,
		INVALID_PUBLIC_KEY,
		MISSING_PERMISSION
	}

	public void allow(int reason);

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);
}
