/*
 * Memory command that empties the calculator's memory register on each run, checking no condition
 * first.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;

public class MemoryClearCommand extends MemoryCommand {

    public MemoryClearCommand(Calculator calculator,
            CalculatorInterface.Operation operation) {
        super(calculator, operation);
    }

    @Override
    public void doIt() {
        calculator.getMemoryRegister().clear();
    }

}
