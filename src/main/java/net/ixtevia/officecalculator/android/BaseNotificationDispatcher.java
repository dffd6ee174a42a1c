package net.ixtevia.officecalculator.android;

import java.util.Observable;
import java.util.Observer;

public class BaseNotificationDispatcher extends Observable implements Observer{
	protected BaseCalculatorHolder calculatorHolder;

	/**
	 * constructor
	 * @param calculatorHolder calculator holder object
	 */
	public BaseNotificationDispatcher(BaseCalculatorHolder calculatorHolder) {
		this.calculatorHolder = calculatorHolder;
	}

	/**
	 * get calculator holder
	 * @return calculator holder
	 */
	public BaseCalculatorHolder getCalculatorHolder() {
		return calculatorHolder;
	}

	/**
	 * reset notification
	 */
	public void reset() {
	}

	/**
	 * update change notification
	 * @param observable observable
	 * @param data data
	 */
	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * update changes
	 */
	public void updateChanges() {
	}
}
