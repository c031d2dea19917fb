/*
 * Covers what the player does outside its own list. The first test follows the notification posted
 * under not_id. It carries the track title on a low-importance channel while a track plays and
 * opens PlayerActivity when tapped. It goes away on pause, on a tap that stops the playing track,
 * and on lost audio focus. The second test opens the settings screen from the options menu and
 * turns on Autoplay-next there. It then checks that the end of a track starts the following one.
 */
package com.lanrelor.benfero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.Preference;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

public class NotificationAndSettingsTest extends PlayerTestCase {

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification() {
		return shadowOf(manager()).getNotification(AppConstant.not_id);
	}

	@Test
	public void playbackNotificationFollowsPlayback() throws Exception {
		launch();
		tap(3);
		Notification shown = notification();
		assertEquals("Three Two One", shown.extras.getString(Notification.EXTRA_TITLE));
		NotificationChannel channel = manager().getNotificationChannel(shown.getChannelId());
		assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
		shown.contentIntent.send();
		assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Pause removes the notification and resume posts it again, so it follows the playing
		// state rather than the loaded track.
		click(R.id.imageButtonStartPause);
		assertNull(notification());
		click(R.id.imageButtonStartPause);
		assertNotNull(notification());
		// Tapping the playing row stops it and clears the notification; the next tap starts it
		// again so focus loss can be tried.
		tap(3);
		assertNull(notification());
		tap(3);
		activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertNull(notification());
	}

	@Test
	public void settingsScreenSetsWhatFollowsATrack() {
		launch();
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(app.getString(R.string.settings), menu.findItem(R.id.settings).getTitle());
		shadowOf(activity).clickMenuItem(R.id.settings);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppSetting.class.getName(), started.getComponent().getClassName());

		ActivityController<AppSetting> settings = Robolectric.buildActivity(AppSetting.class, started).setup();
		ListView options = settings.get().getListView();
		// The settings screen has two rows, Replay first; row 1 is the Autoplay-next checkbox,
		// which the click turns on.
		assertEquals(2, options.getCount());
		assertEquals(app.getString(R.string.replay), ((Preference) options.getItemAtPosition(0)).getTitle());
		options.performItemClick(null, 1, 1);
		assertTrue(AppConstant.getPref(AppConstant.AUTOPLAYNEXT_CHECKBOX, app));
		settings.pause().stop().destroy();

		// Index 6 is played to its end, with idle covering the full 125000 ms; with Autoplay-next
		// on, index 7 must follow.
		tap(6);
		idle(Duration.ofMillis(TRACK_MS));
		assertEquals(AppConstant.mediaName.get(7), AppConstant.play_url);
	}
}
