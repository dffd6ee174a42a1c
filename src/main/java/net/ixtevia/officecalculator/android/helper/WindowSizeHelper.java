/*
 * Reports the size of an activity's content view in pixels, dip, inches and centimetres,
 * converting the pixel values with the SizeHelper methods. The pixel size is read lazily on first
 * use and cached, and reset swaps the activity and clears the cache so the next query reads it
 * again.
 */
package net.ixtevia.officecalculator.android.helper;

import android.app.Activity;
import android.view.View;

import net.ixtevia.officecalculator.android.SizeHelper;

public class WindowSizeHelper extends SizeHelper {

	Activity activity;
	boolean windowSizeInitialized;
	int windowWidthPx;
	int windowHeightPx;

	public WindowSizeHelper(Activity activity) {

		super(activity);
		this.activity = activity;
		windowSizeInitialized = false;
	}

	public float getWindowHeightCm() {

		// Centimetres are derived in two steps: pixels to inches with the height-specific
		// conversion, then inches to centimetres.
		return convertInch2Cm(getWindowHeightInch());
	}

	public float getWindowHeightDip() {

		return convertPx2Dip(getWindowHeightPx());
	}

	public float getWindowHeightInch() {

		return convertPx2InchHeight(getWindowHeightPx());
	}

	public int getWindowHeightPx() {

		readWindowSize();
		return windowHeightPx;
	}

	public float getWindowWidthCm() {

		return convertInch2Cm(getWindowWidthInch());
	}

	public float getWindowWidthDip() {

		return convertPx2Dip(getWindowWidthPx());
	}

	public float getWindowWidthInch() {

		return convertPx2InchWidth(getWindowWidthPx());
	}

	public int getWindowWidthPx() {

		readWindowSize();
		return windowWidthPx;
	}

	void readWindowSize() {

		// The cache is filled on the first call even if the view has not been laid out yet, so a
		// read before layout can keep a size of 0 until reset.
		if (! windowSizeInitialized) {
			View content = activity.findViewById(android.R.id.content);
			windowHeightPx = content.getHeight();
			windowWidthPx = content.getWidth();
			windowSizeInitialized = true;
		}
	}
	
	public void reset(Activity activity) {
		
		// The flag is cleared so that the next getter measures the new activity's content view.
		super.reset(activity);
		this.activity = activity;
		windowSizeInitialized = false;
	}
}
