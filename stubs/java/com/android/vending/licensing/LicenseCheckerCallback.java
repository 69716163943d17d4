// Stand-in for the Google licensing client's LicenseCheckerCallback: how LicenseChecker answers a
// check.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	/**
	 * Empty here, unlike the licensing library's enum, which names its error codes.
	 */
	public enum ApplicationErrorCode {
	}

	public void allow(int reason);

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);
}
