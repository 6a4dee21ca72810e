/*
 * Runs the pack download flow against a local HTTP server on port 18480. The server serves byte
 * arrays from the packs map, logs every requested path and can answer one chosen path with a 302
 * redirect. Each test stores both consents, starts the game and triggers GL readiness to get the
 * download question. It then builds the downloader activity from the intent the game started for a
 * result, and feeds the downloader's result code back to the game. The helpers advance both the
 * main looper and real time, because the server answers on its own threads.
 */
package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumablitz.MontezumaBlitzActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class DownloaderActivityTest {
	/**
	 * Path prefix of the 1280x720 packs that the tests expect the game to choose under the class's
	 * w1280dp-h720dp-land qualifiers.
	 */
	static final String PACKS = "/packs/1280x720/uni/";
	final Map<String, byte[]> packs = new HashMap<String, byte[]>();
	final List<String> asked = new ArrayList<String>();
	String redirected = null;
	HttpServer server;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress(18480), 0);
		server.createContext("/packs/", ex -> {
			String path = ex.getRequestURI().getPath();
			asked.add(path);
			byte[] body = packs.get(path);
			if (path.equals(redirected))
				ex.getResponseHeaders().add("Location", "https://localhost:18480" + path);
			// The status is 302 for the redirected path, otherwise 404 when no body is stored,
			// otherwise 200; a length of -1 sends no body.
			ex.sendResponseHeaders(path.equals(redirected) ? 302 : body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		// The size count leaves bodies unread: each exchange gets its own thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// 3 << 20 is 3 MiB and (1 << 20) + 5 is 1 MiB plus 5 bytes; the localization and 800x480
		// packs are served too, and the first test checks that they are never requested.
		packs.put(PACKS + "data.afgpack", new byte[3 << 20]);
		packs.put("/packs/dataAudio.afgpack", new byte[(1 << 20) + 5]);
		packs.put(PACKS + "localization.de.afgpack", new byte[10]);
		packs.put("/packs/800x480/uni/data.afgpack", new byte[10]);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Starts the game with both consents given and its statics as on a fresh start. */
	static MontezumaBlitzActivity start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("TermsPrivacyAgreed", 0).edit().putBoolean("TermsPrivacyAgreed", true).commit();
		app.getSharedPreferences("appodeal_terms", 0).edit().putBoolean("appodeal_confirmed", true).commit();
		set(ResValuesManager.class, "mUrls", null);
		return Robolectric.buildActivity(MontezumaBlitzActivity.class).setup().get();
	}

	static void set(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 1000 times, each time running 10 ms of main-looper time and sleeping 10 ms,
		// which gives roughly ten seconds before the final assertion fails.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** GL ready: waits for the download question. */
	static AlertDialog ask(MontezumaBlitzActivity game) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		game.OnGLReady("");
		// Compares against the dialog shown before, so an older dialog is not mistaken for the new
		// question.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs the downloader the game started; returns it once it finished or showed a message. */
	static DownloaderActivity downloader(MontezumaBlitzActivity game) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(DownloaderActivity.class.getName(), intent.getComponent().getClassName());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		DownloaderActivity d = Robolectric.buildActivity(DownloaderActivity.class, intent).setup().get();
		// Stops waiting when the downloader finishes or when it shows any new dialog, such as a
		// failure message.
		waitFor(() -> d.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
		return d;
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void answer(MontezumaBlitzActivity game, DownloaderActivity d) {
		// Hands the downloader's result code back to the game as its activity result, the way the
		// system would.
		shadowOf(game).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadsNeededPacksThenLoadsTheGame() throws Exception {
		MontezumaBlitzActivity game = start();
		AlertDialog question = ask(game);
		// With the sizes served here, the question shows 4 in place of #; the redirect test
		// expects 0 instead.
		assertEquals(game.getString(R.string.NeedToDownloadMsg).replace("#", "4"), shadowOf(question).getMessage());
		ok(question);
		DownloaderActivity d = downloader(game);
		// Result code 1 follows a complete download, and 2 follows a failed or abandoned one, as
		// the tests below expect.
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals(100, ((ProgressBar) shadowOf(d).getContentView()).getProgress());
		PackFilesManager m = AppData.GetPackFilesManager();
		assertEquals(3 << 20, new File(m.GetDestinationFileName("data.afgpack")).length());
		assertEquals((1 << 20) + 5, new File(m.GetDestinationFileName("dataAudio.afgpack")).length());
		// Only the needed packs are fetched: no localization pack and no pack for another
		// resolution.
		assertFalse(asked.contains(PACKS + "localization.de.afgpack"));
		assertFalse(asked.contains("/packs/800x480/uni/data.afgpack"));
		answer(game, d);
		assertNotNull(game.findViewById(777));
		assertFalse(game.isFinishing());
	}

	@Test
	public void cancelBackOrFailedDownloadClosesTheGame() throws Exception {
		MontezumaBlitzActivity game = start();
		// Cancelling the question finishes the game without any download.
		ask(game).cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());

		packs.remove(PACKS + "data.afgpack");
		game = start();
		ok(ask(game));
		DownloaderActivity d = downloader(game);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.ConnectionFailed), shadowOf(failed).getMessage());
		// A failed download leaves no partial file behind.
		assertFalse(new File(AppData.GetPackFilesManager().GetDestinationFileName("data.afgpack")).exists());
		ok(failed);
		assertEquals(2, shadowOf(d).getResultCode());
		answer(game, d);
		assertTrue(game.isFinishing());

		game = start();
		ok(ask(game));
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		d = Robolectric.buildActivity(DownloaderActivity.class, intent).setup().get();
		// Pressing back on the downloader also gives result 2 and ends the game.
		d.onBackPressed();
		assertEquals(2, shadowOf(d).getResultCode());
		answer(game, d);
		assertTrue(game.isFinishing());
	}

	@Test
	public void sizeCountAnswersZeroOnARedirect() throws Exception {
		redirected = PACKS + "data.afgpack";
		MontezumaBlitzActivity game = start();
		// With the first pack redirected, the size count shows 0 rather than following the
		// redirect to the HTTPS location.
		assertEquals(game.getString(R.string.NeedToDownloadMsg).replace("#", "0"), shadowOf(ask(game)).getMessage());
	}
}
