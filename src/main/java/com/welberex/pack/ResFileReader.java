package com.welberex.pack;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads named resources out of a pack file. A pack is a zip archive holding one entry per
 * resource; the entries are read in order, so each reader extracts one resource.
 */
public class ResFileReader {
	private static final String LOG_TAG = "ResFileReader";

	private final ZipInputStream mStream;

	public ResFileReader(InputStream stream) {
		mStream = new ZipInputStream(new BufferedInputStream(stream));
	}

	/**
	 * Writes the resource called name to out. When the pack has no such resource, nothing is
	 * written; a read error is logged.
	 */
	public void ExtructResource(String name, File out) {
		try {
			ZipEntry entry;
			while ((entry = mStream.getNextEntry()) != null) {
				if (entry.getName().equals(name)) {
					FileOutputStream os = new FileOutputStream(out);
					try {
						byte[] buffer = new byte[64 * 1024];
						int n;
						while ((n = mStream.read(buffer)) > 0)
							os.write(buffer, 0, n);
					} finally {
						os.close();
					}
					return;
				}
			}
			Log.e(LOG_TAG, "No resource " + name + " in the pack");
		} catch (IOException e) {
			Log.e(LOG_TAG, "Failed to extract " + name + ": " + e);
		}
	}

	public void Close() {
		try {
			mStream.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "Failed to close the pack: " + e);
		}
	}
}
