package com.google.android.gms.games.quest;

/**
 * Stand-in for Play Games' QuestUpdateListener: told when a quest of the player is completed.
 */
public interface QuestUpdateListener {
	void onQuestCompleted(Quest quest);
}
