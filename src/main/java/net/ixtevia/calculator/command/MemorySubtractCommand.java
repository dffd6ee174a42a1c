/*
 * Subtracts the value chosen by the inherited getValueToStore from the memory register, following
 * the same flow as the store command but changing memory instead of replacing it.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.MemoryRegister;
import net.ixtevia.calculator.number.CalculatorNumber;

public class MemorySubtractCommand extends MemoryCommand {
	public MemorySubtractCommand(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public void doIt() {
		MemoryRegister memoryRegister = calculator.getMemoryRegister();
		
		CalculatorNumber numberToStore = getValueToStore();
		// Error values are skipped, so the memory total stays as it was.
		if (! numberToStore.isError()) {
			memoryRegister.subtract(numberToStore);
		}
	}
}
