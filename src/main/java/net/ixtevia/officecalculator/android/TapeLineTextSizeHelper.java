package net.ixtevia.officecalculator.android;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixtevia.officecalculator.android.helper.TextSizeHelper;
import net.ixtevia.officecalculator.android.helper.WindowSizeHelper;

/**
 * sets the text size of the tapeview lines.
 * 
 * the size is based on the number of characters of the longest number, which
 * depends on the calculator mode precision
 */
public class TapeLineTextSizeHelper {
	public static final int LINE_NR_INDEX = 0, ANNOTATION_INDEX = 1,
			NUMBER_INDEX = 2, OP_INDEX = 3;

	/**
	 * characters are assumed to be half as wide as they are tall.
	 */
	public static final float TAPE_LINE_CHAR_ASPECT_RATIO = 0.5f;
	private final TextSizeHelper textSizeHelper = new TextSizeHelper();

	private final int maxTapeLineTextSizePx;
	private final int maxTapeLineSize;
	private final WindowSizeHelper windowSizeHelper;

	/**
	 * 
	 * @param calculatorBlueprint
	 *            calculator blueprint
	 */
	public TapeLineTextSizeHelper(CalculatorBlueprint calculatorBlueprint) {
		windowSizeHelper = calculatorBlueprint.getWindowSizeHelper();
		// getDimension returns pixels; the fraction is dropped.
		maxTapeLineTextSizePx = (int) calculatorBlueprint.getActivity()
				.getResources()
				.getDimension(R.dimen.MaxTapeLineTextSize);
		// four characters on top of the longest number. With precision 12 this gives 18 + 4 = 22.
		// The mode precision is read once here, so a later change of mode is not picked up by this
		// instance.
		maxTapeLineSize = getMaxNumberSize(calculatorBlueprint
				.getCalculatorHolder().getCalculator().getMode().getPrecision()) + 4;
	}

	/**
	 * the number of digits in the tapetextview depends on the calculator mode
	 * precision
	 * 
	 * @param precision
	 *            the number of digits used by the calculator mode
	 * @return number of characters necessary to display the longest number on
	 *         the tape line
	 */
	private int getMaxNumberSize(int precision) {
		// worked example: precision 12 gives 12 + 12 / 3 + 2 = 18 characters. The integer division
		// adds one character per full group of three digits.
		return precision + precision / 3 + 2;
	}

	public void assignTextSize2ChildTextViews(LinearLayout tapeLineLayout,
			TapeLineTextSizeInfo tapeLineTextSizeInfo) {
		if (tapeLineTextSizeInfo == null) {
			return;
		}

		int viewCount = tapeLineLayout.getChildCount();
		for (int i = 0; i < viewCount; i++) {
			View child = tapeLineLayout.getChildAt(i);
			if (child != null && child instanceof TextView) {
				TextView textView = (TextView) child;
				// children are matched by position, so the layout's child order must follow the
				// index constants. Non-TextView children and children past OP_INDEX are left
				// unchanged.
				if (i == LINE_NR_INDEX) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tapeLineTextSizeInfo
							.getTapeLineTextSizeDip() / 2);
				} else if (i == ANNOTATION_INDEX) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tapeLineTextSizeInfo
							.getTapeLineTextSizeDip() * 0.8f);
				} else if (i == NUMBER_INDEX) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tapeLineTextSizeInfo
							.getTapeLineTextSizeDip());
				} else if (i == OP_INDEX) {
					// the minimum width is in px while the text size is in dip, matching the units
					// stored in the info.
					textView.setMinWidth(tapeLineTextSizeInfo
							.getOpColumnWidthPx());
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							tapeLineTextSizeInfo.getTapeLineTextSizeDip());
				}
			}
		}
	}

	/**
	 * 
	 * @param lineSize
	 *            maximum number of text chars
	 * @return the text size info, or null if lineSize is 0
	 */
	public TapeLineTextSizeInfo createTapeLineTextSizeInfo(int lineSize) {
		// a lineSize of 0 yields null, and assignTextSize2ChildTextViews then leaves the line
		// untouched.
		if (lineSize == 0)
			return null;

		int lineSizePx = textSizeHelper.scaleTextVerticallyPx(
				this.maxTapeLineSize, TAPE_LINE_CHAR_ASPECT_RATIO, lineSize,
				this.maxTapeLineTextSizePx);
		// the scaled size is in px; it is converted because the text views are sized with
		// COMPLEX_UNIT_DIP.
		float tapeLineTextSizeDip = this.windowSizeHelper
				.convertPx2Dip(lineSizePx);
		// the operator column is three characters wide at the assumed character aspect ratio.
		// Example: lineSizePx 40 gives 3 * 40 * 0.5 = 60 px, truncated by the int cast.
		int opColumnWidthPx = (int) (3 * lineSizePx * TAPE_LINE_CHAR_ASPECT_RATIO);
		TapeLineTextSizeInfo result = new TapeLineTextSizeInfo(
				tapeLineTextSizeDip, opColumnWidthPx);
		return result;
	}

	public static class TapeLineTextSizeInfo {
		private final float tapeLineTextSizeDip;
		private final int opColumnWidthPx;

		/**
		 * constructor
		 * 
		 * @param tapeLineTextSizeDip
		 *            text size of number and annotation text views
		 * @param opColumnWidthPx
		 *            width of the operator column
		 */
		private TapeLineTextSizeInfo(float tapeLineTextSizeDip,
				int opColumnWidthPx) {
			this.tapeLineTextSizeDip = tapeLineTextSizeDip;
			this.opColumnWidthPx = opColumnWidthPx;
		}

		private int getOpColumnWidthPx() {
			return opColumnWidthPx;
		}

		private float getTapeLineTextSizeDip() {
			return tapeLineTextSizeDip;
		}
	}
}
