/*
 * Request and post ids count up from a static counter shared by every dialog, whereas the SDK
 * takes them from the server.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/*
 * Stand-in for the Facebook SDK 3 WebDialog: a plain dialog with one button (android.R.id.button1)
 * in place of the web page. "apprequests" answers {"request", "to[i]" for each id of the "to"
 * parameter} and "feed" answers {"post_id"}; cancelling answers FacebookOperationCanceledException.
 * Another action, or a session that is not open, answers an error when shown.
 */
public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private static int lastId = 700000;
	private final Builder builder;
	private OnCompleteListener listener;

	private WebDialog(Builder builder) {
		super(builder.context);
		this.builder = builder;
		this.listener = builder.listener;
		Button button = new Button(builder.context);
		button.setId(android.R.id.button1);
		button.setText(builder.action);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				complete(result(), null);
			}
		});
		setContentView(button);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("User canceled the dialog."));
			}
		});
	}

	/**
	 * The SDK's Builder throws when given a session that is not open, whereas this stub reports it
	 * to the listener when shown.
	 */
	@Override
	public void show() {
		if (builder.session == null || !builder.session.isOpened()) {
			complete(null, new FacebookAuthorizationException("The session is not open."));
		} else if (!builder.action.equals("apprequests") && !builder.action.equals("feed")) {
			complete(null, new FacebookException("Unknown dialog action: " + builder.action));
		} else {
			super.show();
		}
	}

	private Bundle result() {
		Bundle values = new Bundle();
		String id = String.valueOf(++lastId);
		if (builder.action.equals("feed")) {
			values.putString("post_id", id);
			return values;
		}
		values.putString("request", id);
		String to = builder.parameters.getString("to", "");
		String[] ids = to.isEmpty() ? new String[0] : to.split(",");
		for (int i = 0; i < ids.length; i++) {
			values.putString("to[" + i + "]", ids[i]);
		}
		return values;
	}

	private void complete(Bundle values, FacebookException error) {
		OnCompleteListener done = listener;
		listener = null;
		dismiss();
		if (done != null) {
			done.onComplete(values, error);
		}
	}
}
