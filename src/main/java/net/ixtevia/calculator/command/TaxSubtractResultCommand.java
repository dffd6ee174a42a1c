/*
 * A macro that runs a tax subtraction and then its result-only step, both created by the factory
 * with this command's current tax rate and label.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.number.CalculatorNumber;

public class TaxSubtractResultCommand extends TaxMacroCommand { 
	public TaxSubtractResultCommand(Calculator calculator, CalculatorInterface.Operation opcode, CalculatorNumber _taxRate, String _taxLabel) {
		super(calculator, opcode, _taxRate, _taxLabel);
	}

	@Override
	public void doIt() throws InterimResultStackOverflowException { 
		CalculatorCommandInterface taxSubtractCommand = getCommandFactory().createTaxOperation(CalculatorInterface.Operation.TAX_SUBTRACT, taxRate, taxLabel);
		// The subtraction runs first so that the result step wraps the calculation containing it,
		// and an exception here skips the result step.
		taxSubtractCommand.doIt();

		CalculatorCommandInterface resultCommand = getCommandFactory().createTaxOperation(CalculatorInterface.Operation.TAX_SUBTRACT_RESULT_ONLY, taxRate, taxLabel);
		resultCommand.doIt();
	}
}
