/*
 * Unlike Play services, whose connect returns at once and reports later, this stub calls
 * onConnected or onConnectionFailed inside connect, and it ignores scopes and popup gravity.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' GoogleApiClient: the player's account is always there, so a
 * client built with at least one API signs in at once when it connects. A client without APIs
 * fails with DEVELOPER_ERROR and no resolution.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final ArrayList<String> mApis = new ArrayList<String>();
		private ConnectionCallbacks mCallbacks;
		private OnConnectionFailedListener mFailedListener;

		public Builder(Context context) {
		}

		public Builder addApi(String api) {
			mApis.add(api);
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public Builder setGravityForPopups(int gravity) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(!mApis.isEmpty(), mCallbacks, mFailedListener);
		}
	}

	private final boolean mHasApis;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnected = false;

	private GoogleApiClient(boolean hasApis, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mHasApis = hasApis;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void connect() {
		if (mConnected) {
			return;
		}
		if (!mHasApis) {
			if (mFailedListener != null) {
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.DEVELOPER_ERROR, null));
			}
			return;
		}
		mConnected = true;
		if (mCallbacks != null) {
			mCallbacks.onConnected(null);
		}
	}

	public void disconnect() {
		mConnected = false;
	}
}
