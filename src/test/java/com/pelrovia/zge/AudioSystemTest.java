/*
 * Drives the audio system the way the game engine does and checks the MediaPlayer states through
 * Robolectric's shadows. start writes a 1000-byte audio pack, builds and inits AudioSystem, and
 * hooks player creation so each new player lands in players and each file-descriptor source is
 * named slice@<offset>, letting player(offset) find a sound's player. Events take effect later, so
 * checks poll with waitFor, and tearDown resumes everything, stops every offset the tests use and
 * shuts the system down.
 */
package com.pelrovia.zge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.welberex.AppData;
import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

/**
 * Plays the engine's part: it starts the audio system on the dataAudio pack and posts its events.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSystemTest {
	/**
	 * The create listener may add players while a test iterates; a copy-on-write list iterates
	 * over a snapshot, so neither side throws ConcurrentModificationException.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
	private AudioSystem audio;

	@After
	public void tearDown() {
		// Resumes first because events are dropped between PAUSE_ALL and RESUME_ALL, so a test
		// that ends paused would otherwise lose the STOP events below.
		AudioSystem.postCommandEvent(AudioSystemEvent.RESUME_ALL, -1);
		for (int offset = 0; offset <= 400; offset += 10)
			audio.postPlayEventNew(AudioSystemEvent.STOP, offset, 0);
		waitFor(() -> IntStream.rangeClosed(0, 40).noneMatch(i -> audio.IsSoundPlaying(i * 10)));
		audio.shutdown();
		AudioSystem.postCommandEvent(AudioSystemEvent.RESUME_ALL, -1);
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about five seconds, then asserts once more, so a
	 * timeout fails the test instead of passing silently.
	 */
	private static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Matches a recorded player by the name the descriptor transform gives, e.g. offset 200
	 * matches slice@200; null when no player has loaded that offset.
	 */
	private MediaPlayer player(int offset) {
		for (MediaPlayer player : players)
			if (DataSource.toDataSource("slice@" + offset).equals(shadowOf(player).getDataSource()))
				return player;
		return null;
	}

	private State state(int offset) {
		return player(offset) == null ? null : shadowOf(player(offset)).getState();
	}

	private MontezumaBlitzActivity start() throws Exception {
		MontezumaBlitzActivity game = TestGame.start();
		try (FileOutputStream pack = new FileOutputStream(AppData.GetPackFilesManager().GetDestinationFileName("dataAudio.afgpack"))) {
			pack.write(new byte[1000]);
		}
		// The hooks are set before init so every player that init creates is recorded; each source
		// reports a 60000 ms duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		DataSource.setFileDescriptorTransform((fd, offset) -> "slice@" + offset);
		audio = new AudioSystem(game);
		audio.SetPackFilesManager(AppData.GetPackFilesManager());
		audio.init();
		return game;
	}

	@Test
	public void playsLoopsPausesResumesSetsVolumeAndStopsSlicesOfThePack() throws Exception {
		start();
		assertNotNull(IOProxy.openFile("Files/TOMBLITZ2.db"));
		assertNull(IOProxy.openFile("Files/none.db"));
		audio.postPlayEventNew(AudioSystemEvent.PLAY, 100, 50);
		audio.postPlayEventNew(AudioSystemEvent.PLAY_LOOPED, 200, 50);
		// Only 200, posted last, is awaited; asserting 100 right after relies on events being
		// handled in the order they were posted.
		waitFor(() -> state(200) == State.STARTED);
		assertEquals(State.STARTED, state(100));
		assertFalse(player(100).isLooping());
		assertTrue(player(200).isLooping());
		audio.SetSoundLoop(200, false);
		assertFalse(player(200).isLooping());
		audio.SetSoundLoop(200, true);

		audio.postPlayEventNew(AudioSystemEvent.PAUSE, 100, 0);
		waitFor(() -> state(100) == State.PAUSED);
		audio.postPlayEventNew(AudioSystemEvent.RESUME, 100, 0);
		waitFor(() -> state(100) == State.STARTED);
		audio.postSetVolumeEvent(200, 0.25);
		waitFor(() -> shadowOf(player(200)).getLeftVolume() == 0.25f);
		// Delta 0: 100 keeps exactly full volume, so the volume event touched only offset 200.
		assertEquals(1f, shadowOf(player(100)).getLeftVolume(), 0);
		audio.postPlayEventNew(AudioSystemEvent.STOP, 100, 0);
		waitFor(() -> !audio.IsSoundPlaying(100));
		assertTrue(audio.IsSoundPlaying(200));
	}

	/**
	 * Losing focus pauses 100 and the PLAY of 300 posted meanwhile is dropped; regaining focus
	 * resumes 100 but 300 never starts.
	 */
	@Test
	public void pauseAllDropsEventsUntilResumeAllAndFocusPostsBoth() throws Exception {
		MontezumaBlitzActivity game = start();
		AudioFocusHelper focus = new AudioFocusHelper(game);
		audio.postPlayEventNew(AudioSystemEvent.PLAY, 100, 50);
		waitFor(() -> audio.IsSoundPlaying(100));

		assertTrue(focus.abandonFocus());
		waitFor(() -> state(100) == State.PAUSED);
		audio.postPlayEventNew(AudioSystemEvent.PLAY, 300, 50);
		game.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true); // the device gives the game focus
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(focus.requestFocus());
		waitFor(() -> state(100) == State.STARTED);
		assertFalse(audio.IsSoundPlaying(300));
	}

	@Test
	public void aSoundThatFailsToLoadIsNotTrackedAndTheOthersPlayOn() throws Exception {
		start();
		for (MediaPlayer player : players)
			shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		ShadowMediaPlayer.addException(DataSource.toDataSource("slice@500"), new IOException("corrupt"));
		audio.postPlayEventNew(AudioSystemEvent.PLAY, 500, 50);
		audio.postPlayEventNew(AudioSystemEvent.PLAY_LOOPED, 200, 50);
		waitFor(() -> state(200) == State.STARTED);
		assertFalse(audio.IsSoundPlaying(500));
		AudioSystem.postCommandEvent(AudioSystemEvent.PAUSE_ALL, -1);
		waitFor(() -> state(200) == State.PAUSED);
	}

	/**
	 * 19 looped sounds and one-shot 300 fill 20 players; playing 400 evicts 300 while looped 10
	 * keeps playing, so a one-shot sound goes first.
	 */
	@Test
	public void thePlayerCapEvictsAOneShotSoundFirst() throws Exception {
		start();
		for (int offset = 10; offset <= 190; offset += 10)
			audio.postPlayEventNew(AudioSystemEvent.PLAY_LOOPED, offset, 5);
		audio.postPlayEventNew(AudioSystemEvent.PLAY, 300, 5);
		waitFor(() -> audio.IsSoundPlaying(300));
		assertEquals(20, players.size());
		audio.postPlayEventNew(AudioSystemEvent.PLAY, 400, 5);
		waitFor(() -> audio.IsSoundPlaying(400));
		assertFalse(audio.IsSoundPlaying(300));
		assertTrue(audio.IsSoundPlaying(10));
		// players grows only on creation, so a count still at 20 shows 400 took an existing player
		// instead of creating a 21st.
		assertEquals(20, players.size());
	}
}
