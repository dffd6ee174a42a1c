/*
 * Keeps one process-wide CalculatorHolder that owns the Calculator and lazily builds two
 * notification dispatchers, each given this holder. getInstance must run before startCalculator,
 * which puts a fresh Calculator on the existing instance. updateChanges4NotificationDispatchers
 * then pushes changes to whichever dispatchers already exist.
 */
package net.ixtevia.officecalculator.android;

import net.ixtevia.calculator.Calculator;

public class CalculatorHolder extends BaseCalculatorHolder {

	private static CalculatorHolder calculatorHolder;
	private TapeViewActivityNotificationDispatcher tapeViewActivityNotificationDispatcher;


	private static Calculator createCalculator(boolean devMode) {
		Calculator calculator = new Calculator();

		calculator.setDev(devMode);

		return calculator;
	}

	public static CalculatorHolder getInstance() {
		if (calculatorHolder == null) {
			calculatorHolder = new CalculatorHolder();
		}
		return calculatorHolder;
	}

	/**
	 * Replaces any previous calculator. Throws NullPointerException if getInstance has never been
	 * called, because the static field is read directly.
	 */
	public static void startCalculator(boolean devMode) {
		calculatorHolder.calculator = createCalculator(devMode);
	}

	protected CalculatorHolder() {

	}

	@Override
	public CalculatorActivityNotificationDispatcher getNotificationDispatcher() {
		if (notificationDispatcher == null) {
			notificationDispatcher = new CalculatorActivityNotificationDispatcher(CalculatorHolder.this);
		}
		return (CalculatorActivityNotificationDispatcher) notificationDispatcher;
	}

	public TapeViewActivityNotificationDispatcher getTapeViewActivityNotificationDispatcher() {
		if (tapeViewActivityNotificationDispatcher == null) {
			tapeViewActivityNotificationDispatcher = new TapeViewActivityNotificationDispatcher(CalculatorHolder.this);
		}
		return tapeViewActivityNotificationDispatcher;
	}


	/**
	 * Resets only a dispatcher that already exists; neither reset method creates one.
	 */
	public void resetNotificationDispatcher() {
		if (notificationDispatcher != null) {
			notificationDispatcher.reset();
		}
	}

	public void resetTapeViewActivityNotificationDispatcher() {
		if (tapeViewActivityNotificationDispatcher != null) {
			tapeViewActivityNotificationDispatcher.reset();
		}
	}


	/**
	 * Dispatchers not yet requested are skipped rather than created.
	 */
	@Override
	public void updateChanges4NotificationDispatchers() {
		if (notificationDispatcher != null) {
			notificationDispatcher.updateChanges();
		}
		if (tapeViewActivityNotificationDispatcher != null) {
			tapeViewActivityNotificationDispatcher.updateChanges();
		}
	}
}
