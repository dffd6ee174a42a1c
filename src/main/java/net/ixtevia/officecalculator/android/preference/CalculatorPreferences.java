/*
 * Stores the calculator's settings in an Android SharedPreferences file, reads them back, and
 * resolves the automatic footer bar and special-button settings from a height in centimetres.
 * restorePreferences reads every key in turn. When a key is missing, or its text is not a valid
 * enum name or number, the value the object already holds is kept. It then calls
 * verifyPreferences, which resets out-of-range keypad values and rewrites the file only if it
 * changed something. savePreferences writes all values back in one commit: enums by name, the
 * decimal places and clear-tape interval as decimal strings. The constructor loads the default tax
 * label before any restore, so a restored tax rate that has no label can be given one.
 */
package net.ixtevia.officecalculator.android.preference;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;

import net.ixtevia.calculator.InputOutputMode;
import net.ixtevia.calculator.OperationsMode;
import net.ixtevia.calculator.ScrollingTapeMode;
import net.ixtevia.calculator.TaxConfiguration;
import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.KeypadSizeManager;
import net.ixtevia.officecalculator.android.OrientationManager;
import net.ixtevia.officecalculator.android.R;

import org.json.JSONException;

import java.util.Date;

/**
 * Calculator application preferences class.
 */

public class CalculatorPreferences extends BasicCalculatorPreferences {

    /**
     * Supplies the activity, the orientation manager, the window size helper and the keypad size
     * manager. The constructor dereferences it at once, so it must not be null.
     */
    CalculatorBlueprint calculatorBlueprint;
    /**
     * Kept in this class rather than the base class. It stays DYNAMIC until restorePreferences or
     * setOrientationConfiguration replaces it.
     */
    private OrientationManager.OrientationConfiguration orientationConfiguration = OrientationManager.OrientationConfiguration.DYNAMIC;
    /**
     * Loaded once by readResources. It is given to any tax slot that ends up with a rate but no
     * label after restore.
     */
    private String defaultTaxLabel;

    /**
     * Both restorePreferences and savePreferences open this file with mode 0, which is the private
     * mode. Changing the name leaves the old file unread, so all settings fall back to their
     * in-memory values.
     */
    public static final String SHARED_PREFERENCES_NAME = "net.ixtevia.officecalculator.android.Preferences";

    /**
     * Stored with putInt and putString. Missing entries read back as 0 and null.
     */
    public static final String CURRENT_VERSION_CODE = "currentVersionCode";
    public static final String CURRENT_VERSION_NAME = "currentVersionName";
    public static final String MIGRATED_FROM_VERSION_CODE = "migratedFromVersionCode";
    public static final String MIGRATED_FROM_VERSION_NAME = "migratedFromVersionName";

    /**
     * Each key must stay identical between save and restore. A renamed key reads as missing, so
     * its setting silently keeps its in-memory value.
     */
    public static final String HAPTIC_FEEDBACK = "hapticFeedback";
    public static final String NEGATIVE_NUMBER_DISPLAY = "negativeNumberDisplay";
    public static final String DECIMAL_POINT_MODE = "decimalPointMode";
    public static final String PERCENTAGE_TAPE_MODE = "percentageTapeMode";
    public static final String NUMBERING_TAPE_MODE = "numberingTapeMode";
    public static final String ARITHMETIC = "arithmetic";
    public static final String ROUNDING = "rounding";
    public static final String DECIMAL_PLACES_STRING = "decimalPlacesString";
    public static final String BUTTON_COLORS = "buttonColors";
    public static final String GROUPING_DECIMAL_SEPARATOR = "groupingDecimalSeparator";
    public static final String ORIENTATION_CONFIGURATION = "orientationConfiguration";
    public static final String SPECIAL_BUTTONS_DISPLAY = "specialButtonsDisplay";
    public static final String KEYPAD_LAYOUT_PORTRAIT = "keypadLayoutPortrait";
    public static final String NUMERIC_BUTTONS_POSITION_PORTRAIT = "numericButtonsPositionPortrait";
    public static final String TAPE_CLICK_INTERACTION = "tapeClickInteraction";
    public static final String CLEAR_TAPE_INTERVAL_HOURS = "clearTapeIntervalHours";
    public static final String ORDER_OF_OPERATIONS = "orderOfOperations";
    public static final String INTERIM_RESULT_OP_PRECEDENCE_DISPLAY = "interimResultOpPrecedenceDisplay";
    /**
     * TAX_RATE and TAX_LABEL are prefixes. The slot index 0 to 9 is appended to form the key, for
     * example "taxRate3" and "taxLabel3".
     */
    public static final String TAX_RATE = "taxRate";
    public static final String TAX_LABEL = "taxLabel";
    public static final String DOUBLE_CLICK_CLEAR_ACTION = "doubleClickClearAction";
    public static final String SHOW_FOOTER_BAR = "showFooterBar";
    public static final String EU_GDPR_CONSENT = "euGdprConsent";
    public static final String EU_GDPR_CONSENT_DATE = "euGdprConsentDate";
    public static final String KEYPAD_SIZE_PORTRAIT_PERCENTAGE = "keypadSizePortraitPercentage";
    public static final String KEYPAD_BUTTON_TEXT_SIZE_PERCENTAGE = "keypadButtonTextSizePercentage";
    public static final String FUNCTION_KEYS_SCROLL_POS_PERCENTAGE = "functionKeysScrollPosPerc";
    public static final String CALCULATOR_RECENT_SAVE_DATE = "calculatorRecentSaveDate";

