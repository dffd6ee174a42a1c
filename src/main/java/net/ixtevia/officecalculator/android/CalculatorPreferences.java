/*
 * Loads and stores the Android calculator's user settings in a private SharedPreferences file, on
 * top of the preference fields and setters inherited from BasicCalculatorPreferences.
 * restorePreferences reads each key and falls back to the current in-memory value when a key is
 * absent or its stored text no longer parses. It then range-checks the result with
 * verifyPreferences and finishes with updateChanges. savePreferences writes every value back in
 * one editor commit. Settings that can be AUTO are resolved by the methods ending in HandlingAuto,
 * which compare the window or display height in centimetres against fixed thresholds.
 */
package net.ixtevia.officecalculator.android;

import android.content.Context;
import android.content.SharedPreferences;

import net.ixtevia.calculator.InputOutputMode;
import net.ixtevia.calculator.OperationsMode;
import net.ixtevia.calculator.ScrollingTapeMode;
import net.ixtevia.calculator.TaxConfiguration;
import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;

import org.json.JSONException;

/**
 * Calculator preferences handling for Android, extended from BasicCalculatorPreferences.
 */
public class CalculatorPreferences extends BasicCalculatorPreferences {

	/*
	 * This String constants are persisted! Don't change but only add additional ones.
	 */
	public static final String SHARED_PREFERENCES_NAME = "net.ixtevia.officecalculator.android.Preferences";	
	public static final String CURRENT_VERSION_CODE = "currentVersionCode";
	public static final String CURRENT_VERSION_NAME = "currentVersionName";
	public static final String MIGRATED_FROM_VERSION_CODE = "migratedFromVersionCode";
	public static final String MIGRATED_FROM_VERSION_NAME = "migratedFromVersionName";
	public static final String HAPTIC_FEEDBACK = "hapticFeedback";
	public static final String DECIMAL_POINT_MODE = "decimalPointMode";
	public static final String PERCENTAGE_TAPE_MODE = "percentageTapeMode";
	public static final String NUMBERING_TAPE_MODE =  "numberingTapeMode";
	public static final String NEGATIVE_NUMBER_DISPLAY = "negativeNumberDisplay";
	public static final String ARITHMETIC = "arithmetic";
	public static final String ROUNDING = "rounding";
	/**
	 * Decimal places are stored as a string rather than an int, so restore parses them with
	 * Integer.parseInt and save writes them with Integer.toString; both sides must keep this
	 * format.
	 */
	public static final String DECIMAL_PLACES_STRING =  "decimalPlacesString";
	public static final String BUTTON_COLORS =  "buttonColors";
	public static final String GROUPING_DECIMAL_SEPARATOR =  "groupingDecimalSeparator";
	public static final String KEYPAD_LAYOUT_PORTRAIT = "keypadLayoutPortrait";
	public static final String ORIENTATION_CONFIGURATION = "orientationConfiguration";
	public static final String SPECIAL_BUTTONS_DISPLAY = "specialButtonsDisplay";
	public static final String NUMERIC_BUTTONS_POSITION_PORTRAIT = "numericButtonsPositionPortrait";
	public static final String TAPE_CLICK_INTERACTION = "tapeClickInteraction";
	/**
	 * Like the decimal places, the clear-tape interval is stored as a string, so the read and
	 * write sides must agree on that type.
	 */
	public static final String CLEAR_TAPE_INTERVAL_HOURS =  "clearTapeIntervalHours";
	public static final String ORDER_OF_OPERATIONS =  "orderOfOperations";
	public static final String INTERIM_RESULT_OP_PRECEDENCE_DISPLAY = "interimResultOpPrecedenceDisplay";
	/**
	 * TAX_RATE and TAX_LABEL are key prefixes: the tax index 0 to 9 is appended, so slot 3 is
	 * stored under "taxRate3" and "taxLabel3".
	 */
	public static final String TAX_RATE =  "taxRate";
	public static final String TAX_LABEL = "taxLabel";
	public static final String KEYPAD_SIZE_PORTRAIT_PERCENTAGE =  "keypadSizePortraitPercentage";
	public static final String KEYPAD_BUTTON_TEXT_SIZE_PERCENTAGE =  "keypadButtonTextSizePercentage";
	public static final String FUNCTION_KEYS_SCROLL_POS_PERCENTAGE =  "functionKeysScrollPosPerc";
	public static final String CALCULATOR_RECENT_SAVE_DATE = "calculatorRecentSaveDate";	
	public static final String DOUBLE_CLICK_CLEAR_ACTION = "doubleClickClearAction";	
	public static final String SHOW_FOOTER_BAR = "showFooterBar";	

