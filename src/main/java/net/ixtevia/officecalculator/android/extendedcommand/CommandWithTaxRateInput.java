package net.ixtevia.officecalculator.android.extendedcommand;

import android.app.Activity;
import android.content.Intent;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.calculator.number.CalculatorNumberFactory;
import net.ixtevia.officecalculator.android.BaseCalculatorHolder;
import net.ixtevia.officecalculator.android.CalculatorActivity;
import net.ixtevia.officecalculator.android.setting.SetTaxRateActivity;

/**
 * normally a tax calculation is a simple extendedcommand
 * however it migth be the case, that the tax rate has to be inputed first
 * starts the tax rate activity when the tax rate is not set before
 */
public class CommandWithTaxRateInput extends ExtendedCalculatorCommand {

    private Activity activity;
    private int taxNr;

    public CommandWithTaxRateInput(Activity activity, BaseCalculatorHolder calculatorHolder, CalculatorInterface.Operation operation, int taxNr) {
        super(calculatorHolder, operation);
        this.activity = activity;
        this.taxNr = taxNr;
    }

	/**
	 * Gives the configured rate converted to the current calculation mode. Without a rate it gives
	 * zero as a percentage, so callers always get a number.
	 */
	public static CalculatorNumber getTaxRateOrZero(CalculatorInterface calculator, int taxNr) {

		CalculationMode calculationMode = calculator.getMode().getCalculationMode();
		CalculatorNumber taxRate = calculator.getConfiguration().getTaxRate(taxNr);
		if (taxRate != null) {
			return CalculatorNumberFactory.create(calculationMode, taxRate);
		} else {
			return CalculatorNumberFactory.createZero(calculationMode).percentage(calculationMode);
		}

	}

	@Override
    public void doIt() throws InterimResultStackOverflowException {
        // if tax rate set then do calculation
        CalculatorNumber taxRate = calculator.getConfiguration().getTaxRate(taxNr);
        // A rate of zero counts as unset, so the user is asked for a rate instead of applying a
        // zero tax.
        if (taxRate == null || taxRate.getDoubleValue() == 0) {
            // get tax rate -> set on number input register
            CalculatorNumber taxRateOrZero = getTaxRateOrZero(calculator, taxNr);
            // Prefills the input register, which the tax rate screen edits: the stored rate, or
            // zero.
            calculator.getNumberInputRegister().setValue(taxRateOrZero);
            // set command which is executed after getting tax rate
            Intent setTaxRate = new Intent(activity, SetTaxRateActivity.class);
            // Carries operation and taxNr so the same tax calculation can run once the rate is
            // entered.
            CommandAfterTaxRateInput commandAfterTaxRateInput = new CommandAfterTaxRateInput(activity,
                    calculatorHolder,
                    operation,
                    taxNr);
            // save this command for after population
            calculatorHolder.setPendingTaxOperation(commandAfterTaxRateInput);
            activity.startActivityForResult(setTaxRate, CalculatorActivity.SET_TAX_RATE_REQUEST);
        } else {
            // The rate is known, so the tax operation runs at once with no input step.
            calculator.getCommandFactory().createTaxOperation(operation, taxNr).doIt();
        }
    }

}