    /**
     * Takes a needed height and a window height, both in centimetres. It adds half a centimetre
     * when an action bar is present, then shows the footer only if the window is at least that
     * tall. Example: in portrait the threshold is 8.5 cm, or 9.0 cm with an action bar. An 8.8 cm
     * window therefore gets SHOW_FOOTER_BAR_HIDE with an action bar and SHOW_FOOTER_BAR_VISIBLE
     * without one.
     */
    private ShowFooterBar getAutoShowFooterBar(float neededHeight, float windowHeight) {
        if (calculatorBlueprint.hasActionbar()) {
            neededHeight += 0.5;
        }
        if (windowHeight >= neededHeight) {
            return ShowFooterBar.SHOW_FOOTER_BAR_VISIBLE;
        }
        return ShowFooterBar.SHOW_FOOTER_BAR_HIDE;
    }

    private ShowFooterBar getAutoShowFooterBarLandscape(int windowHeight) {
        // The pixel height is converted with the blueprint's window size helper, so the thresholds
        // below are in centimetres.
        float windowHeightCm = calculatorBlueprint.getWindowSizeHelper().convertPx2CmHeight(windowHeight);
        // Landscape needs at least 5.5 cm, before any action bar allowance.
        return getAutoShowFooterBar(5.5f, windowHeightCm);
    }

    private ShowFooterBar getAutoShowFooterBarPortrait(int windowHeight) {
        float windowHeightCm = calculatorBlueprint.getWindowSizeHelper().convertPx2CmHeight(windowHeight);
        // Portrait needs at least 8.5 cm, before any action bar allowance.
        return getAutoShowFooterBar(8.5f, windowHeightCm);
    }

    private ShowFooterBar getAutoShowFooterBar(int windowHeight) {
        // The orientation manager's current mode picks the threshold. Both branches return only
        // VISIBLE or HIDE, never AUTO.
        if (calculatorBlueprint.getOrientationManager().isLandscapeMode()) {
            return getAutoShowFooterBarLandscape(windowHeight);
        }
        return getAutoShowFooterBarPortrait(windowHeight);
    }

    /**
     * Unlike the footer check, this uses the display height from getDisplayHeightCm, not a window
     * height passed in. It returns only ONE_LINE or OFF. Example: portrait with an action bar
     * needs 7.5 + 0.5 = 8.0 cm, so a 7.9 cm display gives OFF.
     */
    private SpecialButtonsDisplay getAutoSpecialButtonsDisplay() {
        // Height
        float neededHeightLandscape = 4.5f;
        float neededHeightPortrait = 7.5f;
        float neededHeight = neededHeightLandscape;
        if (!calculatorBlueprint.getOrientationManager().isLandscapeMode()) {
            neededHeight = neededHeightPortrait;
        }
        if (calculatorBlueprint.hasActionbar()) {
            neededHeight += 0.5;
        }
        float windowHeight = calculatorBlueprint.getWindowSizeHelper().getDisplayHeightCm();
        if (windowHeight >= neededHeight) {
            return SpecialButtonsDisplay.ONE_LINE;
        }

        return SpecialButtonsDisplay.OFF;
    }

