/*
 * Screen for editing the portrait keypad layout. onCreate loads the current preferences into three
 * enum spinners and two text fields, and wires OK and Cancel. OK reads every control back, clamps
 * the two numeric fields to the size manager's limits, writes the values into the shared
 * preferences, saves them and notifies listeners before closing. Cancel closes without writing
 * anything.
 */
package net.ixtevia.officecalculator.android.settingactivities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.ixtevia.officecalculator.android.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.CalculatorPreferences;
import net.ixtevia.officecalculator.android.KeypadSizeManager;
import net.ixtevia.officecalculator.android.R;
import net.ixtevia.officecalculator.android.widget.EnumSpinner;

public class SetKeypadLayoutActivity extends Activity {
	/**
	 * Shared holder obtained in onCreate; it supplies the preferences, the size limits and the
	 * change dispatch used by OK.
	 */
	protected CalculatorHolder calculatorHolder;
	protected CalculatorPreferences calculatorPreferences;
	private EnumSpinner<BasicCalculatorPreferences.KeypadLayoutPortrait> keypadLayoutPortraitSpinner;
	private TextView keypadSizeTextView;
	private TextView keypadButtonTextSizeTextView;
	private String setKeypadLandscapeLayoutLabel;
	private EnumSpinner<BasicCalculatorPreferences.NumericButtonsPosition> numericButtonsPositionPortraitSpinner;
	private EnumSpinner<BasicCalculatorPreferences.SpecialButtonsDisplay> specialButtonsDisplaySpinner;

	/**
	 * Text that is not a whole number, including empty text, becomes 0 and is then clamped up to
	 * the minimum. For example, with limits 50 and 150, "abc" gives 50 and "200" gives 150. The
	 * limits are truncated to int before comparing.
	 */
	private float getKeypadButtonTextSize() {
		KeypadSizeManager keypadSizeManager = calculatorHolder.getKeypadSizeManager();
		String valueString = keypadButtonTextSizeTextView.getText().toString();
		int value = 0;
		try {
			if (valueString != null) {
				value = Integer.parseInt(valueString);
			}
		} catch (NumberFormatException e) {
			//Do nothing.
		}
		int min = (int) keypadSizeManager.getKeypadMinButtonTextSize();
		int max = (int) keypadSizeManager.getKeypadMaxButtonTextSize();
		if (value < min) {
			value = min;
		}
		if (value > max) {
			value = max;
		}
		return value;
	}

	/**
	 * Same parse-and-clamp rule as the button text size, but bounded by the keypad's minimum and
	 * maximum height.
	 */
	private float getKeypadSize() {
		KeypadSizeManager keypadSizeManager = calculatorHolder.getKeypadSizeManager();
		String valueString = keypadSizeTextView.getText().toString();
		int value = 0;
		try {
			if (valueString != null) {
				value = Integer.parseInt(valueString);
			}
		} catch (NumberFormatException e) {
			//Do nothing.
		}
		int min = (int) keypadSizeManager.getKeypadMinHeight();
		int max = (int) keypadSizeManager.getKeypadMaxHeight();
		if (value < min) {
			value = min;
		}
		if (value > max) {
			value = max;
		}
		return value;
	}

	/**
	 * Every setter is called with false, and the preferences are saved and updated once, after all
	 * five values are set. This always returns true, so OK always closes the screen.
	 */
	private boolean handleOk() {
		calculatorPreferences.setSpecialButtonsDisplay(specialButtonsDisplaySpinner.getValue(), false);
		calculatorPreferences.setNumericButtonsPositionPortrait(numericButtonsPositionPortraitSpinner.getValue(), false);
		calculatorPreferences.setKeypadLayoutPortrait(keypadLayoutPortraitSpinner.getValue(), false);
		calculatorPreferences.setKeypadSizePortraitPercentage(getKeypadSize(), false);
		calculatorPreferences.setKeypadButtonTextSizePercentage(getKeypadButtonTextSize(), false);
		calculatorPreferences.savePreferences();
		calculatorPreferences.updateChanges();
		return true;
	}

	private void readResources() {
		// Read before setContentView so that setTitle in onCreate has the label ready.
		setKeypadLandscapeLayoutLabel = getResources().getString(R.string.keypadlayoutportrait_title);
	}

	private void registerButtonEventListeners() {
		((Button) findViewById(R.id.setkeypadlayout_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				boolean result = handleOk();
				if (result) {
					// Runs only after the preferences are saved, so dispatchers see the new
					// values.
					calculatorHolder.updateChanges4NotificationDispatchers();
					finish();
				}
			}
		});
		((Button) findViewById(R.id.setkeypadlayout_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Leaves without touching the preferences, so edits in the controls are discarded.
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceSate) {
		super.onCreate(savedInstanceSate);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		readResources();
		setContentView(R.layout.setkeypadlayout);
		setTitle(setKeypadLandscapeLayoutLabel);
		calculatorHolder = CalculatorHolder.getInstance(this);
		calculatorPreferences = calculatorHolder.getPreferences();
		specialButtonsDisplaySpinner = (EnumSpinner<BasicCalculatorPreferences.SpecialButtonsDisplay>) findViewById(R.id.specialbuttonsdisplay_spinner);
		numericButtonsPositionPortraitSpinner = (EnumSpinner<BasicCalculatorPreferences.NumericButtonsPosition>) findViewById(R.id.numericbuttonspositionportrait_spinner);
		keypadLayoutPortraitSpinner = (EnumSpinner<BasicCalculatorPreferences.KeypadLayoutPortrait>) findViewById(R.id.keypadlayoutportrait_spinner);
		keypadSizeTextView = (TextView) findViewById(R.id.keypadsize_text);
		keypadButtonTextSizeTextView = (TextView) findViewById(R.id.keypad_buttontextsize_text);
		specialButtonsDisplaySpinner.setValue(calculatorPreferences.getSpecialButtonsDisplay());
		numericButtonsPositionPortraitSpinner.setValue(calculatorPreferences.getNumericButtonsPositionPortrait());
		keypadLayoutPortraitSpinner.setValue(calculatorPreferences.getKeypadLayoutPortrait());
		// Stored percentages are truncated to int for display; getKeypadSize parses them back as
		// integers.
		keypadSizeTextView.setText(Integer.toString((int) calculatorPreferences.getKeypadSizePortraitPercentage()));
		keypadButtonTextSizeTextView.setText(Integer.toString((int) calculatorPreferences.getKeypadButtonTextSizePercentage()));
		registerButtonEventListeners();
	}
}
