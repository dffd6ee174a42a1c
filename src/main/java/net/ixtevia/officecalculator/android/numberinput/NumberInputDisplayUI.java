/*
 * Shows the input register's value on the calculator display view, acting as an Observer that
 * repaints on each notification. The text is passed through the blueprint's formatter to format
 * its sign. Its colour is picked from four resource colours, depending on whether the register is
 * empty and whether the formatter marks the number for red display.
 */
package net.ixtevia.officecalculator.android.numberinput;

import android.app.Activity;
import android.content.res.Resources;

import java.util.Observable;
import java.util.Observer;

import net.ixtevia.calculator.InputRegister;
import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.R;
import net.ixtevia.officecalculator.android.view.CalculatorDisplayView;

public class NumberInputDisplayUI implements Observer {
	
	private final CalculatorDisplayView view;
	private final InputRegister inputRegister;
	
	private final Activity activity;
	private final CalculatorHolder calculatorHolder;
	private final CalculatorBlueprint calculatorBlueprint;
	
	private int displayTextColor, displayNoInputColor,
				displayNegativeColor, displayNoInputNegativeColor;
	
	public NumberInputDisplayUI(CalculatorBlueprint calculatorBlueprint, 
								InputRegister inputRegister) {
		
		this.calculatorBlueprint = calculatorBlueprint;
		this.activity = calculatorBlueprint.getActivity();
		this.calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		this.inputRegister = inputRegister;
				
		view = (CalculatorDisplayView) activity.findViewById(R.id.displaychangetapeline);
        // Without the display view, the constructor returns before reading the colours or
        // painting, so the colour fields keep their default of 0.
        if (view == null) {        	
            return;
        }

		readResources();
        
        // Paints the current register value once at construction, before any notification arrives.
        update(inputRegister, null);        
	}
	
	private void readResources() {
		Resources res = activity.getResources();
		displayTextColor = res.getColor(R.color.DisplayText);
		displayNoInputColor = res.getColor(R.color.DisplayNoInput);
		displayNegativeColor = res.getColor(R.color.DisplayNegative);
		displayNoInputNegativeColor = res.getColor(R.color.DisplayNoInputNegative);
	}
	
	/**
	 * For example, a red-marked number with input present gives displayNegativeColor, while an
	 * empty register with an unmarked value gives displayNoInputColor.
	 */
	private int getTextColor(String number) {

		boolean negativeNumber = calculatorBlueprint.getFormatter().displayNumberInRed(number);
		if (!inputRegister.isEmpty()) {
			if (negativeNumber) {
				return displayNegativeColor;
			} else {
				return displayTextColor;
			}
		} else {
			if (negativeNumber) {
				return displayNoInputNegativeColor;
			} else {
				return displayNoInputColor;
			}
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		
		// The observable and data arguments are ignored, and the value is always read from this
		// object's own register.
		String input = inputRegister.getValueAsString();
		String formattedInput = calculatorBlueprint.getFormatter().formatDisplayNumberSign(input);
		
		// The colour is decided from the raw register string, not from the formatted text.
		view.setTextColor(getTextColor(input));
		// show number on display view
		view.setNumberText(formattedInput);
	}

}