    public CalculatorPreferences(CalculatorBlueprint calculatorBlueprint) {
        // The base class receives the calculator holder. This constructor then needs a live
        // activity, because readResources asks it for resources.
        super(calculatorBlueprint.getCalculatorHolder());
        this.calculatorBlueprint = calculatorBlueprint;
        readResources();
    }

    /**
     * Builds the key from the slot index. A missing key returns defaultTaxRate unchanged, which
     * may itself be null. Stored text goes to TaxConfiguration.parseTaxRate, and a
     * NumberFormatException from it is left for the caller to handle.
     */
    private CalculatorNumber getTaxRateFromSettings(int index, SharedPreferences settings,  CalculatorNumber defaultTaxRate) {
        final String key = TAX_RATE + index;
        String taxRateString = settings.getString(key, null);
        if (taxRateString == null) {
            return defaultTaxRate;
        }
        return TaxConfiguration.parseTaxRate(taxRateString);
    }

    private void readResources() {
        // Runs during construction so the field is set before restoreTaxRatesAndLabels can need
        // it.
        Resources resources = calculatorBlueprint.getActivity().getResources();
        defaultTaxLabel = resources.getString(R.string.default_tax_label);
    }

    /**
     * Restores the ten slots' labels first, then their rates, so the null-label check in the
     * second loop sees the stored labels. In each case the current in-memory value is the
     * fallback.
     */
    private void restoreTaxRatesAndLabels(SharedPreferences settings) {
        int indexLabel;
        for (indexLabel = 0; indexLabel < 10; indexLabel++) {
            // This local variable hides the field only inside the first loop. The assignment in
            // the rate loop below uses the field read from resources.
            String defaultTaxLabel = getTaxLabel(indexLabel);
            setTaxLabel(indexLabel, settings.getString(TAX_LABEL + indexLabel, defaultTaxLabel));
        }

        for (int indexTax = 0; indexTax < 10; indexTax++) {
            CalculatorNumber defaultTaxRate = getTaxRate(indexTax);
            CalculatorNumber taxRate = defaultTaxRate;
            // A stored rate that cannot be parsed leaves the slot's current rate in place, because
            // taxRate was already set to the default.
            try {
                taxRate = getTaxRateFromSettings(indexTax, settings, defaultTaxRate);
            } catch (NumberFormatException ex) {
            }
            // A slot with no stored rate and no in-memory rate stays null and keeps whatever label
            // it has. Only slots with a rate are given the default label.
            if (taxRate != null) {
                setTaxRate(indexTax, taxRate);
                if (getTaxLabel(indexTax) == null) {
                    setTaxLabel(indexTax, defaultTaxLabel);
                }
            }
        }
    }

    /**
     * Mirrors the restore. A null rate or label removes its key, so a later restore falls back to
     * the in-memory value instead of reading stale text. Rates are written with toString and must
     * stay readable by TaxConfiguration.parseTaxRate.
     */
    private void saveTaxRatesAndLabels(SharedPreferences.Editor editor) {
        for (int indexTax = 0; indexTax < 10; indexTax++) {
            CalculatorNumber taxRate = getTaxRate(indexTax);
            if (taxRate != null) {
                editor.putString(TAX_RATE + indexTax, taxRate.toString());
            } else {
                editor.remove(TAX_RATE + indexTax);
            }
        }
        for (int indexLabel = 0; indexLabel < 10; indexLabel++) {
            String taxLabel = getTaxLabel(indexLabel);
            if (taxLabel != null) {
                editor.putString(TAX_LABEL + indexLabel, taxLabel);
            } else {
                editor.remove(TAX_LABEL + indexLabel);
            }
        }
    }

    public OrientationManager.OrientationConfiguration getOrientationConfiguration() {
        return orientationConfiguration;
    }

