package com.arellomobile.android.push;

import com.arellomobile.android.push.exception.PushWooshException;

import java.util.Map;

/**
 * Stand-in for Pushwoosh's SendPushTagsCallBack: told how a tags upload went; success hands the
 * tags the service skipped.
 */
public interface SendPushTagsCallBack {
	void taskStarted();

	void onSentTagsSuccess(Map<String, String> skippedTags);

	void onSentTagsError(PushWooshException error);
}
