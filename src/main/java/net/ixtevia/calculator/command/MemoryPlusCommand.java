/*
 * Memory command that adds the value returned by getValueToStore to the calculator's memory
 * register.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.MemoryRegister;
import net.ixtevia.calculator.number.CalculatorNumber;

public class MemoryPlusCommand extends MemoryCommand {

    public MemoryPlusCommand(Calculator calculator,
            CalculatorInterface.Operation operation) {
        super(calculator, operation);
    }

    @Override
    public void doIt() {
        final MemoryRegister memoryRegister = calculator
                .getMemoryRegister();
        CalculatorNumber valueToStore = getValueToStore();

        // An error value is never added, so the register is left unchanged in that case.
        if (!valueToStore.isError()) {
            memoryRegister.add(valueToStore);
        }
    }
}
