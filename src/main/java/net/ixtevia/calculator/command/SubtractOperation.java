/*
 * Subtraction command: evaluating it pushes a SubtractOperator onto the calculator, and it ranks
 * at the shared addition and subtraction precedence, the same as PlusOperation.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.SubtractOperator;

public class SubtractOperation extends DyadicOperation {
	public SubtractOperation(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public void evaluate() throws InterimResultStackOverflowException {
		// The operator wraps the current calculation as it stands before the push, using this
		// command's calculation mode.
		calculator.pushExpression(new SubtractOperator(calculator.getCurrentCalculation(), getCalculationMode()));
	}
	
	@Override
	public int getStandardPrecedence() {
		return ADDITION_SUBTRACTION_PRECEDENCE;
	}
}
