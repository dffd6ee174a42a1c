package net.ixtevia.officecalculator.android;

import net.ixtevia.calculator.CalculatorInterface;

public class BasicButtonData {
	private CalculatorInterface.Operation operation;
	private String inputString;
	private int buttonId;
	private String labelString;
	private String buttonLabelString;

	private Character keyboardInput;
	private Integer keycode;
	
	/**
	 * Base constructor
	 * @param operation operation
	 * @param inputString input string (may be locale specific, e.g. "." or ",")
	 * @param buttonId button id (may be 0)
	 * @param labelString label string for label summary display, e.g. button help text
	 * @param buttonLabelString button label string (e.g. "7 8 9" for number buttons)
	 * @param keyboardInput input character of IME keyboard
	 * @param keycode KeyEvent keycode
	 */
	public BasicButtonData(CalculatorInterface.Operation operation,
						   String inputString,
						   int buttonId,
						   String labelString,
						   String buttonLabelString,
						   Character keyboardInput,
						   Integer keycode) {
		if (labelString != null && labelString.length() > 0) {
			this.labelString = labelString;
		}
		if (inputString != null && inputString.length() > 0) {
			this.inputString = inputString;
		}
		this.buttonId = buttonId;
		if (buttonLabelString != null && buttonLabelString.length() > 0) {
			this.buttonLabelString = buttonLabelString;
		}
		this.operation = operation;
		this.keyboardInput = keyboardInput;
		this.keycode = keycode;
	}

	/**
	 * get button id
	 * @return button id (0 if N/A)
	 */
	public int getButtonId() {
		return buttonId;
	}

	/**
	 * get button label string or input string
	 * @return button label string or input string
	 */
	public String getButtonLabelString() {
		if (buttonLabelString != null && buttonLabelString.length() > 0) {
			return buttonLabelString;
		}
		if (labelString != null && labelString.length() > 0) {
			return labelString;
		}
		return inputString;
	}

	/**
	 * get input string
	 * @return input string (may be locale specific, e.g. "." or ",")
	 */
	public String getInputString() {
		return inputString;
	}

	/**
	 * get keyboard input
	 * @return input character of IME keyboard
	 */
	public Character getKeyboardInput() {
		return keyboardInput;
	}

	/**
	 * get KeyEvent keycode
	 * @return KeyEvent keycode
	 */
	public Integer getKeycode() {
		return keycode;
	}

	/**
	 * get label string for summary display, e.g. button help text
	 * @return label string for summary display, e.g. button help text
	 */
	public String getLabelString() {
		return labelString;
	}

	/**
	 * get operation
	 * @return operation
	 */
	public CalculatorInterface.Operation getOperation() {
		return operation;
	}
}
