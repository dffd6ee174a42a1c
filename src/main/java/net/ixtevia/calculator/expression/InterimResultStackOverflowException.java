/*
 * Checked exception declared where expressions go onto the calculation's interim result stack, as
 * in UnaryOperator.pushInterimResultStack and undoAndDisconnectChildren. Each constructor only
 * forwards to Exception's.
 */
package net.ixtevia.calculator.expression;

public class InterimResultStackOverflowException extends Exception {

	private static final long serialVersionUID = 2088463225518623431L;

	/**
	 * @param message
	 */
	public InterimResultStackOverflowException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public InterimResultStackOverflowException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public InterimResultStackOverflowException(Throwable cause) {
		super(cause);
	}

	public InterimResultStackOverflowException() {
		super();
	}

}
