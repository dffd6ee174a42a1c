/*
 * A concrete command for pasting a ready-made number as input; it passes calculator, opcode and
 * pasted value straight to PasteNumberInputCommand and adds no behaviour.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.command.input.PasteNumberInputCommand;
import net.ixtevia.calculator.number.CalculatorNumber;

public class PasteNumberAsInput extends PasteNumberInputCommand {
	public PasteNumberAsInput(Calculator calculator, CalculatorInterface.Operation opcode, CalculatorNumber pastedValue) {
		super(calculator, opcode, pastedValue);
	}
}
