package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult: the stand-in services answer at once, so the
 * result is ready and reaches the callback as soon as it is set.
 */
public class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(mResult);
	}
}
