/*
 * A concrete command for pasting text as input; it forwards calculator, opcode and the pasted
 * string to PasteStringInputCommand unchanged.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.command.input.PasteStringInputCommand;

public class PasteStringAsInput extends PasteStringInputCommand {
	public PasteStringAsInput(Calculator calculator, CalculatorInterface.Operation opcode, String pastedString) {
		super(calculator, opcode, pastedString);
	}
}
