package com.welberex.properties;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The services' settings: the asset "welberex.properties" (key=value lines). Until
 * loadProperties runs there are none.
 */
public class WelberexProperties {
	private static final String TAG = "WelberexProperties";
	private static final String SETTINGS_FILE = "welberex.properties";
	private static Properties sProperties = new Properties();

	/**
	 * Replaces the settings with the file's; an unreadable file leaves none.
	 */
	public static void loadProperties(Context context) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(SETTINGS_FILE);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot read " + SETTINGS_FILE + ": " + e);
		}
		sProperties = properties;
	}

	public static String getProperty(String key) {
		return sProperties.getProperty(key);
	}
}
