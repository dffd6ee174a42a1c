/*
 * Converts lengths among pixels, density-independent pixels, inches and centimetres using display
 * metrics taken from Android resources. The Context and Resources constructors and both reset
 * overloads go through readResources, which copies the density, pixel size and per-axis dpi into
 * fields. Every conversion reads those cached fields, so results stay fixed until reset is called.
 * Width conversions use xdpi and height conversions use ydpi.
 */
package net.ixtevia.officecalculator.android;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class SizeHelper {
	
	public static final float INCH2CM = 2.54f;
	
	protected float xdpi;
	protected float ydpi;

	protected float relativeDensity;
	protected int displayWidthPx;
	protected int displayHeightPx;
	
	public SizeHelper(Context context){
		this(context.getResources());
	}
	
	/**
	 * Sets only the density, so dip conversions work while the dpi and display size fields stay 0.
	 */
	public SizeHelper(float relativeDensity) {
		this.relativeDensity = relativeDensity;
	}

	public SizeHelper(Resources resources) {
		readResources(resources);
	}

	private void readResources(Resources resources){
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		relativeDensity = displayMetrics.density;
		displayHeightPx = displayMetrics.heightPixels;
		displayWidthPx = displayMetrics.widthPixels;
		xdpi = displayMetrics.xdpi;
		ydpi = displayMetrics.ydpi;
	}

	/**
	 * Rounds to the nearest multiple of 5: 12.4 gives 2.48, which rounds to 2, so 10; 12.5 gives
	 * 2.5, which rounds to 3, so 15.
	 */
	public static float round5(float value) {
		return 5 * Math.round(value / 5);
	}
	
	public float convertCm2Inch(float cm) {
		return cm / INCH2CM;
	}
	
	/**
	 * The cast truncates toward zero: density 1.5 and 10.5 dip give 15.75, returned as 15.
	 */
	public int convertDip2Px(float dip){
		return (int) (dip * relativeDensity);
	}

	public float convertInch2Cm(float inch) {
		return inch * INCH2CM;
	}

	public float convertInch2PxHeight(float inch) {
		return inch * ydpi;
	}

	public float convertInch2PxWidth(float inch) {
		return inch * xdpi;
	}
		
	public float convertPx2CmHeight(float px) {
		return convertInch2Cm(convertPx2InchHeight(px));
	}
	
	public float convertPx2CmWidth(float px) {
		return convertInch2Cm(convertPx2InchWidth(px));
	}
		
	public float convertPx2Dip(int px){
		return px / relativeDensity;
	}
	
	public float convertPx2InchHeight(float px) {
		return px / ydpi;
	}

	public float convertPx2InchWidth(float px) {
		return px / xdpi;
	}

	public float getDisplayHeightCm() {
		return convertInch2Cm(getDisplayHeightInch());
	}

	public float getDisplayHeightDip() {
		return convertPx2Dip(getDisplayHeightPx());
	}

	public float getDisplayHeightInch() {
		return convertPx2InchHeight(getDisplayHeightPx());
	}

	public int getDisplayHeightPx() {
		return displayHeightPx;
	}

	public float getDisplayWidthCm() {
		return convertInch2Cm(getDisplayWidthInch());
	}

	public float getDisplayWidthDip() {
		return convertPx2Dip(getDisplayWidthPx());
	}

	public float getDisplayWidthInch() {
		return convertPx2InchWidth(getDisplayWidthPx());
	}

	public int getDisplayWidthPx() {
		return displayWidthPx;
	}

	public float getLargestHeightCm() {
		return convertInch2Cm(getLargestHeightInch());
	}

	public float getLargestHeightInch() {
		return convertPx2InchHeight(getLargestHeightPx());
	}

	/**
	 * Takes the larger of the two pixel dimensions, so the result does not change when width and
	 * height swap with orientation.
	 */
	public float getLargestHeightPx() {
		return displayHeightPx > displayWidthPx ? displayHeightPx : displayWidthPx;
	}

	public float getRelativeDensity() {
		return relativeDensity;
	}

	public float getSmallestWidthCm() {
		return convertInch2Cm(getSmallestWidthInch());
	}

	public float getSmallestWidthInch() {
		return convertPx2InchWidth(getSmallestWidthPx());
	}

	public float getSmallestWidthPx() {
		return displayHeightPx < displayWidthPx ? displayHeightPx : displayWidthPx;
	}

	public float getXdpi() {
		return xdpi;
	}

	public float getYdpi() {
		return ydpi;
	}

	/**
	 * Call again when the display metrics change, since every getter reads the fields cached by
	 * readResources.
	 */
	public void reset(Context context) {
		readResources(context.getResources());
	}

	public void reset(Resources resources) {
		readResources(resources);
	}

}
