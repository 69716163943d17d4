// Stand-in for the Google licensing client's ServerManagedPolicy. LicenseChecker here has no server
// answers to keep, so the policy holds nothing.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
