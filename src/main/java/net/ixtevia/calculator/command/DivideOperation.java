/*
 * Division command: on evaluation it pushes a divide operator onto the current calculation, and
 * DyadicOperation uses its precedence to decide when that happens.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.DivideOperator;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;

/**
 * <p>
 * Divide operation for dyadic operations.
 * </p>
 * 
 *
 */
public class DivideOperation extends DyadicOperation {
	public DivideOperation(Calculator calculator, CalculatorInterface.Operation operation) {
		super(calculator, operation);
	}

	@Override
	public void evaluate() throws InterimResultStackOverflowException {
		this.calculator.pushExpression(new DivideOperator(this.calculator.getCurrentCalculation(), getCalculationMode()));
	}

	@Override
	public int getStandardPrecedence() {
		// Equal to multiplication, so for 8 / 2 * 3 the precedence comparison in DyadicOperation
		// gives 0 and the pending division is evaluated before the multiplication is queued.
		return MULTIPLICATION_DIVISION_PRECEDENCE;
	}
}
