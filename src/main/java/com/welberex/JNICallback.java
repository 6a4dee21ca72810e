package com.welberex;

import android.os.Bundle;

/**
 * The engine's handle for the result of an asynchronous call. The engine creates it with the
 * address of its native receiver; InvokeMe hands the bundle to that receiver.
 */
public class JNICallback {
	private final long mNativeHandle;

	public JNICallback(long nativeHandle) {
		mNativeHandle = nativeHandle;
	}

	public void InvokeMe(Bundle bundle) {
		nativeInvoke(mNativeHandle, bundle);
	}

	private native void nativeInvoke(long nativeHandle, Bundle bundle);
}