    /**
     * showFooterBar is the inherited setting. Only AUTO is resolved, using the threshold for the
     * current orientation; any other value is returned as stored.
     */
    public ShowFooterBar getShowFooterBarHandlingAuto(int windowHeight) {
        if (showFooterBar == ShowFooterBar.SHOW_FOOTER_BAR_AUTO) {
            return getAutoShowFooterBar(windowHeight);
        }
        return showFooterBar;
    }

    /**
     * Resolves AUTO with the portrait threshold of 8.5 cm whatever the current orientation is.
     * Non-AUTO values are returned as stored.
     */
    public ShowFooterBar getShowFooterBarHandlingAutoPortrait(int windowHeight) {
        if (showFooterBar == ShowFooterBar.SHOW_FOOTER_BAR_AUTO) {
            return getAutoShowFooterBarPortrait(windowHeight);
        }
        return showFooterBar;
    }

    /**
     * AUTO is turned into ONE_LINE or OFF from the display height. Other values pass through
     * unchanged.
     */
    public SpecialButtonsDisplay getSpecialButtonsDisplayHandlingAuto() {
        if (specialButtonsDisplay == SpecialButtonsDisplay.AUTO) {
            return getAutoSpecialButtonsDisplay();
        }
        return specialButtonsDisplay;
    }

