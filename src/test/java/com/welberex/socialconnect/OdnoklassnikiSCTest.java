/*
 * Exercises OdnoklassnikiSC through the game's GameView. AsyncTask work runs inline, while
 * main-looper posts run only when a test idles the looper, which fixes the order of callbacks.
 * Every test begins logged in: the setup makes two logins whose answers take got[0] and got[1], so
 * tests count answers from index 2. The clock is moved ahead to make the stored token stale or to
 * make its refresh fail.
 */
package com.welberex.socialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.welberex.GameView;
import com.welberex.JNICallback;
import com.welberex.montezumablitz.TestGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The engine's Odnoklassniki calls, through GameView, with a callback that records what it gets. */
@RunWith(RobolectricTestRunner.class)
public class OdnoklassnikiSCTest {
	private static final String ME = "570000000001";
	private OdnoklassnikiSC ok;
	private final List<Bundle> got = new ArrayList<Bundle>();
	private final JNICallback callback = new JNICallback(0) {
		@Override
		public void InvokeMe(Bundle bundle) {
			got.add(bundle);
		}
	};

	@Before
	public void logIn() {
		// GameActivity.StartGame gives the GameView the id 777.
		ok = ((GameView) TestGame.start().findViewById(777)).GetOdnoklassnikiSC();
		// The background work of each AsyncTask runs on the calling thread, but what it posts back
		// still waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ok.Login(true, callback);
		// A second login while the first is pending is refused at once.
		ok.Login(true, callback);
		// The refusal is read without idling, so it is delivered before Login returns. The first
		// login's answer comes later, as got[1].
		assertFalse(got.get(0).getBoolean("PARAM_0"));
		assertTrue(answer(1).getBoolean("PARAM_0"));
		assertTrue(ok.IsAuthorised());
	}

	/** Lets the answers arrive; gives the i-th. */
	private Bundle answer(int i) {
		shadowOf(Looper.getMainLooper()).idle();
		return got.get(i);
	}

	@Test
	public void loginWithoutUiAnswersAtOnceAndLogoutForgetsTheToken() {
		ok.Login(false, callback);
		// While already authorized, a login without UI answers before the looper runs.
		assertTrue(got.get(2).getBoolean("PARAM_0"));
		ok.Logout();
		assertFalse(ok.IsAuthorised());
		ok.RequestFriendIds(callback);
		// Requests made after Logout still answer, with false.
		assertFalse(answer(3).getBoolean("PARAM_0"));
	}

	@Test
	public void expiredTokenIsRefreshedAndUserInfoRetriedOnce() {
		// With the clock 31 minutes on, the token counts as expired. Even so, the caller gets one
		// successful answer after the refresh and retry.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
		ok.RequestUserInfo("users.getCurrentUser", "uid,name", callback);
		assertTrue(answer(2).getBoolean("PARAM_0"));
		assertEquals(3, got.size());
		assertEquals(ME, got.get(2).getBundle("PARAM_1").getString("id"));
		assertEquals("Olga Petrova", got.get(2).getBundle("PARAM_1").getString("name"));
	}

	@Test
	public void anotherRequestDuringTheRelogGetsItsOwnAnswerAndAFailedRefreshOneReport() {
		ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
		ok.RequestUserInfo("users.getCurrentUser", "uid", callback);
		ok.RequestUserInfo("users.getCurrentUser", "name", new JNICallback(0) {
			@Override
			public void InvokeMe(Bundle bundle) {
				got.add(bundle);
			}
		});
		answer(3);
		// Two requests on a stale token give exactly two answers: one carries the session-expired
		// error and the other the name.
		assertEquals(4, got.size());
		assertEquals("ERROR: Get current user result: PARAM_SESSION_EXPIRED : Session expired",
				got.get(2).getBundle("PARAM_1").getString("error"));
		assertEquals("Olga Petrova", got.get(3).getBundle("PARAM_1").getString("name"));

		ShadowSystemClock.advanceBy(Duration.ofDays(31));
		ok.RequestUserInfo("users.getCurrentUser", "uid", callback);
		// After 31 days the refresh itself fails. A single false answer joins both errors, and
		// authorization is dropped.
		assertFalse(answer(4).getBoolean("PARAM_0"));
		assertEquals(5, got.size());
		assertEquals("PARAM_SESSION_EXPIRED : Session expired; Token request failed.",
				got.get(4).getBundle("PARAM_1").getString("error"));
		assertFalse(ok.IsAuthorised());
	}

	@Test
	public void aLoginPendingOverAStopIsAnsweredOnceStartedAgain() {
		ok.Login(true, callback);
		ok.onStop();
		// Nothing is read while stopped; the pending login's answer is taken only after onStart.
		shadowOf(Looper.getMainLooper()).idle();
		ok.onStart();
		assertTrue(answer(2).getBoolean("PARAM_0"));
	}

	@Test
	public void friendIdsAndUsersInfo() {
		ok.RequestFriendIds(callback);
		ok.RequestFriendIdsForInvite(callback);
		ok.RequestUsersInfo("570000000002,570000000009", "name", callback);
		answer(4);
		// There are three entries for friend ids and two for invitable friends, with keys such as
		// to[1]. Only one user comes back for the two ids asked about.
		assertEquals(3, got.get(2).getBundle("PARAM_1").size());
		assertEquals("570000000004", got.get(3).getBundle("PARAM_1").getString("to[1]"));
		assertEquals(2, got.get(3).getBundle("PARAM_1").size());
		assertEquals(1, got.get(4).getBundle("PARAM_1").size());
		assertEquals("Ivan Sokolov", got.get(4).getBundle("PARAM_1").getBundle("PARAM_0").getString("name"));
	}

	@Test
	public void pictureInviteAndLikesGroup() {
		ok.RequestUserPic("users.getInfo", ME, "pic128x128", callback);
		ok.InviteFriends("570000000002,570000000003", "Play with me", callback);
		ok.InviteFriends("570000000099", "Play with me", callback);
		ok.RequestUserLikesGroup(ME, "530000000001", callback);
		ok.RequestUserLikesGroup("570000000003", "530000000001", callback);
		answer(6);
		assertEquals("http://localhost:18480/pictures/" + ME + ".png", got.get(2).getBundle("PARAM_1").getString("url"));
		// PARAM_0 tells whether a call succeeded: inviting the two friends does, inviting
		// 570000000099 does not. For group likes PARAM_1 holds the answer: true for ME, false for
		// the other user, whose request still succeeds.
		assertTrue(got.get(3).getBoolean("PARAM_0"));
		assertFalse(got.get(4).getBoolean("PARAM_0"));
		assertTrue(got.get(5).getBoolean("PARAM_1"));
		assertTrue(got.get(6).getBoolean("PARAM_0"));
		assertFalse(got.get(6).getBoolean("PARAM_1"));
	}

	@Test
	public void anUnknownMethodReachesTheCallbackAsAnError() {
		ok.RequestUserInfo("users.unknown", "uid", callback);
		assertFalse(answer(2).getBoolean("PARAM_0"));
		// The server's error reaches the callback with the same prefix as for
		// users.getCurrentUser.
		assertEquals("ERROR: Get current user result: METHOD : Method users.unknown does not exist",
				got.get(2).getBundle("PARAM_1").getString("error"));
	}
}
