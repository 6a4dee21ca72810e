/*
 * Checks the engine-facing helpers of NativeCallsReciever, GameView, GameActivity and FileManager
 * against Robolectric's shadows of system services and a local HTTP server. Most tests start the
 * game and point the bridge's static activity at it before calling the static helpers. The HTTP
 * test covers three outcomes for each call: a page that is found, a 404 and a stopped server. The
 * device test changes telephony, network and storage state between calls so that each branch is
 * reached.
 */
package com.welberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;
import com.welberex.platform.awplatform.FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EngineUtilitiesTest {
	private HttpServer server;

	@After
	public void tearDown() {
		// The HTTP test stops its server itself and nulls the field, so this only stops a server
		// left running after a failure.
		if (server != null)
			server.stop(0);
	}

	private static MontezumaBlitzActivity start() {
		MontezumaBlitzActivity game = TestGame.start();
		NativeCallsReciever.sm_activity = game;
		return game;
	}

	@Test
	public void httpDownloadAndGetAnswerBodyStatusAndFailure() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/level");
			byte[] body = (found ? "level data" : "not here").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort();
		assertArrayEquals("level data".getBytes(StandardCharsets.UTF_8), NativeCallsReciever.HttpDownload(url + "/level", 5000, 5000));
		// HttpDownload gives null for a 404, while HttpGet returns the error body.
		assertNull(NativeCallsReciever.HttpDownload(url + "/none", 5000, 5000));
		assertEquals("level data", NativeCallsReciever.HttpGet(url + "/level"));
		assertEquals("not here", NativeCallsReciever.HttpGet(url + "/none"));
		server.stop(0);
		server = null;
		// With the server gone, HttpDownload returns an empty array rather than null, and HttpGet
		// returns an empty string.
		assertEquals(0, NativeCallsReciever.HttpDownload(url + "/level", 5000, 5000).length);
		assertEquals("", NativeCallsReciever.HttpGet(url + "/level"));
	}

	private static Bitmap png(byte[] bytes) {
		// Asserts that the result starts with the PNG signature before decoding it.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(bytes, 4));
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void imagesForTheEngine() {
		MontezumaBlitzActivity game = start();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The source is an 8x4 JPEG: plain conversion keeps 8x4, while the square version comes
		// back as 4x4.
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Bitmap photo = png(NativeCallsReciever.ConvertJpegToPng(jpeg.toByteArray()));
		assertEquals(8, photo.getWidth());
		assertEquals(4, photo.getHeight());
		Bitmap square = png(NativeCallsReciever.ConvertJpegToSquarePng(jpeg.toByteArray()));
		assertEquals(4, square.getWidth());
		assertEquals(4, square.getHeight());

		GameView view = (GameView) game.findViewById(777); // StartGame gives the game view this id
		// Even for empty text, the result decodes to an image with positive width and height.
		Bitmap text = png(view.GetImageFromText("", "none", 24, 0, true, 300, 100, "#FFFFFF"));
		assertTrue(text.getWidth() > 0 && text.getHeight() > 0);
	}

	@Test
	public void deviceAndGameFactsForTheEngine() {
		MontezumaBlitzActivity game = start();
		assertEquals("1.0", NativeCallsReciever.GetAppVersion());
		assertEquals("1", NativeCallsReciever.GetAppVersionCode());
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", NativeCallsReciever.GetUDID());
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty SIM country falls back to the network country; once the SIM reports a country,
		// that one is returned.
		shadowOf(phone).setSimCountryIso("");
		shadowOf(phone).setNetworkCountryIso("de");
		assertEquals("de", NativeCallsReciever.CountryIsoCode());
		shadowOf(phone).setSimCountryIso("fr");
		assertEquals("fr", NativeCallsReciever.CountryIsoCode());
		assertTrue(NativeCallsReciever.GetFreeMemorySize() > 0);

		ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means offline.
		shadowOf(network).setActiveNetworkInfo(null);
		assertFalse(NativeCallsReciever.isOnline());
		// A wifi network that is still connecting counts as online but not as connected wifi; the
		// CONNECTED info set next makes IsWifiConnected return true.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING);
		shadowOf(network).setActiveNetworkInfo(wifi);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertTrue(NativeCallsReciever.isOnline());
		assertFalse(NativeCallsReciever.IsWifiConnected());
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NativeCallsReciever.IsWifiConnected());

		assertEquals("http://localhost:18480/packs", NativeCallsReciever.GetResValue("urlsPrefix"));
		// An unknown key gives an empty string rather than null.
		assertEquals("", NativeCallsReciever.GetResValue("noSuchSetting"));
		// Keys and values are parallel arrays, so a key's index finds its value.
		int version = Arrays.asList(NativeCallsReciever.GamePropertiesKeys()).indexOf("app.version");
		assertEquals("1.0", NativeCallsReciever.GamePropertiesValues()[version]);

		assertTrue(((GameView) game.findViewById(777)).CopyToClipboard("FRIEND-42"));
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("FRIEND-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(NativeCallsReciever.IsApplicationInstalled(game.getPackageName()));
		assertFalse(NativeCallsReciever.IsApplicationInstalled("com.example.nothere"));
		assertEquals(game.getFilesDir().getAbsolutePath(), FileManager.GetFilesDir());
		assertEquals(game.getCacheDir().getAbsolutePath(), FileManager.GetCacheDir());
		// External writability follows the storage state: removed gives false and mounted gives
		// true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(FileManager.IsExternalWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(FileManager.IsExternalWritable());
		assertEquals(game.getExternalFilesDir(null).getAbsolutePath(), FileManager.GetExternalFilesDir());
	}

	@Test
	public void memInfoKeysAreUpperCasedWithTheirFirstNumber() throws Exception {
		HashMap<String, Long> info = ReflectionHelpers.callStaticMethod(GameActivity.class, "readMemInfoFromProc");
		// Reads the real /proc/meminfo of the machine running the test, so the test needs a system
		// that provides it.
		String total = Files.readAllLines(Paths.get("/proc/meminfo")).get(0); // "MemTotal:  16315856 kB"
		// From "MemTotal:  16315856 kB", splitting at the colon, trimming and splitting at the
		// first space gives 16315856, which is expected under the upper-cased key MEMTOTAL.
		assertEquals(Long.valueOf(total.split(":")[1].trim().split(" ")[0]), info.get("MEMTOTAL"));
		// Other keys are checked only for presence.
		assertTrue(info.keySet().containsAll(Arrays.asList("MEMFREE", "BUFFERS", "CACHED")));
	}
}
