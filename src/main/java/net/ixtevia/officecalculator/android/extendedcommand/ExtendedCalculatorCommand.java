package net.ixtevia.officecalculator.android.extendedcommand;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.officecalculator.android.BaseCalculatorHolder;

/**
 * Abstract base class for all commands in Office-Calculator
 * An ExtendedCalculatorCommand wraps a CalculatorCommand plus additional
 * functions
 *
 */
public abstract class ExtendedCalculatorCommand implements CalculatorCommandInterface {

    protected BaseCalculatorHolder calculatorHolder;
    protected CalculatorInterface calculator;
    protected CalculatorInterface.Operation operation;

    /**
     * Constructor
     * @param calculatorHolder
     * @param operation the operation that is performed
     */
    public ExtendedCalculatorCommand(BaseCalculatorHolder calculatorHolder, CalculatorInterface.Operation operation) {
        this.calculatorHolder = calculatorHolder;
        this.calculator = calculatorHolder.getCalculator();
        this.operation = operation;
    }

    /**
     * this extendedcommand is always ok to do
     */
    @Override
    public boolean checkDoIt() {
        return true;
    }

    @Override
    abstract public void doIt() throws InterimResultStackOverflowException;

    /**
     * get the operation that this extendedcommand performs
     */
    @Override
    public CalculatorInterface.Operation getOperation() {
        return operation;
    }
}
