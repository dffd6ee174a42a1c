package net.ixtevia.calculator;

import net.ixtevia.calculator.CalculatorInterface.Operation;
import net.ixtevia.calculator.command.CalculatorCommandFactoryInterface;
import net.ixtevia.calculator.command.CalculatorCommandInterface;

/**
 * Definition of the percentage feature:<br>
 * CASE A. The Percentage sign % in input either converts<br>
 * a. <br>
 * end result or result in parenthesis of an ongoing calculation <br>
 * AND/OR<br>
 * b. <br>
 * the number of an inputRegister but only if the inputRegister was not yet renabled by an operation after the result
 * before.<br>
 * <br>
 * interim result, result or input in parentheses is not affected.<br>
 * <br>
 * Example:<br>
 * <br>
 * E1: 1000 + 2% enter 20x + gives 2000.<br>
 * <br>
 * Take a result or result in parentheses. press % calculate the percentage press +, - ,* or / operation -> gives the
 * percentage as input<br>
 * <br>
 * press even further operations to modify this percentage input!<br>
 * <br>
 * <br>
 * E2: 1000 + 2x enter % gives you modify input -> ".02" ready for the next operation.<br>
 * 
 */
public class PercentageInputManager {

	private Calculator calculator;
	private CalculatorCommandFactoryInterface commandFactory;

	public PercentageInputManager(final Calculator calculator) {
		super();
		this.calculator = calculator;
		commandFactory = calculator.getCommandFactory();
	}
	
	/**
	 * Creates a percentage command.
	 */
	public CalculatorCommandInterface getPercentageCommand() {
		// 1. Determine which percentage operation to use 
		final Operation percentageOperation = getPercentageOperation();
		return commandFactory.create(percentageOperation);
	}

	public Operation getPercentageOperation() {
		final ParenthesesManagerWithNotification parenthesesManager = calculator.getInputParenthesesManager();
		final ScrollingTape scrollingTape = calculator.getScrollingTape();
		final ScrollingTapeLine lastScrollingTapeLine = scrollingTape.getLastLine();
		final InputRegister inputRegister = calculator.getInputRegister();

		// Properly handle the case that we already have openParenthesisCount >0
		final int openParenthesisCount = calculator.getTotalOpenParentheses();
		if (openParenthesisCount > 0) {
			final boolean lastLineIsParenthesesInterimResultWithoutOperation = scrollingTape
					.lastLineIsParenthesesInterimResultWithoutOperation();
			if (lastLineIsParenthesesInterimResultWithoutOperation) {
				// check if we can transform the result before the parentheses
				if (parenthesesManager.getNr() > 0) {
					// We also have open parentheses of the input register -> we cant do anything
					return Operation.PERCENTAGE_INPUT;
				} else {
					// we can transform the result before the parentheses
					return Operation.PERCENTAGE_INPUT_RESULT;
				}
			} else {
				// we are in some input inside some parentheses
				return Operation.PERCENTAGE_INPUT;
			}
		}

		// Are we in some input?
		boolean lastLineIsResult = lastScrollingTapeLine != null && lastScrollingTapeLine.isResultLine();
		boolean inputRegisterHasInput = inputRegister.hasInput();
		if (lastLineIsResult && !inputRegisterHasInput && lastScrollingTapeLine.getOperation() == null) {
			return Operation.PERCENTAGE_RESULT;
		} else {
			return Operation.PERCENTAGE_INPUT_RESULT;
		}
	}
}
