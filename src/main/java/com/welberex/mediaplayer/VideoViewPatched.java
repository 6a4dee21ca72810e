package com.welberex.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;

/**
 * The video view of the movie player: a SurfaceView showing a MediaPlayer that plays a byte range
 * of a file. A source that cannot be opened counts as played to its end.
 */
public class VideoViewPatched extends SurfaceView implements SurfaceHolder.Callback
{
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;

	public VideoViewPatched(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Prepares at once, so start may follow straight away.
	 */
	public void setDataSource(FileDescriptor fd, long offset, long length)
	{
		try
		{
			mMediaPlayer.setDataSource(fd, offset, length);
			mMediaPlayer.prepare();
		}
		catch (Exception e)
		{
			Log.w("VideoViewPatched", "Cannot play the movie: " + e);
			post(new Runnable() {
				public void run() {
					if (mOnCompletionListener != null)
						mOnCompletionListener.onCompletion(mMediaPlayer);
				}
			});
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		mOnCompletionListener = listener;
		mMediaPlayer.setOnCompletionListener(listener);
	}

	public void setVolume(float volume)
	{
		mMediaPlayer.setVolume(volume, volume);
	}

	public void start()
	{
		mMediaPlayer.start();
	}

	public void pause()
	{
		mMediaPlayer.pause();
	}

	public void seekTo(int msec)
	{
		mMediaPlayer.seekTo(msec);
	}

	/**
	 * False once the view has left its window and released the player.
	 */
	public boolean isPlaying()
	{
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public int getCurrentPosition()
	{
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mMediaPlayer.setDisplay(null);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		mMediaPlayer.release();
		mMediaPlayer = null;
	}
}
