/*
 * Shows the terms and privacy screen without a title bar and returns RESULT_OK to the caller when
 * onSignUp is called. REQUEST_TERMS_POLICY_AGREE is the request code callers can use.
 */
package com.welberex;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class TermsPrivacyAgreeActivity extends Activity {
	public static final int REQUEST_TERMS_POLICY_AGREE = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);                 
		setContentView(R.layout.terms_privacy_policies);
		
		TextView messageView = (TextView)findViewById(R.id.tpa_message);
		// Lets the links inside the message text respond to taps.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void onSignUp(View view) {
		setResult(RESULT_OK);
		finish();
	}
}
