package net.ixtevia.calculator.command;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;

/**
 * <p>
 * Interface for the calculator commands. By using the command design pattern the
 * operation does not necessarily have to supply and act as part of the
 * calculator. It could manipulate the calculator through the provided
 * interface.
 * </p>
 * 
 *
 */
public interface CalculatorCommandInterface {
	/**
	 * Checks if the operation should be done or not.
	 * 
	 * @return {@code true} if the operation will do the job for a command.
	 */
	boolean checkDoIt();

	/**
	 * Performs the duty of the command.
	 * @throws InterimResultStackOverflowException if the interim result stack overflows
	 */
	void doIt() throws InterimResultStackOverflowException;

	/**
	 * @return the executed operation.
	 */
	CalculatorInterface.Operation getOperation();
}
