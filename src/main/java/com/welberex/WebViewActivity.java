/*
 * Shows the page named by the BROWSE_URI intent extra in a WebView, with a close button above it
 * and a centered progress bar. GameWebView builds the layout in code and tags its views with
 * framework ids, which loadPage then looks up to wire the close button and the page-loading
 * listener. Closing returns RESULT_CANCELED, and Back steps through the web history before
 * leaving.
 */
package com.welberex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class WebViewActivity extends Activity
{
	public static final String PARAM_URI_KEY = "BROWSE_URI";
	
	protected String mBrowsingUrl = null;
	protected WebView mWebView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The view must be set before loadPage, which finds the button and WebView by the ids
		// GameWebView assigns.
		setContentView(new GameWebView(this));
		
		mBrowsingUrl = getIntent().getStringExtra(PARAM_URI_KEY);
		hideActionBar();
		findViewById(android.R.id.content).setBackgroundColor(Color.rgb(0xF0, 0xF2, 0xF5));
		loadPage();
	}
	
	private void loadPage() 
	{
		try 
		{
			Button closeBtn = (Button) findViewById(android.R.id.closeButton);
			closeBtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent();
					setResult(RESULT_CANCELED, i);
					finish();					
				}
			});
			
			// The framework id copyUrl is only reused here as the WebView's id.
			mWebView = (WebView) findViewById(android.R.id.copyUrl);
			mWebView.getSettings().setJavaScriptEnabled(true);
			// The WebView is hidden when each page starts and shown when it finishes, leaving the
			// progress bar visible while loading.
			mWebView.setWebViewClient(new WebViewClient() 
					{
						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) 
						{
							super.onPageStarted(view, url, favicon);	
							view.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onPageFinished(WebView view, String url) 
						{
							super.onPageFinished(view, url);
							view.setVisibility(View.VISIBLE);
						}						
					});
			mWebView.loadUrl(mBrowsingUrl);
		} 
		catch (Exception e) 
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	private static class GameWebView extends RelativeLayout
	{
		public GameWebView(Context context) 
		{
			super(context);
			Button closeBtn = new Button(context);
			closeBtn.setText(R.string.close_button);
			closeBtn.setId(android.R.id.closeButton);
			
			final RelativeLayout.LayoutParams generalParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			generalParams.addRule(ALIGN_PARENT_RIGHT);
			closeBtn.setLayoutParams(generalParams);
			addView(closeBtn);
			
			ProgressBar pb = new ProgressBar(context);
			RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// For RelativeLayout rules, 1 is the TRUE subject value, so the bar is centered.
			pbParams.addRule(CENTER_IN_PARENT, 1);
			pb.setLayoutParams(pbParams);
			addView(pb);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The WebView fills the space below the close button.
			params.addRule(BELOW, android.R.id.closeButton);
			WebView wv = new WebView(context);
			wv.setLayoutParams(params);
			this.addView(wv);
			wv.setId(android.R.id.copyUrl);
			
			closeBtn.setVisibility(View.VISIBLE);
			pb.setVisibility(View.VISIBLE);
			// Starts hidden; onPageFinished makes it visible.
			wv.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideActionBar()
	{
		try 
		{
			// getActionBar exists only from Honeycomb on, and any failure here is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				if (getActionBar() != null)
				{
					getActionBar().hide();
				}
			}
		} 
		catch (Exception e) 
		{
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if (mWebView.canGoBack()) 
		{
			mWebView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
