package com.appodeal.ads;

/**
 * Stand-in for Appodeal's RewardedVideoCallbacks: told how a rewarded video loads and plays.
 */
public interface RewardedVideoCallbacks {
	void onRewardedVideoLoaded(boolean isPrecache);

	void onRewardedVideoFailedToLoad();

	void onRewardedVideoShown();

	void onRewardedVideoFinished(double amount, String name);

	void onRewardedVideoClosed(boolean finished);
}
