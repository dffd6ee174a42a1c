package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.view.View;

public class WindowSizeHelper extends SizeHelper {
	Activity activity;
	int windowHeightPx;
	int windowWidthPx;
	boolean windowSizeInitialized = false;
	public WindowSizeHelper(Activity activity) {
		super(activity);
		this.activity = activity;
		windowSizeInitialized = false;
	}
	/**
	 * @return The height of the current window in centimeters.
	 */
	public float getWindowHeightCm() {
		return convertInch2Cm(getWindowHeightInch());
	}
	/**
	 * @return The height of the current window in DIP (density independent pixels).
	 */
	public float getWindowHeightDip() {
		return convertPx2Dip(getWindowHeightPx());
	}
	/**
	 * @return The height of the current window in inches.
	 */
	public float getWindowHeightInch() {
		return convertPx2InchHeight(getWindowHeightPx());
	}
	/**
	 * @return The height of the current window in pixels.
	 */
	public int getWindowHeightPx() {
		readWindowSize();
		return windowHeightPx;
	}
	/**
	 * @return The width of the current window in centimeters.
	 */
	public float getWindowWidthCm() {
		return convertInch2Cm(getWindowWidthInch());
	}
	/**
	 * @return The width of the current window in DIP (density independent pixels).
	 */
	public float getWindowWidthDip() {
		return convertPx2Dip(getWindowWidthPx());
	}
	/**
	 * @return The width of the current window in inches.
	 */
	public float getWindowWidthInch() {
		return convertPx2InchWidth(getWindowWidthPx());
	}
	/**
	 * @return The width of the current window in pixels.
	 */
	public int getWindowWidthPx() {
		readWindowSize();
		return windowWidthPx;
	}
	void readWindowSize() {
		if (!windowSizeInitialized) {
			View content = activity.findViewById(android.R.id.content);
			windowHeightPx = content.getHeight();
			windowWidthPx = content.getWidth();
			windowSizeInitialized = true;
		}
	}
	public void reset(Activity activity) {
		super.reset(activity);
		this.activity = activity;
		windowSizeInitialized = false;
	}
}
