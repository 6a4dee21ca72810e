/*
 * Drives ads the way the engine does. The interstitial is requested from a separate thread, while
 * the test thread idles the main looper every 5 ms until the request finishes, so any work the
 * call posts to the main thread can run. Rewarded results arrive through a JNICallback that
 * records PARAM_0. Re-initialising the ad SDK with or without REWARDED_VIDEO controls whether a
 * video is available.
 */
package com.welberex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.appodeal.ads.Appodeal;
import com.welberex.GameView;
import com.welberex.JNICallback;
import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ads as the engine asks for them: an interstitial from the engine's thread, a rewarded video.
 */
@RunWith(RobolectricTestRunner.class)
public class AppodealControllerTest {
	@Test
	public void interstitialShowsAndRewardedVideoPaysOnlyTheWatchedRequest() throws Exception {
		final MontezumaBlitzActivity game = TestGame.start();
		FutureTask<Boolean> interstitial = new FutureTask<Boolean>(() -> game.showInterstitial(null));
		new Thread(interstitial).start();
		while (!interstitial.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(interstitial.get());

		final List<Double> rewards = new ArrayList<Double>();
		JNICallback recorder = new JNICallback(0) {
			@Override
			public void InvokeMe(Bundle bundle) {
				rewards.add(bundle.getDouble("PARAM_0"));
			}
		};
		AppodealController ads = ((GameView) game.findViewById(TestGame.GAME_VIEW_ID)).GetAppodealController();
		// Two back-to-back requests: one is answered with 0.0 at once, and the shown one pays 1.0
		// only after 30 seconds of looper time pass.
		ads.ShowRewarded(recorder);
		ads.ShowRewarded(recorder);
		assertEquals(Arrays.asList(0.0), rewards);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(Arrays.asList(0.0, 1.0), rewards);

		// With no video loaded nothing is shown: the request is answered at once and the next one
		// is shown when a video is there again.
		Appodeal.initialize(game, "key", Appodeal.INTERSTITIAL, true);
		ads.ShowRewarded(recorder);
		assertEquals(Arrays.asList(0.0, 1.0, 0.0), rewards);
		Appodeal.initialize(game, "key", Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO, true);
		ads.ShowRewarded(recorder);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(Arrays.asList(0.0, 1.0, 0.0, 1.0), rewards);
	}
}
