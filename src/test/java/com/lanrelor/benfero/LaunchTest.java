/*
 * Checks a fresh start of the player. The launch intent must resolve to PlayerActivity, and the
 * list must hold the fourteen titles in order with no toast and one banner view in the ad strip. A
 * second start after a tap must toast the last-listened title, and a true areAdsRemoved preference
 * must leave the strip empty.
 */
package com.lanrelor.benfero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends PlayerTestCase {

	/**
	 * Expected titles in list order; index 11 is the Jenga track that the second test taps.
	 */
	private static final int[] TITLES = { R.string.ben_fero_demet_akalin, R.string.fight_kulup,
			R.string.biladerim_icin, R.string.three_two_one, R.string.babafingo, R.string.motivasyon,
			R.string.yaylan, R.string.diskotek, R.string.buldum, R.string.album_lansman_konseri,
			R.string.mahallemiz_esmer, R.string.jenga, R.string.kimlerdensin, R.string.iyice_derine };

	@Test
	public void launcherOpensThePlayerWithTheTracksAndTheBanner() {
		assertEquals(PlayerActivity.class.getName(), launchIntent().getComponent().getClassName());
		launch();

		ListView list = activity.findViewById(R.id.listViewMain);
		assertEquals(TITLES.length, list.getCount());
		for (int i = 0; i < TITLES.length; i++) {
			assertEquals(app.getString(TITLES[i]), list.getItemAtPosition(i));
		}
		// On a first start nothing has been saved yet, and no toast is expected.
		assertEquals(0, ShadowToast.shownToastCount());
		LinearLayout adView = activity.findViewById(R.id.linearLayoutPlayerAdView);
		assertEquals(1, adView.getChildCount());
		assertTrue(adView.getChildAt(0) instanceof AdView);
	}

	@Test
	public void nextStartTellsTheLastTrack() {
		launch();
		tap(11);
		// Tearing the activity down and launching again stands for the next start; the title saved
		// by the tap must survive it.
		controller.pause().stop().destroy();

		launch();
		assertEquals(app.getString(R.string.last_listened) + " Jenga", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noBannerOnceAdsAreRemoved() {
		// Only the stored preference is set here; the static field of the same name is left as it
		// is.
		AppConstant.putPref("areAdsRemoved", true, app);
		launch();
		LinearLayout adView = activity.findViewById(R.id.linearLayoutPlayerAdView);
		assertEquals(0, adView.getChildCount());
	}
}
