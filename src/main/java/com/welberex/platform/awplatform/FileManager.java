/*
 * Resolves the app's internal and external files and cache directories to absolute path strings
 * through the context from AwPlatform.GetAppContext(). IsExternalWritable is true only when
 * external storage reports mounted and both external directories resolve to non-null Files, which
 * are the same Files the two external getters dereference directly.
 */
package com.welberex.platform.awplatform;

import android.os.Environment;

import com.welberex.platform.AwPlatform;

import java.io.File;

public class FileManager {
	public static String GetFilesDir(){
		return AwPlatform.GetAppContext().getFilesDir().getAbsolutePath();
	}
	public static String GetCacheDir(){
		return AwPlatform.GetAppContext().getCacheDir().getAbsolutePath();
	}
	public static boolean IsExternalWritable(){
		String state = Environment.getExternalStorageState();
		File d1 = AwPlatform.GetAppContext().getExternalFilesDir(null);
		File d2 = AwPlatform.GetAppContext().getExternalCacheDir();
		return Environment.MEDIA_MOUNTED.equals(state) && d1 != null && d2 != null;
	}
	public static String GetExternalFilesDir(){
		return AwPlatform.GetAppContext().getExternalFilesDir(null).getAbsolutePath();
	}
	public static String GetExternalCacheDir(){
		return AwPlatform.GetAppContext().getExternalCacheDir().getAbsolutePath();
	}
}