	/**
	 * Every Android access in this class goes through this holder: the activity, orientation
	 * manager, window size helper and keypad size manager.
	 */
	private CalculatorHolder calculatorHolder;
	/**
	 * The orientation setting lives here rather than in the base class and starts as DYNAMIC.
	 * Because restorePreferences uses the current value as its fallback, DYNAMIC is what applies
	 * when no orientation key was ever saved.
	 */
	private OrientationManager.OrientationConfiguration orientationConfiguration = OrientationManager.OrientationConfiguration.DYNAMIC;
	// resources
	private String defaultTaxLabel;

	public CalculatorPreferences(CalculatorHolder calculatorHolder) {
		super(calculatorHolder);
		this.calculatorHolder = calculatorHolder;
		// readResources runs in the constructor because restoreTaxRatesAndLabels relies on
		// defaultTaxLabel, so the holder's activity must already be available when this object is
		// built.
		readResources();
	}

	/**
	 * Shows the footer bar only if the available height reaches the command area height, plus 0.5
	 * cm when an action bar is present. For example, in portrait with an action bar the threshold
	 * is 8.5 + 0.5 = 9.0 cm, so an 8.8 cm window hides the bar.
	 */
	private ShowFooterBar getAutoShowFooterBar(float commandAreaHeightCm, float screenHeightCm) {
		// the action bar needs additional height
		float autoHeightCm = commandAreaHeightCm;
		if (calculatorHolder.hasActionbar())
			autoHeightCm += 0.5f;
		return (screenHeightCm >= autoHeightCm) ? ShowFooterBar.SHOW_FOOTER_BAR_VISIBLE : ShowFooterBar.SHOW_FOOTER_BAR_HIDE;
	}

	/**
	 * Chooses the landscape or portrait threshold from the orientation manager's current mode;
	 * both variants measure the given window height, not the full display.
	 */
	private ShowFooterBar getAutoShowFooterBar(int windowHeightPx) {
		if (calculatorHolder.getOrientationManager().isLandscapeMode()) {
			return getAutoShowFooterBarLandscape(windowHeightPx);
		} else {
			return getAutoShowFooterBarPortrait(windowHeightPx);
		}
	}

	private ShowFooterBar getAutoShowFooterBarLandscape(int windowHeightPx) {
		float windowHeightCm = calculatorHolder.getWindowSizeHelper().convertPx2CmHeight(windowHeightPx);
		// In landscape the command area counts as 5.5 cm, or 6.0 cm once the action bar allowance
		// is added.
		return getAutoShowFooterBar(5.5f, windowHeightCm);
	}

	private ShowFooterBar getAutoShowFooterBarPortrait(int windowHeightPx) {
		float windowHeightCm = calculatorHolder.getWindowSizeHelper().convertPx2CmHeight(windowHeightPx);
		// In portrait the command widget counts as 8.5 cm, a larger threshold than landscape, so a
		// short portrait window loses the footer bar sooner.
		float commandWidgetHeightCm = 8.5f;
		return getAutoShowFooterBar(commandWidgetHeightCm, windowHeightCm);
	}

