/*
 * Checked exception for a cyclic reference in the calculation tree. UnaryOperator.update and
 * setExpr declare it, and update runs calculation.checkCyclicUpdate before computing a value.
 */
package net.ixtevia.calculator.expression;

public class IllegalCyclicReferenceException extends Exception {

	private static final long serialVersionUID = 3106621984074637081L;

	/**
	 * @param message
	 */
	public IllegalCyclicReferenceException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public IllegalCyclicReferenceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public IllegalCyclicReferenceException(Throwable cause) {
		super(cause);
	}

	public IllegalCyclicReferenceException() {
		super();
	}

}
