/*
 * Shows a LENGTH_LONG toast and posts a main-looper callback that cancels it after the given time.
 * hide removes that callback before cancelling, so an early hide leaves nothing pending.
 */
package com.welberex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast shown for a given number of seconds, which may also be hidden before then.
 */
public class CustomToast {
	private final Toast mToast;
	private final long mDurationMillis;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private CustomToast(Context context, String message, float seconds) {
		mToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		// Seconds become milliseconds by truncation: 2.5 gives 2500, and 0.0005 gives 0.
		mDurationMillis = (long) (seconds * 1000);
	}

	public static CustomToast makeToast(Context context, String message, float seconds) {
		return new CustomToast(context, message, seconds);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		mToast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		mToast.show();
		mHandler.postDelayed(mHide, mDurationMillis);
	}

	public void hide() {
		mHandler.removeCallbacks(mHide);
		mToast.cancel();
	}
}
