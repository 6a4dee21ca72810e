package com.arellomobile.android.push.exception;

/**
 * Stand-in for Pushwoosh's PushWooshException: a push service call that failed.
 */
public class PushWooshException extends Exception {
	private static final long serialVersionUID = 1L;

	public PushWooshException(String message) {
		super(message);
	}
}