	/**
	 * Unlike the footer bar check, this uses the display height from the window size helper. The
	 * threshold is 4.5 cm in landscape or 7.5 cm in portrait, plus 0.5 cm with an action bar. A
	 * 7.9 cm portrait display with an action bar misses the 8.0 cm threshold and gets OFF.
	 */
	private SpecialButtonsDisplay getAutoSpecialButtonsDisplay() {
		// minimum display height in cm for showing the special buttons
		float autoHeightCm = calculatorHolder.getOrientationManager().isLandscapeMode() ? 4.5f : 7.5f;
		if (calculatorHolder.hasActionbar())
			autoHeightCm += 0.5f;
		float screenHeightCm = calculatorHolder.getWindowSizeHelper().getDisplayHeightCm();
		return (screenHeightCm >= autoHeightCm) ? SpecialButtonsDisplay.ONE_LINE : SpecialButtonsDisplay.OFF;
	}

	/*
	 * Tax settings
	 */

	private CalculatorNumber getTaxRateFromSettings(int taxIndex, SharedPreferences settings, CalculatorNumber defaultValue) {
		String taxRateString = settings.getString(TAX_RATE+taxIndex, null);
		// A missing key yields the caller's default unchanged. Text that
		// TaxConfiguration.parseTaxRate rejects with NumberFormatException propagates to
		// restoreTaxRatesAndLabels, which catches it.
		return (taxRateString != null ? TaxConfiguration.parseTaxRate(taxRateString) : defaultValue);
	}

	private void readResources() {
		// Read once and kept, so that tax slots restored with a rate but no label can be given
		// this localized label.
		defaultTaxLabel = calculatorHolder.getActivity().getResources().getString(R.string.default_tax_label);
	}

	/**
	 * Restores the ten tax slots in two passes. Labels go first so the rate pass can see whether a
	 * slot with a rate still lacks a label. Each slot falls back to its in-memory label and rate
	 * when no key is stored.
	 */
	private void restoreTaxRatesAndLabels(SharedPreferences settings) {
		for (int taxIndex = 0; taxIndex < 10; taxIndex++) {
			// This local shadows the field only inside this loop. Its fallback is the slot's
			// current label, which may be null, so an unsaved slot with no label stays null.
			String defaultTaxLabel = getTaxLabel(taxIndex);
			String taxLabel = settings.getString(TAX_LABEL+taxIndex, defaultTaxLabel);
			setTaxLabel(taxIndex, taxLabel);
		}
		for (int taxIndex = 0; taxIndex < 10; taxIndex++) {
			CalculatorNumber defaultTaxRate = getTaxRate(taxIndex);
			CalculatorNumber taxRate = defaultTaxRate;
			try {
				// A stored rate that fails to parse leaves taxRate at the in-memory rate, so one
				// bad entry does not abort the whole restore.
				taxRate = getTaxRateFromSettings(taxIndex, settings, defaultTaxRate);
			} catch (NumberFormatException e) {
				// do nothing
			}
			// When neither a stored nor an in-memory rate exists, setTaxRate is not called, and
			// the slot's label is left as the first pass set it.
			if (taxRate != null) {
				setTaxRate(taxIndex, taxRate);
				if (getTaxLabel(taxIndex) == null) {
					// provide default label if none is defined
					setTaxLabel(taxIndex, defaultTaxLabel);
				}
			}
		}
	}

	/**
	 * A null rate or label removes its key instead of writing nothing. Otherwise a slot cleared in
	 * memory would reappear from the old stored value on the next restore.
	 */
	private void saveTaxRatesAndLabels(SharedPreferences.Editor editor) {
		for (int taxIndex = 0; taxIndex < 10; taxIndex++) {
			CalculatorNumber taxRate = getTaxRate(taxIndex);
			if (taxRate != null) {
				editor.putString(TAX_RATE+taxIndex, taxRate.toString());
			} else {
				editor.remove(TAX_RATE+taxIndex);
			}
		}
		for (int taxIndex = 0; taxIndex < 10; taxIndex++) {
			String taxLabel = getTaxLabel(taxIndex); 
			if (taxLabel != null) {
				editor.putString(TAX_LABEL+taxIndex, taxLabel);
			} else {
				editor.remove(TAX_LABEL+taxIndex);
			}
		}
	}

	/*
	 * Preference propagation
	 */

	public OrientationManager.OrientationConfiguration getOrientationConfiguration() {
		return orientationConfiguration;
	}

