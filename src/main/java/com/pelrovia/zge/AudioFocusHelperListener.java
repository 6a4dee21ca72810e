/*
 * Turns system audio-focus changes into AudioSystem commands: a gain posts RESUME_ALL, and every
 * kind of loss, including the duckable one, posts PAUSE_ALL. Other values are ignored.
 */
package com.pelrovia.zge;

import android.media.AudioManager;

public class AudioFocusHelperListener implements AudioManager.OnAudioFocusChangeListener
{
	@Override
	public void onAudioFocusChange (int focusChange)
	{
		switch (focusChange)
		{
			case AudioManager.AUDIOFOCUS_GAIN:
				AudioSystem.postCommandEvent(AudioSystemEvent.RESUME_ALL, -1);
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				AudioSystem.postCommandEvent(AudioSystemEvent.PAUSE_ALL, -1);
				break;
		}
	}
}
