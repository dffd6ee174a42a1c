/*
 * Opens a new parenthesis level while input is being entered, up to a fixed total.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.command.input.InputCommand;

public class OpeningParenthesesInputOperation extends InputCommand {
	public OpeningParenthesesInputOperation(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public void doIt() {
		// Once twenty parentheses are open, further presses do nothing.
		if (calculator.getTotalOpenParentheses() >= MAX_TOTAL_PARENTHESES)
			return;
		
		// A parenthesis counts only before any digits are typed, and the accumulator then stops
		// showing interim results.
		if (! calculator.getInputRegister().hasInput()) {
			calculator.getInputParenthesesManager().incr();
			calculator.getAccumulator().setShowInterimResult(false);
		}
	}

	public static final int MAX_TOTAL_PARENTHESES = 20;
}
