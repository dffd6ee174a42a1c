package net.ixtevia.officecalculator.android;

import android.graphics.drawable.Drawable;

import net.ixtevia.calculator.CalculatorInterface;

/**
 * button data object
 */
public class ButtonData extends BasicButtonData {
	private int style;
	private Drawable buttonLabelDrawable;
	/**
	 * Kept as given, not copied, so later changes to the caller's array show up in getColor.
	 */
	private Integer[] colorGroup;
	
	/**
	 * constructor
	 * @param operation operation
	 * @param inputString input string (may be locale specific, e.g. "." or ",")
	 * @param buttonId button id (may be 0)
	 * @param labelString label string for label summary display, e.g. button help text
	 * @param buttonLabelString button label string (e.g. "7 8 9" for number buttons)
	 * @param buttonLabelDrawable button label drawable
	 * @param style button style
	 * @param colorGroup color group
	 * @param keyboardInput input character of IME keyboard
	 * @param keycode KeyEvent keycode
	 */
	public ButtonData (CalculatorInterface.Operation operation,
					   String inputString,
					   int buttonId,
					   String labelString,
					   String buttonLabelString,
					   Drawable buttonLabelDrawable,
					   int style,
					   Integer[] colorGroup,
					   Character keyboardInput,
					   Integer keycode) {
		super(operation, inputString, buttonId, labelString, buttonLabelString, keyboardInput, keycode);
		this.buttonLabelDrawable = buttonLabelDrawable;
		this.style = style;
		this.colorGroup = colorGroup;
	}

	/**
	 * get button label drawable
	 * @return button label drawable
	 */
	public Drawable getButtonLabelDrawable() {
		return buttonLabelDrawable;
	}

	/**
	 * get color
	 * @param index index
	 * @return color or 0, if not found
	 */
	public int getColor(int index) {
		// Any missing group, out-of-range index or null entry yields 0 instead of an exception;
		// e.g. a two-entry group asked for index 2 returns 0. Callers cannot tell this from a
		// stored 0.
		if (colorGroup != null && index >= 0 && index < colorGroup.length && colorGroup[index] != null) {
			return colorGroup[index];
		}
		return 0;
	}

	/**
	 * get button style
	 * @return button style
	 */
	public int getStyle() {
		return style;
	}
}
