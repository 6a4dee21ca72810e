/*
 * Exercises the pack manager under Robolectric in a 1280x720 landscape configuration. It covers
 * where asset lookups are served from, how expansion and obb zips are found and read at their
 * entry offsets, which downloadable packs are still needed, and how a wallpaper is unpacked and
 * handed on. Most tests start the game through DownloaderActivityTest's start and ask, then use
 * the manager held by AppData. The feature helper rebuilds that manager with one more supported
 * feature, and reset undoes this after every test. Fixture files are made with zip and write and
 * read back through file descriptors with read.
 */
package com.welberex;

import static com.welberex.DownloaderActivityTest.ask;
import static com.welberex.DownloaderActivityTest.downloader;
import static com.welberex.DownloaderActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;

import com.pelrovia.zge.AssetsFileDescriptorData;
import com.welberex.montezumablitz.MontezumaBlitzActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PackFilesManagerTest {

	/**
	 * Runs after every test so that a feature array swapped in by feature, or url data left in
	 * ResValuesManager's static mUrls field, cannot carry over into the next test.
	 * SupportedFeaturesHelper.Init is called again and mUrls is set back to null.
	 */
	@After
	public void reset() throws Exception {
		SupportedFeaturesHelper.Init(RuntimeEnvironment.getApplication());
		DownloaderActivityTest.set(ResValuesManager.class, "mUrls", null);
	}

	/** Turns a feature on for this run, then remakes the pack manager as AppData.Init does. */
	static PackFilesManager feature(String name) throws Exception {
		String[] features = SupportedFeaturesHelper.getSupportedFeatures();
		features = Arrays.copyOf(features, features.length + 1);
		features[features.length - 1] = name;
		DownloaderActivityTest.set(SupportedFeaturesHelper.class, "mSupportedFeatures", features);
		AppData.Init(RuntimeEnvironment.getApplication());
		return AppData.GetPackFilesManager();
	}

	/** Writes a zip of stored entries: name, text, name, text... */
	static void zip(File file, String... entries) throws IOException {
		file.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 2) {
			byte[] bytes = entries[i + 1].getBytes(StandardCharsets.ISO_8859_1);
			ZipEntry entry = new ZipEntry(entries[i]);
			CRC32 crc = new CRC32();
			crc.update(bytes);
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(bytes.length);
			entry.setCrc(crc.getValue());
			out.putNextEntry(entry);
			out.write(bytes);
		}
		out.close();
	}

	/**
	 * Creates missing parent folders, overwrites any existing file with the text's default-charset
	 * bytes, and returns the file so callers can use its path.
	 */
	static File write(String path, String text) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	/**
	 * Does a positional channel read of length bytes starting at the absolute offset. For a stored
	 * zip entry, this yields only that entry's content. The result is decoded with the default
	 * charset.
	 */
	static String read(FileDescriptor fd, long offset, long length) throws IOException {
		ByteBuffer bytes = ByteBuffer.allocate((int) length);
		new FileInputStream(fd).getChannel().read(bytes, offset);
		return new String(bytes.array());
	}

	/**
	 * Passes the descriptor's own start offset and length, so a pack served from inside a zip
	 * returns only its own bytes and not the whole file.
	 */
	static String read(AssetFileDescriptor fd) throws IOException {
		return read(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	}

	@Test
	public void looksAssetsUpInItsOrder() throws Exception {
		MontezumaBlitzActivity game = start();
		ask(game);
		PackFilesManager m = AppData.GetPackFilesManager();
		// A file written to the updatable-resources path is the one GetAssetFileDescriptor returns
		// for the bare name.
		write(m.GetDestinationFilePathForUpdatableResources("TOMBLITZ2.db"), "updated");
		assertEquals("updated", read(m.GetAssetFileDescriptor("TOMBLITZ2.db", null)));
		write(m.GetDestinationFileName("TOMBLITZ2.db"), "data");
		// After a copy is written to the destination path, the native lookup for the same name
		// returns "data" even though the updatable copy still exists.
		AssetsFileDescriptorData data = (AssetsFileDescriptorData) NativeCallsReciever.GetAssetsFileDescriptorData("TOMBLITZ2.db");
		assertEquals("data", read(data.FD, data.Offset, data.Length));
		File path = write(game.getCacheDir() + "/TOMBLITZ2.bin", "by path");
		// A full path is opened as given, and an unknown pack name yields null instead of
		// throwing.
		assertEquals("by path", read(m.GetAssetFileDescriptor(path.getPath(), null)));
		assertNull(m.GetAssetFileDescriptor("missing.afgpack", null));
	}

	@Test
	public void expansionPacksAreDeliveredAndReadAtTheirOffsets() throws Exception {
		MontezumaBlitzActivity game = start();
		File ext = game.getExternalFilesDir(null);
		// Creates version-like folders. After start-up, only "1.0" and "12.3" are expected to be
		// removed, while "01.2", "1.2.3" and "1.x" remain.
		for (String name : new String[] { "1.0", "12.3", "01.2", "1.2.3", "1.x" })
			new File(ext, name + "/data").mkdirs();
		// The obb path template puts "main" or "patch" in place of %s, with version 1 and the
		// package name in the file name.
		String obb = Environment.getExternalStorageDirectory() + "/Android/obb/" + game.getPackageName() + "/%s.1." + game.getPackageName() + ".obb";
		File main = new File(String.format(obb, "main"));
		File wallpapers = new File(game.getCacheDir(), "dataWallpapers.afgpack");
		zip(wallpapers, "wp", "wallpaper");
		zip(main, "a.afgpack", "main", "b.afgpack", "bbb",
				"dataWallpapers.afgpack", new String(Files.readAllBytes(wallpapers.toPath()), StandardCharsets.ISO_8859_1));
		android.os.Bundle metaData = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData;
		// The declared main size is set to the real file length so the size check passes.
		// Appending one byte later makes the sizes differ, and IsDataReady must then turn false.
		metaData.putInt("EXPANSION_SIZE_MAIN", (int) main.length());
		PackFilesManager m = feature("apk_expansion_packs");
		GameView view = game.findViewById(R.id.GameView);
		game.OnGLReady("");
		// The main looper is idled so that work posted from OnGLReady, including the folder
		// clean-up, has run before the folders are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false, false, true, true, true), Arrays.asList(new File(ext, "1.0").exists(),
				new File(ext, "12.3").exists(), new File(ext, "01.2").exists(), new File(ext, "1.2.3").exists(), new File(ext, "1.x").exists()));
		// No patch declared: the main file alone is enough, and a wallpaper unpacks from it.
		assertEquals(1, shadowOf(Robolectric.buildActivity(DownloaderActivity.class).setup().get()).getResultCode());
		assertEquals("main", read(m.GetAssetFileDescriptor("a.afgpack", null)));
		shadowOf(game).clearNextStartedActivities();
		view.UnpackAndInstallWallpaper("wp");
		File apk = new File(shadowOf(game).getNextStartedActivity().getData().getPath());
		assertEquals("wallpaper", new String(Files.readAllBytes(apk.toPath())));

		// With a patch of version 1 declared but no patch file on disk, the downloader shows the
		// ConnectionFailed dialog, and confirming it ends with result code 2.
		metaData.putInt("EXPANSION_VERSION_CODE_PATCH", 1);
		m = feature("apk_expansion_packs");
		DownloaderActivity d = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.ConnectionFailed), shadowOf(failed).getMessage());
		DownloaderActivityTest.ok(failed);
		assertEquals(2, shadowOf(d).getResultCode());

		// Once the patch zip exists, the downloader finishes with code 1, and "a.afgpack" is
		// served from the patch instead of main. "b.afgpack" is still read from main at a non-zero
		// offset inside the zip.
		zip(new File(String.format(obb, "patch")), "a.afgpack", "patch");
		d = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals("patch", read(m.GetAssetFileDescriptor("a.afgpack", null)));
		AssetFileDescriptor b = m.GetAssetFileDescriptor("b.afgpack", null);
		assertTrue(b.getStartOffset() > 0);
		assertEquals("bbb", read(b));

		Files.write(main.toPath(), new byte[] { 1 }, java.nio.file.StandardOpenOption.APPEND);
		assertFalse(m.IsDataReady());

		// Without any metadata the main file takes the app's version and no size is checked.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
		assertTrue(feature("apk_expansion_packs").IsDataReady());
	}

	@Test
	public void withoutPackUrlsNoPackIsNeeded() throws Exception {
		// The Resources subclass answers 0 for the "urls" identifier, which is the value
		// getIdentifier returns for a missing resource. A fresh manager initialised through this
		// wrapper therefore sees no url list and needs no pack.
		final Context app = RuntimeEnvironment.getApplication();
		final Resources res = app.getResources();
		final Resources noUrls = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String packageName) {
				return name.equals("urls") ? 0 : super.getIdentifier(name, type, packageName);
			}
		};
		PackFilesManager m = new PackFilesManager();
		m.Init(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return noUrls;
			}
		});
		assertTrue(m.IsDataReady());
	}

	@Test
	@Config(qualifiers = "de-rAT-w1280dp-h720dp-land")
	public void obbPackIsReadAtItsOffsetAndGivesItsLanguages() throws Exception {
		MontezumaBlitzActivity game = start();
		PackFilesManager m = feature("obb_packs");
		ask(game);
		// Under an Austrian German locale the language is "en" until the obb contains
		// "localization.de.afgpack". From then on it is "de", and other packs in the same zip are
		// read through the native lookup at their offsets.
		assertEquals("en", m.GetSupportedLanguage());
		zip(new File(m.GetDestinationFileName("main.obb")), "localization.de.afgpack", "de", "b.afgpack", "bbb");
		assertEquals("de", m.GetSupportedLanguage());
		AssetsFileDescriptorData data = (AssetsFileDescriptorData) NativeCallsReciever.GetAssetsFileDescriptorData("b.afgpack");
		assertTrue(data.Offset > 0);
		assertEquals("bbb", read(data.FD, data.Offset, data.Length));
	}

	@Test
	@Config(qualifiers = "de-rAT-w1280dp-h720dp-land")
	public void needsOnlyMissingPacksOfItsResolutionAndLanguage() throws Exception {
		MontezumaBlitzActivity game = start();
		ask(game);
		PackFilesManager m = AppData.GetPackFilesManager();
		// Only urls under the configured prefix for the current 1280x720 folder, or with no
		// resolution folder, count as needed. The localisation pack counts only for the current
		// language, and any pack already at its destination path is no longer needed; switching to
		// fr-rFR drops "de".
		String p = game.getString(R.string.urlsPrefix) + "/";
		assertTrue(m.IsNeedFile(p + "1280x720/uni/data.afgpack"));
		assertTrue(m.IsNeedFile(p + "dataAudio.afgpack"));
		assertTrue(m.IsNeedFile(p + "1280x720/uni/localization.de.afgpack"));
		assertFalse(m.IsNeedFile(p + "1280x720/uni/localization.fr.afgpack"));
		assertFalse(m.IsNeedFile(p + "800x480/uni/data.afgpack"));
		write(m.GetDestinationFileName("data.afgpack"), "");
		assertFalse(m.IsNeedFile(p + "1280x720/uni/data.afgpack"));
		RuntimeEnvironment.setQualifiers("fr-rFR");
		assertFalse(m.IsNeedFile(p + "1280x720/uni/localization.de.afgpack"));

		// The split is at the last dot: "a.b.afgpack" gives "a.b". ".afgpack" gives an empty name
		// with extension "afgpack", "a." gives empty for both, and "abc" gives an empty name and
		// extension.
		assertEquals("a.b", m.GetFileNameWithoutExtension("a.b.afgpack"));
		assertEquals("afgpack", m.GetFileExtension(".afgpack"));
		for (String name : new String[] { ".afgpack", "a.", "abc" })
			assertEquals("", m.GetFileNameWithoutExtension(name));
		assertEquals("", m.GetFileExtension("a."));
		assertEquals("", m.GetFileExtension("abc"));
	}

	@Test
	public void wallpaperIsUnpackedAndHandedToTheInstaller() throws Exception {
		MontezumaBlitzActivity game = start();
		ask(game);
		GameView view = game.findViewById(com.welberex.R.id.GameView);
		shadowOf(game).clearNextStartedActivities();
		// With no "dataWallpapers.afgpack" on disk, unpacking starts no activity.
		view.UnpackAndInstallWallpaper("wp");
		assertNull(shadowOf(game).getNextStartedActivity());

		PackFilesManager m = AppData.GetPackFilesManager();
		// The entry named "wp" is written out as "wp.apk" in the data folder, and an ACTION_VIEW
		// intent is started with that file's path.
		zip(new File(m.GetDestinationFileName("dataWallpapers.afgpack")), "other", "x", "wp", "wallpaper");
		view.UnpackAndInstallWallpaper("wp");
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(m.GetDataFolder(), "wp.apk"), apk);
		assertEquals("wallpaper", new String(Files.readAllBytes(apk.toPath())));
	}
}
