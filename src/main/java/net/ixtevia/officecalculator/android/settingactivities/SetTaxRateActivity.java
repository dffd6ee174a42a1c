/*
 * Number-entry screen that sets the calculator's tax rate. It plugs into NumberInputActivity by
 * supplying its own keypad UI, title, layout and OK handling. init switches the input register to
 * fixed-percentage mode and loads the labels. On OK, the entered value becomes tax rate slot 0
 * with the default label, and the preferences are saved.
 */
package net.ixtevia.officecalculator.android.settingactivities;

import android.os.Bundle;

import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.officecalculator.android.R;
import net.ixtevia.officecalculator.android.SetTaxRateKeypadUI;
import net.ixtevia.officecalculator.android.numberinput.NumberInputActivity;
import net.ixtevia.officecalculator.android.numberinput.NumberInputKeypadUI;

public class SetTaxRateActivity extends NumberInputActivity {
	/**
	 * Index of the single tax rate slot that this screen writes.
	 */
	public final static int TAX_RATE_NR = 0;
	private String setTaxTitleLabel;
	private String defaultTaxLabel;

	private void readResourcesSetTaxRateActivity() {
		setTaxTitleLabel = getResources().getString(R.string.settax_title);
		defaultTaxLabel = getResources().getString(R.string.default_tax_label);
	}

	@Override
	protected NumberInputKeypadUI createKeypadUI() {
		return new SetTaxRateKeypadUI(calculatorBlueprint, calculator.getNumberInputRegister());
	}

	@Override
	protected String createTitle() {
		return setTaxTitleLabel;
	}

	@Override
	protected boolean handleOk() {
		// Takes whatever value is in the input register at the moment OK is pressed.
		CalculatorNumber calculatorNumber = calculator.getNumberInputRegister().getValue();
		calculator.getConfiguration().setTaxRate(TAX_RATE_NR, calculatorNumber);
		// Also resets the slot's label to the default, replacing any earlier label.
		calculator.getConfiguration().setTaxLabel(TAX_RATE_NR, defaultTaxLabel);
		calculatorHolder.getPreferences().savePreferences();
		return true;
	}

	@Override
	protected boolean init() {
		super.init();
		// Set after super.init, which could otherwise reset the register.
		calculator.getNumberInputRegister().setFixedPercentage(true);
		readResourcesSetTaxRateActivity();
		return true;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.settaxrate);
	}
}
