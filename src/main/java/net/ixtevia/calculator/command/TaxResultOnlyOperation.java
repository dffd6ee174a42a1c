/*
 * Finishes a tax calculation: evaluate pushes a result operator over the current calculation, and
 * doIt then updates the tape with this operation and appends the interim result as a result line.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.ResultOperator;
import net.ixtevia.calculator.number.CalculatorNumber;

public class TaxResultOnlyOperation extends TaxOperation {
	public TaxResultOnlyOperation(Calculator calculator, CalculatorInterface.Operation opcode, CalculatorNumber _taxRate, String _taxLabel) {
		super(calculator, opcode, _taxRate, _taxLabel);
	}

	@Override
	public void doIt() throws InterimResultStackOverflowException {
		// Evaluation comes first so that the interim result read below is the operator just
		// pushed.
		evaluate();

		ScrollingTape scrollingTape = calculator.getScrollingTape();
		// The last tape line is changed to this operation before the result line is added under
		// it.
		scrollingTape.changeLastLine(this);

		scrollingTape.append(ScrollingTapeLine.LineType.RESULT, calculator.getCurrentCalculationInterimResult());
	}


	@Override
	public void evaluate() throws InterimResultStackOverflowException {
		calculator.pushExpression(new ResultOperator(calculator.getCurrentCalculation(), getCalculationMode()));
	}
}
