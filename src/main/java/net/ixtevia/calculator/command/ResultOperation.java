package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.ParenthesesManagerWithNotification;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.ResultOperator;

/**
 * Ends the current calculation with a result operator and writes its interim result to the
 * scrolling tape as a RESULT line.
 */
public class ResultOperation extends UnaryOperation {
	public ResultOperation(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public void doIt() throws InterimResultStackOverflowException {
		ParenthesesManagerWithNotification parenMgr = calculator.getInputParenthesesManager();

		// Open parentheses are closed unless a new calculation starts with no open input parentheses.
		boolean willCloseAllOpenParentheses = ! isWillStartNewCalculation() || parenMgr.getNr() > 0;

		// Parentheses are closed before the inherited steps run, so those steps work on the closed
		// calculation.
		if (willCloseAllOpenParentheses) {
			closeAllOpenParentheses();
		}

		// Evaluation and the tape update come from the parent class after any closing.
		super.doIt();
	}

	@Override
	public void evaluate() throws InterimResultStackOverflowException {
		calculator.pushExpression(new ResultOperator(calculator.getCurrentCalculation(), getCalculationMode()));
	}

	@Override
	public int getStandardPrecedence() {
		return RESULT_PRECEDENCE;
	}

	/**
	 * Append a RESULT line to the scrolling tape.
	 * @param scrollingTape The scrolling tape to append to.
	 */
	@Override
	protected void modifyScrollingTape(ScrollingTape scrollingTape) {
		scrollingTape.append(ScrollingTapeLine.LineType.RESULT, calculator.getCurrentCalculationInterimResult());
	}
}
