/*
 * Declares one callback that an activity implements to refresh its ads.
 */
package net.ixtevia.officecalculator.android;

public interface ActivityWithAds {

	/**
	 * update ads
	 */
	void updateAds();
}
