package com.welberex.obb;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Checks the expansion files the store puts in the app's OBB folder.
 */
public class OBBSupportHelper {

	/**
	 * @return true when every expected file is in the app's OBB folder on the shared storage,
	 * under the store's name "main|patch.<version>.<package>.obb", with its size where one is
	 * given. A file of version 0 is not expected (as GameActivity.HasExpansionPatch reads it).
	 */
	public static boolean IsExpansionFilesDelivered(Context context, XAPKFile[] xApks) {
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
		for (XAPKFile xApk : xApks) {
			if (xApk.mFileVersion <= 0)
				continue;
			File file = new File(folder, (xApk.mIsMain ? "main." : "patch.") + xApk.mFileVersion
					+ "." + context.getPackageName() + ".obb");
			if (!file.isFile() || (xApk.mFileSize > 0 && file.length() != xApk.mFileSize))
				return false;
		}
		return true;
	}
}
