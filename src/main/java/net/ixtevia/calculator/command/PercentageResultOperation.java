/*
 * Result-style command whose follow-up hooks each end by pushing a PercentageOperator built over
 * the current calculation and returning it. Depending on the hook, it first pushes the input
 * register's value, starts a new calculation with a given number, or temporarily undoes the
 * previous operation.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.Register;
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.PercentageOperator;
import net.ixtevia.calculator.number.CalculatorNumber;

public class PercentageResultOperation extends ResultOperation {
	public PercentageResultOperation(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public Expression modifyLastExpression() throws InterimResultStackOverflowException {
		return pushPercentageOperator();
	}

	/**
	 * All four overrides share this step, and the operator is created from the calculation as it
	 * stands before being pushed.
	 */
	private Expression pushPercentageOperator() throws InterimResultStackOverflowException {
		PercentageOperator newOperator = new PercentageOperator(calculator.getCurrentCalculation(), getCalculationMode());
		calculator.pushExpression(newOperator);
		return newOperator;
	}
	
	@Override
	public int getStandardPrecedence() {
		return RESULT_PRECEDENCE;
	}
	
	@Override
	public Expression pushInputRegister() throws InterimResultStackOverflowException {
		Register inputRegister = calculator.getInputRegister();
		// An empty input register counts as zero, so the percentage still gets a number to work
		// on.
		CalculatorNumber inputValue = inputRegister.getValueOrZero();
		calculator.pushNumberAsExpression(inputValue);
		
		return pushPercentageOperator();
	}

	@Override
	public Expression reevaluateNext2LastOperation(ArithmeticOperation prevOperation) throws InterimResultStackOverflowException {
		// The undo comes first so the percentage operator is built on the calculation without the
		// previous operation, and evaluate then pushes that operation back on top.
		prevOperation.undoEvaluate();
		Expression newExpression = pushPercentageOperator();
		prevOperation.evaluate();
		
		return newExpression;
	}
	
	@Override
	public Expression startNewCalculationWithNumber(CalculatorNumber newVal) throws InterimResultStackOverflowException {
		calculator.startNewCalculationWithNumber(newVal);
		return pushPercentageOperator();
	}
}
