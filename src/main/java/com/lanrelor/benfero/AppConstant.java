/*
 * Holds the player's static state shared between screens and wraps the default SharedPreferences
 * for boolean, text and int values. The state is the track file names and titles as parallel
 * lists, plus the file and title of the track in play. Each get or put helper looks the
 * preferences up again from the context it is given. Writes use apply, so a later read in the same
 * process already sees the new value. verifyStoragePermissions asks for write access only when it
 * is not yet granted.
 */
package com.lanrelor.benfero;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * The player's shared state and its settings. The preferences are the app's default
 * SharedPreferences, the same ones the AppSetting screen edits.
 */
public class AppConstant {

	/**
	 * Index i of mediaName and mediaTitle is the same track and the same row of the track list;
	 * play_url holds the mediaName entry of the track in play.
	 */
	public static ArrayList<String> mediaName = new ArrayList<String>();
	public static ArrayList<String> mediaTitle = new ArrayList<String>();

	public static String play_url;
	public static String play_title;

	/**
	 * Keys of the two options. A key never written reads as false through getPref, so both options
	 * start unchecked.
	 */
	public static final String REPLAY_CHECKBOX = "replayCheckBox";
	public static final String AUTOPLAYNEXT_CHECKBOX = "autoplayNextCheckBox";

	/**
	 * The id under which the playback notification is posted and looked up.
	 */
	public static final int not_id = 1;

	public static boolean areAdsRemoved = false;

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final String[] PERMISSIONS_STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getPref(String key, Context context) {
		return preferences(context).getBoolean(key, false);
	}

	public static void putPref(String key, boolean value, Context context) {
		preferences(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getBooleanValue(String key, Context context) {
		return getPref(key, context);
	}

	/**
	 * A key never saved gives "yeni", which callers treat as "nothing saved yet".
	 */
	public static String getPrefText(String key, Context context) {
		return preferences(context).getString(key, "yeni");
	}

	public static void putPrefText(String key, String value, Context context) {
		preferences(context).edit().putString(key, value).apply();
	}

	public static void putIntPref(String key, int value, Context context) {
		preferences(context).edit().putInt(key, value).apply();
	}

	public static void verifyStoragePermissions(Activity activity) {
		int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// The answer comes back later to the activity's permission callback with request code
			// 1; nothing here waits for it.
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}
}
