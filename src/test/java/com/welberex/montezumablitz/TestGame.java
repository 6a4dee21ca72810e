package com.welberex.montezumablitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welberex.AppData;
import com.welberex.GameRenderer;
import com.welberex.GameView;
import com.welberex.NativeCallsReciever;
import com.welberex.PackFilesManager;
import com.welberex.R;
import com.welberex.TermsPrivacyAgreeActivity;
import com.welberex.ad.AppodealTermsActivity;
import com.welberex.biglib.payments.googleplay.iabhelper.StoreBillingSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start: Robolectric plays the device, with the store's billing stand-in as the store. It
 * starts the game from the launcher intent, answers the two consent screens, puts the data packs
 * in place as a finished download would, plays the GL driver's part and lets the looper run until
 * the game layout shows, printing each screen.
 * Run it with: mvn test -Dtest=TestGame
 */
@RunWith(RobolectricTestRunner.class)
public class TestGame {
	/** GameActivity.StartGame gives the game view this id. */
	public static final int GAME_VIEW_ID = 777;
	public static final String GL_EXTENSIONS = "GL_OES_compressed_ETC1_RGB8_texture GL_OES_depth24";

	@Test
	public void launch() {
		MontezumaBlitzActivity game = start();
		assertTrue(game.isGameViewShown());
		System.out.println("Screen: game (" + game.getString(R.string.app_name) + ")");
	}

	public static MontezumaBlitzActivity start() {
		RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land");
		StoreBillingSetup.register();
		// A new process: the engine's receiver is made again for this activity.
		ReflectionHelpers.setStaticField(NativeCallsReciever.class, "sm_instance", null);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MontezumaBlitzActivity game = Robolectric.buildActivity(MontezumaBlitzActivity.class, launcher).setup()
				.windowFocusChanged(true).get();
		answer(game, TermsPrivacyAgreeActivity.class, 0);
		answer(game, AppodealTermsActivity.class, 0);
		putDataPacks(game);

		System.out.println("Screen: logos");
		GameView view = (GameView) game.findViewById(R.id.GameView);
		GameRenderer renderer = new GameRenderer(view);
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getName().equals("glGetString") ? GL_EXTENSIONS : null);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 1280, 720);
		for (int i = 0; i < 200 && !(view.IsNativeInited() && game.isGameViewShown()
				&& game.findViewById(R.id.LogoLayoutInMain).getVisibility() == View.GONE); i++) {
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		renderer.onDrawFrame(gl);
		return game;
	}

	/** Answers the consent screen the game opened by tapping its button at the given index. */
	static void answer(Activity game, Class<? extends Activity> screen, int button) {
		Activity consent = consentScreen(game, screen);
		buttons((ViewGroup) consent.findViewById(android.R.id.content))[button].performClick();
		returnResult(game, consent);
	}

	/** Opens the consent screen the game asked for. */
	static Activity consentScreen(Activity game, Class<? extends Activity> screen) {
		ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		System.out.println("Screen: " + screen.getSimpleName());
		return Robolectric.buildActivity(screen, asked.intent).setup().get();
	}

	/** Hands the finished screen's result back to the game, as Android would. */
	static void returnResult(Activity game, Activity screen) {
		shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Button[] buttons(ViewGroup group) {
		java.util.List<Button> found = new java.util.ArrayList<Button>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button)
				found.add((Button) child);
			else if (child instanceof ViewGroup)
				found.addAll(java.util.Arrays.asList(buttons((ViewGroup) child)));
		}
		return found.toArray(new Button[0]);
	}

	private static void putDataPacks(Activity game) {
		PackFilesManager packs = AppData.GetPackFilesManager();
		packs.SetUpAndCheckResolutions(game);
		packs.PrepareDataDirectory();
		for (String pack : new String[] { "data.afgpack", "dataAudio.afgpack" }) {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packs.GetDestinationFileName(pack)))) {
				zip.finish();
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
