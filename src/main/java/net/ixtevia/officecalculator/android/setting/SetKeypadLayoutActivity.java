/*
 * Settings screen for the keypad layout. It loads the special-button display, portrait
 * numeric-button position, portrait layout, keypad size and button text size from the calculator
 * preferences into spinners and text fields. Typed sizes are parsed and clamped to the
 * KeypadSizeManager bounds before they are stored. OK writes all values back, saves and applies
 * them, notifies the holder's dispatchers and closes the screen; cancel just closes it.
 */
package net.ixtevia.officecalculator.android.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.KeypadSizeManager;
import net.ixtevia.officecalculator.android.R;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;
import net.ixtevia.officecalculator.android.widget.EnumSpinner;

public class SetKeypadLayoutActivity extends Activity implements
		CalculatorBlueprint.WithCalculatorBlueprint {
	protected CalculatorHolder calculatorHolder;
	protected CalculatorPreferences calculatorPreferences;

	/**
	 * Built in onCreate; every other method relies on onCreate having run first.
	 */
	protected CalculatorBlueprint calculatorBlueprint;
	private TextView keypadSizeTextView;
	private TextView keypadButtonTextSizeTextView;
	private String setKeypadLandscapeLayoutLabel;
	private EnumSpinner<BasicCalculatorPreferences.SpecialButtonsDisplay> specialButtonsDisplaySpinner;
	private EnumSpinner<BasicCalculatorPreferences.NumericButtonsPosition> numericButtonsPositionPortraitSpinner;
	private EnumSpinner<BasicCalculatorPreferences.KeypadLayoutPortrait> keypadLayoutPortraitSpinner;
	
	/**
	 * Parses the button text size field and clamps it to the manager's text size bounds. Empty or
	 * non-numeric text stays 0 and so becomes the minimum. For example, with bounds 50 to 150,
	 * "200" yields 150 and "abc" yields 50.
	 */
	private float getKeypadButtonTextSize() {
		KeypadSizeManager keypadSizeManager = calculatorBlueprint.getKeypadSizeManager();
		
		String sizeStr = keypadButtonTextSizeTextView.getText().toString();
		int size = 0;

		if (sizeStr != null) {
			try {
				size = Integer.parseInt(sizeStr);
			}
			catch (NumberFormatException e) {
				// no valid number
			}
		}

		// Bounds are truncated to int, so a fractional max such as 150.9 allows at most 150.
		int minSize = (int) keypadSizeManager.getKeypadMinButtonTextSize();
		int maxSize = (int) keypadSizeManager.getKeypadMaxButtonTextSize();

		if (size < minSize) {
			size = minSize;
		}

		if (size > maxSize) {
			size = maxSize;
		}

		return size;
	}

	/**
	 * Same parse-and-clamp as the text size, but bounded by the keypad min and max height;
	 * handleOk stores the result as the portrait size percentage.
	 */
	private float getKeypadSize() {
		KeypadSizeManager keypadSizeManager = calculatorBlueprint.getKeypadSizeManager();
		
		String sizeStr = keypadSizeTextView.getText().toString();
		int size = 0;

		if (sizeStr != null) {
			try {
				size = Integer.parseInt(sizeStr);
			}
			catch (NumberFormatException e) {
				// no valid number
			}
		}

		int minSize = (int) keypadSizeManager.getKeypadMinHeight();
		int maxSize = (int) keypadSizeManager.getKeypadMaxHeight();

		if (size < minSize) {
			size = minSize;
		}

		if (size > maxSize) {
			size = maxSize;
		}

		return size;
	}

	/**
	 * Always returns true, so the OK listener always goes on to notify and finish.
	 */
	private boolean handleOk() {
		calculatorPreferences.setSpecialButtonsDisplay(
				specialButtonsDisplaySpinner.getValue(), false);
		calculatorPreferences.setNumericButtonsPositionPortrait (
				numericButtonsPositionPortraitSpinner.getValue(), false);
		calculatorPreferences.setKeypadLayoutPortrait(
				keypadLayoutPortraitSpinner.getValue(), false);
		calculatorPreferences.setKeypadSizePortraitPercentage(
				getKeypadSize(), false);
		calculatorPreferences.setKeypadButtonTextSizePercentage(
				getKeypadButtonTextSize(), false);

		// Saves only after all five setters have run; updateChanges then applies the stored
		// values.
		calculatorPreferences.savePreferences();

		calculatorPreferences.updateChanges();

		return true;
	}

	/**
	 * Must run before setTitle in onCreate, which uses this label.
	 */
	private void readResources() {
		setKeypadLandscapeLayoutLabel = getResources().getString(
				R.string.keypadlayoutportrait_title);
	}

	private void registerButtonEventListeners() {
		Button okButton = (Button) findViewById(R.id.setkeypadlayout_ok);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (handleOk()) {
					// Dispatchers are notified only after the preferences are saved and applied,
					// then the screen closes.
					calculatorHolder.updateChanges4NotificationDispatchers();

					finish();
				}
			}
		});

		Button cancelButton = (Button) findViewById(R.id.setkeypadlayout_cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes without touching the preferences, so spinner and field edits are
				// discarded.
				finish();
			}
		});
	}

	@Override
	public CalculatorBlueprint getCalculatorBlueprint() {
		return calculatorBlueprint;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The blueprint wraps this activity and supplies the holder and preferences used by every
		// later step.
		calculatorBlueprint = new CalculatorBlueprint(
				this);
		calculatorHolder = calculatorBlueprint
				.getCalculatorHolder();
		calculatorPreferences = calculatorHolder.getPreferences();

		// Left icon in the title bar
		//
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		readResources();
		// Content is set only after requestWindowFeature above, because Android requires window
		// features to be requested before any content is added.
		setContentView(R.layout.setkeypadlayout);
		
		setTitle(setKeypadLandscapeLayoutLabel);

		// Unchecked casts: the layout must place EnumSpinner views under these ids.
		specialButtonsDisplaySpinner = (EnumSpinner<BasicCalculatorPreferences.SpecialButtonsDisplay>)findViewById(R.id.specialbuttonsdisplay_spinner);
		numericButtonsPositionPortraitSpinner = (EnumSpinner<BasicCalculatorPreferences.NumericButtonsPosition>)findViewById(R.id.numericbuttonspositionportrait_spinner);
		keypadLayoutPortraitSpinner = (EnumSpinner<BasicCalculatorPreferences.KeypadLayoutPortrait>)findViewById(R.id.keypadlayoutportrait_spinner);
		keypadSizeTextView = (TextView) findViewById(R.id.keypadsize_text);
		keypadButtonTextSizeTextView = (TextView) findViewById(R.id.keypad_buttontextsize_text);

		specialButtonsDisplaySpinner.setValue(
				calculatorPreferences.getSpecialButtonsDisplay());
		numericButtonsPositionPortraitSpinner.setValue(
				calculatorPreferences.getNumericButtonsPositionPortrait());
		keypadLayoutPortraitSpinner.setValue(
				calculatorPreferences.getKeypadLayoutPortrait());
		// The stored percentages are floats; they are truncated to int for display, which matches
		// the integer parsing in getKeypadSize and getKeypadButtonTextSize.
		keypadSizeTextView.setText(Integer.toString((int) calculatorPreferences
				.getKeypadSizePortraitPercentage()));
		keypadButtonTextSizeTextView
				.setText(Integer.toString((int) calculatorPreferences
						.getKeypadButtonTextSizePercentage()));

		// Listeners are registered last, so handleOk finds all views already looked up and filled
		// in.
		registerButtonEventListeners();
	}

}
