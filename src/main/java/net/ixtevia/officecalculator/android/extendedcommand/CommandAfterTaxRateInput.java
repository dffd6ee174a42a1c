/*
 * Runs the tax operation for one configured tax slot after a rate has been entered. It clears the
 * holder's pending tax state first, then skips the operation when that slot has no usable rate.
 */
package net.ixtevia.officecalculator.android.extendedcommand;

import android.app.Activity;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.officecalculator.android.BaseCalculatorHolder;

public class CommandAfterTaxRateInput extends ExtendedCalculatorCommand {

    private int taxNr;

    public CommandAfterTaxRateInput(Activity activity, BaseCalculatorHolder calculatorHolder,
                                    CalculatorInterface.Operation operation, int taxNr) {
        super(calculatorHolder, operation);
        this.taxNr = taxNr;
    }
    // do the tax command if tax rate is set
    @Override
    public void doIt() throws InterimResultStackOverflowException {
        // The pending state is cleared before the rate check, so it is cleared even when no tax
        // operation follows.
        calculatorHolder.resetPendingTaxOperation();
        CalculatorNumber taxRate = calculatorHolder.getCalculator().getConfiguration().getTaxRate(taxNr);
        // A null rate and a rate of 0 both count as unset, so a configured rate of 0 leaves the
        // calculator unchanged.
        if (taxRate != null && taxRate.getDoubleValue() != 0) {
            calculator.getCommandFactory().createTaxOperation(operation, taxNr).doIt();
        }
    }
}
