/*
 * Subtracts tax: evaluate pushes the tax rate as a number and then an inverse-plus operator over
 * the current calculation, and the tape hook adds the rate as a constant line.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.expression.DyadicOperator;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.InversePlusOperator;
import net.ixtevia.calculator.number.CalculatorNumber;

public class TaxSubtractOperation extends TaxOperation {
	public TaxSubtractOperation(Calculator calculator, CalculatorInterface.Operation opcode, CalculatorNumber _taxRate, String _taxLabel) {
		super(calculator, opcode, _taxRate, _taxLabel);
	}

	@Override
	public void evaluate() throws InterimResultStackOverflowException {
		// The rate is pushed before the operator so that the operator takes it as its second
		// operand, which the tape hook reads back through getExpr2.
		calculator.pushNumberAsExpression(getTaxRate());
		calculator.pushExpression(new InversePlusOperator(calculator.getCurrentCalculation(), getCalculationMode()));
	}

	@Override
	protected void modifyScrollingTape(ScrollingTape scrollingTape) {
		// The cast depends on evaluate having just left the inverse-plus operator as the interim
		// result, and any other expression there throws ClassCastException.
		DyadicOperator plusOperation = (InversePlusOperator) calculator.getCurrentCalculationInterimResult();

		// Show the tax rate operand as a constant line
		scrollingTape.append(ScrollingTapeLine.LineType.CONSTANT, plusOperation.getExpr2());
	}
}
