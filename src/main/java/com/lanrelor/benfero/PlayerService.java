/*
 * Wraps one static MediaPlayer shared across the app, plays MP3 files bundled under the assets
 * folder "mp3", and posts the ongoing notification for the current track. The activity reads
 * mediaPlayer directly, calling startPlayer to load a file and stopPlayer to save the position and
 * release it. stopPlayer must therefore run before AppConstant.play_url changes if the position is
 * to be stored for the outgoing file.
 */
package com.lanrelor.benfero;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

public class PlayerService {

	/**
	 * Null when no track is loaded; startPlayer creates it, and stopPlayer releases it and clears
	 * the field.
	 */
	public static MediaPlayer mediaPlayer;

	/**
	 * Pauses while playing and otherwise starts; does nothing without a player.
	 */
	public static void pausePlayer() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else if (mediaPlayer != null) {
			mediaPlayer.start();
		}

	}

	public static void stopPlayer(Context context) {

		if (mediaPlayer != null) {
			try {
				// Remember where playback stopped for this file
				int currentPos = mediaPlayer.getCurrentPosition();
				// The position in milliseconds is stored with the current play_url as key; a
				// failure here is only logged, so the player is still torn down.
				AppConstant.putIntPref(AppConstant.play_url, currentPos, context);

			} catch (Exception e) {
				e.printStackTrace();
			}

			mediaPlayer.reset();
			mediaPlayer.stop();
			mediaPlayer.release();
			// Clearing the field makes the next startPlayer build a fresh instance instead of
			// reusing a released one.
			mediaPlayer = null;
		}

	}

	/**
	 * Opens "mp3/" plus filename from the assets, either in a new MediaPlayer or in the existing
	 * one after a reset, then prepares synchronously and starts. Returns true only when every step
	 * succeeded; a missing asset raises IOException and a bad player state raises
	 * IllegalStateException, both logged and answered with false.
	 */
	public static boolean startPlayer(Context context, String filename) {
		boolean state = false;

		try {

			String path = "mp3/" + filename;

			if (mediaPlayer == null) {
				AssetFileDescriptor descriptor = context.getAssets().openFd(path);

				if (descriptor == null) {
					return state;
				}

				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
						descriptor.getLength());

				// Once setDataSource returns, the player no longer needs this descriptor, so it
				// can be closed before prepare.
				descriptor.close();
				mediaPlayer.prepare();
				mediaPlayer.start();

			} else if (mediaPlayer != null) {

				mediaPlayer.reset();
				AssetFileDescriptor descriptor = context.getAssets().openFd(path);
				if (descriptor == null) {
					return state;
				}
				mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
						descriptor.getLength());
				descriptor.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
			}

			state = true;

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * Formats milliseconds as mm:ss: for example, 3725000 gives minutes 125000/60000 = 2 and
	 * seconds 5000/1000 = 5, so "02:05".
	 */
	public static String getTimeString(long duration) {

		StringBuffer buf = new StringBuffer();

		// Hours are dropped; only mm:ss is shown
		long minutes = (duration % 3600000L) / 60000L;
		long seconds = (duration % 60000L) / 1000L;

		buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
		return buf.toString();
	}

	/**
	 * Posts an ongoing, low-importance notification titled with play_title; tapping it returns to
	 * the existing PlayerActivity instead of stacking a new one. It uses AppConstant.not_id, so
	 * each call replaces the previous notification, and setOnlyAlertOnce keeps repeats from
	 * alerting again.
	 */
	public static void playerNotification(Context context) {
		String title = AppConstant.play_title;
		Intent notificationIntent = new Intent(context, PlayerActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setAction(Intent.ACTION_MAIN);

		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		// From Android 8 a notification is shown only on a channel that exists.
		notificationManagerCompat.createNotificationChannel(new NotificationChannelCompat.Builder("media_playback_channel",
				NotificationManagerCompat.IMPORTANCE_LOW).setName(context.getString(R.string.app_name)).build());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "media_playback_channel");
		notificationBuilder.setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.holoDarkGreen))
				.setSmallIcon(R.mipmap.ic_launcher)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setOnlyAlertOnce(true)
				.setContentIntent(contentIntent)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(context.getResources().getString(R.string.app_name))
				.setOngoing(true)
				.setAutoCancel(false);
		notificationManagerCompat.notify(AppConstant.not_id, notificationBuilder.build());
	}
}
