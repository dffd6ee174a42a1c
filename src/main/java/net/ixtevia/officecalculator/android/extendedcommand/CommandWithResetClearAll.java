/*
 * Wraps another calculator command so that a ClearAllSwitchable resets its clear-all state once
 * the command has run. The wrapper reports the wrapped command's operation as its own.
 */
package net.ixtevia.officecalculator.android.extendedcommand;

import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.officecalculator.android.BaseCalculatorHolder;

public class CommandWithResetClearAll extends ExtendedCalculatorCommand {

    private CalculatorCommandInterface calculatorCommand;
    private ClearAllSwitchable clearAllSwitchable;

    public CommandWithResetClearAll(BaseCalculatorHolder calculatorHolder,
                                    CalculatorCommandInterface calculatorCommand,
                                    ClearAllSwitchable clearAllSwitchable) {
        // The operation is read from the wrapped command here, so a null command fails at
        // construction with a NullPointerException.
        super(calculatorHolder, calculatorCommand.getOperation());
        this.clearAllSwitchable = clearAllSwitchable;
        this.calculatorCommand = calculatorCommand;
    }

    @Override
    public void doIt() {
        // A stack overflow from the wrapped command is swallowed, so resetClearAll runs whether or
        // not the command finished.
        try {
            calculatorCommand.doIt();
        } catch (InterimResultStackOverflowException e) {
            // ignore
        }
        clearAllSwitchable.resetClearAll();
    }
}
