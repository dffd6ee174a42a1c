/*
 * Copies the memory register's value into the input register as a paste, as the memory-recall step
 * of the command set.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;

public class MemoryRecallCommand extends MemoryCommand {
	public MemoryRecallCommand(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public void doIt() {
		// An empty memory leaves the input untouched instead of pasting anything.
		if (! calculator.getMemoryRegister().isEmpty()) {
			calculator.getInputRegister().paste(calculator.getMemoryRegister().getValue());
		}
	}
}
