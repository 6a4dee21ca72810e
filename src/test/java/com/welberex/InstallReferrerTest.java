/*
 * Follows the store's install-referrer broadcast through the game. The referrer becomes readable
 * through MarketReferrer, is stored in the default shared preferences and is reported in an HTTP
 * GET to a server on local port 80. The server records each request URI and marks it if the report
 * arrived before the test released its semaphore. The test releases it only after the broadcast
 * has been handled on the main looper.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
	private HttpServer mdotm;

	@After
	public void tearDown() {
		// Stops the local port-80 server even when an assertion failed.
		mdotm.stop(0);
	}

	@Test
	public void theStoreBroadcastIsStoredAnsweredAndReported() throws Exception {
		MontezumaBlitzActivity game = TestGame.start();
		NativeCallsReciever.sm_activity = game;
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The phone-state permission is granted so the device id set here can be read; the id is
		// expected as the deviceid query parameter.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
		// The report's host maps to this machine. It answers once the broadcast has returned, which
		// a report sent on the main thread would wait for in vain.
		BlockingQueue<String> reports = new ArrayBlockingQueue<String>(4);
		Semaphore returned = new Semaphore(0);
		mdotm = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		mdotm.createContext("/", exchange -> {
			try {
				// Waits up to 3 seconds for the release; on a timeout the URI gets a prefix, so a
				// report that blocks the main thread shows up in the failing assertion.
				reports.add((returned.tryAcquire(3, TimeUnit.SECONDS) ? "" : "on the main thread: ") + exchange.getRequestURI());
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		mdotm.start();
		// Before any broadcast, the referrer is an empty string.
		assertEquals("", NativeCallsReciever.MarketReferrer());

		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friends"));
		shadowOf(Looper.getMainLooper()).idle();
		returned.release();
		assertEquals("utm_source=friends", NativeCallsReciever.MarketReferrer());
		assertEquals("utm_source=friends", PreferenceManager.getDefaultSharedPreferences(game).getString("referrer", null));
		// The referrer is URL-encoded, with = becoming %3D, and is followed by the package name
		// and the device id.
		assertEquals("/ads/receiver.php?referrer=utm_source%3Dfriends&package=com.welberex.montezumablitz&deviceid=350000000000001",
				reports.poll(10, TimeUnit.SECONDS));

		// A device without a telephony id reports with an empty one.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "gclid=Tab-43"));
		shadowOf(Looper.getMainLooper()).idle();
		returned.release();
		assertEquals("/ads/receiver.php?referrer=gclid%3DTab-43&package=com.welberex.montezumablitz&deviceid=",
				reports.poll(10, TimeUnit.SECONDS));
	}
}
