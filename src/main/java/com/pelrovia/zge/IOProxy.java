/*
 * Opens asset files through a stored Context. openFile returns null when opening fails for any
 * reason, including setContext not having been called yet.
 */
package com.pelrovia.zge;

import android.content.Context;

import java.io.InputStream;

public class IOProxy {


	// Variables

	private static Context mContext = null;

	// Methods

	public static void setContext(Context context) { mContext = context; }

	public static InputStream openFile(String path){
		InputStream ins = null;

		try {
			ins = mContext.getAssets().open(path);
		} catch (Exception e){
		}

		return ins;
	}
}
