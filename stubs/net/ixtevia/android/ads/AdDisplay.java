package net.ixtevia.android.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad library's ad view: it reserves the ad's place in the layout with an empty view
 * and loads no ads.
 */
public class AdDisplay {

	private final LinearLayout adLayout;
	private final View adView;

	public AdDisplay(Activity activity, LinearLayout adLayout, int adViewHeight, int adViewWidth) {
		this.adLayout = adLayout;
		adView = new View(activity);
		adLayout.addView(adView, new LinearLayout.LayoutParams(adViewWidth, adViewHeight));
	}

	public void destroy() {
		adLayout.removeView(adView);
	}

	public void pause() {
	}

	public void resume() {
	}
}
