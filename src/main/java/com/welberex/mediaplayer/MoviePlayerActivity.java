/*
 * Full-screen activity that plays a movie from the app's pack files or assets and overlays
 * subtitles passed in the launching intent. onCreate prepares the pack manager and the view, then
 * startVideo() sets the data source and volume. It also starts the subtitle poller, whose sampled
 * position gates touch-to-skip. Playback ends the activity on completion, or on a touch once
 * skipping is allowed.
 */
package com.welberex.mediaplayer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welberex.GameActivity;
import com.welberex.PackFilesManager;
import com.welberex.R;
import com.welberex.ResValuesManager;

import java.util.ArrayList;

public class MoviePlayerActivity extends Activity implements View.OnTouchListener, MediaPlayer.OnCompletionListener 
{
	/**
	 * The resource value stored under this key turns off the five-second minimum before a touch
	 * may skip.
	 */
	private static final String KEY_FOR_SKIP_CHECK_MIN_DURATION_PLAYING = "MovieSkipMinDurationPlaying";
	
	private VideoViewPatched mVideoView = null;
    private MediaPlayerSubtitlesRunnable mUpdateSubtitlesRunnable = null;
    private PackFilesManager mPackFilesManager = null;
    /**
     * When true, touches are ignored until playback passes 5000 ms.
     */
    private boolean mCheckMinDuration = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		GameActivity.setupOrientationForActivity(this);	

		mPackFilesManager = new PackFilesManager();
		mPackFilesManager.Init(this);
		// If the pack resolution check fails, the activity closes before any layout is set.
		if (!mPackFilesManager.SetUpAndCheckResolutions(this))
		{
			finish();
			return;
		}
		setContentView(R.layout.video);

		mVideoView = (VideoViewPatched)findViewById(R.id.video_view);
		mVideoView.setFocusable(true);
		mVideoView.setFocusableInTouchMode(true);
		mVideoView.setOnTouchListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.requestFocus();
		mVideoView.requestLayout();
		mVideoView.invalidate();

		if (ResValuesManager.getStringValue(this, KEY_FOR_SKIP_CHECK_MIN_DURATION_PLAYING).equals("yes"))
		{
			mCheckMinDuration = false;
		}
		if (!startVideo())
		{
			finish();
		}
	}

	private boolean startVideo()
	{
		Bundle bundle = getIntent().getExtras();
		// "packName" plays a slice of a pack file, while "assetName" plays a whole asset.
		if (bundle.containsKey("packName"))
		{
			String pack_file_name = bundle.getString("packName");
			int start_offset = bundle.getInt("offset");
			int size = bundle.getInt("size");
                        AssetFileDescriptor AssetDescr = mPackFilesManager.GetAssetFileDescriptorByName(pack_file_name, false);
                        if (AssetDescr == null)
			{
				Log.w("MoviePlayerActivity", "startVideo failed. Cant open file descriptor.");
				return false;
			}

			// The intent offset is relative to the pack file, so the asset's own start offset is
			// added. For example, an intent offset of 1000 in an asset starting at 4096 reads from
			// byte 5096.
			mVideoView.setDataSource(AssetDescr.getFileDescriptor(), start_offset + AssetDescr.getStartOffset(), size);
		}
		else if (bundle.containsKey("assetName"))
		{
			String asset_name = bundle.getString("assetName");
                        AssetFileDescriptor AssetDescr = mPackFilesManager.GetAssetFileDescriptorByName(asset_name, false);
                        if (AssetDescr == null)
			{
				Log.w("MoviePlayerActivity", "startVideo failed. Cant open file descriptor.");
				return false;
			}

			mVideoView.setDataSource(AssetDescr.getFileDescriptor(), AssetDescr.getStartOffset(), AssetDescr.getLength());
		}

		// Bundle.getFloat returns 0.0f when "volume" is absent.
		float volume = bundle.getFloat("volume");
		mVideoView.setVolume(volume);

		TextView subtitle_text_view = (TextView)findViewById(R.id.subtitle_text_view);
		ArrayList<MoviesSubtitleItem> subtitles = getIntent().getParcelableArrayListExtra("subtitles");
		// With no cues, the text view is removed from the layout.
		if (subtitles.isEmpty() == true)
		{
			subtitle_text_view.setVisibility(View.GONE);
			subtitle_text_view.getLayoutParams().height = 0;
		
			//no subtitles: center the video vertically at full height
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		}		
		// The poller is created even with an empty list; it then just keeps the hidden text empty.
		mUpdateSubtitlesRunnable = new MediaPlayerSubtitlesRunnable(mVideoView, subtitles, subtitle_text_view);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		GameActivity.setupOrientationForActivity(this);	
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		mVideoView.pause();		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();		
		// Each resume restarts from the beginning rather than continuing where onPause stopped.
		mVideoView.seekTo(0);		
		mVideoView.start();		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The null check covers a finish during onCreate, before startVideo ran.
		if (mUpdateSubtitlesRunnable != null)
			mUpdateSubtitlesRunnable.stop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		boolean passed_enough_play_duration = true;
		if (mCheckMinDuration)
		{
			// The position can be up to 100 ms stale. With the check on, a touch at 4000 ms is
			// ignored and one at 6000 ms closes the activity.
			if (mUpdateSubtitlesRunnable.getCurrentPosition() > 5000)
			{
				passed_enough_play_duration = true;
			}
			else
			{
				passed_enough_play_duration = false;
			}
		}
		if (passed_enough_play_duration == true)
		{
			finish();
			// Passing zero for both resources disables the exit animation.
			overridePendingTransition(0, 0);
		}
		// Returning true consumes every touch, including those ignored during the minimum
		// duration.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		Log.w("MoviePlayerActivity", "onCompletion");
		finish();
		overridePendingTransition(0, 0);
	}
}
