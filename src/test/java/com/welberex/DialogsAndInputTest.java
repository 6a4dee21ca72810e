/*
 * Drives the game's dialogs, toast, edit field, keys and touches under Robolectric, and runs the
 * main looper after each step so that posted UI work has taken effect before the checks. Alerts
 * are raised by sending message code 20 straight to the activity's private handler, and each
 * dialog is read back as the latest shown AlertDialog. A shadow of GameView records what touch
 * data would reach the engine's native entry point. The edit-field test follows text from the
 * widget into the view's pending string and out again when a frame is rendered.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndInputTest {
	private MontezumaBlitzActivity game;

	private GameView start() {
		game = TestGame.start();
		NativeCallsReciever.sm_activity = game;
		shadowOf(game).clearNextStartedActivities();
		return (GameView) game.findViewById(777); // StartGame gives the game view this id
	}

	private static AlertDialog shown() {
		// Runs pending main-looper work first, because the dialog may be posted rather than shown
		// inside the call that triggers it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets the dismissal caused by the click run before checking that the dialog is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/** The engine's alert: a message to the activity's command handler. */
	private void alert(String title, String message) {
		// Takes the activity's private handler by reflection and sends it message code 20, with
		// the title and message in its data bundle.
		Message msg = Message.obtain(ReflectionHelpers.<Handler>getField(game, "mViewCommandHandler"), 20);
		Bundle data = new Bundle();
		data.putString("Title", title);
		data.putString("Message", message);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Test
	public void alertsAndRateMeDialogs() {
		GameView view = start();
		alert("Error", "Retry");
		assertEquals("Retry", shadowOf(shown()).getMessage().toString());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// An empty title and message still show a dialog, and the checks below expect the previous
		// title and text to appear again.
		alert("", "");
		AlertDialog again = shown();
		assertEquals("Error", shadowOf(again).getTitle().toString());
		assertEquals("Retry", shadowOf(again).getMessage().toString());

		// Each of the three buttons closes the rating dialog, and the intent checks after the loop
		// show that only one store page was opened across all three.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE }) {
			view.ShowToRatingRequest(true);
			AlertDialog rate = shown();
			assertEquals(game.getString(R.string.rate_me_text_google_play), shadowOf(rate).getMessage().toString());
			click(rate, button);
		}
		// Only yes opens the store page.
		assertEquals("market://details?id=com.welberex.montezumablitz", shadowOf(game).getNextStartedActivity().getDataString());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void quitAsksFirstAndYesEndsTheGame() {
		GameView view = start();
		view.terminateGame();
		AlertDialog quit = shown();
		assertEquals(game.getString(R.string.confirm_message), shadowOf(quit).getMessage().toString());
		// Declining leaves the activity running.
		click(quit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		view.terminateGame();
		click(shown(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		// Confirming both finishes the activity and kills the process, as recorded by the process
		// shadow.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void toastEditFieldKeysAndTouches() {
		GameView view = start();
		NativeCallsReciever.ToastShow("Saved", 2f, Gravity.TOP);
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.TOP, toast.getGravity());
		// Hiding cancels the same toast that was shown.
		NativeCallsReciever.ToastHide();
		assertTrue(shadowOf(toast).isCancelled());

		EditText edit = (EditText) game.findViewById(R.id.EditText);
		// The edit field becomes visible only after the main looper runs, hence the idle before
		// the visibility check.
		view.showEditText();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("Bob");
		// While the field is visible, typed text is copied into the view's private pending string.
		assertEquals("Bob", ReflectionHelpers.getField(view, "mEditString"));
		view.renderGame(); // the next frame hands the text to the engine
		// After the hand-over the pending string is null again.
		assertNull(ReflectionHelpers.getField(view, "mEditString"));
		view.hideEditText();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, edit.getVisibility());
		edit.setText("Bobby");
		// Once the field is hidden, edits no longer reach the pending string.
		assertNull(ReflectionHelpers.getField(view, "mEditString"));

		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Volume up is consumed by the activity and raises the music stream volume by exactly one
		// step.
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		// Back is consumed without finishing the game.
		assertFalse(game.isFinishing());
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)));
		// Down and up events are handled, but a hover move is not.
		assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0)));
	}

	/** Records what reaches the engine's touch entry. */
	@Implements(GameView.class)
	public static class EngineTouches extends ShadowGLSurfaceView {
		/**
		 * This list is static and so shared across tests, which is why the multi-finger test
		 * clears it first; each entry holds the type, integer x,y and the finger id.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void nativeOnTouchEvent(int type, float x, float y, int finger) {
			// Coordinates are cut to int so that entries compare as plain strings.
			calls.add(type + " " + (int) x + "," + (int) y + " " + finger);
		}
	}

	/** Fingers with ids 0 and 2, at index 0 and 1; the action names index 1. */
	private static MotionEvent fingers(int action, float x0, float y0, float x1, float y1) {
		// Default PointerProperties ids are 0, so only index 1 needs its id set to 2.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] places = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[1].id = 2;
		places[0].x = x0;
		places[0].y = y0;
		places[1].x = x1;
		places[1].y = y1;
		// Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger; the event carries 2 pointers.
		return MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, places, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	@Config(shadows = EngineTouches.class)
	public void aSecondFingerReachesTheEngineAtItsOwnPlaceWithItsId() {
		// Created straight from the application context rather than through the started game.
		GameView view = new GameView(RuntimeEnvironment.getApplication(), null);
		EngineTouches.calls.clear();
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 120, 0));
		view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 100, 120, 500, 300));
		view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 110, 125, 520, 310));
		// The expected entries are: the first down as type 0 at 100,120 with id 0; the
		// pointer-down as type 0 at the second finger's 500,300 with id 2; and the pointer-up as
		// type 1 at 520,310 with id 2, so the first finger is not sent again.
		assertEquals(Arrays.asList("0 100,120 0", "0 500,300 2", "1 520,310 2"), EngineTouches.calls);
	}
}
