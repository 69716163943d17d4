// Stand-in for the Google licensing client's AESObfuscator. Nothing is stored here, so nothing is
// obfuscated.
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
