/*
 * Checks that FacebookTermsActivity finishes with RESULT_OK when the view at index 1 of its layout
 * is clicked, and with RESULT_CANCELED when back is pressed.
 */
package com.welberex.socialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTermsActivityTest {

	@Test
	public void okReturnsResultOkAndBackReturnsCancelled() {
		FacebookTermsActivity terms = Robolectric.buildActivity(FacebookTermsActivity.class).setup().get();
		// Child 0 of android.R.id.content is the root of the view the activity set as its content.
		ViewGroup layout = (ViewGroup) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
		layout.getChildAt(1).performClick();
		assertTrue(terms.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());

		// A fresh activity is built here, since the first one is already finishing.
		terms = Robolectric.buildActivity(FacebookTermsActivity.class).setup().get();
		terms.onBackPressed();
		assertTrue(terms.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
	}
}
