package net.ixtevia.officecalculator.android;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

public class BaseCalculatorHolder {
	protected CalculatorInterface calculator = null;
	protected CalculatorPreferences preferences;
	private CalculatorCommandInterface pendingTaxOperation;
	
	/**
	 * notification dispatcher might be subclassed
	 */
	protected BaseNotificationDispatcher notificationDispatcher;
	
	private int markedTapeLineNr = 0;
	
	protected BaseCalculatorHolder() {
		
	}
	
	/**
	 * construct holder with given calculator
	 *
	 * @param calculator calculator instance
	 */
	public BaseCalculatorHolder(CalculatorInterface calculator) {
		this.calculator = calculator;
	}

	/**
	 * notify Garbage Collection
	 */
	public void callGarbageCollection() {
		System.gc();
	}

	/**
	 * method to update change after state change is required
	 */
	public void updateChanges4NotificationDispatchers() {

	}

	/**
	 * @return the calculator
	 */
	public CalculatorInterface getCalculator() {
		return calculator;
	}

	/**
	 * get line nr of marked tape line
	 * @return line nr (offset)
	 */
	public int getMarkedTapeLineNr() {
		return markedTapeLineNr;
	}

	/**
	 * get notification dispatcher
	 * @return notification dispatcher
	 */
	public BaseNotificationDispatcher getNotificationDispatcher() {
		if (notificationDispatcher == null) {
			notificationDispatcher = new BaseNotificationDispatcher(this);
		}
		return notificationDispatcher;
	}

	/**
	 * get pending tax operation (if tax has been entered before number input)
	 * @return tax operation
	 */
	public CalculatorCommandInterface getPendingTaxOperation() {
		return pendingTaxOperation;
	}

	/**
	 * get preferences
	 * @return preferences object
	 */
	public CalculatorPreferences getPreferences() {
		return preferences;
	}

	/**
	 * reset pending tax operation
	 */
	public void resetPendingTaxOperation() {
		this.pendingTaxOperation = null;
	}

	/**
	 * set tape line to be marked
	 * @param tapeLineNr line nr (offset)
	 */
	public void setMarkedTapeLineNr(int tapeLineNr) {
		this.markedTapeLineNr = tapeLineNr;
	}

	/**
	 * set tax operation which will be applied after next number input
	 * @param taxCommand tax operation
	 */
	public void setPendingTaxOperation(CalculatorCommandInterface taxCommand) {
		pendingTaxOperation = taxCommand;
	}
}
