/*
 * A settings entry that shows and edits the tax rate held in slot TAX_NR of the calculator
 * configuration. init takes the calculator from the hosting activity's blueprint. getSummary puts
 * the current rate, formatted for display, above the static summary. onClick loads the current
 * rate into the calculator's number input register and then opens SetTaxRateActivity, which edits
 * that value.
 */
package net.ixtevia.officecalculator.android.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.calculator.number.CalculatorNumberFactory;
import net.ixtevia.officecalculator.android.CalculatorActivity;
import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.extendedcommand.CommandWithTaxRateInput;
import net.ixtevia.officecalculator.android.setting.SetTaxRateActivity;

public class TaxRatePreference extends Preference {
	/**
	 * Same slot as SetTaxRateActivity.TAX_RATE_NR, so both read and write the same rate.
	 */
	public static final int TAX_NR = 0;

	private Activity activity;
	private CalculatorHolder calculatorHolder;
	private CalculatorInterface calculator;
	private CalculatorBlueprint calculatorBlueprint;

	
	public TaxRatePreference(Context context) {
		super(context);
		init(context);
	}
	
	public TaxRatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TaxRatePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (!(context instanceof Activity)) {
			throw new InternalError("TaxPreference can only be used in an activity.");
		}
		
		activity = (Activity) context;
		
		// The context must also implement WithCalculatorBlueprint, or this cast throws
		// ClassCastException.
		CalculatorBlueprint.WithCalculatorBlueprint activityWithCalculatorBlueprint = (CalculatorBlueprint.WithCalculatorBlueprint)context;
		
		calculatorBlueprint = activityWithCalculatorBlueprint.getCalculatorBlueprint();
		calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		calculator = calculatorHolder.getCalculator();
	}

	@Override
	public CharSequence getSummary() {
		CharSequence summary = super.getSummary();
		
		CalculatorNumber taxRateCalculationMode = calculator.getConfiguration().getTaxRate(TAX_NR);
		// No rate stored yet, so only the plain summary is shown.
		if (taxRateCalculationMode == null) {
			return summary;
		}
			
		
		// Converts the stored rate into the calculator's current calculation mode before
		// formatting it.
		CalculatorNumber taxRateDisplay = CalculatorNumberFactory.create(
				calculator.getMode().getCalculationMode(), taxRateCalculationMode);
		
		String taxRateDisplayString = calculatorBlueprint.getFormatter().formatDisplayNumber(
				taxRateDisplay, true, true);
		
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		sb.append(taxRateDisplayString);
		sb.append(']');
		
		// For example, a formatted rate X and a summary "Sales tax" give "[X]", a line break, then
		// "Sales tax". An empty summary gives just "[X]".
		if (summary != null && summary.length() > 0) {
			sb.append('\n');
			sb.append(summary);
		}
		
		return sb.toString();
	}

	@Override
	protected void onClick() {
		// If no rate is stored, zero is used, so the input screen always starts from a defined
		// value.
		CalculatorNumber taxRate = CommandWithTaxRateInput.getTaxRateOrZero(calculator, TAX_NR);
		
		// set the input register to the tax rate
		//
		calculator.getNumberInputRegister().setValue(taxRate);
		
		Intent intent = new Intent(activity, SetTaxRateActivity.class);
		// Cleared so that saving here is not followed by a tax calculation left pending.
		calculatorHolder.setPendingTaxOperation(null);
		activity.startActivityForResult(intent, CalculatorActivity.SET_TAX_RATE_REQUEST);
	}

}
