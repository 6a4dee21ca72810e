package com.welberex;

import android.content.Context;

/**
 * Holds the one PackFilesManager of the process. Init runs once both consent screens are passed.
 */
public class AppData {
	private static PackFilesManager mPackFilesManager = null;

	public static void Init(Context context) {
		mPackFilesManager = new PackFilesManager();
		mPackFilesManager.Init(context);
	}

	public static PackFilesManager GetPackFilesManager() {
		return mPackFilesManager;
	}
}
