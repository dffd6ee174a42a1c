package net.ixtevia.calculator;

import java.util.Observable;
import java.util.Observer;

import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.number.CalculatorNumber;

/**
 * The accumulator shows the interim result of the current calculation.
 * It is empty while no calculation runs or while its interim result is hidden,
 * e.g. after a clear entry or an opening parenthesis.
 */
public class Accumulator extends Register implements Observer {

	private Calculator calculator;
	private boolean showInterimResult;

	public Accumulator(Calculator calculator) {
		super(calculator);
		this.calculator = calculator;
	}

	@Override
	public CalculatorNumber getValue() {
		Expression interimResult = calculator.getCurrentCalculationInterimResult();
		if (!showInterimResult || interimResult == null) {
			return null;
		}
		return interimResult.getValue();
	}

	@Override
	public boolean isEmpty() {
		return getValue() == null;
	}

	/**
	 * Returns true if the accumulator shows the result of a finished calculation.
	 * @return true if the accumulator shows a result
	 */
	public boolean isResult() {
		ScrollingTapeLine lastLine = calculator.getScrollingTape().getLastLine();
		return !isEmpty() && lastLine != null && lastLine.isResultLine();
	}

	public boolean isShowInterimResult() {
		return showInterimResult;
	}

	public void setShowInterimResult(boolean showInterimResult) {
		this.showInterimResult = showInterimResult;
		setChanged();
		notifyObservers();
	}

	/**
	 * Called when the current calculation changes.
	 */
	@Override
	public void update(Observable calculation, Object data) {
		setChanged();
		notifyObservers();
	}
}
