/*
 * Drives the engine-facing Facebook calls of FacebookSC, taken from the game view after
 * TestGame.start, and records every callback bundle in got. logIn runs before each test and leaves
 * the login answer at index 0, so each test's own answers start at 1. An answer carries a status
 * bundle under PARAM_0 with errorCode and errorMessage, and usually a payload bundle under
 * PARAM_1, though the likes and picture calls put booleans there. result idles the main looper
 * before reading, so answers delivered through it are in place.
 */
package com.welberex.socialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.welberex.GameView;
import com.welberex.JNICallback;
import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine's Facebook calls, through GameView, with a callback that records what it gets. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSCTest {
	private MontezumaBlitzActivity game;
	private FacebookSC facebook;
	private final List<Bundle> got = new ArrayList<Bundle>();
	/**
	 * One callback serves every call, so answers queue in got in the order they arrive.
	 */
	private final JNICallback callback = new JNICallback(0) {
		@Override
		public void InvokeMe(Bundle bundle) {
			got.add(bundle);
		}
	};

	@Before
	public void logIn() {
		game = TestGame.start();
		// GameActivity.StartGame gives the GameView the id 777.
		facebook = ((GameView) game.findViewById(777)).GetFacebookSC();
		// The interactive login, first argument true, must succeed on the first try.
		facebook.Login(true, callback, false);
		assertEquals(0, result(0).getInt("errorCode"));
		assertTrue(facebook.IsAuthorised());
	}

	/** Lets the answers arrive; gives PARAM_0 of the i-th answer. */
	private Bundle result(int i) {
		shadowOf(Looper.getMainLooper()).idle();
		// got.get(i) throws if fewer than i+1 answers have arrived after idling.
		return got.get(i).getBundle("PARAM_0");
	}

	private Bundle payload(int i) {
		return got.get(i).getBundle("PARAM_1");
	}

	@Test
	public void silentLoginNeedsTheCachedTokenThatLogoutClears() {
		// Silent login succeeds with the token cached by logIn; after Logout the same call fails
		// with 10001 and an empty payload.
		facebook.Login(false, callback, false);
		assertEquals(0, result(1).getInt("errorCode"));
		facebook.Logout();
		assertFalse(facebook.IsAuthorised());
		facebook.Login(false, callback, false);
		assertEquals(10001, result(2).getInt("errorCode"));
		assertTrue(payload(2).isEmpty());
	}

	@Test
	public void friendsOverPagesComeInOneBundleWithContiguousKeys() {
		// Friends from several pages arrive as one answer whose payload keys run PARAM_0, PARAM_1,
		// PARAM_2 without gaps, so got holds just two entries.
		facebook.RequestFriendsList(callback);
		assertEquals(0, result(1).getInt("errorCode"));
		assertEquals(2, got.size());
		assertEquals(3, payload(1).size());
		assertEquals("Boris Lind", payload(1).getBundle("PARAM_0").getString("name"));
		assertEquals("100004", payload(1).getBundle("PARAM_2").getString("id"));
	}

	@Test
	public void invitableFriendsCarryTheirPictures() {
		facebook.RequestInvitableFriendsList(callback);
		assertEquals(0, result(1).getInt("errorCode"));
		Bundle friend = payload(1).getBundle("PARAM_1");
		assertEquals("Felix Dahl", friend.getString("name"));
		assertEquals("http://localhost:18480/pictures/AVinvite2.png", friend.getString("picture"));
	}

	@Test
	public void openGraphFlattensTheAnswerAndParsesTheGraphError() {
		facebook.RequestOpenGraph("me", new Bundle(), callback);
		assertEquals(0, result(1).getInt("errorCode"));
		assertEquals("Anna Berg", payload(1).getString("name"));
		// A nested object in the graph answer stays as JSON text under its key instead of becoming
		// a bundle.
		assertTrue(payload(1).getString("picture").startsWith("{\"data\":"));

		facebook.RequestOpenGraph("nobody", new Bundle(), callback);
		// The graph error's code 100 is carried into errorCode.
		assertEquals(100, result(2).getInt("errorCode"));
		// The message is cut at its first comma.
		assertEquals("Unsupported get request. Object with ID 'nobody' does not exist",
				result(2).getString("errorMessage").trim());
	}

	@Test
	public void likesGroupAndUserPicture() {
		facebook.RequestUserLikesGroup("me/likes/500001", callback);
		facebook.RequestUserLikesGroup("me/likes/500002", callback);
		facebook.RequestUserPic("me", new Bundle(), callback);
		facebook.RequestUserPic("nobody", new Bundle(), callback);
		// Waits for the fourth answer; the likes answers carry their result in PARAM_1, 500001
		// liked and 500002 not, while the picture answers carry success in PARAM_0 and id and url
		// in the payload.
		result(3);
		assertTrue(got.get(1).getBoolean("PARAM_1"));
		assertFalse(got.get(2).getBoolean("PARAM_1"));
		assertTrue(got.get(3).getBoolean("PARAM_0"));
		assertEquals("100001", payload(3).getString("id"));
		assertEquals("http://localhost:18480/pictures/100001.png", payload(3).getString("url"));
		assertFalse(got.get(4).getBoolean("PARAM_0"));
	}

	@Test
	public void dialogSendsItsAnswerAndCancelCountsAsSuccess() {
		Bundle params = new Bundle();
		params.putString("to", "100002,100003");
		facebook.RequestDialogAction("apprequests", params, callback);
		// button1 is the dialog's positive button; the comma list in "to" comes back split into
		// indexed keys, so to[1] is 100003.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertEquals(0, result(1).getInt("errorCode"));
		assertEquals("100003", payload(1).getString("to[1]"));

		facebook.RequestDialogAction("feed", new Bundle(), callback);
		// A cancelled dialog still answers with 0 and an empty payload.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(0, result(2).getInt("errorCode"));
		assertTrue(payload(2).isEmpty());

		// An unsupported dialog name answers -1 without any click.
		facebook.RequestDialogAction("share", new Bundle(), callback);
		assertEquals(-1, result(3).getInt("errorCode"));
	}

	@Test
	public void publishedStoryNamesTheObjectCreatedBeforeIt() throws Exception {
		Bundle story = new Bundle();
		for (String key : new String[] { "objectTitle", "objectLink", "objectDescription", "objectPicture" })
			story.putString(key, key + " value");
		story.putString("objectType", "level");
		story.putString("objectName", "level");
		story.putString("actionType", "me/game:complete");
		// Published without a callback; the two graph reads after it list the created objects and
		// actions, giving got indices 1 and 2.
		facebook.PublishOpenGraphStory(story);
		facebook.RequestOpenGraph("me/objects/level", new Bundle(), callback);
		facebook.RequestOpenGraph("me/game:complete", new Bundle(), callback);
		result(2);
		JSONArray objects = new JSONArray(payload(1).getString("data"));
		JSONArray actions = new JSONArray(payload(2).getString("data"));
		// The newest action's level field must name the newest object's id, so the object is
		// created before the action that refers to it.
		String id = objects.getJSONObject(objects.length() - 1).getString("id");
		assertTrue(objects.getJSONObject(objects.length() - 1).getString("object").contains("objectTitle value"));
		assertEquals(id, actions.getJSONObject(actions.length() - 1).getString("level"));
	}

	@Test
	public void grantedOrDeclinedPermissionsAreNotAskedAgain() {
		// Publishing granted once is not asked again; reading declined with RESULT_CANCELED is not
		// asked again either.
		assertNotNull(ask(true, "publish_actions", Activity.RESULT_OK));
		assertNull(ask(true, "publish_actions", Activity.RESULT_OK));
		assertNotNull(ask(false, "user_likes", Activity.RESULT_CANCELED));
		assertNull(ask(false, "user_likes", Activity.RESULT_OK));
	}

	@Test
	public void allPermissionsAskForPublishingWhenTheReadOnesAreHeld() {
		while (shadowOf(game).getNextStartedActivityForResult() != null);
		// With earlier intents drained and the read permissions held since login, only
		// publish_actions should be requested.
		facebook.RequestAllPermissions();
		ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Arrays.asList("publish_actions"), asked.intent.getStringArrayListExtra("permissions"));
	}

	/** Asks for a permission; answers the screen the SDK opened, if any, and gives its intent. */
	private ShadowActivity.IntentForResult ask(boolean publish, String permission, int answer) {
		while (shadowOf(game).getNextStartedActivityForResult() != null);
		// The loop above empties the queue, so asked is only what this request opened, and null
		// means nothing was asked.
		if (publish)
			facebook.RequestPublishPermissions(new String[] { permission });
		else
			facebook.RequestReadPermissions(new String[] { permission });
		ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
		// Hands the answer back to the game as Android would, completing the permission request.
		if (asked != null)
			shadowOf(game).receiveResult(asked.intent, answer, null);
		return asked;
	}

	@Test
	public void withoutAnOpenSessionRequestsFail() {
		// After Logout, both friends lists fail with 10002 and the graph and dialog calls with
		// 190; result(4) waits for all four answers.
		facebook.Logout();
		facebook.RequestFriendsList(callback);
		facebook.RequestInvitableFriendsList(callback);
		facebook.RequestOpenGraph("me", new Bundle(), callback);
		facebook.RequestDialogAction("feed", new Bundle(), callback);
		result(4);
		assertEquals(10002, got.get(1).getBundle("PARAM_0").getInt("errorCode"));
		assertEquals(10002, got.get(2).getBundle("PARAM_0").getInt("errorCode"));
		assertEquals(190, got.get(3).getBundle("PARAM_0").getInt("errorCode"));
		assertEquals(190, got.get(4).getBundle("PARAM_0").getInt("errorCode"));
	}
}
