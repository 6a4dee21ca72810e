/*
 * Stands in for the APK expansion zip library's APKExpansionSupport
 * (com.android.vending.expansion.zipfile): opens the expansion files as one ZipResourceFile.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

	/**
	 * Opens main.<mainVersion>.<package>.obb and patch.<patchVersion>.<package>.obb from the
	 * app's OBB folder on the shared storage; a version of 0 leaves that file out.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		String suffix = "." + ctx.getPackageName() + ".obb";
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + ctx.getPackageName());
		return getResourceZipFile(new String[] {
				mainVersion > 0 ? new File(obb, "main." + mainVersion + suffix).getPath() : "",
				patchVersion > 0 ? new File(obb, "patch." + patchVersion + suffix).getPath() : "" });
	}

	/**
	 * @return the files that exist, later ones patching earlier ones, or null when none exists
	 */
	public static ZipResourceFile getResourceZipFile(String[] expansionFiles) throws IOException {
		ZipResourceFile zipFile = null;
		for (String path : expansionFiles) {
			if (!new File(path).isFile())
				continue;
			if (zipFile == null)
				zipFile = new ZipResourceFile(path);
			else
				zipFile.addPatchFile(path);
		}
		return zipFile;
	}
}
