/*
 * Wraps the Appodeal SDK for interstitial and rewarded ads, with all state static and so shared by
 * every instance. onCreate must run first: it stores the activity, initializes the SDK and
 * registers the rewarded handler. ShowRewarded keeps at most one pending callback in an atomic
 * slot, and the handler's close event takes it and reports 1.0 if the video finished, 0.0
 * otherwise.
 */
package com.welberex.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.welberex.JNICallback;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class AppodealController {
    private static final String TAG = "AppodealController";
    private static Activity m_MainActivity;
    private static AtomicReference<JNICallback> m_OnShowRewardedCallback = new AtomicReference<JNICallback>();

    private static RewardedVideoCallbacks m_rewardedVideoHandler = new RewardedVideoCallbacks() {

		// getAndSet(null) takes and clears the slot in one step, so each callback is invoked at
		// most once even if close is reported twice.
		void CallCallback(double xp) {
			synchronized (this){
				JNICallback callback = m_OnShowRewardedCallback.getAndSet(null);
				if (callback == null) return;
				Bundle extras = new Bundle();
		    	extras.putDouble("PARAM_0", xp);
		    	callback.InvokeMe(extras);
			}
		}
		
		@Override
		public void onRewardedVideoLoaded(boolean isPrecache) {
			Log.d(TAG, "RewardedVideoCallbacks - onRewardedVideoLoaded");
		}

		@Override
		public void onRewardedVideoFailedToLoad() {
			Log.d(TAG, "RewardedVideoCallbacks - onRewardedVideoFailedToLoad");
		}

		@Override
		public void onRewardedVideoShown() {
			Log.d(TAG, "RewardedVideoCallbacks - onRewardedVideoShown");
		}

		@Override
		public void onRewardedVideoFinished(double xp, String offerID) {
			Log.d(TAG, "RewardedVideoCallbacks - onRewardedVideoFinished");
		}

		@Override
		public void onRewardedVideoClosed(boolean finished) {
			Log.d(TAG, "RewardedVideoCallbacks - onRewardedVideoClosed");
			CallCallback(finished ? 1.0 : 0.0);
		}
	};

    public void onCreate(Activity mainActivity, String appodealAppId, boolean privacyPoiciesAgreed) {
        m_MainActivity = mainActivity;
        Log.i(TAG, "onCreate...");

        Appodeal.disableLocationPermissionCheck();

        int appodeal_type = 643;
        Appodeal.initialize(m_MainActivity, appodealAppId, appodeal_type, privacyPoiciesAgreed);

		Appodeal.setRewardedVideoCallbacks(m_rewardedVideoHandler);
    }

    public boolean IsInterstitialAvailable() {
        return Appodeal.isLoaded(Appodeal.INTERSTITIAL);
    }

    public boolean IsRewardedAvailable() {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }
    
    public void ShowInterstitials() {
        Appodeal.show(m_MainActivity, Appodeal.INTERSTITIAL);
    }

    public void ShowRewarded(final JNICallback callback) {
    	if (callback == null) return;
    	// If a rewarded show is already pending, this caller gets 0.0 at once instead of waiting.
    	if (!m_OnShowRewardedCallback.compareAndSet(null, callback)) {
    		Bundle extras = new Bundle();
        	extras.putDouble("PARAM_0", 0.0);
        	callback.InvokeMe(extras);
        	return;
    	}
    	
    	// The calling thread blocks until the UI thread has tried to show the video; the reward
    	// arrives later through the close event.
    	final CountDownLatch latch = new CountDownLatch(1);
    	m_MainActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			// A video that is not shown never closes, so the caller is answered with 0.0 now.
    			if (!Appodeal.show(m_MainActivity, Appodeal.REWARDED_VIDEO))
    				m_rewardedVideoHandler.onRewardedVideoClosed(false);
    			latch.countDown();
    		}
    	});
    	try {
			latch.await();
		} catch (InterruptedException e) {
			Log.e(TAG, "Show rewarded waiting for video starting interrupted:");
			e.printStackTrace();
		}
    }
}
