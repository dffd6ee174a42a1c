/*
 * Runs the clear dialog: three check boxes choose whether input, tape and memory are cleared, and
 * a spinner picks the double-click clear action kept in preferences. onCreate gets the calculator
 * from the shared holder and loads resources, then sets up the spinner, the check boxes and the
 * buttons. OK saves a changed spinner choice, builds a ClearCommand from the check boxes, runs it
 * and closes. Cancel closes without touching the calculator or preferences.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.command.ClearCommand;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

public class CeActivity extends Activity implements 
	CalculatorBlueprint.WithCalculatorBlueprint {

	private CalculatorBlueprint calculatorBlueprint;
	private String dialogTitleLabel;
	private CalculatorHolder calculatorHolder;
	private CalculatorInterface calculator;
	/**
	 * Null until the spinner reports a selection, or when the selected entry value matches no enum
	 * constant; OK then leaves the stored preference alone.
	 */
	private BasicCalculatorPreferences.DoubleClickClearAction doubleClickClearAction;
	/**
	 * Enum names parallel to the spinner's display entries, filled by readResources, which must
	 * run before the spinner is set up.
	 */
	private String[] doubleClickClearActionEntryValues = null;
	
	
	/**
	 * Maps a spinner position to its enum through the parallel entry-value array. A position
	 * outside the array, or a value that is no constant name, gives null.
	 */
	private BasicCalculatorPreferences.DoubleClickClearAction convertCeConfigSpinner2DoubleClickClearAction(int pos) {
		if ((pos < 0) || pos >= doubleClickClearActionEntryValues.length) {
			return null;
		}
		String entryValue = doubleClickClearActionEntryValues[pos];
		try {
			return BasicCalculatorPreferences.DoubleClickClearAction.valueOf(entryValue);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	
	/**
	 * Reverse lookup by enum name, returning -1 when the name is not among the entry values.
	 * Expects a non-null action, since toString is called on it.
	 */
	private int convertDoubleClickClearAction2CeConfigSpinnerPos(BasicCalculatorPreferences.DoubleClickClearAction doubleClickClearAction) {
		String doubleClickClearActionAsString = doubleClickClearAction.toString();
		return Arrays.asList(doubleClickClearActionEntryValues).indexOf(doubleClickClearActionAsString);
	}
	
	
	/**
	 * Each part's box is enabled and checked by the same ClearCommand test. A part that cannot be
	 * cleared therefore shows disabled and unchecked, and readClearConfig never requests it.
	 */
	private void enableDisableInputFields() {

		CheckBox cb = (CheckBox)findViewById(R.id.clear_input_check_box);

		cb.setEnabled(ClearCommand.isClearInputEnabled(calculator));
		cb.setChecked(ClearCommand.isClearInputEnabled(calculator));

		TextView tv = (TextView)findViewById(R.id.clear_input_text);
		
		tv.setEnabled(ClearCommand.isClearInputEnabled(calculator));

		
		
		cb = (CheckBox)findViewById(R.id.clear_tape_check_box);

		cb.setEnabled(ClearCommand.isClearTapeEnabled(calculator));
		cb.setChecked(ClearCommand.isClearTapeEnabled(calculator));

		tv = (TextView)findViewById(R.id.clear_tape_text);
		
		tv.setEnabled(ClearCommand.isClearTapeEnabled(calculator));

		
		cb = (CheckBox)findViewById(R.id.clear_memory_check_box);

		cb.setEnabled(ClearCommand.isClearMemoryEnabled(calculator));
		cb.setChecked(ClearCommand.isClearMemoryEnabled(calculator));
		
		tv = (TextView)findViewById(R.id.clear_memory_text);

		tv.setEnabled(ClearCommand.isClearMemoryEnabled(calculator));
	}
	

	private void initCeConfigSpinner() {
		Spinner s = (Spinner) findViewById(R.id.ce_config_spinner);
		ArrayAdapter adapter = ArrayAdapter.createFromResource(
				this, R.array.doubleClickClearAction_entries, R.layout.dialog_spinner_item);
		s.setAdapter(adapter);
		CalculatorPreferences preferences = calculatorHolder.getPreferences();
		BasicCalculatorPreferences.DoubleClickClearAction doubleClickClearAction = preferences.getDoubleClickClearAction();
		int pos = convertDoubleClickClearAction2CeConfigSpinnerPos(doubleClickClearAction);
		// An unmatched preference (-1) leaves the spinner at its default selection.
		if (pos >= 0) {
			s.setSelection(pos);
		}

		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
				// Only records the choice; it is saved when OK is pressed.
				CeActivity.this.doubleClickClearAction = convertCeConfigSpinner2DoubleClickClearAction(pos);

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		s.setOnItemSelectedListener(listener);		
	}
	
	
	/**
	 * Copies the current check box states into a new ClearConfig, one flag per part.
	 */
	private ClearCommand.ClearConfig readClearConfig() {
		ClearCommand.ClearConfig config = new ClearCommand.ClearConfig();
		CheckBox cb = (CheckBox)findViewById(R.id.clear_input_check_box);
		config.setClearInput(cb.isChecked());
		cb = (CheckBox)findViewById(R.id.clear_tape_check_box);
		config.setClearTape(cb.isChecked());
		cb = (CheckBox)findViewById(R.id.clear_memory_check_box);
		config.setClearMemory(cb.isChecked());

		return config;				
	}
	

	private void readResources() {
		Resources res = getResources();
		dialogTitleLabel = res.getString(R.string.ce_title);
		doubleClickClearActionEntryValues = res.getStringArray(R.array.doubleClickClearAction_entryvalues);
	}	
	

	private void registerButtonEventListeners() {
		Button button = (Button)findViewById(R.id.clear_ok);
		View.OnClickListener cl = new View.OnClickListener(){

			public void onClick(View arg0) {
				// Saves only when a choice exists and differs from the stored one, avoiding a
				// needless write.
				if (doubleClickClearAction != null) {
					CalculatorPreferences preferences = calculatorHolder.getPreferences();
					if (preferences.getDoubleClickClearAction() != doubleClickClearAction) {
						preferences.setDoubleClickClearAction(doubleClickClearAction);
						preferences.savePreferences();
					}
				}
				// Clearing runs even without a spinner choice, and an overflow swallowed inside
				// clear still lets the dialog close.
				clear();
				finish();
			}
		};
		button.setOnClickListener(cl);
		
		button = (Button)findViewById(R.id.clear_cancel);
		cl = new View.OnClickListener(){

			public void onClick(View arg0) {
				finish();
			}
		};
		button.setOnClickListener(cl);
	}	

	
	/**
	 * Creates the clear command through the calculator's factory and runs it at once. An
	 * InterimResultStackOverflowException is dropped, so the caller carries on.
	 */
	protected void clear() {
		try {
			CalculatorCommandInterface clearCommand = calculator.getCommandFactory().createClearCommand(readClearConfig());
			clearCommand.doIt();
		} catch (InterimResultStackOverflowException e)
		{
			// no handling
		}
	}
	
	
	public CalculatorBlueprint getCalculatorBlueprint() {
		return calculatorBlueprint;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calculatorBlueprint = new CalculatorBlueprint(this);
		calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		calculator = calculatorHolder.getCalculator();	
		// The window feature is requested before setContentView, as Android requires.
		// readResources comes before initCeConfigSpinner because the spinner lookups use the entry
		// values it loads.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		readResources();
		setContentView(R.layout.ce_dialog);
		setTitle(dialogTitleLabel);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 	R.drawable.ic_menu_clear);
		initCeConfigSpinner();
		enableDisableInputFields();
		registerButtonEventListeners();
	}

}
