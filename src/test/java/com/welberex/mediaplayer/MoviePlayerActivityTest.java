/*
 * Drives movie playback from GameView into MoviePlayerActivity with Robolectric's
 * ShadowMediaPlayer, checking the data source offset, volume, subtitle timing and when the screen
 * closes. setUp gives every media source an 8000 ms duration, collects each new player's shadow
 * into players, and names file-descriptor sources "movie@" plus their offset so the offset can be
 * asserted. Time moves only through idle, in 100 ms steps of the main looper, which also runs the
 * subtitle poll. The last test drives the subtitle runnable directly on a bare video view, without
 * the game.
 */
package com.welberex.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welberex.AppData;
import com.welberex.GameView;
import com.welberex.R;
import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerActivityTest {
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private MontezumaBlitzActivity game;
	private ActivityController<MoviePlayerActivity> screen;

	@Before
	public void setUp() {
		// Every source reports 8000 ms, which sets when the asset movie ends.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A source is named by its offset alone, so the pack movie expects "movie@1000" and the
		// asset movie "movie@0".
		DataSource.setFileDescriptorTransform((fd, offset) -> "movie@" + offset);
	}

	private GameView gameView() {
		game = TestGame.start();
		return (GameView) game.findViewById(777); // StartGame gives the game view this id
	}

	private MoviePlayerActivity opened(GameView view) {
		// Idles first so the game's request to play has run before IsMoviePlaying and the started
		// intent are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.IsMoviePlaying());
		Intent intent = shadowOf(game).getNextStartedActivity();
		screen = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
		return screen.get();
	}

	/**
	 * One subtitle with start 1 and end 2; the last test shows its text only at positions strictly
	 * between 1000 and 2000 ms.
	 */
	private static ArrayList<MoviesSubtitleItem> hello() {
		MoviesSubtitleItem item = new MoviesSubtitleItem();
		item.text = "Hello";
		item.start = 1;
		item.end = 2;
		ArrayList<MoviesSubtitleItem> subtitles = new ArrayList<MoviesSubtitleItem>();
		subtitles.add(item);
		return subtitles;
	}

	private static void touch(MoviePlayerActivity movie) {
		movie.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/** In the 100 ms steps of the subtitle poll. */
	private static void idle(long millis) {
		// Rounds up to whole steps: idle(150) runs two steps, 200 ms in all.
		for (long step = 0; step < millis; step += 100)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void packMovieShowsItsSubtitleAndClosesOnATouchAfterFiveSeconds() throws Exception {
		GameView view = gameView();
		try (FileOutputStream pack = new FileOutputStream(AppData.GetPackFilesManager().GetDestinationFileName("dataMovies.afgpack"))) {
			// 9000 bytes, so a movie at offset 1000 with length 5000 lies inside the pack file.
			pack.write(new byte[9000]);
		}
		view.PlayMovieFromPack("dataMovies.afgpack", 1000, 5000, hello(), 0.5f);
		MoviePlayerActivity movie = opened(view);

		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource("movie@1000"), player.getDataSource());
		assertEquals(0.5f, player.getLeftVolume(), 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		TextView text = (TextView) movie.findViewById(R.id.subtitle_text_view);
		// At 1500 ms playback sits inside the subtitle's 1000 to 2000 ms span.
		idle(1500);
		assertEquals("Hello", text.getText().toString());
		idle(1000);
		assertEquals("", text.getText().toString());
		// 5000 ms have passed in all; a touch now is refused, while one 200 ms later closes the
		// screen.
		idle(2500);
		touch(movie);
		assertFalse(movie.isFinishing());
		idle(200);
		touch(movie);
		assertTrue(movie.isFinishing());
		// The text is overwritten only after destroy, so a change back to empty would mean the
		// subtitle poll outlived the activity.
		screen.pause().stop().destroy();
		text.setText("closed"); // a poller still running would clear it
		idle(200);
		assertEquals("closed", text.getText().toString());
	}

	@Test
	public void assetMovieWithoutSubtitlesPlaysWholeAndClosesAtItsEnd() throws Exception {
		GameView view = gameView();
		File asset = File.createTempFile("intro", ".mp4");
		asset.deleteOnExit();
		// An empty subtitle list leaves the subtitle view GONE.
		view.PlayMovieFromAssets(asset.getPath(), new ArrayList<MoviesSubtitleItem>(), 1f);
		MoviePlayerActivity movie = opened(view);

		assertEquals(DataSource.toDataSource("movie@0"), players.get(players.size() - 1).getDataSource());
		assertEquals(View.GONE, movie.findViewById(R.id.subtitle_text_view).getVisibility());
		// 7900 ms is just short of the 8000 ms duration; 200 ms more passes the end and the screen
		// finishes by itself.
		idle(7900);
		assertFalse(movie.isFinishing());
		idle(200);
		assertTrue(movie.isFinishing());
	}

	@Test
	public void aSubtitleShowsOnlyStrictlyInsideItsSpan() {
		VideoViewPatched video = new VideoViewPatched(RuntimeEnvironment.getApplication(), null);
		// No game is built in this test, so the player this creates is the first one collected,
		// players.get(0).
		video.setDataSource(new FileDescriptor(), 0, 8000);
		video.start();
		ShadowMediaPlayer player = players.get(0);
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		player.setCurrentPosition(900); // polls come every 100 ms: the first one reads 1000
		// The constructor starts polling on its own; the object is not kept.
		new MediaPlayerSubtitlesRunnable(video, hello(), text);
		idle(100);
		// The first poll reads 1000, which is not strictly after the start, so the text stays
		// empty.
		assertEquals("", text.getText().toString());
		idle(100);
		assertEquals("Hello", text.getText().toString());
		player.setCurrentPosition(1700); // the third poll reads 2000
		idle(100);
		assertEquals("", text.getText().toString());
	}
}
