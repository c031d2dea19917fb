/*
 * Drives a fixed playlist of bundled MP3 tracks. It builds parallel file-name and title lists and
 * shows the titles in a list. List taps, previous/next, play/pause, seek and completion events all
 * go through playNewFile or stopMediaPlayer. Playback lives in PlayerService's shared static
 * MediaPlayer, and AppConstant.play_title and play_url hold the current track; every handler reads
 * and rewrites them before starting a file. Replay and autoplay-next persist as preferences and
 * decide what follows a finished track, the last played title and file are saved for scrolling and
 * highlighting on the next launch, and a one-second handler loop keeps the seek bar and time
 * labels in step.
 */
package com.lanrelor.benfero;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Random;

public class PlayerActivity extends Activity implements AudioManager.OnAudioFocusChangeListener {

	ListView listViewMain;
	MainAdapter adapter;
	ImageButton imageButtonStartPause, imageButtonNext, imageButtonPrevious;
	/**
	 * Static so the static updateMP3TimeBar and its repeating progress task can write to them
	 * without an activity reference; they hold the views of the most recently created activity.
	 */
	private static Chronometer startChronometer, finishChronometer;
	CheckBox checkBoxReplay, checkBoxViewAutoplayNext;

	private AudioManager audioManager;


	private static SeekBar seekBar_progress;
	/**
	 * Shared main-thread handler that reposts the once-a-second progress task.
	 */
	private static final Handler handler = new Handler();
	private AdView facebookBannerAdView;

