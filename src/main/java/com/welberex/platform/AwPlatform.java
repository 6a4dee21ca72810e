package com.welberex.platform;

import android.content.Context;

/**
 * Keeps the application context for the platform helpers, such as FileManager.
 */
public class AwPlatform {
	private static Context mAppContext = null;

	public AwPlatform(Context context) {
		mAppContext = context;
	}

	public static Context GetAppContext() {
		return mAppContext;
	}
}
