/*
 * Wraps another calculator command so that the holder's garbage collection runs after it. The
 * wrapper reports the wrapped command's operation as its own.
 */
package net.ixtevia.officecalculator.android.extendedcommand;

import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.officecalculator.android.BaseCalculatorHolder;

public class CommandWithGarbargeCollection extends ExtendedCalculatorCommand {

    private CalculatorCommandInterface calculatorCommand;

    public CommandWithGarbargeCollection(BaseCalculatorHolder calculatorHolder, CalculatorCommandInterface calculatorCommand) {
        super(calculatorHolder, calculatorCommand.getOperation());
        this.calculatorCommand = calculatorCommand;
    }

    @Override
    public void doIt() {
        // A stack overflow from the wrapped command is swallowed, so collection still runs and
        // callers of doIt need not handle the checked exception.
        try {
            calculatorCommand.doIt();
        } catch (InterimResultStackOverflowException e) {
            // ignore
        }
        calculatorHolder.callGarbageCollection();
    }
}
