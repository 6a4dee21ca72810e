/*
 * Carries one request to AudioSystem's worker. It holds a type from the constants below, an ID,
 * and either a sound name or a pack offset and size, plus a value used by SET_VOLUME.
 */
package com.pelrovia.zge;

public class AudioSystemEvent 
{
    /**
     * The event types that AudioSystem's worker switches on.
     */
    public final static int PLAY = 0;
    public final static int PLAY_LOOPED = 1;
    public final static int STOP = 2;
    public final static int PAUSE = 3;
    public final static int RESUME = 4;
    
    public final static int PAUSE_ALL = 5;
    public final static int RESUME_ALL = 6;
    
    public final static int PLAY_MUSIC = 7;
    public final static int STOP_MUSIC = 8;
    
    public final static int SET_VOLUME = 9;
    
    public int mType;
    public int mID;
    public int mOffset;
    public int mSize;
    public String mSoundName;
    
    /**
     * Defaults to 1.0. Only SET_VOLUME reads it, as the new volume.
     */
    public double mValue;
    
    /**
     * Command form. Offset and size stay 0, so an offset-based type built this way targets offset
     * 0.
     */
    public AudioSystemEvent(final int aType, final int aID, final String aSoundName)
    {
        mType = aType;
        mID = aID;
        mSoundName = aSoundName;
        mValue = 1.0;
        mOffset = 0;
        mSize =0;
    }
    
    /**
     * Sound form, used by the post methods that locate a sound in the pack.
     */
    public AudioSystemEvent(final int aType, final int aID, final int offset, final int size)
    {
        mType = aType;
        mID = aID;
        mSoundName = "";
        mValue = 1.0;
        mOffset = offset;
        mSize = size;
    }
}
