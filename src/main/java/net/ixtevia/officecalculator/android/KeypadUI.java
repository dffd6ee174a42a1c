/*
 * Builds the portrait calculator keypad inside the activity and keeps it in step with preferences
 * and calculator state. updateKeypad clears the keypad container, inflates a layout chosen from
 * the numeric-button position and keypad layout preferences, then wires each button to a command
 * and relabels the clear and percentage buttons. The update callback compares a cached snapshot of
 * keypad preferences with the current values and rebuilds only when one differs, then relabels the
 * percentage button separately when its operation changed. The clear-all flag is exposed through
 * ClearAllSwitchable, and the command factory is built with this instance; flipping the flag
 * rewrites the clear button's label.
 */
package net.ixtevia.officecalculator.android;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Observable;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.PercentageInputManager;
import net.ixtevia.calculator.command.CalculatorCommandFactoryInterface;
import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.officecalculator.android.extendedcommand.ClearAllSwitchable;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;
import net.ixtevia.officecalculator.android.view.FunctionKeysHorizontalScrollView;

public class KeypadUI extends
		GeneralKeypadUI implements ClearAllSwitchable{

	/**
	 * Created in the constructor with a reference to this keypad, the calculator holder and the
	 * activity; createCommand routes every button through it.
	 */
	private final CalculatorCommandFactoryInterface commandFactory;

	/**
	 * Both clear labels are loaded once by readResources and must be set before setClearButtonText
	 * first runs.
	 */
	private String clearEntryLabel;
	private String clearAllLabel;

	/**
	 * False means the clear button shows the clear-entry label, true the clear-all label.
	 */
	private boolean clearAll = false;

	private FunctionKeysHorizontalScrollView functionKeysHorizontalScrollView;
	private String percentageLabel;
	private String percentageResultLabel;

	private final CalculatorHolder calculatorHolder;
	private final PercentageInputManager percentageInputManager;
	private final KeypadSizeManager keypadSizeManager;

	/**
	 * Cached so update relabels the percentage button only when the manager reports a different
	 * operation.
	 */
	private CalculatorInterface.Operation currentPercentageOperation;

	/**
	 * Snapshot of keypad-related preferences taken at construction and refreshed on each rebuild;
	 * update compares against these to decide whether the keypad needs inflating again.
	 */
	private BasicCalculatorPreferences.ButtonColors currentButtonColors = null;
	private BasicCalculatorPreferences.SpecialButtonsDisplay currentSpecialButtonsDisplay = null;
	private BasicCalculatorPreferences.KeypadLayoutPortrait currentKeypadLayoutPortrait = null;
	private BasicCalculatorPreferences.NumericButtonsPosition currentNumericButtonsPositionPortrait = null;
	private float currentKeypadSizePortraitPercentage;
	private float currentKeypadButtonTextSizePercentage;

	@Override
	public boolean isClearAll() {
		return clearAll;
	}

	/**
	 * Relabels only on an actual change, so repeated calls cost no view lookup.
	 */
	@Override
	public void resetClearAll() {
		if (clearAll) {
			clearAll = false;
			setClearButtonText();
		}
	}

	/**
	 * Same guard as resetClearAll: the button text changes only when the flag goes from false to
	 * true.
	 */
	@Override
	public void setClearAll() {
		if (clearAll == false) {
			clearAll = true;
			setClearButtonText();
		}
	}

	/**
	 * Must run before updateKeypad, which writes these labels onto the freshly inflated buttons.
	 */
	private void readResources() {
		clearEntryLabel = activity.getResources().getString(R.string.button_label_op_clear_entry);
		clearAllLabel = activity.getResources().getString(R.string.button_label_op_clear_all);
		percentageLabel = activity.getResources().getString(R.string.button_label_op_percentage);
		percentageResultLabel = activity.getResources().getString(R.string.button_label_op_percentage_result);
	}

	/**
	 * Order matters: the preference snapshot is taken before the first build, so a later update
	 * with unchanged preferences does not rebuild, and readResources precedes updateKeypad so the
	 * labels exist when the buttons are relabeled.
	 */
	public KeypadUI(CalculatorBlueprint calculatorBlueprint) {
		super(calculatorBlueprint, calculatorBlueprint.getButtonDataMap());
		this.calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		this.percentageInputManager = calculatorHolder.getCalculator().getPercentageInputManager();
		this.keypadSizeManager = calculatorBlueprint.getKeypadSizeManager();
		this.commandFactory = new ExtendedCommandFactory(this, calculatorHolder, activity);
		currentButtonColors = calculatorPreferences.getButtonColors();
		currentSpecialButtonsDisplay = calculatorPreferences.getSpecialButtonsDisplayHandlingAuto();
		currentNumericButtonsPositionPortrait = calculatorPreferences.getNumericButtonsPositionPortrait();
		currentKeypadLayoutPortrait = calculatorPreferences.getKeypadLayoutPortrait();
		currentKeypadSizePortraitPercentage = calculatorPreferences.getKeypadSizePortraitPercentage();
		currentKeypadButtonTextSizePercentage = calculatorPreferences.getKeypadButtonTextSizePercentage();
		currentPercentageOperation = percentageInputManager.getPercentageOperation();
		readResources();
		updateKeypad();
	}

	/**
	 * Looks the button up on every call because updateKeypad replaces all keypad views, so a kept
	 * reference would point at a discarded button.
	 */
	private void setClearButtonText() {
		final Button clearButton = (Button)activity.findViewById(R.id.op_clear);
		clearButton.setText(isClearAll()
				? clearAllLabel
						: clearEntryLabel);
	}

	/**
	 * Example: the layout preference goes from COMPACT to BIG_PLUS; the cached COMPACT differs, so
	 * all six cached values are overwritten and updateKeypad runs once. If nothing differs, only
	 * the percentage check below runs.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		final CalculatorPreferences calculatorPreferences = calculatorHolder.getPreferences();
		final BasicCalculatorPreferences.ButtonColors buttonColors = calculatorPreferences.getButtonColors();
		final BasicCalculatorPreferences.SpecialButtonsDisplay specialButtonsDisplay = calculatorPreferences.getSpecialButtonsDisplayHandlingAuto();
		final BasicCalculatorPreferences.NumericButtonsPosition numericButtonsPositionPortrait = calculatorPreferences.getNumericButtonsPositionPortrait();
		final BasicCalculatorPreferences.KeypadLayoutPortrait keypadLayoutPortrait = calculatorPreferences.getKeypadLayoutPortrait();
		final float keypadSizePortraitPercentage = calculatorPreferences.getKeypadSizePortraitPercentage();
		final float keypadButtonTextSizePercentage = calculatorPreferences.getKeypadButtonTextSizePercentage();
		// Rebuild the keypad when any keypad-related preference is unset or has changed
		if (currentButtonColors == null
				|| (currentButtonColors != null && currentButtonColors != buttonColors)
				||
				currentSpecialButtonsDisplay == null
				|| (currentSpecialButtonsDisplay != null && currentSpecialButtonsDisplay != specialButtonsDisplay)
				||
				currentNumericButtonsPositionPortrait == null
				|| (currentNumericButtonsPositionPortrait != null && currentNumericButtonsPositionPortrait != numericButtonsPositionPortrait)
				||
				currentKeypadLayoutPortrait == null
				|| (currentKeypadLayoutPortrait != null && currentKeypadLayoutPortrait != keypadLayoutPortrait)
				||
				currentKeypadSizePortraitPercentage == 0
				|| (currentKeypadSizePortraitPercentage == 0 || currentKeypadSizePortraitPercentage != keypadSizePortraitPercentage)
				||
				currentKeypadButtonTextSizePercentage == 0
				|| currentKeypadButtonTextSizePercentage != keypadButtonTextSizePercentage
				){
			currentButtonColors = buttonColors;
			currentSpecialButtonsDisplay = specialButtonsDisplay;
			currentNumericButtonsPositionPortrait = numericButtonsPositionPortrait;
			currentKeypadLayoutPortrait = keypadLayoutPortrait;
			currentKeypadSizePortraitPercentage = keypadSizePortraitPercentage;
			currentKeypadButtonTextSizePercentage = keypadButtonTextSizePercentage;
			updateKeypad();
		}
		// Checked independently of the rebuild, since the percentage operation comes from
		// calculator state rather than preferences.
		final CalculatorInterface.Operation newPercentageOperation = percentageInputManager.getPercentageOperation();
		if (currentPercentageOperation != newPercentageOperation) {
			currentPercentageOperation = newPercentageOperation;
			setPercentageButtonText();
		}
	}

	/**
	 * PERCENTAGE_INPUT shows the plain percentage label; any other operation shows the
	 * percentage-result label.
	 */
	private void setPercentageButtonText() {
		final Button button = (Button)activity.findViewById(R.id.op_percentage_result);
		button.setText(currentPercentageOperation == CalculatorInterface.Operation.PERCENTAGE_INPUT
				?
						percentageLabel
						: percentageResultLabel);
	}

	/**
	 * Numeric buttons pass their input string, tax operations are created with a second argument
	 * of 0, and every other operation uses the generic factory method.
	 */
	@Override
	protected CalculatorCommandInterface createCommand(ButtonData buttonData) {
		final CalculatorInterface.Operation operation = buttonData.getOperation();
		if (operation == CalculatorInterface.Operation.NUMERIC_INPUT) {
			return commandFactory.createNumericInput(buttonData.getInputString());
		} else if (operation.isTaxOperation()) {
			return commandFactory.createTaxOperation(operation, 0);
		} else {
			return commandFactory.create(operation);
		}
	}

	@Override
	public void updateKeypad() {
		final ViewGroup keypadKeys = activity.findViewById(R.id.keypad);
		// Old children are removed first so successive rebuilds do not stack layouts in the
		// container.
		keypadKeys.removeAllViews();
		CalculatorPreferences calculatorPreferences = calculatorHolder.getPreferences();
		BasicCalculatorPreferences.SpecialButtonsDisplay specialButtonsDisplay = calculatorPreferences.getSpecialButtonsDisplayHandlingAuto();
		// Function keys are inflated before the numeric layout, so they come first among the
		// container's children.
		if (specialButtonsDisplay != BasicCalculatorPreferences.SpecialButtonsDisplay.OFF) {
			final LayoutInflater inflater = LayoutInflater.from(activity);
			inflater.inflate(R.layout.functionkeys, keypadKeys, true);
		}
		// The two preferences pick one of six layouts, e.g. RIGHT with LARGE_BUTTONS inflates
		// keypadlarge_numbuttonsright; a value matching no case inflates no numeric layout.
		switch (calculatorPreferences.getNumericButtonsPositionPortrait()) {
		case LEFT:
			switch (calculatorPreferences.getKeypadLayoutPortrait()) {
			case COMPACT:
				final LayoutInflater inflater1 = LayoutInflater.from(activity);
				inflater1.inflate(R.layout.keypadcompact_numbuttonsleft, keypadKeys, true);
				break;
			case LARGE_BUTTONS:
				final LayoutInflater inflater2 = LayoutInflater.from(activity);
				inflater2.inflate(R.layout.keypadlarge_numbuttonsleft, keypadKeys, true);
				break;
			case BIG_PLUS:
				final LayoutInflater inflater3 = LayoutInflater.from(activity);
				inflater3.inflate(R.layout.keypadbigplus_numbuttonsleft, keypadKeys, true);
				break;
			default:
				break;
			}
			break;
		case RIGHT:
			switch (calculatorPreferences.getKeypadLayoutPortrait()) {
			case COMPACT:
				final LayoutInflater inflater1 = LayoutInflater.from(activity);
				inflater1.inflate(R.layout.keypadcompact_numbuttonsright, keypadKeys, true);
				break;
			case LARGE_BUTTONS:
				final LayoutInflater inflater2 = LayoutInflater.from(activity);
				inflater2.inflate(R.layout.keypadlarge_numbuttonsright, keypadKeys, true);
				break;
			case BIG_PLUS:
				final LayoutInflater inflater3 = LayoutInflater.from(activity);
				inflater3.inflate(R.layout.keypadbigplus_numbuttonsright, keypadKeys, true);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Listeners and decorations are applied only after inflation, because they act on the
		// buttons now in the container.
		registerEventListeners(keypadKeys);
		decorateButtons(keypadKeys);
		setDecimalPointButtonText(keypadKeys, R.id.num_point);
		// findViewById returns null when no view with this id is present, so this field can be
		// null, for instance when function keys were not inflated.
		functionKeysHorizontalScrollView = (FunctionKeysHorizontalScrollView) activity.findViewById(R.id.functionkeyshorizontalscrollview);
		// the new buttons show the calculator's state, not the default labels
		setClearButtonText();
		setPercentageButtonText();
	}

	/**
	 * Returns null when no function-key scroll view was found at the last rebuild.
	 */
	public FunctionKeysHorizontalScrollView.ScrollState getFunctionKeysScrollState() {
		if (functionKeysHorizontalScrollView != null) {
			return functionKeysHorizontalScrollView.getScrollState();
		} else {
			return null;
		}
	}

	/**
	 * Does nothing when the scroll view is absent, so a stored scroll state is dropped in that
	 * case.
	 */
	public void setFunctionKeysInitialScrollState(FunctionKeysHorizontalScrollView.ScrollState scrollState) {
		if (functionKeysHorizontalScrollView != null) {
			functionKeysHorizontalScrollView.setInitialScrollState(scrollState);
		}
	}

}
