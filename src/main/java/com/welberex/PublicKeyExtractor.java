/*
 * Builds a base64 public key string, preferring a string-array resource named publicKeyPieces in
 * the app's own package, with its items joined in order. It falls back to the embedded constant
 * when the context is null, the resource is absent, or the joined text is empty.
 */
package com.welberex;

import android.content.Context;
import android.util.Log;

public class PublicKeyExtractor {
	private static final String BASE64_PUBLIC_KEY = 
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqFb8unUQfyGNIjQz4T4yeW4N7req84S1srcV6Jpkc7U4yueVNTKQ4R/3WOvk0zkXI+d+Ny5R9oCFOhJrHKs9t5smq96p0pXAuvENF1QYkA0tl7eYaoRluvK0VmfJGtPiq1n5L4zBrLlTPoGXwGAKzqm1NtkueZURCVW9u6+zfysqlqpsg9FQedtnQFkkpYO8v2gcWtZOs3i1a4/zIY88Uq3+258dWMaLOHD5ZTcaPFiSvpkZ85CUdfVhxzIMOJ4hLk+dfyIc+tRZQhHDj4rsjEMz+eGtmymC0ExMo1Q9BNUNPxIl+IsVjRoBcdIFloX1FRu15b1Hmm9USlB4xiF3SQIDAQAB";
	private static final String TAG = "PublicKeyExtractor";
			
	public static String getPublicKey(Context context) {
		if(context == null) {
			Log.w(TAG, "Public key was not found, will use default");
			return BASE64_PUBLIC_KEY;
		}
		// getIdentifier returns 0 when no resource of that name and type exists, which is what the
		// check below tests.
		int publicKeysResId = context.getResources().getIdentifier("publicKeyPieces", "array",
				context.getPackageName());
		if(publicKeysResId == 0) {
			Log.w(TAG, "Public key was not found, will use default");
			return BASE64_PUBLIC_KEY;
		}
		
		String[] keyPieces = context.getResources().getStringArray(
				publicKeysResId);
		StringBuilder builder = new StringBuilder();
		for (CharSequence csq : keyPieces) {
		    builder.append(csq);
		}
		String publicKey = builder.toString();
		if (publicKey.length() <= 0) {
			return BASE64_PUBLIC_KEY;
		}
		return publicKey;
	}
}
