/*
 * Drives the player through its list, buttons, seek bar and options, then checks the shared state
 * after each step. That state is PlayerService.mediaPlayer, play_url against mediaName, the
 * activity title against mediaTitle, and the image on the play/pause button. assertPlaying bundles
 * those checks for one index. A test that restarts the activity does so with the controller's
 * pause, stop and destroy before launching again.
 */
package com.lanrelor.benfero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PlaybackTest extends PlayerTestCase {

	private void assertPlaying(int position) {
		assertTrue(PlayerService.mediaPlayer.isPlaying());
		assertEquals(AppConstant.mediaName.get(position), AppConstant.play_url);
		assertEquals(AppConstant.mediaTitle.get(position), activity.getTitle());
		assertButton(R.mipmap.pause);
	}

	private void assertButton(int image) {
		ImageButton button = activity.findViewById(R.id.imageButtonStartPause);
		assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void tapPlaysATrackAndTapOnThePlayingOneStopsIt() {
		launch();
		tap(2);
		assertPlaying(2);
		// A tap saves the title keyed by the package name and the file name keyed by
		// lastListenedMediaName.
		assertEquals("Biladerim Icin", AppConstant.getPrefText(app.getPackageName(), app));
		assertEquals("biladerim_icin.mp3", AppConstant.getPrefText("lastListenedMediaName", app));
		assertEquals(2, ((ListView) activity.findViewById(R.id.listViewMain)).getSelectedItemPosition());

		// Two seconds of idling moves the shadow player on, giving a position to compare with the
		// one saved on stop.
		idle(Duration.ofSeconds(2));
		int position = PlayerService.mediaPlayer.getCurrentPosition();
		// A second tap on the playing row releases the player: mediaPlayer becomes null rather
		// than paused.
		tap(2);
		assertNull(PlayerService.mediaPlayer);
		assertButton(R.mipmap.play);
		// The stopped position is kept under the track's file name.
		assertEquals(position, PreferenceManager.getDefaultSharedPreferences(app).getInt("biladerim_icin.mp3", -1));
	}

	@Test
	public void trackWithoutAFileToldAndNotPlayed() {
		launch();
		// Pointing entry 4 at a name with no file makes the tap fail; the other entries stay as
		// shipped.
		AppConstant.mediaName.set(4, "missing.mp3");
		tap(4);
		assertEquals(app.getString(R.string.fileNotFound), ShadowToast.getTextOfLatestToast());
		assertNull(PlayerService.mediaPlayer);
		assertButton(R.mipmap.play);

		// The same missing file reached by Next, while a track plays, leaves nothing to resume.
		tap(3);
		// Index 3 is playing, so Next steps to index 4, the missing entry.
		click(R.id.imageButtonNext);
		assertButton(R.mipmap.play);
		click(R.id.imageButtonStartPause);
		assertButton(R.mipmap.play);
	}

	@Test
	public void playPauseButtonPausesResumesAndStartsTheLastTrack() {
		launch();
		tap(1);
		click(R.id.imageButtonStartPause);
		assertFalse(PlayerService.mediaPlayer.isPlaying());
		assertButton(R.mipmap.play);
		click(R.id.imageButtonStartPause);
		assertPlaying(1);

		// After the restart no player exists, yet play/pause starts track 1 again, the last one
		// played.
		controller.pause().stop().destroy();
		launch();
		assertNull(PlayerService.mediaPlayer);
		click(R.id.imageButtonStartPause);
		assertPlaying(1);
	}

	@Test
	public void nextAndPreviousWrapAtBothEnds() {
		launch();
		// From index 13, the last of fourteen, Next wraps to 0 and Previous from 0 wraps back to
		// 13; the last two clicks check plain steps inside the list.
		tap(13);
		click(R.id.imageButtonNext);
		assertPlaying(0);
		click(R.id.imageButtonPrevious);
		assertPlaying(13);
		click(R.id.imageButtonPrevious);
		assertPlaying(12);
		click(R.id.imageButtonNext);
		assertPlaying(13);
	}

	@Test
	public void seekBarFollowsPlaybackAndMovesIt() {
		launch();
		tap(0);
		SeekBar bar = activity.findViewById(R.id.seekBar1_music);
		// The bar's max is the track length in ms, 125000, and the finish text is its mm:ss form:
		// 125 s is 2 min 5 s, giving 02:05.
		assertEquals(TRACK_MS, bar.getMax());
		assertEquals("02:05", text(R.id.chronometer2_finish));

		idle(Duration.ofSeconds(3));
		// After 3 s of idle, progress is near 3000 ms; dividing by 1000 compares whole seconds and
		// leaves room for the update interval.
		assertEquals(3, bar.getProgress() / 1000);
		assertEquals("00:03", text(R.id.chronometer1_start));

		// A touch down and up at the bar's middle asks for about half of 125000 ms. Idling lets
		// the change reach the player, so progress must pass 50000 and equal the player's
		// position.
		float x = bar.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
		idle(Duration.ZERO);
		assertTrue(bar.getProgress() > 50000);
		assertEquals(bar.getProgress(), PlayerService.mediaPlayer.getCurrentPosition());
	}

	@Test
	public void optionsExcludeEachOtherAndAreKept() {
		launch();
		// Checking Autoplay-next after Replay unchecks Replay and stores false for it, and
		// checking Replay again unchecks Autoplay-next.
		click(R.id.checkBoxReplay);
		click(R.id.checkBoxAutoplayNext);
		CheckBox replay = activity.findViewById(R.id.checkBoxReplay);
		assertFalse(replay.isChecked());
		assertFalse(AppConstant.getPref(AppConstant.REPLAY_CHECKBOX, app));
		click(R.id.checkBoxReplay);
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxAutoplayNext)).isChecked());

		// The restart reads the checkboxes back from the stored preferences, so Replay, checked
		// last, is still on.
		controller.pause().stop().destroy();
		launch();
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxReplay)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxAutoplayNext)).isChecked());
	}

	@Test
	public void endOfTrackFollowsTheOptions() {
		launch();
		// With Replay on, index 5 plays to its end and starts over from position 0 on the same
		// track.
		click(R.id.checkBoxReplay);
		tap(5);
		idle(Duration.ofMillis(TRACK_MS));
		assertPlaying(5);
		assertEquals(0, PlayerService.mediaPlayer.getCurrentPosition());

		// Turning Autoplay-next on unchecks Replay; index 13 then ends and playback wraps to index
		// 0, as Next does.
		click(R.id.checkBoxAutoplayNext);
		tap(13);
		idle(Duration.ofMillis(TRACK_MS));
		assertPlaying(0);

		// A second click turns Autoplay-next off with Replay already off. After another full track
		// the test expects a track playing and finds its index through play_url.
		click(R.id.checkBoxAutoplayNext);
		idle(Duration.ofMillis(TRACK_MS));
		assertPlaying(AppConstant.mediaName.indexOf(AppConstant.play_url));
	}

	@Test
	public void lostAudioFocusStopsPlayback() {
		launch();
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The activity registers itself as the focus listener at launch, before any track is
		// tapped.
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
		assertEquals(activity, listener);
		tap(0);
		// Even a transient focus loss releases the player rather than pausing it.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertNull(PlayerService.mediaPlayer);
		assertButton(R.mipmap.play);
	}

	@Test
	public void timeStringDropsHours() {
		// 3725000 ms is 1 h 2 min 5 s; the hour is dropped, giving 02:05, the same text as a 125 s
		// track.
		assertEquals("02:05", PlayerService.getTimeString(3725000));
	}
}
