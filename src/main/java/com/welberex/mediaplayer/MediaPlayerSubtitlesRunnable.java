/*
 * Shows the subtitle that matches the video's playback time by polling a VideoViewPatched every
 * 100 ms from the main thread. Each run samples the position and scans the list for a cue whose
 * seconds-based window contains it. It then updates the TextView and reposts itself. stop() sets a
 * flag so the next run returns without reposting.
 */
package com.welberex.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;

public class MediaPlayerSubtitlesRunnable implements Runnable 
{
    private volatile boolean killMe = false;
    /**
     * Text currently shown; an empty string means no cue is active.
     */
    String current_subtitle = "";
    private VideoViewPatched mVideoView = null;
    private ArrayList<MoviesSubtitleItem> mSubtitles = null;
    private TextView mSubtitleTextView = null;
	private Handler mUpdateSubtitleHandler = null;
	/**
	 * Last sampled position in milliseconds, also read by the activity's touch handler.
	 */
	private int mCurrentPosition = 0;

    public MediaPlayerSubtitlesRunnable(VideoViewPatched videoView, ArrayList<MoviesSubtitleItem> subtitles, TextView subtitleTextView)
	{		
    	mVideoView = videoView;
    	mSubtitles = subtitles;
    	mSubtitleTextView = subtitleTextView;
    	// The handler is bound to the main looper, so run() and its setText calls happen on the UI
    	// thread; the first run comes 100 ms after construction.
    	mUpdateSubtitleHandler  = new Handler(Looper.getMainLooper() );
		mUpdateSubtitleHandler.postDelayed(this, 100);
	}

    public int getCurrentPosition()
    {
    	return mCurrentPosition;
    }
    
	public void run()
	{      
		if (killMe)
		{			
			return;
		}

		// The position is sampled only while playing, so a paused video keeps its last position.
		if (mVideoView.isPlaying() == true)
		{
			mCurrentPosition = mVideoView.getCurrentPosition();
		}

		boolean subtitle_found = false;
		for (int i = 0; i < mSubtitles.size(); ++i) 
		{
			MoviesSubtitleItem subtitle_item = mSubtitles.get(i);

			// Cue times are seconds and the position is milliseconds, and both bounds are
			// exclusive. For example, start 2.5 and end 4 match positions 2501 to 3999.
			if (mCurrentPosition > subtitle_item.start * 1000 && mCurrentPosition < subtitle_item.end * 1000)
			{
				// This is a reference comparison, so the text is set again only when a different
				// string object matches.
				if (current_subtitle != subtitle_item.text)
				{
					current_subtitle = subtitle_item.text;
					mSubtitleTextView.setText(current_subtitle);
				}
				subtitle_found = true;
				break;
			}
		}
		if (subtitle_found == false)
		{
			current_subtitle = "";
			mSubtitleTextView.setText(current_subtitle);
		}

		// Rescheduling here keeps polling going until stop() makes run() return early.
		mUpdateSubtitleHandler.postDelayed(this, 100);
	}

    public void stop()
    {
        killMe = true;
        try 
        {
			synchronized(this) 
			{
				// Blocks the caller on this object's monitor for up to 300 ms after the flag is
				// set.
				wait(300);
			}
		} 
        catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
    }
}
