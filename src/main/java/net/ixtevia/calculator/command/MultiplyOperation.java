/*
 * Multiplication command: evaluating it pushes a MultiplyOperator onto the calculator, and it
 * ranks at the shared multiplication and division precedence.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.MultiplyOperator;

public class MultiplyOperation extends DyadicOperation {
	public MultiplyOperation(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public void evaluate() throws InterimResultStackOverflowException {
		// The operator is built over the current calculation as it stands before the push, using
		// this command's calculation mode.
		calculator.pushExpression(new MultiplyOperator(calculator.getCurrentCalculation(), getCalculationMode()));
	}

	@Override
	public int getStandardPrecedence() {
		return MULTIPLICATION_DIVISION_PRECEDENCE;
	}
}
