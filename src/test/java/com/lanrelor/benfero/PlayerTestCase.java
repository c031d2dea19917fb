/*
 * Shared fixture for the player tests. Before each test it sets the length of every track the
 * shadow MediaPlayer opens. After each test it releases and clears the static
 * PlayerService.mediaPlayer so no player carries into the next test. launch() must run before tap
 * or click, which find views in the activity it sets. idle advances the main looper's clock, which
 * is how the tests let playback time pass.
 */
package com.lanrelor.benfero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Starts PlayerActivity from the package's launch intent, as the launcher does. Every track lasts
 * TRACK_MS; the shadow MediaPlayer decodes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestCase {

	static final int TRACK_MS = 125000;

	Application app;
	ActivityController<PlayerActivity> controller;
	PlayerActivity activity;

	@Before
	public void setUpPlayer() {
		app = RuntimeEnvironment.getApplication();
		// Every data source the shadow player is given gets a length of TRACK_MS and a preparation
		// delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
	}

	@After
	public void releasePlayer() {
		if (PlayerService.mediaPlayer != null) {
			PlayerService.mediaPlayer.release();
			PlayerService.mediaPlayer = null;
		}
	}

	Intent launchIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	void launch() {
		controller = Robolectric.buildActivity(PlayerActivity.class, launchIntent()).setup();
		activity = controller.get();
		// Idling once runs whatever the activity posted to the main looper while starting.
		idle(Duration.ZERO);
	}

	void tap(int position) {
		ListView list = activity.findViewById(R.id.listViewMain);
		// Builds the row's view and passes position as both position and id, as a tap on the list
		// would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
