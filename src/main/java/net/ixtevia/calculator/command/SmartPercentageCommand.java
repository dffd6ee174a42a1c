/*
 * A percentage command whose behaviour is chosen by the calculator's percentage input manager
 * rather than fixed in the class.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;

public class SmartPercentageCommand extends CalculatorCommand {
	public SmartPercentageCommand(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	/**
	 * Delegate to proper command based on percentage input manager.
	 * @throws InterimResultStackOverflowException 
	 */
	@Override
	public void doIt() throws InterimResultStackOverflowException {
		// The command is fetched on every call, so the manager's current choice decides what
		// happens at the moment of each press.
		calculator.getPercentageInputManager().getPercentageCommand().doIt();
	}
}
