/*
 * Replaces the memory register's contents with the value chosen by the inherited getValueToStore,
 * unless that value is an error.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.Register;
import net.ixtevia.calculator.number.CalculatorNumber;

public class MemoryStoreCommand extends MemoryCommand {
	public MemoryStoreCommand(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public void doIt() {
		Register memoryRegister = calculator.getMemoryRegister();
		
		CalculatorNumber numberToStore = getValueToStore();
		// An error value is dropped, so memory keeps its previous contents instead of holding the
		// error.
		if (! numberToStore.isError()) {
			memoryRegister.setValue(numberToStore);
		}
	}
}
