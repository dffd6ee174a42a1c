/*
 * Shows ads inside the activity's ads layout and forwards destroy, pause and resume to that
 * display; without the layout, no display is created and all three calls do nothing.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.widget.LinearLayout;

import net.ixtevia.android.ads.AdDisplay;
import net.ixtevia.officecalculator.android.ads.AdDisplayWrapperUI;

/**
 * Ad display implementation for UI
 */
public class AdDisplayUI implements AdDisplayWrapperUI.AdDisplayInterface{

	private AdDisplay adDisplay;

	/**
	 * init ad display
	 * @param activity current activity
	 */
	public AdDisplayUI(Activity activity) {
		LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.ads);

		// A layout without the ads container leaves adDisplay null, which is why each lifecycle
		// method checks it first.
		if (adLayout == null) {
			return;
		}

		// Ad height and width are read from dimension resources already converted to pixels.
		int adViewHeight = activity.getResources().getDimensionPixelSize(R.dimen.AdHeight);
		int adViewWidth = activity.getResources().getDimensionPixelSize(R.dimen.AdWidth);
		adDisplay = new AdDisplay(activity, adLayout, adViewHeight, adViewWidth);
	}

	@Override
	public void destroy() {
		if (adDisplay != null) {
			adDisplay.destroy();
		}
	}

	@Override
	public void pause() {
		if (adDisplay != null) {
			adDisplay.pause();
		}
	}

	@Override
	public void resume() {
		if (adDisplay != null) {
			adDisplay.resume();
		}
	}
}
