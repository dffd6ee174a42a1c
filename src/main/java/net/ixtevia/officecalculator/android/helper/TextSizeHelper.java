package net.ixtevia.officecalculator.android.helper;

public class TextSizeHelper {

	final static private float textScalingFactor = 0.75f;

	/**
	 * Calculate the text height that is needed, given the pixel height and the
	 * digits that need to displayed/printed
	 * @param digits the digits that are displayed
	 * @param factor the factor that is used to scale the text, neutral
	 *               scaling is 0.75 but other factors can be used to either
	 *               scale up more, or scale down more
	 * @param textHeightPx the height of the text in Pixel
	 * @return the optimal text size in pixel
	 */

	public int scaleTextVerticallyPx(float digits, float factor, int textHeightPx) {

		return scaleTextVerticallyPx(digits, factor, textHeightPx, 0);
	}

	/**
	 * Calculate the text height that is needed, given the pixel height and the
	 * digits that need to displayed/printed
	 * @param digits the digits that are displayed
	 * @param factor the factor that is used to scale the text, neutral
	 *               scaling is 0.75 but other factors can be used to either
	 *               scale up more, or scale down more
	 * @param textHeightPx the height of the text in Pixel
	 * @return the optimal text size in pixel
	 */
	public int scaleTextVerticallyPx(float digits, float factor, int textHeightPx, int maxTextSizePx) {
		if (digits <= 0) {
			return maxTextSizePx;
		}
		if (textHeightPx <= 0) {
			return maxTextSizePx;
		}
		float fontSizePx = (textHeightPx / digits) / factor;
		if ((maxTextSizePx > 0) && (fontSizePx > maxTextSizePx)) {
			return maxTextSizePx;
		} else {
			return (int) (fontSizePx);
		}
	}


	/**
	 * Calculate the text height that is needed, given the pixel height and the
	 * characters that need to displayed/printed (normally the digits of on
	 * line of the display)
	 * 
	 * @param displayLine the line that should get scaled
	 * @param textHeightPx the height of the text in Pixel
	 * @return the optimal text size in pixel
	 */
	public int scaleTextVerticallyPx(String displayLine, int textHeightPx, int maxTextSizePx) {

		return scaleTextVerticallyPx(displayLine.length(), textScalingFactor, textHeightPx, maxTextSizePx);
	}
}
