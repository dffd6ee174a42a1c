/*
 * Builds the keypad of the number-input dialogs, turning each button into an input command that
 * edits only the given input register. Preference changes rebuild the buttons only when the button
 * colours differ, and mode changes go to the inherited update handling.
 */
package net.ixtevia.officecalculator.android.numberinput;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Observable;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.InputRegister;
import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.command.input.InputCommandFactory;
import net.ixtevia.officecalculator.android.ButtonData;
import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.GeneralKeypadUI;
import net.ixtevia.officecalculator.android.R;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

/**
 *  
 * Extends GeneralKeypadUI. Creates input commands for an input register
 * 
 *
 */
public class NumberInputKeypadUI extends GeneralKeypadUI {
	
	private final CalculatorHolder calculatorHolder;
	private final InputCommandFactory commandFactory;
	
	private BasicCalculatorPreferences.ButtonColors currentButtonColors = null;
	
	public NumberInputKeypadUI(CalculatorBlueprint calculatorBlueprint, InputRegister inputRegister) {
		 
		super(calculatorBlueprint, calculatorBlueprint.getChangeTapeLineButtonDataMap());
		calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		commandFactory = 
				new InputCommandFactory(inputRegister, calculatorHolder.getCalculator().getMode());
		
		// Remembers the colours used for the first build, so update can skip rebuilds when they
		// have not changed.
		currentButtonColors = calculatorPreferences.getButtonColors();
		updateKeypad();
	}

	@Override
	protected CalculatorCommandInterface createCommand(ButtonData buttonData) {
		
		CalculatorCommandInterface command;		
		CalculatorInterface.Operation operation = buttonData.getOperation();
		
		// Digit buttons share one operation, so their input string selects what is typed; every
		// other button is mapped by its operation alone.
		if (operation == CalculatorInterface.Operation.NUMERIC_INPUT_COMMAND) {
			command = commandFactory.createNumericInput(buttonData.getInputString());
		} else {
			command = commandFactory.create(operation);
		}		
		
		return command;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		
		if( observable instanceof CalculatorPreferences) {
			BasicCalculatorPreferences.ButtonColors buttonColors = calculatorHolder.getPreferences().getButtonColors();
			// Compared by reference, so a rebuild happens only when getButtonColors returns a
			// different object than the one stored.
			if( currentButtonColors == null || currentButtonColors != buttonColors) {
				updateKeypad();
				currentButtonColors = buttonColors;
			}
		}
		// Only mode changes reach the inherited update; preference changes are handled entirely
		// above.
		if( observable instanceof CalculatorModeManager) {
			super.update(observable, data);
		}
	}

	@Override
	public void updateKeypad() {
		
		// Looked up in the current activity each time, because screens without this keypad have no
		// such layout.
		ViewGroup layout = activity.findViewById(R.id.keypadchangetapeline);
        if (layout == null) {
            // A keypad for tape line input isn't always needed:
        	// if current activity has not a keypad this is not an error
            return;
        }
        // Delete the current buttons of the keypad layout
        layout.removeAllViews();
		// Load the keypad layout
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.numberinputkeypad, layout, true);
		
        // Listeners and decoration act on the freshly inflated buttons, so they must follow
        // inflation.
        registerEventListeners(layout);
        decorateButtons(layout);
        setDecimalPointButtonText(layout, R.id.changetapeline_num_point);
	}
	 
}
