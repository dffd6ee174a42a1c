/*
 * A macro that applies a tax-plus operation and then the tax-plus result step, creating both
 * through the factory's tax path.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.number.CalculatorNumber;

public class TaxPlusResultCommand extends TaxMacroCommand {
	public TaxPlusResultCommand(Calculator calculator, CalculatorInterface.Operation opcode, CalculatorNumber _taxRate, String _taxLabel) {
		super(calculator, opcode, _taxRate, _taxLabel);
	}

	@Override
	public void doIt() throws InterimResultStackOverflowException { 
		// Both operations get this command's current rate and label, so the result step matches
		// the tax just added.
		CalculatorCommandInterface taxPlusCommand = getCommandFactory().createTaxOperation(CalculatorInterface.Operation.TAX_PLUS, taxRate, taxLabel);
		taxPlusCommand.doIt();

		CalculatorCommandInterface resultCommand = getCommandFactory().createTaxOperation(CalculatorInterface.Operation.TAX_PLUS_RESULT_ONLY, taxRate, taxLabel);
		// If the first step throws a stack overflow, this result step is skipped.
		resultCommand.doIt();
	}
}
