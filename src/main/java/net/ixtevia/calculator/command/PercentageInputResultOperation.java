/*
 * A macro that runs a percentage input and then a result, with each command built fresh from the
 * command factory and run in that order.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;

public class PercentageInputResultOperation extends MacroCommand {
	public PercentageInputResultOperation(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public void doIt() throws InterimResultStackOverflowException { 
		// Percentage input runs before RESULT so that the result step works on the state it leaves
		// behind.
		CalculatorCommandInterface percentageCommand = getCommandFactory().create(CalculatorInterface.Operation.PERCENTAGE_INPUT);
		percentageCommand.doIt();
		
		// A stack overflow from either step propagates, and if the first step throws, RESULT never
		// runs.
		CalculatorCommandInterface resultCommand = getCommandFactory().create(CalculatorInterface.Operation.RESULT);
		resultCommand.doIt();
	}
}
