package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.OperationsStack;
import net.ixtevia.calculator.ParenthesesManagerWithNotification;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.ParenthesesOperator;

/**
 * <p>
 * This class is the command that arises when the user hits a closing
 * parentheses. It closes an open parentheses.
 * </p>
 * <p>
 * In the case of 2*(2+2) the operation <code>2+2</code> within the parentheses
 * is evaluated into the interim result of the calculation. At the end of the
 * parentheses the interim result is put on the scrolling tape. This work is
 * done in {@link #modifyScrollingTape(ScrollingTape)}.
 * </p>
 * 
 *
 */
public class ClosingParenthesesOperation extends UnaryOperation {

	public ClosingParenthesesOperation(Calculator calculator, CalculatorInterface.Operation operation) {
		super(calculator, operation);
	}

	/**
	 * Closes a parentheses of the calculator and removes the matching opening
	 * parentheses from the pending operations stack.
	 * @throws InterimResultStackOverflowException if the interim result stack overflows
	 */
	@Override
	public void doIt() throws InterimResultStackOverflowException {
		ParenthesesManagerWithNotification openParenthesesManager = this.calculator.getOpenParenthesesManager();
		ParenthesesManagerWithNotification inputParenthesesManager = this.calculator.getInputParenthesesManager();

		if (!isWillStartNewCalculation() || inputParenthesesManager.getNr() != 0) {
			if (openParenthesesManager.getNr() > 0 || inputParenthesesManager.getNr() > 0) {
				super.doIt();
				openParenthesesManager.decr();

				OperationsStack pendingOperations = this.calculator.getPendingOperations();
				if (pendingOperations.top() instanceof OpeningParenthesesOperation) {
					pendingOperations.pop();
				} else if (calculator.isDev()) {
					throw new InternalError("ClosingParenthesesOperation without opening parentheses on pending operations stack.");
				}
			}
		}
	}

	@Override
	public void evaluate() throws InterimResultStackOverflowException {
		this.calculator.pushExpression(new ParenthesesOperator(this.calculator.getCurrentCalculation(), getCalculationMode()));
	}

	@Override
	protected void modifyScrollingTape(ScrollingTape scrollingTape) {
		scrollingTape.append(ScrollingTapeLine.LineType.PARENTHESES_INTERIM_RESULT, this.calculator.getCurrentCalculationInterimResult());
	}
}
