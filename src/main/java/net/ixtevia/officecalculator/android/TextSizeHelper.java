package net.ixtevia.officecalculator.android;

/**
 * Helper class for text size and font size calculation and adaption to predefined sizes.
 */
public class TextSizeHelper {

	/**
	 * Scale the text size vertically to fit the space height.
	 * 
	 * @param referenceTextSize reference text size like string length or text height for normal font size (>0)
	 * @param pixelScale scaling factor the text size is divided by
	 * @param spaceHeight height of the space that the text should fit in
	 * @return text size in pixel units, or 0 if no scaling is possible
	 */
	public int scaleTextVerticallyPx(float referenceTextSize, float pixelScale, int spaceHeight) {
		return scaleTextVerticallyPx(referenceTextSize, pixelScale, spaceHeight, 0);
	}

	/**
	 * Scale the text size vertically to fit the space height with maximum text size.
	 * 
	 * @param referenceTextSize reference text size like string length or text height for normal font size (>0)
	 * @param pixelScale scaling factor the text size is divided by
	 * @param spaceHeight height of the space that the text should fit in
	 * @param maxTextSize maximum text size or 0 if there is no limit
	 * @return text size in pixel units, or maxTextSize if no scaling is possible
	 */
	public int scaleTextVerticallyPx(float referenceTextSize, float pixelScale, int spaceHeight, int maxTextSize) {
		if (referenceTextSize <= 0 || spaceHeight <= 0)
			return maxTextSize;
		float textSize = ((float) spaceHeight / referenceTextSize / pixelScale);
		if (maxTextSize > 0 && textSize > maxTextSize)
			textSize = maxTextSize;
		return (int) textSize; // return as text size in pixel units
	}

	/**
	 * Scale the text size vertically to fit the space height with maximum text size.
	 * 
	 * The reference text size is the length of the text, scaled with a fixed factor of 0.75.
	 * 
	 * @param text string of the text
	 * @param spaceHeight height of the space that the text should fit in
	 * @param maxTextSize maximum text size or 0 if there is no limit
	 * @return text size in pixel units, or maxTextSize if no scaling is possible
	 */
	public int scaleTextVerticallyPx(String text, int spaceHeight, int maxTextSize) {
		return scaleTextVerticallyPx(text.length(), 0.75f, spaceHeight, maxTextSize);
	}
    
}
