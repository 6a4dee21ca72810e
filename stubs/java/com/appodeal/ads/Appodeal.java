package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Appodeal ads SDK: the ad types given to initialize load at once; an
 * interstitial shows and the next one is ready; a rewarded video plays for VIDEO_LENGTH_MS on the
 * main thread, to its end, and the next one loads once it is closed.
 */
public final class Appodeal {
	public static final int INTERSTITIAL = 3;
	public static final int REWARDED_VIDEO = 128;

	static final long VIDEO_LENGTH_MS = 30000;
	private static final String TAG = "Appodeal";

	private static int sLoaded = 0;
	private static RewardedVideoCallbacks sRewardedCallbacks;

	private Appodeal() {
	}

	/** The stand-in never asks for the location, so there is nothing to check. */
	public static void disableLocationPermissionCheck() {
	}

	public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
		Log.i(TAG, "initialize " + appKey + ", ad types " + adTypes + ", consent " + consent);
		sLoaded = adTypes;
	}

	public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
		sRewardedCallbacks = callbacks;
		if (callbacks != null && isLoaded(REWARDED_VIDEO)) {
			callbacks.onRewardedVideoLoaded(false);
		}
	}

	public static boolean isLoaded(int adType) {
		return (sLoaded & adType) == adType;
	}

	public static boolean show(Activity activity, int adType) {
		if (!isLoaded(adType)) {
			return false;
		}
		Log.i(TAG, "show " + adType);
		if (adType == REWARDED_VIDEO) {
			sLoaded &= ~REWARDED_VIDEO;
			final RewardedVideoCallbacks callbacks = sRewardedCallbacks;
			if (callbacks != null) {
				callbacks.onRewardedVideoShown();
			}
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					sLoaded |= REWARDED_VIDEO;
					if (callbacks != null) {
						callbacks.onRewardedVideoFinished(1.0, "reward");
						callbacks.onRewardedVideoClosed(true);
						callbacks.onRewardedVideoLoaded(false);
					}
				}
			}, VIDEO_LENGTH_MS);
		}
		return true;
	}
}
