// Stand-in for the Google licensing client's LicenseChecker. There is no licence server here and it
// always refuses: checkAccess records the answer as not licensed and calls dontAllow() on the
// main looper.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	// BaseDRM.sendAllow treats -1 as not allowed.
	private static final int NOT_LICENSED = -1;

	private int mRes = NOT_LICENSED;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		mRes = NOT_LICENSED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.dontAllow();
			}
		});
	}

	public int getRes() {
		return mRes;
	}
}
