/*
 * Ties the game's audio pausing to window focus and, when enabled, to the system's audio focus.
 * requestFocus posts RESUME_ALL to AudioSystem when it succeeds, and abandonFocus posts PAUSE_ALL
 * when it succeeds. Both reach the worker only through the static postCommandEvent, so this class
 * needs no AudioSystem instance.
 */
package com.pelrovia.zge;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.welberex.GameActivity;

@TargetApi(Build.VERSION_CODES.FROYO)
public class AudioFocusHelper
{
    /**
     * This is final and false, so the constructor never creates a listener and neither method
     * requests or abandons system audio focus.
     */
    final boolean bEnableManipulationsOnExternal = false;
	
    AudioManager mAudioManager = null;
    AudioFocusHelperListener m_focusListener = null;
    GameActivity    m_activity = null;

    public AudioFocusHelper (GameActivity activity)
    {
        m_activity = activity;
        mAudioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO || !bEnableManipulationsOnExternal) // 2.1 and below not allowed
        {
            // not supported, flag it
            m_focusListener = null;
        }
        else
        {
            m_focusListener = new AudioFocusHelperListener();
        }
    }

    /**
     * Returns false if the window lacks focus or the system refuses focus. Only on success is
     * RESUME_ALL posted, which lifts the worker's global pause.
     */
    public boolean requestFocus ()
    {
        boolean bHasFocus = true;

        mAudioManager.isMusicActive();
        boolean windowFocused = m_activity.hasWindowFocus();
        // Fails when the window lacks focus. The system request is made only when a listener
        // exists, so with no listener window focus alone decides the result.
        if (!windowFocused || (m_focusListener != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED != mAudioManager.requestAudioFocus(m_focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)))
            bHasFocus = false;

        if (bHasFocus)
            AudioSystem.postCommandEvent(AudioSystemEvent.RESUME_ALL, -1);

        return bHasFocus;
    }

    public boolean abandonFocus ()
    {
        boolean bGone = true;
        // With no listener, the abandon counts as done and PAUSE_ALL is posted.
        if (m_focusListener != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED != mAudioManager.abandonAudioFocus(m_focusListener))
            bGone = false;

        if (bGone)
            AudioSystem.postCommandEvent(AudioSystemEvent.PAUSE_ALL, -1);

        return bGone;
    }

}
