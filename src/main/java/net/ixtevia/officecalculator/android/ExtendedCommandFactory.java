/*
 * Wraps the calculator's own command factory. Each creation call delegates to that inner factory,
 * then wraps the result in Android-side decorator commands that share the holder and the
 * ClearAllSwitchable. CLEAR_ENTRY gets the optional clear-all wrapper, and every other operation,
 * paste and numeric input gets the reset-clear-all wrapper. RESULT and PERCENTAGE_RESULT are
 * additionally wrapped for garbage collection. Clear commands are returned unwrapped, and tax
 * operations are built directly with the activity.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;

import java.util.List;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.command.CalculatorCommandFactoryInterface;
import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.command.ClearCommand;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.officecalculator.android.extendedcommand.ClearAllSwitchable;
import net.ixtevia.officecalculator.android.extendedcommand.ClearEntryWithOptionalClearAll;
import net.ixtevia.officecalculator.android.extendedcommand.CommandWithGarbargeCollection;
import net.ixtevia.officecalculator.android.extendedcommand.CommandWithResetClearAll;
import net.ixtevia.officecalculator.android.extendedcommand.CommandWithTaxRateInput;
import net.ixtevia.officecalculator.android.extendedcommand.ExtendedCalculatorCommand;

public class ExtendedCommandFactory implements CalculatorCommandFactoryInterface {

	private Activity activity;
	private BaseCalculatorHolder calculatorHolder;
	private CalculatorCommandFactoryInterface calculatorCommandFactory;
	private ClearAllSwitchable clearAllSwitchable;
	
	
	
	public ExtendedCommandFactory(ClearAllSwitchable clearAllSwitchable, BaseCalculatorHolder calculatorHolder
			, Activity activity) {
		this.clearAllSwitchable = clearAllSwitchable;
		this.calculatorHolder = calculatorHolder;
		// The inner factory is fetched once here. Later calls keep delegating to this same object,
		// even if the holder's calculator is replaced.
		this.calculatorCommandFactory = calculatorHolder.getCalculator().getCommandFactory();
		this.activity = activity;
	}	
	

	public CalculatorCommandInterface create(CalculatorInterface.Operation op) {
		CalculatorCommandInterface command = calculatorCommandFactory.create(op);
		ExtendedCalculatorCommand extendedCommand;
		
		// The cast requires the inner factory to return a ClearCommand for CLEAR_ENTRY. Any other
		// type throws ClassCastException.
		if (op == CalculatorInterface.Operation.CLEAR_ENTRY) { 
			extendedCommand = new ClearEntryWithOptionalClearAll(activity, calculatorHolder, (ClearCommand)command, clearAllSwitchable); 
		} else { 
			extendedCommand = new CommandWithResetClearAll(calculatorHolder, command, clearAllSwitchable); 
		}
		// The garbage-collection wrapper goes outermost. For example, RESULT yields
		// CommandWithGarbargeCollection around CommandWithResetClearAll around the base command.
		// Both cases fall through to the empty default.
		switch (op) { 
		case RESULT: 
		case PERCENTAGE_RESULT: 
			extendedCommand = new CommandWithGarbargeCollection(calculatorHolder, extendedCommand);
		default: 
		} 
		return extendedCommand;
	}

	/**
	 * Passed straight through with no decorator, so running it does not go through the clear-all
	 * reset wrapper.
	 */
	public CalculatorCommandInterface createClearCommand(ClearCommand.ClearConfig config) {
		return calculatorCommandFactory.createClearCommand(config);
	}



	/**
	 * Pasted numbers and text, and the numeric-input overloads below, all get the same
	 * reset-clear-all wrapping as ordinary operations.
	 */
	public CalculatorCommandInterface createPasteNumberAsInput(
			CalculatorNumber absoluteCalculatorNumberValue) {
		CalculatorCommandInterface command = calculatorCommandFactory.createPasteNumberAsInput(absoluteCalculatorNumberValue);
		return new CommandWithResetClearAll(calculatorHolder, command, clearAllSwitchable); 
	}



	public CalculatorCommandInterface createPasteStringAsInput(String text) {
		CalculatorCommandInterface command = calculatorCommandFactory.createPasteStringAsInput(text);
		return new CommandWithResetClearAll(calculatorHolder, command, clearAllSwitchable); 
	}



	public CalculatorCommandInterface createNumericInput(Integer digit) {
		CalculatorCommandInterface command = calculatorCommandFactory.createNumericInput(digit);
		return new CommandWithResetClearAll(calculatorHolder, command, clearAllSwitchable); 
	}

	
	public CalculatorCommandInterface createNumericInput(String valueString) {
		CalculatorCommandInterface command = calculatorCommandFactory.createNumericInput(valueString);
		return new CommandWithResetClearAll(calculatorHolder, command, clearAllSwitchable); 
	}

	
	public CalculatorCommandInterface createNumericInput(
			List<Integer> digits) {
		CalculatorCommandInterface command = calculatorCommandFactory.createNumericInput(digits);
		return new CommandWithResetClearAll(calculatorHolder, command, clearAllSwitchable); 
	}

	
	/**
	 * Not delegated to the inner factory. The command gets the activity and the tax number
	 * directly.
	 */
	public CalculatorCommandInterface createTaxOperation(
			CalculatorInterface.Operation taxOperation, int taxNr) {
		return new CommandWithTaxRateInput(activity, calculatorHolder, taxOperation, taxNr);
	}


	/**
	 * Always throws, so callers must use the taxNr overload above.
	 */
	public CalculatorCommandInterface createTaxOperation(
			CalculatorInterface.Operation taxOperation, CalculatorNumber taxRate,
			String taxLabel) {
		throw new InternalError("Tax operation with explicit tax rate and tax label not supported.");
	}

}
