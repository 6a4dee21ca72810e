/*
 * Calls the synchronous and the asynchronous validator while no validator can be reached, and
 * collects every delegate callback as a string. The list is copy-on-write because the asynchronous
 * result can arrive on another thread. The test polls for up to 1000 x 10 ms until two results
 * exist; both must be the same send error, carrying code -1001.
 */
package com.welberex.biglib.payments.googleplay;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welberex.f2p.network.LibException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseValidatorTest {
	private final List<String> results = new CopyOnWriteArrayList<String>();
	private final PurchaseValidator.PurchaseValidatorDelegate delegate = new PurchaseValidator.PurchaseValidatorDelegate() {
		public void onPurchaseValidated(String originalJson, String signature) {
			results.add("validated");
		}

		public void onPurchaseInvalidated(String originalJson, String signature, String error) {
			results.add(error);
		}

		public void onPurchaseValidationError(String error, Exception e) {
			// The exception is cast to LibException to read its code, so any other exception type
			// ends the test with a ClassCastException.
			results.add(error + ": " + ((LibException) e).getCode());
		}
	};

	@Test
	public void anUnreachableValidatorGivesAValidationError() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		PurchaseValidator.validatePurchaseSyncronously(context, "{\"orderId\":\"1\"}", "sig", delegate);
		PurchaseValidator.validatePurchase(context, "{\"orderId\":\"2\"}", "sig", delegate);
		for (int i = 0; i < 1000 && results.size() < 2; i++) {
			Thread.sleep(10);
		}
		assertEquals("Could not send validation request: -1001", results.get(0));
		assertEquals(results.get(0), results.get(1));
	}
}
