/*
 * Calls MoneyBankListener as the game engine does, through the GameView of a started game, after
 * StoreBillingSetup.register. Each call answers through a JNICallback: Recorder keeps every
 * Bundle, and answer waits for one and asserts it is the only one. PARAM_0 is the success flag and
 * PARAM_1 carries a code or a bundle. Most tests call loadProducts first, since TakeCreditFor made
 * before it fails with code 0.
 */
package com.welberex.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.StoreBillingService;
import com.welberex.GameActivity;
import com.welberex.GameView;
import com.welberex.JNICallback;
import com.welberex.biglib.payments.googleplay.iabhelper.StoreBillingSetup;
import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/** The engine's billing calls, through GameView.GetMoneyBank(), against the store's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyBankListenerTest {
	private MontezumaBlitzActivity game;
	private MoneyBankListener bank;

	/**
	 * Keeps each answered Bundle in got, in arrival order, instead of passing it on, so a test can
	 * count answers.
	 */
	static class Recorder extends JNICallback {
		final List<Bundle> got = new ArrayList<Bundle>();

		Recorder() {
			super(0);
		}

		@Override
		public void InvokeMe(Bundle bundle) {
			got.add(bundle);
		}
	}

	@Before
	public void setUp() {
		StoreBillingSetup.register();
		game = TestGame.start();
		// StartGame gives the GameView the id 777.
		bank = ((GameView) game.findViewById(777)).GetMoneyBank();
	}

	/**
	 * Requests three ids, one unknown to the store, through a first recorder, then repeats the
	 * request for any others; it waits only for the first, since a repeat made while one is
	 * pending gets no answer.
	 */
	private Recorder loadProducts(Recorder... others) throws Exception {
		Bundle ids = new Bundle();
		ids.putString("0", "coins_medium");
		ids.putString("1", "not_in_store");
		ids.putString("2", "coins_large");
		Recorder loaded = new Recorder();
		bank.LoadProducts(ids, loaded);
		for (Recorder other : others)
			bank.LoadProducts(ids, other);
		StoreBillingSetup.await(() -> !loaded.got.isEmpty());
		return loaded;
	}

	private Bundle answer(Recorder recorder) throws Exception {
		StoreBillingSetup.await(() -> !recorder.got.isEmpty());
		// Exactly one: a second answer to the same call fails the test.
		assertEquals(1, recorder.got.size());
		return recorder.got.get(0);
	}

	@Test
	public void loadProductsReportsStorePricesOnce() throws Exception {
		Recorder second = new Recorder();
		Bundle loaded = answer(loadProducts(second));
		assertTrue(loaded.getBoolean("PARAM_0"));
		Bundle ids = loaded.getBundle("PARAM_1");
		Bundle prices = loaded.getBundle("PARAM_2");
		// Two, not three: not_in_store is dropped and coins_large moves from key 2 to key 1, its
		// price at the same key in PARAM_2.
		assertEquals(2, ids.size());
		assertEquals("coins_medium", ids.getString("0"));
		assertEquals("149,00 Руб", prices.getString("0"));
		assertEquals("coins_large", ids.getString("1"));
		assertEquals("$1.99", prices.getString("1"));
		assertTrue(second.got.isEmpty());
		assertTrue(game.isBillingSupported());
	}

	@Test
	public void takeCreditForFailsBeforeInitThenStoreCancels() throws Exception {
		Recorder early = new Recorder();
		bank.TakeCreditFor("coins_large", early);
		// Read without waiting: before products are loaded the failure, code 0, comes back
		// synchronously.
		assertFalse(early.got.get(0).getBoolean("PARAM_0"));
		assertEquals(0, early.got.get(0).getInt("PARAM_1"));
		loadProducts();
		Recorder bought = new Recorder();
		bank.TakeCreditFor("coins_large", bought);
		Bundle answer = answer(bought);
		assertFalse(answer.getBoolean("PARAM_0"));
		// Code 1 is the store's user-canceled response, passed through with the product id.
		assertEquals(1, answer.getInt("PARAM_1"));
		assertEquals("coins_large", answer.getBundle("PARAM_2").getString("PRODUCT_ID"));
	}

	@Test
	public void syncWithAccountRestoresNothingOwned() throws Exception {
		loadProducts();
		Recorder synced = new Recorder();
		bank.SyncWithAccount(synced);
		Bundle answer = answer(synced);
		assertTrue(answer.getBoolean("PARAM_0"));
		assertEquals(0, answer.getBundle("PARAM_1").size());
	}

	@Test
	public void consumeOfUnownedPurchaseIsCanceled() throws Exception {
		String data = "{\"productId\":\"coins_large\",\"purchaseToken\":\"token\"}";
		bank.ConsumeProduct(data);
		bank.TrackProduct(data);
		loadProducts();
		bank.ConsumeProduct(data);
		bank.TrackProduct(data);
		// Four calls with the same unowned token, two before and two after loading, yield exactly
		// one cancel of type 3 in the log.
		assertEquals(1, ShadowLog.getLogsForTag("MoneyBankListener").stream()
				.filter(log -> log.msg.endsWith("onCanceled cancelType = 3")).count());
	}

	/** The buy screen's result comes back through the activity; a purchase not signed by the store is refused. */
	@Test
	public void forgedPurchaseResultIsRefused() throws Exception {
		StoreBillingSetup.register(new StoreBillingService() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				// A PendingIntent to an empty Intent lets TakeCreditFor start the buy flow, which
				// then stays unanswered until a result arrives.
				Bundle reply = new Bundle();
				reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(game, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return reply;
			}
		});
		loadProducts();
		Recorder bought = new Recorder();
		bank.TakeCreditFor("coins_large", bought);
		assertTrue(bought.got.isEmpty());

		String json = "{\"productId\":\"coins_large\",\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"t\"}";
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		Signature forged = Signature.getInstance("SHA1withRSA");
		// The key pair is generated on the spot, so the signature is not the store's.
		forged.initSign(generator.generateKeyPair().getPrivate());
		forged.update(json.getBytes("UTF-8"));
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(forged.sign(), Base64.NO_WRAP));
		// onActivityResult is protected, so reflection delivers the buy screen's result as the
		// system would.
		Method onActivityResult = GameActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		onActivityResult.setAccessible(true);
		onActivityResult.invoke(game, 10001, Activity.RESULT_OK, result);

		Bundle answer = answer(bought);
		assertFalse(answer.getBoolean("PARAM_0"));
		// -1003 is IabHelper's code for a failed signature check.
		assertEquals(-1003, answer.getInt("PARAM_1"));
	}

	@Test
	public void destroyGameReleasesBilling() throws Exception {
		loadProducts();
		assertEquals("Android", bank.GetBillingId());
		game.destroyGame();
		Recorder bought = new Recorder();
		bank.TakeCreditFor("coins_large", bought);
		// Code 3, billing unavailable, even though products were loaded earlier: destroyGame
		// released the billing connection.
		assertEquals(3, answer(bought).getInt("PARAM_1"));
	}
}
