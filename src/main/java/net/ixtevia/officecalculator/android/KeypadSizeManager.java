/*
 * Computes default and actual keypad heights from the physical window height, dimension resources
 * and user preferences. Pixel dimensions are read from resources in the constructor and again on
 * reset. The default height grows linearly with the window's physical height between fixed
 * centimetre bounds and is expressed as a percentage of the guessed free space. The actual height
 * applies the preferred percentage to the space left after the title, display text, shown footer
 * and, outside the PRO variant, ads.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.content.Context;

import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

/**
 * Calculates default and actual keypad sizes from the window size and the preferences.
 */
public class KeypadSizeManager {
	private int actionBarHeight;
	private int statusBarHeight = 0;
	private final CalculatorBlueprint calculatorBlueprint;

	private int stateDisplaySize;
	private int displayTextSize;
	private int footerHeight;
	private int adsHeightPortrait;

	/**
	 * Keypad height in cm runs from 3.5 to 10 as the window's height runs across the display
	 * bounds below.
	 */
	private static final float MAX_KEYPAD_HEIGHT_CM = 10, MIN_KEYPAD_HEIGHT_CM = 3.5f;
	private static final float MAX_DISPLAY_HEIGHT_CM = 26.24f, MIN_DISPLAY_HEIGHT_CM = 6.7f;

	public KeypadSizeManager(CalculatorBlueprint calculatorBlueprint) {
		this.calculatorBlueprint = calculatorBlueprint;
		Activity activity = calculatorBlueprint.getActivity();
		readResources(activity);
	}

	private int calcSpaceAvailableForKeypadPx(int percentageBase) {
		CalculatorPreferences calculatorPreferences = calculatorBlueprint.getCalculatorHolder().getPreferences();

		// Removes the title area and the maximum display text size from the given height.
		int sizeNoKeypad = percentageBase - stateDisplaySize - displayTextSize;
		int sizeNoKeypadPreferences;
		BasicCalculatorPreferences.ShowFooterBar showFooterBarPreferences = calculatorPreferences.getShowFooterBarHandlingAutoPortrait(percentageBase);
		// The footer height is subtracted only when the preference for this height says the footer
		// is visible.
		if (showFooterBarPreferences == BasicCalculatorPreferences.ShowFooterBar.SHOW_FOOTER_BAR_VISIBLE) {
			sizeNoKeypadPreferences = sizeNoKeypad - footerHeight;
		} else {
			sizeNoKeypadPreferences = sizeNoKeypad;
		}
		// Every variant other than PRO also loses the ad height.
		if (calculatorBlueprint.getVariant() != CalculatorBlueprint.Variant.PRO) {
			sizeNoKeypadPreferences -= adsHeightPortrait;
		}
		return sizeNoKeypadPreferences;
	}

