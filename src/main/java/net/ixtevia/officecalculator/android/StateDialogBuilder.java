/*
 * Builds the detailed calculator state dialog as a list of label/value rows for memory,
 * accumulator, input, pending operation, arithmetic mode, rounding and tax rate. The constructor
 * reads colors and labels from resources once, so rows always use those cached values.
 * createStateDialog inflates the dialog layout and has appendState fill its container from the
 * holder's current calculator. appendStateLine turns each entry into a horizontal row of two text
 * views. Register values are colored through the formatter's red-display check.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.Register;
import net.ixtevia.calculator.command.CalculatorCommand;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.calculator.number.CalculatorNumberFactory;

public class StateDialogBuilder {
	private final CalculatorBlueprint calculatorBlueprint;
	private final Activity activity;
	private final CalculatorHolder calculatorHolder;
	/**
	 * Colors resolved once by readResources; stateNegativeColor is applied only to register values
	 * that the formatter flags for red display.
	 */
	private int stateBackgroundColor, stateTextColor, stateNegativeColor;
	private String memLabel, accuLabel, inputLabel, opLabel, arithmeticLabel, decPlacesLabel, floatingPointLabel, roundingLabel,
			taxRateLabel;

	public StateDialogBuilder(CalculatorBlueprint calculatorBlueprint) {
		this.calculatorBlueprint = calculatorBlueprint;
		activity = calculatorBlueprint.getActivity();
		this.calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		// Must run after activity is assigned, because every resource is read through it.
		readResources();
	}

	/**
	 * An empty register produces no row at all. The sign-formatted string is both the shown value
	 * and the input that decides its color.
	 */
	private void appendRegisterStateLine(LinearLayout container, Register register, String label) {
		if (!register.isEmpty()) {
			String tmp = calculatorBlueprint.getFormatter().formatDisplayNumberSign(register.getValueAsString());
			appendStateLine(container, label, tmp, getValueColor(tmp));
		}
	}

	private void appendState(LinearLayout statePreferencesList) {
		// The calculator is fetched from the holder on each call rather than cached, so the dialog
		// reflects whichever calculator is current when it is built.
		CalculatorInterface calculator = calculatorHolder.getCalculator();
		appendRegisterStateLine(statePreferencesList, calculator.getMemoryRegister(), memLabel);
		appendRegisterStateLine(statePreferencesList, calculator.getAccumulator(), accuLabel);
		appendRegisterStateLine(statePreferencesList, calculator.getInputRegister(), inputLabel);
		// A null top means no pending operation; the operation row is still added, with an empty
		// value.
		CalculatorCommand calculatorCommand = calculator.getPendingOperations().top();
		String value = "";
		if (calculatorCommand != null) {
			// The operation is mapped back to its button data so the row shows the same label as
			// the key that produced it.
			BasicButtonData buttonData = calculatorBlueprint.getButtonDataMap().get4Operation(calculatorCommand.getOperation());
			value = buttonData.getLabelString();
		}
		appendStateLine(statePreferencesList, opLabel, value, stateTextColor);

		CalculatorModeManager modeManager = calculator.getMode();
		// In fixed-point mode the value is the place count plus the label, e.g. 2 places gives "2
		// " followed by decPlacesLabel; in floating-point mode it is the floating-point label
		// alone.
		if (modeManager.isFixedPointArithmetic()) {
			value = modeManager.getDecimalPlaces() + " " + decPlacesLabel;
		} else {
			value = floatingPointLabel;
		}
		appendStateLine(statePreferencesList, arithmeticLabel, value, stateTextColor);
		// The rounding row exists only in fixed-point mode; in floating-point mode it is left out
		// entirely.
		if (modeManager.isFixedPointArithmetic()) {
			value = "";
			if (modeManager.isFixedPointArithmetic()) {
				value = calculatorBlueprint.getRoundingConverter().rounding2String(modeManager.getRounding());
			}
			appendStateLine(statePreferencesList, roundingLabel, value, stateTextColor);
		}

		// Only the tax rate at index 0 is shown; a null rate still yields a tax row with an empty
		// value.
		CalculatorNumber taxrate = calculator.getConfiguration().getTaxRate(0);
		value = "";
		if (taxrate != null) {
			// The rate is first converted to a number of the current calculation mode, so it is
			// formatted with the same arithmetic as the other values.
			CalculatorNumber taxrate4Display = CalculatorNumberFactory.create(calculator.getMode().getCalculationMode(), taxrate);
			value = calculatorBlueprint.getFormatter().formatDisplayNumber(taxrate4Display, true, true);
		}
		appendStateLine(statePreferencesList, taxRateLabel, value, stateTextColor);
	}

	/**
	 * appends a view-group to the parent container
	 * 
	 * @param container
	 *            parent
	 * @param stateName
	 *            label of the state entry
	 * @param value
	 *            text value of the state entry
	 * @param color
	 *            the text color
	 */
	private void appendStateLine(LinearLayout container, String stateName, String value, int color) {
		// Each row spans the container width. The label wraps its content on the left and the
		// value view fills the remainder with right gravity, so values line up at the right edge.
		ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout lineLayout = new LinearLayout(activity);
		lineLayout.setLayoutParams(params);
		lineLayout.setOrientation(LinearLayout.HORIZONTAL);
		lineLayout.setBackgroundColor(stateBackgroundColor);

		TextView textView = new TextView(activity);
		textView.setTextAppearance(activity, R.style.StateDialogLabelText);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.LEFT);
		textView.setBackgroundColor(stateBackgroundColor);
		// The colon is appended here, so the label resources are stored without it.
		textView.setText(stateName + ":");
		lineLayout.addView(textView);

		textView = new TextView(activity);
		textView.setTextAppearance(activity, R.style.StateDialogText);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.RIGHT);
		textView.setBackgroundColor(stateBackgroundColor);
		textView.setText(value);
		// Only the value text receives the passed color; the label keeps the color of its style.
		textView.setTextColor(color);
		lineLayout.addView(textView);
		container.addView(lineLayout);
	}

	/**
	 * Returns the negative color when the formatter's displayNumberInRed accepts the formatted
	 * string, otherwise the normal text color.
	 */
	private int getValueColor(String value) {
		if (calculatorBlueprint.getFormatter().displayNumberInRed(value, null)) {
			return stateNegativeColor;
		}
		return stateTextColor;
	}

	/**
	 * read the text resources
	 */
	private void readResources() {
		// read colors
		stateBackgroundColor = activity.getResources().getColor(R.color.StateDialogBackground);
		stateTextColor = activity.getResources().getColor(R.color.StateDialogText);
		stateNegativeColor = activity.getResources().getColor(R.color.StateDialogNegative);

		// read labels
		memLabel = activity.getResources().getString(R.string.state_dialog_mem);
		accuLabel = activity.getResources().getString(R.string.state_dialog_accu);
		inputLabel = activity.getResources().getString(R.string.state_dialog_input);
		opLabel = activity.getResources().getString(R.string.state_dialog_op);
		arithmeticLabel = activity.getResources().getString(R.string.state_dialog_arithmetic);
		decPlacesLabel = activity.getResources().getString(R.string.state_dialog_decPlaces);
		floatingPointLabel = activity.getResources().getString(R.string.state_dialog_floatingPoint);
		roundingLabel = activity.getResources().getString(R.string.state_dialog_rounding);
		taxRateLabel = activity.getResources().getString(R.string.state_dialog_taxrate);
	}

	/**
	 * Builds a new dialog on every call and leaves showing it to the caller. The passed activity
	 * drives inflation and the builder, while rows are created with the constructor's activity.
	 */
	public AlertDialog createStateDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater factory = LayoutInflater.from(activity);
		View textEntryView = factory.inflate(R.layout.statedialog, null);
		LinearLayout statePreferencesList = (LinearLayout) textEntryView.findViewById(R.id.state_dialog);
		// Rows are filled from the calculator state at this moment and are not refreshed while the
		// dialog stays open.
		appendState(statePreferencesList);
		
		// display the dialog
		builder.setTitle(R.string.state_dialog_title)
			.setView(textEntryView)
			.setCancelable(true);
		// setCancelable(true) lets the dialog be dismissed with the back key.
		return builder.create();		
	}
		
}
