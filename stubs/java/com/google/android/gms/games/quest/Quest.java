package com.google.android.gms.games.quest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play Games' Quest: a quest with its current milestone and state. The quests
 * screen hands the chosen one back as the "quest" extra, so it travels in intents.
 */
public class Quest implements Parcelable {
	public static final int STATE_OPEN = 2;
	public static final int STATE_ACCEPTED = 3;
	public static final int STATE_COMPLETED = 4;

	private final String mQuestId;
	private final Milestone mMilestone;
	private final int mState;

	public Quest(String questId, Milestone milestone, int state) {
		mQuestId = questId;
		mMilestone = milestone;
		mState = state;
	}

	public String getQuestId() {
		return mQuestId;
	}

	public Milestone getCurrentMilestone() {
		return mMilestone;
	}

	public int getState() {
		return mState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mQuestId);
		out.writeString(mMilestone.getMilestoneId());
		out.writeString(mMilestone.getEventId());
		out.writeLong(mMilestone.getTargetProgress());
		out.writeInt(mState);
	}

	public static final Parcelable.Creator<Quest> CREATOR = new Parcelable.Creator<Quest>() {
		@Override
		public Quest createFromParcel(Parcel in) {
			String questId = in.readString();
			Milestone milestone = new Milestone(in.readString(), in.readString(), in.readLong());
			return new Quest(questId, milestone, in.readInt());
		}

		@Override
		public Quest[] newArray(int size) {
			return new Quest[size];
		}
	};
}
