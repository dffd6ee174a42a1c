package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.ChangeSignOperator;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.ResultOperator;

/**
 * <p>
 * Command that calculates the result X' = -X. This is used when we change sign
 * while we know that the accumulator contains a result.
 * </p>
 * 
 *
 */
public class ChangeSignResultOperation extends ResultOperation {
	public ChangeSignResultOperation(Calculator calculator, CalculatorInterface.Operation operation) {
		super(calculator, operation);
	}

	@Override
	public void evaluate() throws InterimResultStackOverflowException {
		// The change-sign operator is pushed before the result operator, so the result closes the
		// calculation on the negated value and gives X' = -X.
		calculator.pushExpression(new ChangeSignOperator(calculator.getCurrentCalculation(), calculator.getMode().getCalculationMode()));
		calculator.pushExpression(new ResultOperator(calculator.getCurrentCalculation(), this.getCalculationMode()));
	}

	@Override
	public int getStandardPrecedence() {
		return RESULT_PRECEDENCE;
	}
}
