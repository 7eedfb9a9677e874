/*
 * Exposes static setup and string encrypt and decrypt calls; initialize has no body, and both
 * string methods return an empty string.
 */
package com.garvira.sportal.sdk;

import android.content.Context;

public final class SPSecIDUniqueSDK {
	public static void initialize(Context context, String host, int port) {
	}
	
	public static String stringEncrypt(String plainText) {
		return "";
	}

	public static String stringDecrypt(String cipherText) {
		return "";
	}
}
