package com.welberex.biglib.payments;

import java.util.ArrayList;

/**
 * Receives the outcome of the billing operations that PaymentFacade starts.
 */
public interface PaymentListener {

	void onPaymentFacadeInitFinished();

	void onPaymentFacadeInitFailed(int error);

	void onPurchased(Payment payment);

	void onCanceled(Payment payment, int cancelType);

	void onConsume(Payment payment);

	void onRefunded(Payment payment);

	void onRestored(ArrayList<Payment> purchases);
}
