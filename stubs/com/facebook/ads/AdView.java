/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: a
 * banner view that loads no ad and only holds the banner's strip, so the layout keeps its room.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		int height = Math.round(adSize.getHeight() * context.getResources().getDisplayMetrics().density);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public void loadAd() {
	}

	public void destroy() {
	}
}
