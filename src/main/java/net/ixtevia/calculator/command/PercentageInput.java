/*
 * A concrete percentage input command that adds nothing to PercentageInputCommand and only
 * forwards calculator and opcode to its constructor.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.command.input.PercentageInputCommand;

public class PercentageInput extends PercentageInputCommand {
	public PercentageInput(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}
}
