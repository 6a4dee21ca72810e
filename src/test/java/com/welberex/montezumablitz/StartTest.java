/*
 * Covers the game's start-up under Robolectric: the consent screens and their stored answers, the
 * recreated activity the engine calls, the refusal of a too small display, the stored unique id,
 * texture and resolution choices in PackFilesManager, and the app properties. Tests needing the
 * full start call TestGame.start; the others use launch, which only builds the activity, and then
 * answer the consent screens through TestGame's helpers themselves. Stored choices are read back
 * through prefs from the application's shared preferences.
 */
package com.welberex.montezumablitz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.welberex.AppData;
import com.welberex.GameActivity;
import com.welberex.GameRenderer;
import com.welberex.GameView;
import com.welberex.NativeCallsReciever;
import com.welberex.PackFilesManager;
import com.welberex.R;
import com.welberex.TermsPrivacyAgreeActivity;
import com.welberex.ad.AppodealTermsActivity;
import com.welberex.montezumablitz.properties.MontezumaBlitzProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startGivesConsentsLoadsDataAndShowsTheGame() {
		MontezumaBlitzActivity game = TestGame.start();
		assertTrue(game.isGameViewShown());
		assertTrue(((GameView) game.findViewById(TestGame.GAME_VIEW_ID)).IsNativeInited());
		// The game's database file must exist in the files directory once the start finishes.
		assertTrue(new File(game.getFilesDir(), "TOMBLITZ2.db").exists());
		assertTrue(prefs("TermsPrivacyAgreed").getBoolean("TermsPrivacyAgreed", false));
		assertTrue(prefs("appodeal_terms").getBoolean("appodeal_confirmed", false));
		// Type 1 matches the ETC1 extension in TestGame.GL_EXTENSIONS, per the mapping checked in
		// textureTypeFollowsTheGlExtensions.
		assertEquals(1, AppData.GetPackFilesManager().GetTexturesType());
	}

	@Test
	public void backingOutOfTheTermsClosesTheGame() {
		MontezumaBlitzActivity game = launch();
		// Backing out of the first consent screen must finish the game without storing agreement.
		Activity terms = TestGame.consentScreen(game, TermsPrivacyAgreeActivity.class);
		terms.onBackPressed();
		TestGame.returnResult(game, terms);
		assertTrue(game.isFinishing());
		assertFalse(prefs("TermsPrivacyAgreed").getBoolean("TermsPrivacyAgreed", false));
	}

	@Test
	public void adTermsYesNoAndBackAreStoredAndTheStartGoesOn() {
		// Each row is the button index, or -1 for back, then the expected confirmed and
		// personalize flags: button 0 gives true and true, button 1 true and false, back false and
		// false.
		int[][] answers = { { 0, 1, 1 }, { 1, 1, 0 }, { -1, 0, 0 } };
		for (int[] answer : answers) {
			// Both stores are cleared each round, so one round's answer cannot carry over into the
			// next launch.
			prefs("TermsPrivacyAgreed").edit().clear().commit();
			prefs("appodeal_terms").edit().clear().commit();
			MontezumaBlitzActivity game = launch();
			TestGame.answer(game, TermsPrivacyAgreeActivity.class, 0);
			if (answer[0] < 0) {
				Activity adTerms = TestGame.consentScreen(game, AppodealTermsActivity.class);
				adTerms.onBackPressed();
				TestGame.returnResult(game, adTerms);
			} else
				TestGame.answer(game, AppodealTermsActivity.class, answer[0]);
			// The read default is true, so false can only come from a stored false.
			assertEquals(answer[1] == 1, prefs("appodeal_terms").getBoolean("appodeal_confirmed", true));
			assertEquals(answer[2] == 1, prefs("appodeal_terms").getBoolean("appodeal_personalize", true));
			// The game layout must appear whatever the ad-terms answer.
			assertNotNull(game.findViewById(R.id.GameView));
		}
	}

	@Test
	public void aRecreatedGameIsTheOneTheEngineCalls() {
		ActivityController<MontezumaBlitzActivity> controller = Robolectric.buildActivity(MontezumaBlitzActivity.class).setup();
		// After recreate, the engine's static activity reference must point at the new instance,
		// not the destroyed one.
		controller.recreate();
		assertSame(controller.get(), NativeCallsReciever.sm_activity);
	}

	@Test
	public void aDisplayBelowTheSmallestResolutionIsRefused() {
		MontezumaBlitzActivity game = launch();
		TestGame.answer(game, TermsPrivacyAgreeActivity.class, 0);
		TestGame.answer(game, AppodealTermsActivity.class, 0);
		// Every GL call on this proxy returns the extension string, glGetString included.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> TestGame.GL_EXTENSIONS);
		new GameRenderer((GameView) game.findViewById(R.id.GameView)).onSurfaceCreated(gl, null);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.string.wrong_resolution_message), shadowOf(dialog).getMessage().toString());
		// Confirming the resolution dialog must finish the game.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void uniqueIdIsStoredAndGivesAStableSegment() {
		// uniqueID is cached in a static field; clearing it forces a fresh id, so the stored value
		// can be checked.
		ReflectionHelpers.setStaticField(GameActivity.class, "uniqueID", null);
		MontezumaBlitzActivity game = launch();
		String id = game.GetUniqueId();
		assertEquals(id, prefs("PREF_UNIQUE_ID").getString("PREF_UNIQUE_ID", null));
		assertEquals(id, game.GetUniqueId());
		// The segment is the absolute remainder of the id's hash by 2, so 0 or 1; abs comes after
		// %, so a hash of -7 gives -1 and then 1.
		assertEquals(Math.abs(id.hashCode() % 2), game.GetABSegmentIdx());
	}

	@Test
	public void textureTypeFollowsTheGlExtensions() {
		MontezumaBlitzActivity game = TestGame.start();
		PackFilesManager packs = AppData.GetPackFilesManager();
		// No compression extension gives 0 and ETC1 alone gives 1; a list with PVRTC gives 2 even
		// beside ETC1 and S3TC, and ATC with S3TC gives 3.
		assertEquals(0, packs.GetTextureCompressionType("GL_OES_depth24"));
		assertEquals(1, packs.GetTextureCompressionType("GL_OES_compressed_ETC1_RGB8_texture"));
		assertEquals(2, packs.GetTextureCompressionType(
				"GL_OES_compressed_ETC1_RGB8_texture GL_IMG_texture_compression_pvrtc GL_EXT_texture_compression_s3tc"));
		assertEquals(3, packs.GetTextureCompressionType("GL_AMD_compressed_ATC_texture GL_EXT_texture_compression_s3tc"));
		// S3TC alone maps to the name dxt, which then becomes the suffix of the data pack name and
		// the last field of DownloadManagerProperties.
		packs.SetUpGLExtensionsString("GL_EXT_texture_compression_s3tc");
		assertEquals("dxt", packs.GetTexturesName());
		GameView view = (GameView) game.findViewById(TestGame.GAME_VIEW_ID);
		view.setTextureCompressionType(packs.GetTexturesType());
		assertEquals("data_dxt", view.getDataPackName("data"));
		assertArrayEquals(new String[] { "levels", "boosters", "1.0", "dxt" }, game.DownloadManagerProperties());
	}

	@Test
	public void platformTypeAndResolutionForKnownAndUnknownDisplays() {
		MontezumaBlitzActivity game = TestGame.start();
		PackFilesManager packs = AppData.GetPackFilesManager();
		assertEquals(1, packs.GetPlatformType());
		assertEquals("1280x720", packs.GetResolution());
		// Switching to a 1000x600 dp landscape display and checking again moves the platform type
		// from 1 to 2 and the resolution to 1920x1080.
		RuntimeEnvironment.setQualifiers("w1000dp-h600dp-land");
		assertTrue(packs.SetUpAndCheckResolutions(game));
		assertEquals(2, packs.GetPlatformType());
		assertEquals("1920x1080", packs.GetResolution());
	}

	@Test
	public void gamePropertiesKeepKeysAndValuesPaired() {
		MontezumaBlitzActivity game = TestGame.start();
		MontezumaBlitzProperties properties = (MontezumaBlitzProperties) game.GetAppProperties();
		String[] keys = properties.PropertiesKeys();
		String[] values = properties.PropertiesValues();
		Bundle bundle = properties.Properties();
		assertEquals(keys.length, values.length);
		// Each key's value in the bundle must equal the value at the same index of the values
		// array.
		for (int i = 0; i < keys.length; i++)
			assertEquals(bundle.getString(keys[i]), values[i]);
		assertEquals(game.getString(R.string.welberexServicesHttp), bundle.getString("services.path"));
		// The property is expected to be "uni" even though this start chose ETC1 textures.
		assertEquals("uni", bundle.getString("texture.compression.type"));
		assertEquals(game.GetUniqueId(), bundle.getString("device.id"));
	}

	private static MontezumaBlitzActivity launch() {
		// Only builds and sets up the activity; the consent screens stay unanswered, and no data
		// packs or GL surface are provided.
		return Robolectric.buildActivity(MontezumaBlitzActivity.class).setup().get();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