    /**
     * Reads every setting into this object, then calls updateChanges whether reading succeeded or
     * not. An empty file leaves all in-memory values as they were, because every read falls back
     * to them.
     */
    public void restorePreferences() {
        try {
            Activity activity = calculatorBlueprint.getActivity();
            SharedPreferences settings = activity.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);

            setCurrentVersionCode(settings.getInt(CURRENT_VERSION_CODE, 0));
            setCurrentVersionName(settings.getString(CURRENT_VERSION_NAME, null));
            setMigratedFromVersionCode(settings.getInt(MIGRATED_FROM_VERSION_CODE, 0));
            setMigratedFromVersionName(settings.getString(MIGRATED_FROM_VERSION_NAME, null));

            // Each enum uses the same pattern. The current value's name is the default string, and
            // a stored name that valueOf does not recognise throws IllegalArgumentException, so
            // the current value is kept.
            HapticFeedback hapticFeedback = getHapticFeedback();
            try {
                hapticFeedback = HapticFeedback.valueOf(settings.getString(HAPTIC_FEEDBACK, hapticFeedback.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setHapticFeedback(hapticFeedback);

            DecimalPointMode decimalPointMode = getDecimalPointMode();
            try {
                decimalPointMode = DecimalPointMode.valueOf(settings.getString(DECIMAL_POINT_MODE, decimalPointMode.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setDecimalPointMode(decimalPointMode, false);

            PercentageTapeMode percentageTapeMode = getPercentageTapeMode();
            try {
                percentageTapeMode = PercentageTapeMode.valueOf(settings.getString(PERCENTAGE_TAPE_MODE, percentageTapeMode.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setPercentageTapeMode(percentageTapeMode, false);

            NumberingTapeMode numberingTapeMode = getNumberingTapeMode();
            try {
                numberingTapeMode = NumberingTapeMode.valueOf(settings.getString(NUMBERING_TAPE_MODE, numberingTapeMode.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setNumberingTapeMode(numberingTapeMode, false);

            NegativeNumberDisplay negativeNumberDisplay = getNegativeNumberDisplay();
            try {
                negativeNumberDisplay = NegativeNumberDisplay.valueOf(settings.getString(NEGATIVE_NUMBER_DISPLAY, negativeNumberDisplay.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setNegativeNumberDisplay(negativeNumberDisplay, false);

            CalculationMode.Rounding rounding = getRounding();
            try {
                rounding = CalculationMode.Rounding.valueOf(settings.getString(ROUNDING, rounding.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setRounding(rounding, false);

            // Decimal places are stored as text. Text that parseInt rejects, such as "two", keeps
            // the current count.
            int decimalPlaces = getDecimalPlaces();
            try {
                decimalPlaces = Integer.parseInt(settings.getString(DECIMAL_PLACES_STRING, Integer.toString(decimalPlaces)));
            } catch (NumberFormatException ex) {
            }
            setDecimalPlaces(decimalPlaces, false);

            Arithmetic arithmetic = getArithmetic();
            try {
                arithmetic = Arithmetic.valueOf(settings.getString(ARITHMETIC, arithmetic.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setArithmetic(arithmetic, false);

            ButtonColors buttonColors = getButtonColors();
            try {
                buttonColors = ButtonColors.valueOf(settings.getString(BUTTON_COLORS, buttonColors.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setButtonColors(buttonColors, false);

            InputOutputMode.GroupingAndDecimalSeparator groupingAndDecimalSeparator = getGroupingAndDecimalSeparator();
            try {
                groupingAndDecimalSeparator = InputOutputMode.GroupingAndDecimalSeparator.valueOf(settings.getString(GROUPING_DECIMAL_SEPARATOR, groupingAndDecimalSeparator.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setGroupingAndDecimalSeparator(groupingAndDecimalSeparator, false);

            // This local variable hides the field of the same name. The setter then stores the
            // value and applies it to the orientation manager straight away.
            OrientationManager.OrientationConfiguration orientationConfiguration = getOrientationConfiguration();
            try {
                orientationConfiguration = OrientationManager.OrientationConfiguration.valueOf(settings.getString(ORIENTATION_CONFIGURATION, orientationConfiguration.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setOrientationConfiguration(orientationConfiguration);

            SpecialButtonsDisplay specialButtonsDisplay = getSpecialButtonsDisplay();
            try {
                specialButtonsDisplay = SpecialButtonsDisplay.valueOf(settings.getString(SPECIAL_BUTTONS_DISPLAY, specialButtonsDisplay.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setSpecialButtonsDisplay(specialButtonsDisplay, false);

            KeypadLayoutPortrait keypadLayoutPortrait = getKeypadLayoutPortrait();
            try {
                keypadLayoutPortrait = KeypadLayoutPortrait.valueOf(settings.getString(KEYPAD_LAYOUT_PORTRAIT, keypadLayoutPortrait.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setKeypadLayoutPortrait(keypadLayoutPortrait, false);

            NumericButtonsPosition numericButtonsPositionPortrait = getNumericButtonsPositionPortrait();
            try {
                numericButtonsPositionPortrait = NumericButtonsPosition.valueOf(settings.getString(NUMERIC_BUTTONS_POSITION_PORTRAIT, numericButtonsPositionPortrait.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setNumericButtonsPositionPortrait(numericButtonsPositionPortrait, false);

            TapeClickInteraction tapeClickInteraction = getTapeClickInteraction();
            try {
                tapeClickInteraction = TapeClickInteraction.valueOf(settings.getString(TAPE_CLICK_INTERACTION, tapeClickInteraction.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setTapeClickInteraction(tapeClickInteraction, false);

            // The interval is also stored as text. Unlike most restores here, this setter is
            // called with a single argument.
            int clearTapeIntervalHours = getClearTapeIntervalHours();
            try {
                clearTapeIntervalHours = Integer.parseInt(settings.getString(CLEAR_TAPE_INTERVAL_HOURS, Integer.toString(clearTapeIntervalHours)));
            } catch (NumberFormatException ex) {
            }
            setClearTapeIntervalHours(clearTapeIntervalHours);

            OperationsMode.OrderOfOperations orderOfOperations = getOrderOfOperations();
            try {
                orderOfOperations = OperationsMode.OrderOfOperations.valueOf(settings.getString(ORDER_OF_OPERATIONS, orderOfOperations.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setOrderOfOperations(orderOfOperations, false);

            ScrollingTapeMode.InterimResultOpPrecedenceDisplay interimResultOpPrecedenceDisplay = getInterimResultOpPrecedenceDisplay();
            try {
                interimResultOpPrecedenceDisplay = ScrollingTapeMode.InterimResultOpPrecedenceDisplay.valueOf(settings.getString(INTERIM_RESULT_OP_PRECEDENCE_DISPLAY, interimResultOpPrecedenceDisplay.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setInterimResultOpPrecedenceDisplay(interimResultOpPrecedenceDisplay, false);

            // Taxes
            restoreTaxRatesAndLabels(settings);

            DoubleClickClearAction doubleClickClearAction = getDoubleClickClearAction();
            try {
                doubleClickClearAction = DoubleClickClearAction.valueOf(settings.getString(DOUBLE_CLICK_CLEAR_ACTION, doubleClickClearAction.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setDoubleClickClearAction(doubleClickClearAction, false);

            ShowFooterBar showFooterBar = getShowFooterBar();
            try {
                showFooterBar = ShowFooterBar.valueOf(settings.getString(SHOW_FOOTER_BAR, showFooterBar.toString()));
            } catch (IllegalArgumentException ex) {
            }
            setShowFooterBar(showFooterBar, false);

            boolean euGdprConsent = getEuGdprConsent();
            try {
                euGdprConsent = settings.getBoolean(EU_GDPR_CONSENT, euGdprConsent);
            } catch (IllegalArgumentException ex) {
            }
            setEuGdprConsent(euGdprConsent);

            // The date is ISO 8601 text handled by JsonHelper. A missing key or text that fails to
            // parse leaves the current consent date unchanged.
            String euGdprConsentDateString = settings.getString(EU_GDPR_CONSENT_DATE, null);
            if (euGdprConsentDateString != null) {
                try {
                    Date euGdprConsentDate = JsonHelper.parseISO8601Date(euGdprConsentDateString);
                    setEuGdprConsentDate(euGdprConsentDate);
                } catch (JSONException ex) {
                }
            }

            // The two floats and the scroll position are read without range checks here.
            // verifyPreferences corrects them after all the reads are done.
            float keypadSizePortraitPercentage = getKeypadSizePortraitPercentage();
            keypadSizePortraitPercentage = settings.getFloat(KEYPAD_SIZE_PORTRAIT_PERCENTAGE, keypadSizePortraitPercentage);
            setKeypadSizePortraitPercentage(keypadSizePortraitPercentage, false);

            // KEYPAD_BUTTON_TEXT_SIZE_PERCENTAGE
            float keypadButtonTextSizePercentage = getKeypadButtonTextSizePercentage();
            keypadButtonTextSizePercentage = settings.getFloat(KEYPAD_BUTTON_TEXT_SIZE_PERCENTAGE, keypadButtonTextSizePercentage);
            setKeypadButtonTextSizePercentage(keypadButtonTextSizePercentage, false);

            // FUNCTION_KEYS_SCROLL_POS_PERCENTAGE
            int functionKeysScrollPosPercentage = getFunctionKeysScrollPosPercentage();
            functionKeysScrollPosPercentage = settings.getInt(FUNCTION_KEYS_SCROLL_POS_PERCENTAGE, functionKeysScrollPosPercentage);
            setFunctionKeysScrollPosPercentage(functionKeysScrollPosPercentage);

            // CALCULATOR_RECENT_SAVE_DATE
            String calculatorRecentSaveDateString = settings.getString(CALCULATOR_RECENT_SAVE_DATE, null);
            // Parsed the same way as the consent date. A missing key or a failed parse leaves the
            // current date.
            if (calculatorRecentSaveDateString != null) {
                try {
                    Date calculatorRecentSaveDate = JsonHelper.parseISO8601Date(calculatorRecentSaveDateString);
                    setCalculatorRecentSaveDate(calculatorRecentSaveDate);
                } catch (JSONException ex) {
                }
            }

            // Reached only when every read above completed. It may write the file itself if it had
            // to reset a value.
            verifyPreferences();
        } catch (Throwable t) {
            t.printStackTrace();
            savePreferences();
        }

        // Runs after both the normal path and the failure path, so the restored state is always
        // applied.
        updateChanges();
    }


    /**
     * Writes every setting through one editor. The version names and both dates are written only
     * when they are non-null, and their existing keys are not removed otherwise, so an earlier
     * stored value stays.
     */
    public void savePreferences() {
        Activity activity = calculatorBlueprint.getActivity();
        SharedPreferences settings = activity.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(CURRENT_VERSION_CODE, getCurrentVersionCode());
        if (getCurrentVersionName() != null) {
            editor.putString(CURRENT_VERSION_NAME, getCurrentVersionName());
        }
        editor.putInt(MIGRATED_FROM_VERSION_CODE, getMigratedFromVersionCode());
        if (getMigratedFromVersionName() != null) {
            editor.putString(MIGRATED_FROM_VERSION_NAME, getMigratedFromVersionName());
        }

        editor.putString(HAPTIC_FEEDBACK, getHapticFeedback().name());
        editor.putString(DECIMAL_POINT_MODE, getDecimalPointMode().name());
        editor.putString(PERCENTAGE_TAPE_MODE, getPercentageTapeMode().name());
        editor.putString(NUMBERING_TAPE_MODE, getNumberingTapeMode().name());
        editor.putString(NEGATIVE_NUMBER_DISPLAY, getNegativeNumberDisplay().name());
        editor.putString(ARITHMETIC, getArithmetic().name());
        editor.putString(ROUNDING, getRounding().name());
        // Both integers are written as strings so that restorePreferences can read them back with
        // getString and parseInt.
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
        // Floats and the scroll position use typed puts. restorePreferences must read them with
        // the matching getFloat and getInt.
        editor.putFloat(KEYPAD_SIZE_PORTRAIT_PERCENTAGE, getKeypadSizePortraitPercentage());
        editor.putFloat(KEYPAD_BUTTON_TEXT_SIZE_PERCENTAGE, getKeypadButtonTextSizePercentage());
        editor.putInt(FUNCTION_KEYS_SCROLL_POS_PERCENTAGE, getFunctionKeysScrollPosPercentage());

        editor.putBoolean(EU_GDPR_CONSENT, getEuGdprConsent());
        if (getEuGdprConsentDate() != null) {
            editor.putString(EU_GDPR_CONSENT_DATE, JsonHelper.toISO8601Date(getEuGdprConsentDate()));
        }

        if (getCalculatorRecentSaveDate() != null) {
            editor.putString(CALCULATOR_RECENT_SAVE_DATE, JsonHelper.toISO8601Date(getCalculatorRecentSaveDate()));
        }

        // commit writes synchronously on the calling thread.
        editor.commit();
    }


    /**
     * Besides storing the value, it has the orientation manager apply it at once. The value
     * reaches the file only on the next savePreferences.
     */
    public void setOrientationConfiguration(OrientationManager.OrientationConfiguration orientationConfiguration) {
        this.orientationConfiguration = orientationConfiguration;
        calculatorBlueprint.getOrientationManager().defineOrientation(orientationConfiguration);
    }


    /**
     * Resets out-of-range values to safe ones. The keypad height and text size must lie within the
     * inclusive minimum and maximum given by KeypadSizeManager, or they are replaced by its
     * defaults. A negative scroll position becomes 0, and no upper limit is checked. The file is
     * rewritten only if something changed, so a stored scroll position of -5 becomes 0 and
     * triggers one save, while valid values cause no write.
     */
    void verifyPreferences() {
        boolean preferenceError = false;
        KeypadSizeManager keypadSizeManager = calculatorBlueprint.getKeypadSizeManager();

        float keypadSizeHeight = getKeypadSizePortraitPercentage();
        if (keypadSizeHeight < keypadSizeManager.getKeypadMinHeight() || keypadSizeHeight > keypadSizeManager.getKeypadMaxHeight()) {
            setKeypadSizePortraitPercentage(keypadSizeManager.getDefaultKeypadSizePortraitPercentage());
            preferenceError = true;
        }

        float textSize = getKeypadButtonTextSizePercentage();
        if (textSize < keypadSizeManager.getKeypadMinButtonTextSize() || textSize > keypadSizeManager.getKeypadMaxButtonTextSize()) {
            setKeypadButtonTextSizePercentage(keypadSizeManager.getDefaultKeypadButtonTextSizePercentage());
            preferenceError = true;
        }

        int functionKeysScrollPosPerc = getFunctionKeysScrollPosPercentage();
        if (functionKeysScrollPosPerc < 0) {
            setFunctionKeysScrollPosPercentage(0);
            preferenceError = true;
        }


        // This saves the corrected values so the same out-of-range entries are not read again at
        // the next restore.
        if (preferenceError) {
            savePreferences();
        }
    }



}