	/**
	 * AUTO is resolved against the orientation manager's current mode; any explicit choice is
	 * returned unchanged.
	 */
	public ShowFooterBar getShowFooterBarHandlingAuto(int windowHeightPx) {
		if (showFooterBar == ShowFooterBar.SHOW_FOOTER_BAR_AUTO)
			return getAutoShowFooterBar(windowHeightPx);
		return showFooterBar;
	}

	/**
	 * Always applies the portrait threshold for AUTO, whatever the current orientation.
	 */
	public ShowFooterBar getShowFooterBarHandlingAutoPortrait(int windowHeightPx) {
		if (showFooterBar == ShowFooterBar.SHOW_FOOTER_BAR_AUTO)
			return getAutoShowFooterBarPortrait(windowHeightPx);
		return showFooterBar;
	}

	public SpecialButtonsDisplay getSpecialButtonsDisplayHandlingAuto() {
		if (specialButtonsDisplay == SpecialButtonsDisplay.AUTO) {
			return getAutoSpecialButtonsDisplay();
		}
		return specialButtonsDisplay;
	}

	/**
	 * Each block below uses the current getter as its default, so an absent key keeps the value
	 * already in memory. valueOf throws IllegalArgumentException for a stored name that matches no
	 * constant, and that value is skipped the same way. Most setters receive false as their second
	 * argument, and updateChanges runs once at the end after every value has been set.
	 */
	public void restorePreferences() {
		try {
			SharedPreferences settings = calculatorHolder.getActivity().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

			// Never-saved version fields come back as 0 and null.
			setCurrentVersionCode(settings.getInt(CURRENT_VERSION_CODE, 0));
			setCurrentVersionName(settings.getString(CURRENT_VERSION_NAME, null));
			setMigratedFromVersionCode(settings.getInt(MIGRATED_FROM_VERSION_CODE, 0));
			setMigratedFromVersionName(settings.getString(MIGRATED_FROM_VERSION_NAME, null));

			{
				HapticFeedback defaultValue = getHapticFeedback();
				HapticFeedback value = defaultValue;
				try {
					// The stored text must equal an enum constant name exactly, as written by
					// name() in savePreferences.
					value = HapticFeedback.valueOf(settings.getString(HAPTIC_FEEDBACK, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setHapticFeedback(value);
			}
			{
				DecimalPointMode defaultValue = getDecimalPointMode();
				DecimalPointMode value = defaultValue;
				try {
					value = DecimalPointMode.valueOf(settings.getString(DECIMAL_POINT_MODE, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setDecimalPointMode(value, false);
			}
			{
				PercentageTapeMode defaultValue = getPercentageTapeMode();
				PercentageTapeMode value = defaultValue;
				try {
					value = PercentageTapeMode.valueOf(settings.getString(PERCENTAGE_TAPE_MODE, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setPercentageTapeMode(value, false);
			}
			{
				NumberingTapeMode defaultValue = getNumberingTapeMode();
				NumberingTapeMode value = defaultValue;
				try {
					value = NumberingTapeMode.valueOf(settings.getString(NUMBERING_TAPE_MODE, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setNumberingTapeMode(value, false);
			}
			{
				NegativeNumberDisplay defaultValue = getNegativeNumberDisplay();
				NegativeNumberDisplay value = defaultValue;
				try {
					value = NegativeNumberDisplay.valueOf(settings.getString(NEGATIVE_NUMBER_DISPLAY, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setNegativeNumberDisplay(value, false);
			}
			{
				CalculationMode.Rounding defaultValue = getRounding();
				CalculationMode.Rounding value = defaultValue;
				try {
					value = CalculationMode.Rounding.valueOf(settings.getString(ROUNDING, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setRounding(value, false);
			}
			{
				int defaultValue = getDecimalPlaces();
				int value = defaultValue;
				try {
					// Non-numeric stored text raises NumberFormatException and the in-memory
					// decimal places are kept; range is not checked here.
					value = Integer.parseInt(settings.getString(DECIMAL_PLACES_STRING, Integer.toString(defaultValue)));
				} catch (NumberFormatException e) {
					// do nothing
				}
				setDecimalPlaces(value, false);
			}
			{
				Arithmetic defaultValue = getArithmetic();
				Arithmetic value = defaultValue;
				try {
					value = Arithmetic.valueOf(settings.getString(ARITHMETIC, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setArithmetic(value, false);
			}
			{
				ButtonColors defaultValue = getButtonColors();
				ButtonColors value = defaultValue;
				try {
					value = ButtonColors.valueOf(settings.getString(BUTTON_COLORS, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setButtonColors(value, false);
			}
			{
				InputOutputMode.GroupingAndDecimalSeparator defaultValue = getGroupingAndDecimalSeparator();
				InputOutputMode.GroupingAndDecimalSeparator value = defaultValue;
				try {
					value = InputOutputMode.GroupingAndDecimalSeparator.valueOf(settings.getString(GROUPING_DECIMAL_SEPARATOR, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setGroupingAndDecimalSeparator(value, false);
			}
			{
				OrientationManager.OrientationConfiguration defaultValue = getOrientationConfiguration();
				OrientationManager.OrientationConfiguration value = defaultValue;
				try {
					value = OrientationManager.OrientationConfiguration.valueOf(settings.getString(ORIENTATION_CONFIGURATION, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				// This setter takes no flag and immediately passes the value to the orientation
				// manager.
				setOrientationConfiguration(value);
			}
			{
				SpecialButtonsDisplay defaultValue = getSpecialButtonsDisplay();
				SpecialButtonsDisplay value = defaultValue;
				try {
					value = SpecialButtonsDisplay.valueOf(settings.getString(SPECIAL_BUTTONS_DISPLAY, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setSpecialButtonsDisplay(value, false);
			}
			{
				KeypadLayoutPortrait defaultValue = getKeypadLayoutPortrait();
				KeypadLayoutPortrait value = defaultValue;
				try {
					value = KeypadLayoutPortrait.valueOf(settings.getString(KEYPAD_LAYOUT_PORTRAIT, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setKeypadLayoutPortrait(value, false);
			}
			{
				NumericButtonsPosition defaultValue = getNumericButtonsPositionPortrait();
				NumericButtonsPosition value = defaultValue;
				try {
					value = NumericButtonsPosition.valueOf(settings.getString(NUMERIC_BUTTONS_POSITION_PORTRAIT, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setNumericButtonsPositionPortrait(value, false);
			}
			{
				TapeClickInteraction defaultValue = getTapeClickInteraction();
				TapeClickInteraction value = defaultValue;
				try {
					value = TapeClickInteraction.valueOf(settings.getString(TAPE_CLICK_INTERACTION, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setTapeClickInteraction(value, false);
			}
			{
				int defaultValue = getClearTapeIntervalHours();
				int value = defaultValue;
				try {
					value = Integer.parseInt(settings.getString(CLEAR_TAPE_INTERVAL_HOURS, Integer.toString(defaultValue)));
				} catch (NumberFormatException e) {
					// do nothing
				}
				setClearTapeIntervalHours(value);
			}
			{
				OperationsMode.OrderOfOperations defaultValue = getOrderOfOperations();
				OperationsMode.OrderOfOperations value = defaultValue;
				try {
					value = OperationsMode.OrderOfOperations.valueOf(settings.getString(ORDER_OF_OPERATIONS, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setOrderOfOperations(value, false);
			}
			{
				ScrollingTapeMode.InterimResultOpPrecedenceDisplay defaultValue = getInterimResultOpPrecedenceDisplay();
				ScrollingTapeMode.InterimResultOpPrecedenceDisplay value = defaultValue;
				try {
					value = ScrollingTapeMode.InterimResultOpPrecedenceDisplay.valueOf(settings.getString(INTERIM_RESULT_OP_PRECEDENCE_DISPLAY, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setInterimResultOpPrecedenceDisplay(value, false);
			}
			restoreTaxRatesAndLabels(settings);
			{
				DoubleClickClearAction defaultValue = getDoubleClickClearAction();
				DoubleClickClearAction value = defaultValue;
				try {
					value = DoubleClickClearAction.valueOf(settings.getString(DOUBLE_CLICK_CLEAR_ACTION, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setDoubleClickClearAction(value, false);
			}
			{
				ShowFooterBar defaultValue = getShowFooterBar();
				ShowFooterBar value = defaultValue;
				try {
					value = ShowFooterBar.valueOf(settings.getString(SHOW_FOOTER_BAR, defaultValue.toString()));
				} catch (IllegalArgumentException e) {
					// do nothing
				}
				setShowFooterBar(value, false);
			}
			{
				float defaultValue = getKeypadSizePortraitPercentage();
				// Float and int keys are read with typed getters and are not range-checked here;
				// verifyPreferences corrects out-of-range values afterwards. A key stored under
				// another type makes SharedPreferences throw ClassCastException, which the outer
				// catch handles.
				float value = settings.getFloat(KEYPAD_SIZE_PORTRAIT_PERCENTAGE, defaultValue);
				setKeypadSizePortraitPercentage(value, false);
			}
			{
				float defaultValue = getKeypadButtonTextSizePercentage();
				float value = settings.getFloat(KEYPAD_BUTTON_TEXT_SIZE_PERCENTAGE, defaultValue);
				setKeypadButtonTextSizePercentage(value, false);
			}
			{
				int defaultValue = getFunctionKeysScrollPosPercentage();
				int value = settings.getInt(FUNCTION_KEYS_SCROLL_POS_PERCENTAGE, defaultValue);
				setFunctionKeysScrollPosPercentage(value);
			}
			{
				// The save date is stored as ISO 8601 text. If it is missing, or JsonHelper cannot
				// parse it, the in-memory date stays as it is.
				String defaultValue = null;
				String value = settings.getString(CALCULATOR_RECENT_SAVE_DATE, defaultValue);
				if (value != null) {
					try {
						setCalculatorRecentSaveDate(JsonHelper.parseISO8601Date(value));
					} catch (JSONException e) {
						// do nothing
					}
				}
			}
			// Runs only after every key has been read, so range corrections apply to the restored
			// values and may trigger a save of their own.
			verifyPreferences();
		} catch (Throwable e) {
			e.printStackTrace();
			savePreferences();
		}
		// Outside the try, so updateChanges runs after both a full restore and a failed one.
		updateChanges();
	}

	/**
	 * Version names and the save date are written only when non-null and are never removed. A null
	 * in memory therefore leaves any older stored value in the file, unlike the tax keys.
	 */
	public void savePreferences() {
		SharedPreferences settings = calculatorHolder.getActivity().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(CURRENT_VERSION_CODE, getCurrentVersionCode());
		if (getCurrentVersionName() != null)
			editor.putString(CURRENT_VERSION_NAME, getCurrentVersionName());
		editor.putInt(MIGRATED_FROM_VERSION_CODE, getMigratedFromVersionCode());
		if (getMigratedFromVersionName() != null)
			editor.putString(MIGRATED_FROM_VERSION_NAME, getMigratedFromVersionName());
		// Enums are stored by name(), which is the form valueOf in restorePreferences expects
		// back.
		editor.putString(HAPTIC_FEEDBACK, getHapticFeedback().name());
		editor.putString(DECIMAL_POINT_MODE, getDecimalPointMode().name());
		editor.putString(PERCENTAGE_TAPE_MODE, getPercentageTapeMode().name());
		editor.putString(NUMBERING_TAPE_MODE, getNumberingTapeMode().name());
		editor.putString(NEGATIVE_NUMBER_DISPLAY, getNegativeNumberDisplay().name());
		editor.putString(ARITHMETIC, getArithmetic().name());
		editor.putString(ROUNDING, getRounding().name());
		// Written as text to match the Integer.parseInt read in restorePreferences.
		editor.putString(DECIMAL_PLACES_STRING, Integer.toString(getDecimalPlaces()));
		editor.putString(BUTTON_COLORS, getButtonColors().name());
		editor.putString(GROUPING_DECIMAL_SEPARATOR, getGroupingAndDecimalSeparator().name());
		editor.putString(ORIENTATION_CONFIGURATION, getOrientationConfiguration().name());
		editor.putString(SPECIAL_BUTTONS_DISPLAY, getSpecialButtonsDisplay().name());
		editor.putString(KEYPAD_LAYOUT_PORTRAIT, getKeypadLayoutPortrait().name());
		editor.putString(NUMERIC_BUTTONS_POSITION_PORTRAIT, getNumericButtonsPositionPortrait().name());
		editor.putString(TAPE_CLICK_INTERACTION, getTapeClickInteraction().name());
		editor.putString(CLEAR_TAPE_INTERVAL_HOURS, Integer.toString(getClearTapeIntervalHours()));
		editor.putString(ORDER_OF_OPERATIONS, getOrderOfOperations().name());
		editor.putString(INTERIM_RESULT_OP_PRECEDENCE_DISPLAY, getInterimResultOpPrecedenceDisplay().name());
		editor.putString(DOUBLE_CLICK_CLEAR_ACTION, getDoubleClickClearAction().name());
		editor.putString(SHOW_FOOTER_BAR, getShowFooterBar().name());
		saveTaxRatesAndLabels(editor);
		editor.putFloat(KEYPAD_SIZE_PORTRAIT_PERCENTAGE, getKeypadSizePortraitPercentage());
		editor.putFloat(KEYPAD_BUTTON_TEXT_SIZE_PERCENTAGE, getKeypadButtonTextSizePercentage());
		editor.putInt(FUNCTION_KEYS_SCROLL_POS_PERCENTAGE, getFunctionKeysScrollPosPercentage());
		if (getCalculatorRecentSaveDate() != null) {
			editor.putString(CALCULATOR_RECENT_SAVE_DATE, JsonHelper.toISO8601Date(getCalculatorRecentSaveDate()));
		}
		// commit writes all puts and removes from this editor to the file in one synchronous step.
		editor.commit();
	}

	/**
	 * Stores the value and immediately has the orientation manager apply it, so restoring this
	 * preference takes effect without waiting for updateChanges.
	 */
	public void setOrientationConfiguration(OrientationManager.OrientationConfiguration orientationConfiguration) {
		this.orientationConfiguration = orientationConfiguration;
		OrientationManager orientationManager = calculatorHolder.getOrientationManager();
		orientationManager.defineOrientation(orientationConfiguration);
	}

	/**
	 * Verify and correct out-of-range preferences values and save them if anything was corrected.
	 */
	void verifyPreferences() {
		// Tracks whether any value was reset, so the file is written only when a correction
		// happened.
		boolean changed = false;

		// make sure min and max values are safe
		KeypadSizeManager keypadSizeManager = calculatorHolder.getKeypadSizeManager();
		{
			float value = getKeypadSizePortraitPercentage();
			// Both bounds come from KeypadSizeManager. A value outside them, including one read
			// from a file saved under different bounds, is replaced by the manager's default
			// rather than clamped.
			if (value < keypadSizeManager.getKeypadMinHeight() || 
					value > keypadSizeManager.getKeypadMaxHeight()) {
				// set to default
				setKeypadSizePortraitPercentage(keypadSizeManager.getDefaultKeypadSizePortraitPercentage());
				changed = true;
			}
		}
		{
			float value = getKeypadButtonTextSizePercentage();
			if (value < keypadSizeManager.getKeypadMinButtonTextSize() || 
					value > keypadSizeManager.getKeypadMaxButtonTextSize()) {
				// set to default
				setKeypadButtonTextSizePercentage(keypadSizeManager.getDefaultKeypadButtonTextSizePercentage());
				changed = true;
			}
		}
		{
			// Only negative scroll positions are corrected; -5, for example, becomes 0.
			int value = getFunctionKeysScrollPosPercentage();
			if (value < 0) {
				// reset to zero
				setFunctionKeysScrollPosPercentage(0);
				changed = true;
			}
		}

		// persist only if something was corrected
		if (changed) {
			// Saving here stores the corrected values, so the next restore does not have to repeat
			// the reset.
			savePreferences();
		}
	}

}