	private void readResources(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// If the platform has no such dimension, statusBarHeight keeps its previous value, which
		// starts at 0.
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.ActionbarHeight);
		stateDisplaySize = context.getResources().getDimensionPixelSize(R.dimen.TitleSizePortrait);
		displayTextSize = context.getResources().getDimensionPixelSize(R.dimen.MaxDisplayTextSizePortrait);
		footerHeight = context.getResources().getDimensionPixelSize(R.dimen.FooterHeight);
		adsHeightPortrait = context.getResources().getDimensionPixelSize(R.dimen.AdsHeightPortrait);
	}

	public float getDefaultKeypadButtonTextSizePercentage() {
		return 80.0f;
	}

	public int getDefaultKeypadHeightPx() {
		SizeHelper windowSizeHelper = calculatorBlueprint.getWindowSizeHelper();
		float largestHeightCm = windowSizeHelper.getLargestHeightCm();
		// Clamps to 6.7..26.24 cm so the ratio stays within 0..1; 16.47 cm gives ratio 0.5 and a
		// keypad of 3.5 + 0.5 * 6.5 = 6.75 cm.
		if (largestHeightCm > MAX_DISPLAY_HEIGHT_CM) {
			largestHeightCm = MAX_DISPLAY_HEIGHT_CM;
		}
		if (largestHeightCm < MIN_DISPLAY_HEIGHT_CM) {
			largestHeightCm = MIN_DISPLAY_HEIGHT_CM;
		}
		float ratio = (largestHeightCm - MIN_DISPLAY_HEIGHT_CM) / (MAX_DISPLAY_HEIGHT_CM - MIN_DISPLAY_HEIGHT_CM);
		float keypadHeightCm = MIN_KEYPAD_HEIGHT_CM + ratio * (MAX_KEYPAD_HEIGHT_CM - MIN_KEYPAD_HEIGHT_CM);
		float absoluteInch = windowSizeHelper.convertCm2Inch(keypadHeightCm);
		int keyPadHeightPx = Math.round(windowSizeHelper.convertInch2PxHeight(absoluteInch));
		return keyPadHeightPx;
	}

	public float getDefaultKeypadSizePortraitPercentage() {
		int percentageBase = guessSpaceAvailableForKeypadPx();
		// A 600 px default keypad over 1000 px of guessed space gives 60 before round5; the result
		// is then clamped to 20..100.
		float sizePercentage = SizeHelper.round5((float) getDefaultKeypadHeightPx() / percentageBase * 100f);
		float keypadMaxHeight = getKeypadMaxHeight();
		if (sizePercentage > keypadMaxHeight) {
			sizePercentage = getKeypadMaxHeight();
		}
		float keypadMinHeight = getKeypadMinHeight();
		if (sizePercentage < keypadMinHeight) {
			sizePercentage = getKeypadMinHeight();
		}
		return sizePercentage;
	}

	/**
	 * Returns the keypad height in px from the space left for the keypad and the preferred keypad size percentage.
	 * 
	 * @param percentageBase
	 *            The height in px that the available keypad space is calculated from
	 * @return Height of the keypad in px
	 */
	public int getKeypadHeightPx(int percentageBase) {
		CalculatorPreferences calculatorPreferences = calculatorBlueprint.getCalculatorHolder().getPreferences();
		int spaceAvailableForKeypadPx = calcSpaceAvailableForKeypadPx(percentageBase);
		float keypadSizePercentagePortrait = calculatorPreferences.getKeypadSizePortraitPercentage();
		// For example 1000 px of space at 60 percent gives 600 px.
		int result = (int) Math.round(spaceAvailableForKeypadPx * keypadSizePercentagePortrait / 100.0);
		return result;
	}

	public float getKeypadMaxButtonTextSize() {
		return 100.0f;
	}

	public float getKeypadMaxHeight() {
		return 100.0f;
	}

	public float getKeypadMinButtonTextSize() {
		return 50.0f;
	}

	public float getKeypadMinHeight() {
		return 20.0f;
	}

	/**
	 * Guesses the space available for the keypad from the largest window height, less the status bar and, if present, the action bar.
	 */
	public int guessSpaceAvailableForKeypadPx() {
		int guessedScreenHeightPx = (int) calculatorBlueprint.getWindowSizeHelper().getLargestHeightPx();
		guessedScreenHeightPx -= statusBarHeight;
		boolean hasActionbar = calculatorBlueprint.hasActionbar();
		int spaceAvailableForKeypadPx;
		if (hasActionbar) {
			spaceAvailableForKeypadPx = guessedScreenHeightPx - actionBarHeight;
		} else {
			spaceAvailableForKeypadPx = guessedScreenHeightPx;
		}
		// The status and action bars are removed first, then the same deductions as for the actual
		// height, so default and actual percentages share a base.
		spaceAvailableForKeypadPx = calcSpaceAvailableForKeypadPx(spaceAvailableForKeypadPx);
		return spaceAvailableForKeypadPx;
	}

	public void reset(Context context) {
		// Replaces the dimensions read in the constructor with those of the given context.
		readResources(context);
	}
}
