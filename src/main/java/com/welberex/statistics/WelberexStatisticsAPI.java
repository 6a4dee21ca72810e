package com.welberex.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * No statistics server exists: the session is kept here and each event is recorded in the log
 * with the session's user (null outside a session).
 */
public class WelberexStatisticsAPI {
	private static final String TAG = "WelberexStatisticsAPI";
	private static String sUserId = null;

	public static void StartSession(Context context, String userId) {
		sUserId = userId;
		Log.i(TAG, "session started: user " + userId);
	}

	public static void EndSession() {
		Log.i(TAG, "session ended: user " + sUserId);
		sUserId = null;
	}

	public static void SendEvent(String event, Map<String, String> params) {
		Log.i(TAG, "event " + event + " " + new TreeMap<String, String>(params) + ": user " + sUserId);
	}
}
