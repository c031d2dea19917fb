package com.lanrelor.benfero;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the Replay and Autoplay-next options on the default SharedPreferences that the player
 * reads.
 */
public class AppSetting extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
