/*
 * Lets the user overwrite the number on one tape line, chosen by the line number passed in the
 * launching intent. init checks the tape and the line number and finds the line. createTitle and
 * updateContent show the line number and current value. handleOk copies the number input register
 * into the line's Value, either directly or inside a percentage operator, then refreshes the line
 * and tape dates.
 */
package net.ixtevia.officecalculator.android;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.expression.IllegalCyclicReferenceException;
import net.ixtevia.calculator.expression.PercentageOperator;
import net.ixtevia.calculator.expression.Value;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.calculator.number.CalculatorNumberFactory;
import net.ixtevia.officecalculator.android.numberinput.NumberInputActivity;

public class ChangeTapeLineActivity extends NumberInputActivity {
	
	public static final String MARKED_TAPE_LINE_NR_EXTRA_PARAM = "net.ixtevia.officecalculator.android.ChangeTapeLineActivity.markedTapeLineNr";
	private String changeTapeLineTitleLabel;
	private ScrollingTapeLine tapeLine;
	
	
	private String createValueString(ScrollingTapeLine tapeLine) {
		CalculatorNumber valueToChange = getValueToChange(tapeLine);

		String valueString = calculatorBlueprint.getFormatter().formatDisplayNumber(valueToChange);
		
		// Percentage-operator lines show their formatted operand followed by %.
		if (tapeLine.isPercentageOperator()) {
			valueString += "%";
		}

		return valueString;
	}
	
	
	/**
	 * Accepts only value lines and percentage-operator lines, whose operand is cast to Value; any
	 * other line kind raises InternalError.
	 */
	public static CalculatorNumber getValueToChange(ScrollingTapeLine tapeLine) {
		Expression expr;
		if (tapeLine.isValue()) {
			expr = tapeLine.getExpression();
		} else if (tapeLine.isPercentageOperator()) {
			expr = ((PercentageOperator)tapeLine.getExpression()).getExpr();
		} else {
			throw new InternalError("ChangeTapeLineDialog can not be applied.");
		}
		return ((Value)expr).getValue();	
	}
	

	
	private void readResourcesChangeTapeLineActivity() {
		Resources res = getResources();
		changeTapeLineTitleLabel = res.getString(R.string.changetapeline_title);
	}	
	
	
	@Override
	protected String createTitle() {
		String lineNrLabel = calculatorBlueprint.getFormatter().formatScrollingTapeLineNumberWithNumberAsDefault(tapeLine);

		return changeTapeLineTitleLabel + " " + lineNrLabel;
		
	}

	@Override
	protected boolean handleOk() {
		if (tapeLine.isValue())
		{
			Value v = (Value)tapeLine.getExpression();
			try { 
				CalculatorNumber newValue = calculator.getNumberInputRegister().getValue();
				// An empty input register stores zero in the current calculation mode instead of
				// null.
				if (newValue == null)
				{
					newValue = CalculatorNumberFactory.createZero(calculator.getMode().getCalculationMode());
				}
				v.setValue(newValue);
			} catch (IllegalCyclicReferenceException icre) {
				throw new InternalError("IllegalCyclicReferenceException unexpected.");
			}
		}
		else if (tapeLine.isPercentageOperator())
		{
			PercentageOperator po = (PercentageOperator)tapeLine.getExpression();
			Value v = (Value)po.getExpr();
			try { 
				CalculatorNumber newValue = calculator.getNumberInputRegister().getValue();
				if (newValue == null)
				{
					newValue = CalculatorNumberFactory.createZero(calculator.getMode().getCalculationMode());
				}
				v.setValue(newValue);
			} catch (IllegalCyclicReferenceException icre) {
				throw new InternalError("IllegalCyclicReferenceException unexpected.");
			}
		}
		// Dates are refreshed whichever branch ran, including when neither matched and no value
		// was written.
		tapeLine.updateLineDate();
		calculator.getScrollingTape().updateDate();
		return true;
	}

	@Override
	protected boolean init() {
		super.init();
		ScrollingTape tape = calculator.getScrollingTape();
		// An empty tape returns false without finishing the activity, unlike the bad line number
		// case below.
		if (tape.size()== 0) {
			return false;
		}
		Intent intent = this.getIntent();
		// A missing extra yields 0, which is below the lowest accepted line number 1, so the
		// activity finishes.
		int markedLineNr = intent.getIntExtra(MARKED_TAPE_LINE_NR_EXTRA_PARAM, 0);
		if (markedLineNr < 1) {
			finish();
			return false;
		}
		// Loaded only once both checks pass.
		readResourcesChangeTapeLineActivity();
		tapeLine = tape.getLineByLineNr(markedLineNr);
		if (tapeLine.isValue()) {
			Value v = (Value)tapeLine.getExpression();
			// A value line already holding a percentage switches the input register to fixed
			// percentage for the edit.
			if (v.getValue().isPercentage()) {
				calculator.getNumberInputRegister().setFixedPercentage(true);
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.changetapeline);
	}

	
	@Override
	protected void updateContent() {
		TextView changetapeline_value = (TextView)findViewById(R.id.changetapeline_value);
		// The view lookup is null-checked, so a layout without this field shows no value.
		if (changetapeline_value != null) {
			changetapeline_value.setText(createValueString(tapeLine));
		}
		
	}
	

}
