/*
 * Runs PlayBillingHelper against a registered billing service whose getPurchases adds purchase
 * lists made here. setUp signs each purchase JSON with SHA1withRSA and a per-run RSA key, and
 * start gives the helper a BillingConf that returns that key's public half. Listener callbacks are
 * recorded as strings in a synchronised list, because billing work runs on other threads.
 * StoreBillingSetup.await keeps idling the main looper until the expected event appears.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.StoreBillingService;
import com.welberex.biglib.payments.BillingConf;
import com.welberex.biglib.payments.Payment;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules of PlayBillingHelper with a store that reports owned purchases signed by a test key. */
@RunWith(RobolectricTestRunner.class)
public class PlayBillingHelperTest {
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final ArrayList<String> ownedData = new ArrayList<String>();
	private final ArrayList<String> ownedSignatures = new ArrayList<String>();
	private KeyPair storeKey;

	private final PaymentListener listener = new PaymentListener() {
		public void onPaymentFacadeInitFinished() { events.add("init"); }
		public void onPaymentFacadeInitFailed(int error) { events.add("init failed " + error); }
		public void onPurchased(Payment p) { events.add("purchased " + p.getSku()); }
		public void onCanceled(Payment p, int type) { events.add("canceled " + p.getSku() + " " + type); }
		public void onConsume(Payment p) { events.add("consumed " + p.getSku()); }
		public void onRefunded(Payment p) { events.add("refunded " + p.getSku()); }
		public void onRestored(ArrayList<Payment> list) {
			for (Payment p : list)
				events.add("restored " + p.getSku() + " " + p.getPriceAmount() + " " + p.getPriceCurrencyCode());
			events.add("restore done");
		}
	};

	@Before
	public void setUp() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		storeKey = generator.generateKeyPair();
		// "gems" has a non-empty developer payload and "gold" is signed by a second, unrelated
		// key, so neither may appear in the restore results.
		own("coins_small", 0, "", storeKey);
		own("coins_medium", 1, "", storeKey);
		own("coins_large", 2, "", storeKey);
		own("gems", 0, "someone else's", storeKey);
		own("gold", 0, "", generator.generateKeyPair());
		StoreBillingSetup.register(new StoreBillingService() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				Bundle reply = super.getPurchases(apiVersion, packageName, type, token);
				reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ownedData);
				reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ownedSignatures);
				return reply;
			}
		});
	}

	/**
	 * The JSON and its Base64 signature are added to parallel lists at the same index, so each
	 * signature stays paired with its data. The signature covers the UTF-8 bytes of exactly this
	 * string.
	 */
	private void own(String sku, int state, String payload, KeyPair signer) throws Exception {
		String json = "{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"developerPayload\":\""
				+ payload + "\",\"purchaseToken\":\"t-" + sku + "\"}";
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(signer.getPrivate());
		signature.update(json.getBytes("UTF-8"));
		ownedData.add(json);
		ownedSignatures.add(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
	}

	private PlayBillingHelper start() {
		ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
		for (String sku : new String[] { "coins_small", "coins_medium", "coins_large", "gems", "gold" }) {
			ProductInfo product = new ProductInfo();
			product.setName(sku);
			product.setSku(sku);
			products.add(product);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		return new PlayBillingHelper(activity, listener, new BillingConf(activity, products) {
			@Override
			public String getPublicKey() {
				// getEncoded gives the X.509-encoded public key, Base64 without line breaks.
				return Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP);
			}
		});
	}

	/** State 0 is restored (micros to amount), 1 cancels, 2 refunds; a foreign payload or signature is ignored. */
	@Test
	public void restoreSortsOwnedPurchasesByStateAndChecks() throws Exception {
		start();
		StoreBillingSetup.await(() -> events.contains("restore done"));
		assertEquals(Arrays.asList("init", "canceled coins_medium 1", "refunded coins_large",
				"restored coins_small 0.99 USD", "restore done"), events);
	}

	@Test
	public void makePaymentRefusesBeforeInitWithoutSkuAndWhenPaid() throws Exception {
		PlayBillingHelper helper = start();
		ProductInfo small = helper.findProductBySku("coins_small");
		// Asking for a payment before setup finishes must cancel at once with type 3, before even
		// the "init" event. Afterwards, a product with no SKU cancels with -2 and an already owned
		// SKU cancels with 7.
		helper.makePayment(small);
		StoreBillingSetup.await(() -> events.contains("restore done"));
		helper.makePayment(new ProductInfo());
		helper.makePayment(small);
		assertEquals("canceled coins_small 3", events.get(0));
		assertEquals(Arrays.asList("canceled null -2", "canceled coins_small 7"), events.subList(events.size() - 2, events.size()));
	}
}