	/**
	 * Tapping the row that is already playing stops playback. Tapping any other row, or the same
	 * row while paused, stops the current player and starts the tapped file.
	 */
	AdapterView.OnItemClickListener listenerListView = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (PlayerService.mediaPlayer != null) {
				if (PlayerService.mediaPlayer.isPlaying() && AppConstant.play_url != null) {
					// Compares file names rather than titles, mapping the row index through
					// mediaName.
					if (AppConstant.play_url.equalsIgnoreCase(AppConstant.mediaName.get(position))) {
						stopMediaPlayer();
						return;
					}
				}
			}
			String title = parent.getItemAtPosition(position).toString();
			// Runs before play_url changes, so the saved position is stored under the outgoing
			// file's key.
			PlayerService.stopPlayer(getApplicationContext());
			AppConstant.play_title = title;
			AppConstant.play_url = AppConstant.mediaName.get(position);
			playNewFile();
		}
	};

	/**
	 * Runs when a track ends. Replay restarts the same play_url; autoplay-next advances like the
	 * next button; with neither checked, a random track from the whole list is picked, which may
	 * be the same one.
	 */
	MediaPlayer.OnCompletionListener listenerMP3Complete = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

			stopMediaPlayer();

			if (AppConstant.getPref(AppConstant.REPLAY_CHECKBOX, getApplicationContext())) {
				playNewFile();
				return;
			}
			if (AppConstant.getPref(AppConstant.AUTOPLAYNEXT_CHECKBOX, getApplicationContext())) {
				// Finds the current title's index and steps one past it; if the title is missing,
				// the loop ends with position 0. For example, with 14 tracks and the last one
				// playing, position becomes 14 and the else branch wraps to index 0.
				int position = 0;

				boolean checkWhile = true;
				while (checkWhile) {
					if (position < AppConstant.mediaTitle.size()) {
						String mt = AppConstant.mediaTitle.get(position);

						if (mt.equalsIgnoreCase(AppConstant.play_title)) {

							position = position + 1;
							break;
						}

					} else {
						checkWhile = false;
						position = 0;
						break;
					}
					position = position + 1;
				}
				if (position < AppConstant.mediaTitle.size()) {
					AppConstant.play_title = AppConstant.mediaTitle.get(position);
					AppConstant.play_url = AppConstant.mediaName.get(position);
					playNewFile();
					return;
				} else {
					if (AppConstant.mediaTitle.size() > 0) {
						AppConstant.play_title = AppConstant.mediaTitle.get(0);
						AppConstant.play_url = AppConstant.mediaName.get(0);
						playNewFile();
					}
				}

			} else {

				Random rand = new Random();
				int max = AppConstant.mediaName.size();
				int random = rand.nextInt(max);
				AppConstant.play_title = AppConstant.mediaTitle.get(random);
				AppConstant.play_url = AppConstant.mediaName.get(random);
				playNewFile();
			}
		}
	};

	/**
	 * Steps to the track before the current title. If the current one is first, position becomes
	 * -1 and the last track plays; if the title isn't found, position stays 0 and the first track
	 * plays.
	 */
	View.OnClickListener listenerPrevious = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int position = 0;
			for (int i = 0; i < AppConstant.mediaTitle.size(); i++) {
				String mt = AppConstant.mediaTitle.get(i);
				if (mt.equalsIgnoreCase(AppConstant.play_title)) {
					position = i - 1;
					break;
				}
			}
			if (position >= 0 && AppConstant.mediaTitle.size() > position) {
				AppConstant.play_title = AppConstant.mediaTitle.get(position);
				AppConstant.play_url = AppConstant.mediaName.get(position);
				playNewFile();
				return;
			} else {

				int last = AppConstant.mediaTitle.size() - 1;
				AppConstant.play_title = AppConstant.mediaTitle.get(last);
				AppConstant.play_url = AppConstant.mediaName.get(last);
				playNewFile();
			}

		}
	};

	/**
	 * Same search as the autoplay-next branch of the completion listener: the index of the current
	 * title plus one, wrapping to 0 past the end or when the title isn't found.
	 */
	View.OnClickListener listenerNext = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int position = 0;

			boolean whileCheck = true;
			while (whileCheck) {
				if (position < AppConstant.mediaTitle.size()) {
					String mt = AppConstant.mediaTitle.get(position);
					if (mt.equalsIgnoreCase(AppConstant.play_title)) {

						position = position + 1;
						break;
					}
				} else {
					position = 0;
					whileCheck = false;
					break;
				}
				position = position + 1;
			}

			if (position < AppConstant.mediaTitle.size()) {
				AppConstant.play_title = AppConstant.mediaTitle.get(position);
				AppConstant.play_url = AppConstant.mediaName.get(position);
				playNewFile();
			} else {
				AppConstant.play_title = AppConstant.mediaTitle.get(0);
				AppConstant.play_url = AppConstant.mediaName.get(0);
				playNewFile();
			}

		}
	};

	/**
	 * Toggles an existing player without reloading it and keeps the icon and notification in step;
	 * with no player it loads play_url from scratch. On resume the completion listener is set
	 * again so it stays attached to the current MediaPlayer instance.
	 */
	View.OnClickListener listenerStartPause = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (PlayerService.mediaPlayer != null) {
				if (PlayerService.mediaPlayer.isPlaying()) {
					PlayerService.mediaPlayer.pause();
					imageButtonStartPause.setImageResource(R.mipmap.play);
					close_notification();
				} else {

					PlayerService.mediaPlayer.start();
					imageButtonStartPause.setImageResource(R.mipmap.pause);
					PlayerService.playerNotification(getApplicationContext());
					PlayerService.mediaPlayer.setOnCompletionListener(listenerMP3Complete);
				}
				// Restarts the progress loop, which only keeps rescheduling while playing, so
				// after a resume the seek bar moves again.
				updateMP3TimeBar();
				setHighlight();
			} else {
				playNewFile();
			}
		}
	};

	/**
	 * Seeks only while playing, using the bar's progress in milliseconds, since its max is the
	 * track duration. Returning false lets the SeekBar still handle the touch itself.
	 */
	View.OnTouchListener listenerTouchSeekBarProg = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (PlayerService.mediaPlayer != null && PlayerService.mediaPlayer.isPlaying()) {
				SeekBar seek = (SeekBar) v;
				PlayerService.mediaPlayer.seekTo(seek.getProgress());
			}

			return false;
		}
	};

	/**
	 * Replay and autoplay-next are mutually exclusive: checking one unchecks the other, whose own
	 * listener then stores false for it.
	 */
	CompoundButton.OnCheckedChangeListener listenerCheckBoxReplay = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked) {
				checkBoxViewAutoplayNext.setChecked(false);
				AppConstant.putPref(AppConstant.REPLAY_CHECKBOX, true, getApplicationContext());
			} else {
				AppConstant.putPref(AppConstant.REPLAY_CHECKBOX, false, getApplicationContext());
			}
		}
	};

	CompoundButton.OnCheckedChangeListener listenerCheckBoxAutoplayNext = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked) {
				checkBoxReplay.setChecked(false);
				AppConstant.putPref(AppConstant.AUTOPLAYNEXT_CHECKBOX, true, getApplicationContext());
			} else {
				AppConstant.putPref(AppConstant.AUTOPLAYNEXT_CHECKBOX, false, getApplicationContext());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		// Must run before the adapter is built, because it fills the shared lists and picks the
		// starting track from the last saved file name.
		mainList();

		imageButtonStartPause = findViewById(R.id.imageButtonStartPause);
		imageButtonNext = findViewById(R.id.imageButtonNext);
		imageButtonPrevious = findViewById(R.id.imageButtonPrevious);
		seekBar_progress = findViewById(R.id.seekBar1_music);
		startChronometer = findViewById(R.id.chronometer1_start);
		finishChronometer = findViewById(R.id.chronometer2_finish);
		seekBar_progress.setOnTouchListener(listenerTouchSeekBarProg);

		checkBoxReplay = findViewById(R.id.checkBoxReplay);
		checkBoxReplay.setOnCheckedChangeListener(listenerCheckBoxReplay);

		checkBoxViewAutoplayNext = findViewById(R.id.checkBoxAutoplayNext);
		checkBoxViewAutoplayNext.setOnCheckedChangeListener(listenerCheckBoxAutoplayNext);

		// Restoring the checkboxes fires their listeners, which rewrite the prefs; if both were
		// stored as true, autoplay-next wins and replay is cleared.
		try {
			if (AppConstant.getPref(AppConstant.REPLAY_CHECKBOX, getApplicationContext())) {
				checkBoxReplay.setChecked(true);
			}
			if (AppConstant.getPref(AppConstant.AUTOPLAYNEXT_CHECKBOX, getApplicationContext())) {
				checkBoxReplay.setChecked(false);
				AppConstant.putPref(AppConstant.REPLAY_CHECKBOX, false, getApplicationContext());
				checkBoxViewAutoplayNext.setChecked(true);
				AppConstant.putPref(AppConstant.AUTOPLAYNEXT_CHECKBOX, true, getApplicationContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		imageButtonStartPause.setOnClickListener(listenerStartPause);
		imageButtonPrevious.setOnClickListener(listenerPrevious);
		imageButtonNext.setOnClickListener(listenerNext);

		listViewMain = findViewById(R.id.listViewMain);
		// The adapter holds AppConstant.mediaTitle, so row positions line up with the mediaName
		// indexes used by the click listener.
		adapter = new MainAdapter(this, AppConstant.mediaTitle);
		listViewMain.setAdapter(adapter);
		listViewMain.setOnItemClickListener(listenerListView);

		// autoplaynext
		if (AppConstant.getPref(AppConstant.AUTOPLAYNEXT_CHECKBOX, getApplicationContext())) {
			AppConstant.putPref(AppConstant.REPLAY_CHECKBOX, false, getApplicationContext());
			AppConstant.putPref(AppConstant.AUTOPLAYNEXT_CHECKBOX, true, getApplicationContext());
		}

		initAdvertConfig();

		initAudioManager();

		// Scroll to the last listened song
		String lastListenedSongTitle = AppConstant.getPrefText(getPackageName(), getApplicationContext());
		// A stored value of "yeni", in any case, skips the scroll and toast. If the title isn't in
		// the list, indexOf returns -1 and the scroll target becomes 0.
		if (lastListenedSongTitle != null && !lastListenedSongTitle.equalsIgnoreCase("yeni")) {
			final int index = AppConstant.mediaTitle.indexOf(lastListenedSongTitle);
			// Posted so the scroll runs after the list has been laid out.
			listViewMain.post(new Runnable() {
				@Override
				public void run() {
					listViewMain.smoothScrollToPosition(index+1);
				}
			});
			Toast.makeText(getApplicationContext(), getString(R.string.last_listened) + " " + lastListenedSongTitle, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		updateMP3TimeBar();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Syncs the button icon with the shared player, which may have changed while the activity
		// was hidden; when it isn't playing, the ongoing notification is removed.
		if (PlayerService.mediaPlayer != null && PlayerService.mediaPlayer.isPlaying()) {
			imageButtonStartPause.setImageResource(R.mipmap.pause);

		} else {
			imageButtonStartPause.setImageResource(R.mipmap.play);
			close_notification();
		}

		setTitle(AppConstant.play_title);
	}

	/**
	 * Starts play_url and, on success, sets the pause icon, posts the notification and attaches
	 * the completion listener to whichever player instance startPlayer used. Title and file are
	 * saved whether or not the start worked; setHighlight reads the saved file name, so the saves
	 * must come before it.
	 */
	private void playNewFile() {

		if (PlayerService.startPlayer(getApplicationContext(), AppConstant.play_url)) {
			imageButtonStartPause.setImageResource(R.mipmap.pause);
			PlayerService.playerNotification(getApplicationContext());
			PlayerService.mediaPlayer.setOnCompletionListener(listenerMP3Complete);
			updateMP3TimeBar();
		} else {
			// A failed start can leave a reset player behind, which play/pause would take as loaded.
			PlayerService.stopPlayer(getApplicationContext());
			imageButtonStartPause.setImageResource(R.mipmap.play);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.fileNotFound), Toast.LENGTH_LONG).show();
		}

		setTitle(AppConstant.play_title);
    	AppConstant.putPrefText(getPackageName(), AppConstant.play_title,getApplicationContext());
    	AppConstant.putPrefText("lastListenedMediaName", AppConstant.play_url,getApplicationContext());
		setHighlight();
	}

	/**
	 * Selects the row of the last saved file name, falling back to row 0 when that name isn't in
	 * the list.
	 */
	private void setHighlight() {

		int index = getPosition();

		listViewMain.requestFocusFromTouch();
		listViewMain.setSelection(index);
		listViewMain.setSelector(R.drawable.selector_list);
		listViewMain.requestFocus();

	}

	/**
	 * Stopping saves the position for play_url and releases the player; the time bar then shows
	 * zeros because the player is null.
	 */
	private void stopMediaPlayer() {

		PlayerService.stopPlayer(getApplicationContext());
		imageButtonStartPause.setImageResource(R.mipmap.play);
		close_notification();
		updateMP3TimeBar();
	}

	/**
	 * Cancels by AppConstant.not_id, the same id PlayerService.playerNotification posts with.
	 */
	private void close_notification() {

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(AppConstant.not_id);
	}



    /**
     * Sets the seek bar maximum to the track duration in milliseconds and the end label to that
     * time, then starts the progress loop; with no player, both labels show 00:00 and the bar is
     * emptied.
     */
    public static void updateMP3TimeBar() {

    	int fini = 0;

    	if (PlayerService.mediaPlayer != null) {
			fini = PlayerService.mediaPlayer.getDuration();
			seekBar_progress.setMax(fini);
			finishChronometer.setText(PlayerService.getTimeString(fini));
			startPlayerProgressUpdater();
		} else {

			seekBar_progress.setProgress(0);
			finishChronometer.setText(PlayerService.getTimeString(0));
			startChronometer.setText(PlayerService.getTimeString(0));
		}

	}

	/**
	 * Writes the current position in milliseconds to the bar and start label, then reposts itself
	 * one second later while playback continues; once the player stops playing, the chain ends at
	 * the next run.
	 */
	private static void startPlayerProgressUpdater() {
		int currentPos = 0;
		if (PlayerService.mediaPlayer != null && PlayerService.mediaPlayer.isPlaying()) {
			currentPos = PlayerService.mediaPlayer.getCurrentPosition();
			seekBar_progress.setProgress(currentPos);
			startChronometer.setText(PlayerService.getTimeString(currentPos));

			if (PlayerService.mediaPlayer.isPlaying()) {
				Runnable updater = new Runnable() {
					@Override
					public void run() {
						startPlayerProgressUpdater();
					}
				};
				handler.postDelayed(updater, 1000L);
			} else {
				PlayerService.mediaPlayer.pause();
				seekBar_progress.setProgress(0);
				startChronometer.setText(PlayerService.getTimeString(0));
				finishChronometer.setText(PlayerService.getTimeString(0));
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Only the settings item is handled here; other items go to the framework.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.settings:
			setting();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void setting() {
		startActivity(new Intent(this, AppSetting.class));
	}

	/**
	 * Reads the stored ads flag into AppConstant.areAdsRemoved and builds a banner only when it is
	 * false, so facebookBannerAdView otherwise stays null.
	 */
	private void initAdvertConfig() {

		AppConstant.areAdsRemoved = AppConstant.getBooleanValue("areAdsRemoved",
				getApplicationContext());
		if (!AppConstant.areAdsRemoved) {
			loadFacebookBanner();
		}

	}

	/**
	 * Creates a 50 dp high banner from the string resource id, adds it to the player layout's ad
	 * container and starts loading it.
	 */
	private void loadFacebookBanner() {

		AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
		facebookBannerAdView = new AdView(this, getString(R.string.facebookBanner), AdSize.BANNER_HEIGHT_50);

		LinearLayout linearLayout = findViewById(R.id.linearLayoutPlayerAdView);
		linearLayout.addView(facebookBannerAdView);

		facebookBannerAdView.loadAd();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Audio focus loss codes are negative and gains positive, so any loss, including transient
		// and duck losses, stops playback rather than pausing it.
		if (focusChange <= 0) {
			// Focus lost: stop playback
			stopMediaPlayer();
		}
	}

	/**
	 * Requests long-lived focus for the music stream once per activity creation; this activity is
	 * the listener, so focus changes reach onAudioFocusChange.
	 */
	private void initAudioManager() {

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Gives up the focus requested in initAudioManager; the banner is destroyed only if one
		// was created.
		audioManager.abandonAudioFocus(this);

		if (facebookBannerAdView != null)
			facebookBannerAdView.destroy();
	}

	/**
	 * Stops any running player, then points play_title and play_url at the last saved file, or at
	 * the first track if none matches, without starting playback.
	 */
	private void mediaPosition() {

		PlayerService.stopPlayer(getApplicationContext());
		int index = getPosition();
		AppConstant.play_title = AppConstant.mediaTitle.get(index);
		AppConstant.play_url = AppConstant.mediaName.get(index);
	}
	
	/**
	 * Looks up the saved file name in mediaName: for example, a saved "jenga.mp3" gives 11, and a
	 * missing or unknown name gives 0.
	 */
	private int getPosition() {
		String lastListenedMediaName = AppConstant.getPrefText("lastListenedMediaName", getApplicationContext());
		int index = AppConstant.mediaName.indexOf(lastListenedMediaName);
		if(index < 0)
			index = 0;
		return index;
	}

	/**
	 * Rebuilds the two lists in step, so entry i of mediaName is the asset file and entry i of
	 * mediaTitle its display title. Clearing first keeps a re-created activity from duplicating
	 * the 14 entries.
	 */
	private void mainList() {

		AppConstant.mediaName.clear();
		AppConstant.mediaTitle.clear();

		AppConstant.mediaName.add("ben_fero_demet_akalin.mp3");
		AppConstant.mediaTitle.add(getString(R.string.ben_fero_demet_akalin));
		AppConstant.mediaName.add("fight_kulup.mp3");
		AppConstant.mediaTitle.add(getString(R.string.fight_kulup));
		AppConstant.mediaName.add("biladerim_icin.mp3");
		AppConstant.mediaTitle.add(getString(R.string.biladerim_icin));
		AppConstant.mediaName.add("three_two_one.mp3");
		AppConstant.mediaTitle.add(getString(R.string.three_two_one));
		AppConstant.mediaName.add("babafingo.mp3");
		AppConstant.mediaTitle.add(getString(R.string.babafingo));
		AppConstant.mediaName.add("motivasyon.mp3");
		AppConstant.mediaTitle.add(getString(R.string.motivasyon));
		AppConstant.mediaName.add("yaylan.mp3");
		AppConstant.mediaTitle.add(getString(R.string.yaylan));
		AppConstant.mediaName.add("diskotek.mp3");
		AppConstant.mediaTitle.add(getString(R.string.diskotek));
		AppConstant.mediaName.add("buldum.mp3");
		AppConstant.mediaTitle.add(getString(R.string.buldum));
		AppConstant.mediaName.add("album_lansman_konseri.mp3");
		AppConstant.mediaTitle.add(getString(R.string.album_lansman_konseri));
		AppConstant.mediaName.add("mahallemiz_esmer.mp3");
		AppConstant.mediaTitle.add(getString(R.string.mahallemiz_esmer));
		AppConstant.mediaName.add("jenga.mp3");
		AppConstant.mediaTitle.add(getString(R.string.jenga));
		AppConstant.mediaName.add("kimlerdensin.mp3");
		AppConstant.mediaTitle.add(getString(R.string.kimlerdensin));
		AppConstant.mediaName.add("iyice_derine.mp3");
		AppConstant.mediaTitle.add(getString(R.string.iyice_derine));

		// Needs the lists filled, since it indexes both by the saved file name.
		mediaPosition();

		AppConstant.verifyStoragePermissions(this);
	}
}
