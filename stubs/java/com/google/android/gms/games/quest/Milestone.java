package com.google.android.gms.games.quest;

/**
 * Stand-in for Play Games' Milestone: a quest's goal, reached when its event's count gets to the
 * target.
 */
public class Milestone {
	private final String mMilestoneId;
	private final String mEventId;
	private final long mTargetProgress;

	public Milestone(String milestoneId, String eventId, long targetProgress) {
		mMilestoneId = milestoneId;
		mEventId = eventId;
		mTargetProgress = targetProgress;
	}

	public String getMilestoneId() {
		return mMilestoneId;
	}

	public String getEventId() {
		return mEventId;
	}

	public long getTargetProgress() {
		return mTargetProgress;
	}
}
