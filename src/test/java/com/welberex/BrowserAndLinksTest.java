/*
 * Checks that link requests from the game view, the activity and the static NativeCallsReciever
 * calls become VIEW intents for web and store pages. It also checks that the custom browser is its
 * own activity, started for a result, and that the send-message request wraps a SEND intent in a
 * chooser. Each test starts the game, points the bridge's static activity at it and drops intents
 * queued during startup, so later checks see only the intents the test itself caused.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserAndLinksTest {
	/**
	 * The store page is expected from both the rating request and the play-market call, and it is
	 * appended to the shared message text.
	 */
	private static final String STORE_PAGE = "market://details?id=com.welberex.montezumablitz";

	private MontezumaBlitzActivity game;

	private GameView start() {
		game = TestGame.start();
		// Points the static field read by the NativeCallsReciever calls at this game before any of
		// those calls run.
		NativeCallsReciever.sm_activity = game;
		// Clears intents queued during startup, so opened() sees only the ones the test triggers.
		shadowOf(game).clearNextStartedActivities();
		return (GameView) game.findViewById(777); // StartGame gives the game view this id
	}

	/**
	 * Pops the next started intent, requires it to be a VIEW intent and returns its URI; if
	 * nothing was started, the null intent makes it throw.
	 */
	private String opened() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void customBrowserShowsTheUrlAndItsCloseButtonEndsIt() {
		GameView view = start();
		view.ShowCustomBrowser("");
		// An empty URL starts no activity at all.
		assertNull(shadowOf(game).getNextStartedActivity());
		view.ShowCustomBrowser("http://localhost:18480/news");
		// The custom browser is started for a result, so it shows up in the for-result queue and
		// not through opened().
		ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(WebViewActivity.class.getName(), asked.intent.getComponent().getClassName());

		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, asked.intent).setup().get();
		WebView web = (WebView) browser.findViewById(android.R.id.copyUrl);
		assertEquals("http://localhost:18480/news", shadowOf(web).getLastLoadedUrl());
		// Closing the browser finishes it with RESULT_CANCELED, not with a success code.
		browser.findViewById(android.R.id.closeButton).performClick();
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
	}

	@Test
	public void linksOpenThePageTheStoreAndTheMessageWindow() {
		GameView view = start();
		view.ShowBrowser("http://localhost:18480/help", 0);
		assertEquals("http://localhost:18480/help", opened());
		NativeCallsReciever.ShowBrowser("http://localhost:18480/faq");
		assertEquals("http://localhost:18480/faq", opened());
		view.ShowToRatingRequest(false);
		assertEquals(STORE_PAGE, opened());
		game.ShowBrowser(GameActivity.URL_MORE_GAMES);
		assertEquals("market://search?q=welberex", opened());
		NativeCallsReciever.OpenPlayMarketWithGame();
		assertEquals(STORE_PAGE, opened());

		view.OpenSendMessageWindow("Beat my score!", "Montezuma Blitz");
		Intent chooser = shadowOf(game).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Montezuma Blitz", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Beat my score!\n" + STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
