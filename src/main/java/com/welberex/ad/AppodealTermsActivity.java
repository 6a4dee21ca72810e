/*
 * Consent screen shown without a title bar; it returns APPODEAL_RESULT_YES or APPODEAL_RESULT_NO
 * as its result code, with APPODEAL_REQUEST_PERSONALIZED as a request code for callers.
 */
package com.welberex.ad;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welberex.R;

public class AppodealTermsActivity extends Activity 
{
	public static final int APPODEAL_REQUEST_PERSONALIZED = 200;
	public static final int APPODEAL_RESULT_YES = 2;
	public static final int APPODEAL_RESULT_NO = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appodeal_terms_privacy);
		TextView descriptionView = (TextView) findViewById(R.id.ad_terms_privacy_description);
		// Makes links in the description text clickable.
		descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Public, taking a View: the form Android expects for click handlers named in a layout.
	 */
	public void onBtnYes(View v)
	{
		setResult(APPODEAL_RESULT_YES);
		finish();		
	}

	public void onBtnNo(View v)
	{
		setResult(APPODEAL_RESULT_NO);
		finish();		
	}	
}
