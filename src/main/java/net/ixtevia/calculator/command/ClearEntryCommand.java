package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;

/**
 * <p>
 * Clears only the currently already entered input.
 * </p>
 * 
 *
 */
public class ClearEntryCommand extends ClearCommand {

	public ClearEntryCommand(Calculator calculator,
			CalculatorInterface.Operation operation) {
		super(calculator, operation, CLEAR_ENTRY_CONFIG);
	}

}
