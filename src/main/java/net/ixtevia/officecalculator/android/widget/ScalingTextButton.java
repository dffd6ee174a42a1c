/*
 * Shrinks a button's text size in proportion whenever the view's size changes, so that the label
 * fits the width left inside the padding.
 */
package net.ixtevia.officecalculator.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * A button that scales its label's text size down until the label fits into the button's width.
 */
public class ScalingTextButton extends Button {

	public ScalingTextButton(Context context) {
		super(context);
	}

	public ScalingTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScalingTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		float availableWidth = width - getPaddingLeft() - getPaddingRight();
		float textWidth = getPaint().measureText(getText().toString());
		// The guard skips zero or negative space and labels that already fit, so this method only
		// ever shrinks the text. For example, width 200 with padding 10 and 10 leaves 180, and a
		// text measuring 240 at 40 px becomes 40 * 180 / 240 = 30 px.
		if (availableWidth > 0 && textWidth > availableWidth) {
			// Pixel units match getTextSize, which returns pixels.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * availableWidth / textWidth);
		}
	}
}
