/*
 * Addition command: evaluating it pushes a PlusOperator onto the calculator, and it ranks at the
 * shared addition and subtraction precedence, the same as SubtractOperation.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.PlusOperator;

public class PlusOperation extends DyadicOperation {
	public PlusOperation(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public void evaluate() throws InterimResultStackOverflowException {
		// The operator wraps the current calculation as it stands before the push, using this
		// command's calculation mode.
		calculator.pushExpression(new PlusOperator(calculator.getCurrentCalculation(), getCalculationMode()));
	}
	
	@Override
	public int getStandardPrecedence() {
		return ADDITION_SUBTRACTION_PRECEDENCE;
	}
}
