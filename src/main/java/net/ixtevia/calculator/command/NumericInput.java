/*
 * Numeric input command that adds nothing to NumericInputCommand: one constructor takes a single
 * digit and the other a list of input characters, and both pass straight through.
 */
package net.ixtevia.calculator.command;

import java.util.List;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.command.input.NumericInputCommand;

public class NumericInput extends NumericInputCommand {
	public NumericInput(Calculator calculator, CalculatorInterface.Operation opcode, int digit) {
		super(calculator, opcode, digit);
	}

	public NumericInput(Calculator calculator, CalculatorInterface.Operation opcode, List<Integer> listOfInputCharacters) {
		super(calculator, opcode, listOfInputCharacters);
	}
}
