/*
 * Each test starts a game and takes the GoogleServicesSC its GameView holds. It hands that object
 * one recording callback for every setter. Screens the code opens for result are answered through
 * the activity's shadow, so each result comes back through the game's onActivityResult with the
 * request code it was started with. Whether a login outlasts a restart is checked by building a
 * second activity and asking its GoogleServicesSC.
 */
package com.welberex.socialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.welberex.GameView;
import com.welberex.JNICallback;
import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Play Games as the engine drives it: sign-in, the games screens, scores, events and gifts.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesSCTest {
	/**
	 * Callback bundles are kept in arrival order. Tests read them by index or remove them from the
	 * front, so any extra callback shifts the positions they expect.
	 */
	private final List<Bundle> results = new ArrayList<Bundle>();
	private final JNICallback recorder = new JNICallback(0) {
		@Override
		public void InvokeMe(Bundle bundle) {
			results.add(bundle);
		}
	};
	private MontezumaBlitzActivity game;
	private GoogleServicesSC google;

	@Before
	public void startGame() {
		game = TestGame.start();
		google = ((GameView) game.findViewById(TestGame.GAME_VIEW_ID)).GetGoogleServicesSC();
	}

	/** Answers the games screen the game opened for result, as Android would. */
	private ShadowActivity.IntentForResult answerScreen(int resultCode) {
		// Takes the oldest activity started for result that has not been taken yet. receiveResult
		// then calls the game's onActivityResult with that intent's request code and no data.
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(screen.intent, resultCode, null);
		return screen;
	}

	private static GoogleServicesSC nextStart() {
		// A separate, fully set-up MontezumaBlitzActivity, standing for the next launch of the
		// game.
		return Robolectric.buildActivity(MontezumaBlitzActivity.class).setup().get().GetGoogleServicesSC();
	}

	@Test
	public void loginIsRememberedForTheNextStartUntilLogout() {
		assertFalse(google.IsAuthorized());
		google.SetLoginCallback(recorder);
		google.Login();
		// This is read right after Login without running any looper, so the login callback fires
		// before Login returns.
		assertEquals(563201, results.get(0).getInt("PARAM_0"));
		assertTrue(nextStart().IsAuthorized());

		google.Logout();
		assertFalse(google.IsAuthorized());
		assertFalse(nextStart().IsAuthorized());
	}

	@Test
	public void aCancelledSignInResolutionIsReportedAsFailed() {
		google.SetLoginCallback(recorder);
		// Code 4 is ConnectionResult.SIGN_IN_REQUIRED. The empty PendingIntent of the game's is
		// there only so the result has a resolution.
		google.ResolveConnectionResult(new ConnectionResult(4,
				PendingIntent.getActivity(game, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
		google.onActivityResult(4302694, Activity.RESULT_CANCELED, null); // the player closes the sign-in screen
		assertEquals(563203, results.get(0).getInt("PARAM_0"));
		assertFalse(google.IsAuthorized());
	}

	@Test
	public void resultsStillArriveWhenPlayGamesSetupFailed() {
		ReflectionHelpers.setField(game, "m_googlePlayServices", null); // what a throw in its setup leaves
		game.ShowCustomBrowser("http://localhost:18480/news");
		// ShowCustomBrowser must open its screen for result; otherwise answerScreen would find
		// none.
		answerScreen(Activity.RESULT_OK);
		assertFalse(game.isFinishing());
	}

	@Test
	public void screensOpenForResultAndScoresAndEventsAreSubmitted() {
		google.SetLoginCallback(recorder);
		google.ShowAchievements();
		// Each screen has its own request code, so its result can be told apart: achievements
		// 8564590, quests 990128 and leaderboards 7489120.
		assertEquals(8564590, answerScreen(Activity.RESULT_CANCELED).requestCode);
		google.ShowQuests();
		assertEquals(990128, answerScreen(Activity.RESULT_CANCELED).requestCode);
		google.SubmitLeaderbordScore(1200);
		// The score is logged under the tag Games, as the first such log line in this test.
		assertTrue(ShadowLog.getLogsForTag("Games").get(0).msg.startsWith("Score 1200 submitted to leaderboard_best_score"));

		google.SetQuestCompletedCallback(recorder);
		google.SendEvent("event_gems_collected", 60);
		google.SendEvent("event_gems_collected", 40);
		// This is the second bundle recorded in this test, read once both events were sent. Its
		// four params are joined to check them in one assertion.
		Bundle quest = results.get(1);
		assertEquals("quest_gems quest_gems_m1 g_player_1 4", quest.getString("PARAM_0") + " " + quest.getString("PARAM_1")
				+ " " + quest.getString("PARAM_2") + " " + quest.getInt("PARAM_3"));

		// The leaderboard screen may ask to reconnect: the connection is dropped and the game told.
		google.ShowLeaderbords();
		ShadowActivity.IntentForResult board = answerScreen(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
		assertEquals(7489120, board.requestCode);
		assertEquals("leaderboard_best_score", board.intent.getStringExtra("leaderboard_id"));
		assertFalse(google.IsAuthorized());
		assertEquals(563202, results.get(2).getInt("PARAM_0"));
	}

	@Test
	public void giftsAreSentListedWithContiguousKeysAndAccepted() throws Exception {
		google.Login();
		google.SetReceivedGiftCallback(recorder);
		// Setting the gift callback after a login answers at once, with true. remove keeps the
		// next expected bundle at index 0.
		assertTrue(results.remove(0).getBoolean("PARAM_0"));

		google.SendGift("g_player_1", 3, 2, "Two hammers", recorder);
		ShadowActivity.IntentForResult send = answerScreen(Activity.RESULT_OK);
		// The gift screen uses request code 2. The gift id 3 given to SendGift travels as JSON
		// bytes in the data extra.
		assertEquals(2, send.requestCode);
		assertEquals(3, new JSONObject(new String(send.intent.getByteArrayExtra("data"))).getInt("gift_id"));
		assertTrue(results.remove(0).getBoolean("PARAM_0"));

		// The second of three gifts holds no JSON: it is dismissed and the keys stay "0", "1".
		google.GetPendingGifts(recorder);
		Bundle gifts = results.remove(0).getBundle("PARAM_1");
		assertEquals("[0, 1]", new TreeSet<String>(gifts.keySet()).toString());
		// Example: of three pending gifts the second has no JSON, so the third, req_1003, moves up
		// to key 1.
		assertEquals("req_1003 g_player_3 2 5", gifts.getBundle("1").getString("request_id") + " "
				+ gifts.getBundle("1").getString("sender_uid") + " " + gifts.getBundle("1").getInt("gift_id") + " "
				+ gifts.getBundle("1").getInt("gift_count"));

		Bundle accept = new Bundle();
		accept.putString("0", gifts.getBundle("0").getString("request_id"));
		accept.putString("1", "req_1003");
		google.AcceptGifts(accept, recorder);
		assertTrue(results.remove(0).getBoolean("PARAM_0"));
		google.GetPendingGifts(recorder);
		assertTrue(results.remove(0).getBundle("PARAM_1").isEmpty());
		google.AcceptGifts(accept, recorder);
		// A second accept of the same ids fails, since none of them is pending any more.
		assertFalse(results.remove(0).getBoolean("PARAM_0"));

		google.Logout();
		google.GetPendingGifts(recorder);
		assertFalse(results.remove(0).getBoolean("PARAM_0"));
	}
}
