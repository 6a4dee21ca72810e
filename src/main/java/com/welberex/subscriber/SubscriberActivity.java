package com.welberex.subscriber;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Opened by GameActivity with the "Application Name" extra. Hands the email app a draft asking
 * for the game's news, with the application named in the subject, and finishes.
 */
public class SubscriberActivity extends Activity
{
	private static final String APPLICATION_NAME_KEY = "Application Name";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String appName = getIntent().getStringExtra(APPLICATION_NAME_KEY);
		// The mailto scheme lets only email apps take the draft.
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		email.putExtra(Intent.EXTRA_SUBJECT, appName + " news");
		email.putExtra(Intent.EXTRA_TEXT, "Please subscribe me to the news of " + appName + ".");
		try
		{
			startActivity(email);
		}
		catch (ActivityNotFoundException e)
		{
			Log.w("SubscriberActivity", "No email app: " + e);
		}
		finish();
	}
}
