// Stand-in for Verizon's VCAST LicenseAuthenticator. There is no VCAST service here: every check
// answers LICENSE_NOT_FOUND.
package com.verizon.vcast.apps;

import android.content.Context;

public class LicenseAuthenticator {

	// Matches VZWLicense.LICENSE_NOT_FOUND.
	public static final int LICENSE_NOT_FOUND = 52;

	public LicenseAuthenticator(Context context) {
	}

	public int checkLicense(String keyword) {
		return LICENSE_NOT_FOUND;
	}

	/**
	 * The value argument is ignored here.
	 */
	public int checkTestLicense(String keyword, int value) {
		return LICENSE_NOT_FOUND;
	}
}
