/*
 * Tax-rate keypad that rebuilds its container from the shared number-input keypad layout each time
 * updateKeypad is called.
 */
package net.ixtevia.officecalculator.android;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.ixtevia.calculator.InputRegister;
import net.ixtevia.officecalculator.android.numberinput.NumberInputKeypadUI;

public class SetTaxRateKeypadUI extends NumberInputKeypadUI {
	public SetTaxRateKeypadUI(CalculatorBlueprint calculatorBlueprint, InputRegister numberInputRegister) {
		super(calculatorBlueprint, numberInputRegister);
	}

	/**
	 * Returns quietly if the layout lacks the container. Old views are removed first, so repeated
	 * calls do not stack keypads.
	 */
	@Override
	public void updateKeypad() {
		ViewGroup keypadLayout = activity.findViewById(R.id.keypadsettaxrate);
		if (keypadLayout == null) {
			return;
		}
		keypadLayout.removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		layoutInflater.inflate(R.layout.numberinputkeypad, keypadLayout, true);
		registerEventListeners(keypadLayout);
		decorateButtons(keypadLayout);
		setDecimalPointButtonText(keypadLayout, R.id.changetapeline_num_point);

	}
}
