package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.InputRegister;
import net.ixtevia.calculator.ParenthesesManagerWithNotification;
import net.ixtevia.calculator.Register;
import net.ixtevia.calculator.number.CalculatorNumber;

public abstract class MemoryCommand extends CalculatorCommand {

    public MemoryCommand(Calculator calculator,
            CalculatorInterface.Operation operation) {
        super(calculator, operation);
    }

    protected CalculatorNumber getValueToStore() {
        //--- Get the value to store in memory
        final InputRegister inputRegister = calculator.getInputRegister();
        final Register accumulator = calculator.getAccumulator();
        final ParenthesesManagerWithNotification inputParenthesesManager = calculator
                .getInputParenthesesManager();

        CalculatorNumber valueToStore;
        if (inputRegister.isEmpty() && inputParenthesesManager.getNr() <= 0) {
            // Use the value in the accumulator as is
            valueToStore = accumulator.getValueOrZero();
        } else {
            // Use the value in the input register as is
            valueToStore = inputRegister.getValueOrZero();
            // The number in the input register is not used any more
            inputRegister.clearInput();
        }

        return valueToStore;
    }
}
