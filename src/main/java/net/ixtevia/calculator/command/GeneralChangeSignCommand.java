package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Accumulator;
import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.ParenthesesManagerWithNotification;
import net.ixtevia.calculator.Register;
import net.ixtevia.calculator.command.input.ChangeSignInputCommand;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;

/**
 * <p>
 * This command is chosen when a change sign operation is executed. If there is
 * no input and the accumulator holds a result, the sign of the result is
 * changed; otherwise the sign of the input is changed.
 * </p>
 * 
 *
 */
public class GeneralChangeSignCommand extends CalculatorCommand {
    public GeneralChangeSignCommand(Calculator calculator,
            CalculatorInterface.Operation operation) {
        super(calculator, operation);
    }

    @Override
    public void doIt() throws InterimResultStackOverflowException {
        final Register inputRegister = calculator.getInputRegister();
        final ParenthesesManagerWithNotification inputParenthesesManager = calculator.getInputParenthesesManager();
        final Accumulator accumulator = calculator.getAccumulator();
        if (inputRegister.isEmpty()
                && inputParenthesesManager.getNr() <= 0
                && accumulator.isResult()) {
            new ChangeSignResultOperation(calculator,CalculatorInterface.Operation.CHANGE_SIGN_RESULT).doIt();
        } else {
            new ChangeSignInputCommand(calculator,CalculatorInterface.Operation.CHANGE_SIGN_INPUT_COMMAND).doIt();
        }
    }
}
