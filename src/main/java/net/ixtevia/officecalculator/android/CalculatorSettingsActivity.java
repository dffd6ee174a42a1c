/*
 * Hosts the calculator's settings screen: preferences are loaded from XML into a named
 * shared-preferences file, and each change is copied into the CalculatorPreferences object
 * obtained through a CalculatorBlueprint. onCreate first prepares the action bar, binds the
 * storage file and loads the XML, sets the initial enabled state of dependent entries, and
 * attaches one change listener per key. After that it wraps every ListPreference listener with a
 * summary updater that shows the chosen entry. Changes to order of operations and to
 * interim-result precedence display are not accepted directly. Their listeners return false and
 * open a confirmation dialog, and the dialog's OK handler writes the value and refreshes the
 * summary itself.
 */
package net.ixtevia.officecalculator.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.text.MessageFormat;

import net.ixtevia.calculator.InputOutputMode.GroupingAndDecimalSeparator;
import net.ixtevia.calculator.OperationsMode.OrderOfOperations;
import net.ixtevia.calculator.ScrollingTapeMode.InterimResultOpPrecedenceDisplay;
import net.ixtevia.calculator.number.CalculationMode.Rounding;
import net.ixtevia.officecalculator.android.OrientationManager.OrientationConfiguration;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.Arithmetic;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.ButtonColors;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.DecimalPointMode;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.DoubleClickClearAction;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.HapticFeedback;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.NegativeNumberDisplay;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.NumberingTapeMode;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.PercentageTapeMode;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.ShowFooterBar;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.TapeClickInteraction;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

public class CalculatorSettingsActivity extends PreferenceActivity implements CalculatorBlueprint.WithCalculatorBlueprint {

    /**
     * Created in onCreate and handed out through getCalculatorBlueprint; the holder and the
     * preferences object below are both taken from it.
     */
    CalculatorBlueprint calculatorBlueprint;

    CalculatorHolder calculatorHolder;

    /**
     * Model object that every change listener and dialog handler in this activity writes into; the
     * listeners read its current values as fallbacks when a new value cannot be parsed.
     */
    CalculatorPreferences calculatorPreferences;

    CalculatorPreferences preferences;

    /**
     * Must run before the activity's content view is set, because requestWindowFeature has no
     * effect after that; onCreate therefore calls it before super.onCreate. The home icon is
     * always hidden, and the up arrow is shown only when setHomeAsUpIndicator is true.
     */
    public static void initActionbar(Activity instance, boolean setHomeAsUpIndicator) {
        instance.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        ActionBar bar = instance.getActionBar();
        bar.setDisplayShowHomeEnabled(false);
        if (setHomeAsUpIndicator) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds the summary as the chosen entry in brackets, followed by the original summary on a
     * new line; for example, entry "Fixed point" with summary "Choose mode" gives "[Fixed
     * point]\nChoose mode".
     */
    private static class ListPreferenceSummaryModifyingListener extends SummaryModifyingListener {

        @Override
        protected CharSequence createSummary(Preference preference, CharSequence originalSummary, Object newValue) {
            // Only ListPreference has entries to show, so any other preference keeps its original
            // text unchanged.
            if (!(preference instanceof ListPreference)) {
                return originalSummary;
            }
            ListPreference listPreference = (ListPreference) preference;
            // With a null newValue, as happens at registration, the entry currently stored in the
            // preference is shown.
            CharSequence selectedEntry = listPreference.getEntry();
            if (newValue != null) {
                // While the change listener runs, the new value has not yet been stored, so
                // getEntry still returns the old entry; the new label is found by its index
                // instead. If the value is not among the entry values, the index is -1 and the
                // stored entry is kept.
                int index = listPreference.findIndexOfValue((String) newValue);
                if (index >= 0) {
                    selectedEntry = listPreference.getEntries()[index];
                }
            }
            StringBuilder summary = new StringBuilder();
            summary.append('[').append(selectedEntry).append(']');
            // An empty or null original summary leaves only the bracketed line, with no trailing
            // newline.
            if (originalSummary != null && originalSummary.length() > 0) {
                summary.append('\n').append(originalSummary);
            }
            return summary.toString();
        }

    }

    /**
     * Chains in front of whatever listener the preference already has, so it has to be registered
     * after the specific listeners; onCreate does that as its final step. The summary is updated
     * only when the delegate accepts the change.
     */
    private abstract static class SummaryModifyingListener implements OnPreferenceChangeListener {

        /**
         * Listener that was on the preference at registration; it is asked first, and its veto
         * stops the summary update.
         */
        private OnPreferenceChangeListener alreadyRegisteredListener;

        /**
         * Summary captured once at registration from the XML text. Each rebuild starts from it, so
         * the brackets do not pile up on repeated changes.
         */
        private CharSequence originalSummary;

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (alreadyRegisteredListener != null) {
                // The confirmation-gated listeners always return false here, so their summaries
                // are updated only by the dialog handlers through updateSummary.
                if (!alreadyRegisteredListener.onPreferenceChange(preference, newValue)) {
                    return false;
                }
            }
            updateSummary(preference, newValue);
            return true;
        }

        /**
         * The order matters: the existing listener and summary are read before the summary is
         * rewritten and this object replaces the listener; reversing it would make the wrapper
         * delegate to itself and lose the original text.
         */
        public void registerListener(Preference preference) {
            alreadyRegisteredListener = preference.getOnPreferenceChangeListener();
            originalSummary = preference.getSummary();
            preference.setSummary(createSummary(preference, originalSummary, null));
            preference.setOnPreferenceChangeListener(this);
        }

        /**
         * Public so the dialog handlers can refresh the text after they set a value without
         * passing through onPreferenceChange.
         */
        public void updateSummary(Preference preference, Object newValue) {
            preference.setSummary(createSummary(preference, originalSummary, newValue));
        }

        protected abstract CharSequence createSummary(Preference preference, CharSequence originalSummary, Object newValue);

    }

    /**
     * OK-button handler for the order-of-operations dialog; it carries the proposed value and the
     * preference it belongs to.
     */
    private class OrderOfOperationsConfirmationHandler implements DialogInterface.OnClickListener {

        private OrderOfOperations orderOfOperations;

        private ListPreference orderOfOperationsPreference;

        OrderOfOperationsConfirmationHandler(OrderOfOperations orderOfOperations, ListPreference orderOfOperationsPreference) {
            this.orderOfOperations = orderOfOperations;
            this.orderOfOperationsPreference = orderOfOperationsPreference;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The model is updated first, then the dependent interim-display entry is enabled or
            // disabled to match the new order.
            calculatorPreferences.setOrderOfOperations(orderOfOperations);
            enableOrderOfOperationsStandard(orderOfOperations);
            String orderOfOperationsString = orderOfOperations.toString();
            // setValue stores the value without calling the change listener, so the listener's
            // usual false does not block this write.
            orderOfOperationsPreference.setValue(orderOfOperationsString);
            // After onCreate this is the summary wrapper installed by
            // registerSummaryModifyingListeners, not the listener set for this key; the instanceof
            // check skips the refresh if no wrapper is present.
            OnPreferenceChangeListener listener = orderOfOperationsPreference.getOnPreferenceChangeListener();
            if (listener instanceof ListPreferenceSummaryModifyingListener) {
                ((ListPreferenceSummaryModifyingListener) listener).updateSummary(orderOfOperationsPreference, orderOfOperationsString);
            }
        }

    }

    /**
     * OK-button handler for the interim-result precedence display dialog; it works like the
     * order-of-operations handler.
     */
    private class InterimResultOpPrecedenceDisplayHandler implements DialogInterface.OnClickListener {

        private InterimResultOpPrecedenceDisplay interimResultOpPrecedenceDisplay;

        private ListPreference interimResultOpPrecedenceDisplayPreference;

        InterimResultOpPrecedenceDisplayHandler(InterimResultOpPrecedenceDisplay interimResultOpPrecedenceDisplay, ListPreference interimResultOpPrecedenceDisplayPreference) {
            this.interimResultOpPrecedenceDisplay = interimResultOpPrecedenceDisplay;
            this.interimResultOpPrecedenceDisplayPreference = interimResultOpPrecedenceDisplayPreference;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // No enable step follows, since no other entry depends on this setting.
            calculatorPreferences.setInterimResultOpPrecedenceDisplay(interimResultOpPrecedenceDisplay);
            String precedenceDisplayString = interimResultOpPrecedenceDisplay.toString();
            interimResultOpPrecedenceDisplayPreference.setValue(precedenceDisplayString);
            OnPreferenceChangeListener listener = interimResultOpPrecedenceDisplayPreference.getOnPreferenceChangeListener();
            if (listener instanceof ListPreferenceSummaryModifyingListener) {
                ((ListPreferenceSummaryModifyingListener) listener).updateSummary(interimResultOpPrecedenceDisplayPreference, precedenceDisplayString);
            }
        }

    }

    /**
     * MessageFormat pattern for the order-of-operations dialog body, with the proposed entry label
     * as argument {0}; loaded by readResources.
     */
    String orderOfOperationsDialogMessageFormat;

    String interimResultOpPrecedenceDisplayMessageFormat;

    /**
     * Must run before either confirmation dialog opens, because both format these strings;
     * onCreate calls it before any listener is attached.
     */
    private void readResources() {
        orderOfOperationsDialogMessageFormat = getResources().getString(R.string.orderofoperations_dialog_message);
        interimResultOpPrecedenceDisplayMessageFormat = getResources().getString(R.string.interimresultopprecedencedisplay_dialog_message);
    }

    /**
     * Walks the tree depth first and recurses into nested groups such as categories and
     * sub-screens, so every ListPreference at any depth gets a wrapper; preferences of other types
     * keep their summaries as they are.
     */
    private void registerSummaryModifyingListeners(PreferenceGroup preferenceGroup) {
        int preferenceCount = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof ListPreference) {
                // Each preference gets its own instance, because the captured summary and delegate
                // listener belong to that preference.
                ListPreferenceSummaryModifyingListener listener = new ListPreferenceSummaryModifyingListener();
                listener.registerListener((ListPreference) preference);
            } else if (preference instanceof PreferenceGroup) {
                registerSummaryModifyingListeners((PreferenceGroup) preference);
            }
        }
    }

    /**
     * Shows the proposed order's display label in the dialog. Cancel does nothing, so the stored
     * value stays as it was, since the change listener already returned false.
     */
    private void startChangeOrderOfOperationsDialog(OrderOfOperations orderOfOperations) {
        ListPreference orderOfOperationsPreference = (ListPreference) findPreference("orderOfOperations");
        int index = orderOfOperationsPreference.findIndexOfValue(orderOfOperations.toString());
        // A value with no matching entry gives index -1, and an empty label is used.
        CharSequence orderOfOperationsLabel = index >= 0 ? orderOfOperationsPreference.getEntries()[index] : "";
        // MessageFormat treats single quotes in the resource pattern as quoting, so literal
        // apostrophes in that string must be doubled.
        String bodyText = new MessageFormat(orderOfOperationsDialogMessageFormat).format(new Object[]{orderOfOperationsLabel});
        new AlertDialog.Builder(this).setTitle(R.string.orderofoperations_dialog_title).setMessage(bodyText).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }

        }).setPositiveButton(R.string.dialog_ok, new OrderOfOperationsConfirmationHandler(orderOfOperations, orderOfOperationsPreference)).show();
    }

    /**
     * Same flow as the order-of-operations dialog, applied to the interim-result precedence
     * display setting.
     */
    private void startInterimResultOpPrecedenceDialog(InterimResultOpPrecedenceDisplay interimResultOpPrecedenceDisplay) {
        ListPreference interimResultOpPrecedenceDisplayPreference = (ListPreference) findPreference("interimResultOpPrecedenceDisplay");
        int index = interimResultOpPrecedenceDisplayPreference.findIndexOfValue(interimResultOpPrecedenceDisplay.toString());
        CharSequence interimResultOpPrecedenceDisplayLabel = index >= 0 ? interimResultOpPrecedenceDisplayPreference.getEntries()[index] : "";
        String bodyText = new MessageFormat(interimResultOpPrecedenceDisplayMessageFormat).format(new Object[]{interimResultOpPrecedenceDisplayLabel});
        new AlertDialog.Builder(this).setTitle(R.string.interimresultopprecedencedisplay_dialog_title).setMessage(bodyText).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }

        }).setPositiveButton(R.string.dialog_ok, new InterimResultOpPrecedenceDisplayHandler(interimResultOpPrecedenceDisplay, interimResultOpPrecedenceDisplayPreference)).show();
    }

    /**
     * The interim-result precedence display entry is enabled only for STANDARD order and disabled
     * for every other order. findPreference returns null when the key is absent from the loaded
     * XML, hence the check.
     */
    public void enableOrderOfOperationsStandard(OrderOfOperations orderOfOperations) {
        Preference interimResultOpPrecedenceDisplayPreference = findPreference("interimResultOpPrecedenceDisplay");
        if (interimResultOpPrecedenceDisplayPreference != null) {
            interimResultOpPrecedenceDisplayPreference.setEnabled(orderOfOperations == OrderOfOperations.STANDARD);
        }
    }

    /**
     * onCreate passes true, so the tape-click entry starts out enabled.
     */
    public void enableTapeUiPreference(boolean enable) {
        Preference tapeClickInteractionPreference = findPreference("tapeClickInteraction");
        if (tapeClickInteractionPreference != null) {
            tapeClickInteractionPreference.setEnabled(enable);
        }
    }

    /**
     * Decimal places, rounding and decimal point mode are enabled only when fixed-point arithmetic
     * is selected; each key is checked for null separately because any of them may be missing from
     * the XML.
     */
    private void enableForFixedPoint(boolean fixedPointArithmetic) {
        Preference decimalPlacesPreference = findPreference("decimalPlacesString");
        Preference roundingPreference = findPreference("rounding");
        Preference decimalPointModePreference = findPreference("decimalPointMode");
        if (decimalPlacesPreference != null) {
            decimalPlacesPreference.setEnabled(fixedPointArithmetic);
        }
        if (roundingPreference != null) {
            roundingPreference.setEnabled(fixedPointArithmetic);
        }
        if (decimalPointModePreference != null) {
            decimalPointModePreference.setEnabled(fixedPointArithmetic);
        }
    }

    @Override
    public CalculatorBlueprint getCalculatorBlueprint() {
        return calculatorBlueprint;
    }

    /**
     * Only the tax-rate request is handled. The root adapter is told its data changed so the list
     * rows re-read values that the other activity may have altered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case CalculatorActivity.SET_TAX_RATE_REQUEST:
            ListAdapter adapter = getPreferenceScreen().getRootAdapter();
            // notifyDataSetChanged exists on BaseAdapter, not on ListAdapter, hence the type check
            // before the cast.
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * The order is fixed: action bar before super.onCreate, resources and the storage file name
     * before the XML is loaded, and summary wrappers last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initActionbar(this, true);
        super.onCreate(savedInstanceState);
        calculatorBlueprint = new CalculatorBlueprint(this);
        calculatorHolder = calculatorBlueprint.getCalculatorHolder();
        calculatorPreferences = calculatorHolder.getPreferences();
        readResources();
        // Must be set before addPreferencesFromResource so the inflated preferences read and write
        // this named file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("net.ixtevia.officecalculator.android.Preferences");
        addPreferencesFromResource(R.xml.preferences);

        // Enabled states come from the model's stored values, because the change listeners below
        // fire only on later user changes.
        enableForFixedPoint(calculatorPreferences.isFixedPointArithmetic());
        enableOrderOfOperationsStandard(calculatorPreferences.getOrderOfOperations());
        enableTapeUiPreference(true);

        Preference arithmeticPreference = findPreference("arithmetic");
        if (arithmeticPreference != null) {
            arithmeticPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is matched against the constant's string form; any other value,
                    // including null, counts as not fixed point and disables the dependent
                    // entries.
                    boolean fixedPointArithmetic = Arithmetic.FIXED_POINT.toString().equals(newValue);
                    calculatorPreferences.setFixedPointArithmetic(fixedPointArithmetic);
                    enableForFixedPoint(fixedPointArithmetic);
                    return true;
                }
            });
        }
        Preference decimalPlacesStringPreference = findPreference("decimalPlacesString");
        if (decimalPlacesStringPreference != null) {
            decimalPlacesStringPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Starts from the current model value, so a null, non-string or unparsable
                    // entry such as "abc" leaves the decimal places unchanged; "2" sets them to 2.
                    int decimalPlaces = calculatorPreferences.getDecimalPlaces();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            decimalPlaces = Integer.parseInt((String) newValue);
                        }
                    } catch (NumberFormatException nfe) {
                        // this means that the String value could not be parsed - ignore
                    }
                    calculatorPreferences.setDecimalPlaces(decimalPlaces);
                    return true;
                }
            });
        }
        Preference roundingPreference = findPreference("rounding");
        if (roundingPreference != null) {
            roundingPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Enum values are parsed with valueOf, which needs the exact constant name; a
                    // mismatch throws IllegalArgumentException and the current rounding is kept.
                    Rounding rounding = calculatorPreferences.getRounding();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            rounding = Rounding.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setRounding(rounding);
                    return true;
                }
            });
        }
        Preference buttonColorsPreference = findPreference("buttonColors");
        if (buttonColorsPreference != null) {
            buttonColorsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to button colors; the change
                    // is always accepted.
                    ButtonColors buttonColors = calculatorPreferences.getButtonColors();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            buttonColors = ButtonColors.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setButtonColors(buttonColors);
                    return true;
                }
            });
        }
        Preference hapticFeedbackPreference = findPreference("hapticFeedback");
        if (hapticFeedbackPreference != null) {
            hapticFeedbackPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to haptic feedback.
                    HapticFeedback hapticFeedback = calculatorPreferences.getHapticFeedback();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            hapticFeedback = HapticFeedback.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setHapticFeedback(hapticFeedback);
                    return true;
                }
            });
        }
        Preference decimalPointModePreference = findPreference("decimalPointMode");
        if (decimalPointModePreference != null) {
            decimalPointModePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to decimal point mode; this
                    // entry is enabled only under fixed-point arithmetic.
                    DecimalPointMode decimalPointMode = calculatorPreferences.getDecimalPointMode();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            decimalPointMode = DecimalPointMode.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setDecimalPointMode(decimalPointMode);
                    return true;
                }
            });
        }
        Preference orientationConfigurationPreference = findPreference("orientationConfiguration");
        if (orientationConfigurationPreference != null) {
            orientationConfigurationPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to the orientation
                    // configuration.
                    OrientationConfiguration orientationConfiguration = calculatorPreferences.getOrientationConfiguration();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            orientationConfiguration = OrientationConfiguration.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setOrientationConfiguration(orientationConfiguration);
                    return true;
                }
            });
        }
        Preference groupingDecimalSeparatorPreference = findPreference("groupingDecimalSeparator");
        if (groupingDecimalSeparatorPreference != null) {
            groupingDecimalSeparatorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to grouping and decimal
                    // separators.
                    GroupingAndDecimalSeparator groupingAndDecimalSeparator = calculatorPreferences.getGroupingAndDecimalSeparator();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            groupingAndDecimalSeparator = GroupingAndDecimalSeparator.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setGroupingAndDecimalSeparator(groupingAndDecimalSeparator);
                    return true;
                }
            });
        }
        Preference percentageTapeModePreference = findPreference("percentageTapeMode");
        if (percentageTapeModePreference != null) {
            percentageTapeModePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to percentage tape mode.
                    PercentageTapeMode percentageTapeMode = calculatorPreferences.getPercentageTapeMode();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            percentageTapeMode = PercentageTapeMode.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setPercentageTapeMode(percentageTapeMode);
                    return true;
                }
            });
        }
        Preference numberingTapeModePreference = findPreference("numberingTapeMode");
        if (numberingTapeModePreference != null) {
            numberingTapeModePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to numbering tape mode.
                    NumberingTapeMode numberingTapeMode = calculatorPreferences.getNumberingTapeMode();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            numberingTapeMode = NumberingTapeMode.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setNumberingTapeMode(numberingTapeMode);
                    return true;
                }
            });
        }
        Preference negativeNumberDisplayPreference = findPreference("negativeNumberDisplay");
        if (negativeNumberDisplayPreference != null) {
            negativeNumberDisplayPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to negative number display.
                    NegativeNumberDisplay negativeNumberDisplay = calculatorPreferences.getNegativeNumberDisplay();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            negativeNumberDisplay = NegativeNumberDisplay.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setNegativeNumberDisplay(negativeNumberDisplay);
                    return true;
                }
            });
        }
        Preference clearTapeIntervalHoursPreference = findPreference("clearTapeIntervalHours");
        if (clearTapeIntervalHoursPreference != null) {
            clearTapeIntervalHoursPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Integer parse with fallback to the current hours, like decimal places; for
                    // example "24" sets 24, and "x" keeps the old value.
                    int clearTapeIntervalHours = calculatorPreferences.getClearTapeIntervalHours();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            clearTapeIntervalHours = Integer.parseInt((String) newValue);
                        }
                    } catch (NumberFormatException nfe) {
                        // this means that the String value could not be parsed - ignore
                    }
                    calculatorPreferences.setClearTapeIntervalHours(clearTapeIntervalHours);
                    return true;
                }
            });
        }
        Preference orderOfOperationsPreference = findPreference("orderOfOperations");
        if (orderOfOperationsPreference != null) {
            orderOfOperationsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Parsing only works out the proposed order; the model is not changed here.
                    OrderOfOperations orderOfOperations = calculatorPreferences.getOrderOfOperations();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            orderOfOperations = OrderOfOperations.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    // The dialog opens only when the proposed order differs from the current one;
                    // picking the current order does nothing.
                    if (orderOfOperations != calculatorPreferences.getOrderOfOperations()) {
                        startChangeOrderOfOperationsDialog(orderOfOperations);
                    }
                    return false; // do not accept the preference change until the user confirms it in the dialog
                }
            });
        }
        Preference interimResultOpPrecedenceDisplayPreference = findPreference("interimResultOpPrecedenceDisplay");
        if (interimResultOpPrecedenceDisplayPreference != null) {
            interimResultOpPrecedenceDisplayPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Parsing only works out the proposed display mode; the model is not changed
                    // here.
                    InterimResultOpPrecedenceDisplay interimResultOpPrecedenceDisplay = calculatorPreferences.getInterimResultOpPrecedenceDisplay();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            interimResultOpPrecedenceDisplay = InterimResultOpPrecedenceDisplay.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    // The dialog opens only on a real change, and returning false keeps the stored
                    // value until the OK handler sets it.
                    if (interimResultOpPrecedenceDisplay != calculatorPreferences.getInterimResultOpPrecedenceDisplay()) {
                        startInterimResultOpPrecedenceDialog(interimResultOpPrecedenceDisplay);
                    }
                    return false; // do not accept the preference change until the user confirms it in the dialog
                }
            });
        }
        Preference tapeClickInteractionPreference = findPreference("tapeClickInteraction");
        if (tapeClickInteractionPreference != null) {
            tapeClickInteractionPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to tape click interaction;
                    // enableTapeUiPreference controls whether this entry is enabled.
                    TapeClickInteraction tapeClickInteraction = calculatorPreferences.getTapeClickInteraction();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            tapeClickInteraction = TapeClickInteraction.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setTapeClickInteraction(tapeClickInteraction);
                    return true;
                }
            });
        }
        Preference doubleClickClearActionPreference = findPreference("doubleClickClearAction");
        if (doubleClickClearActionPreference != null) {
            doubleClickClearActionPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to the double-click clear
                    // action.
                    DoubleClickClearAction doubleClickClearAction = calculatorPreferences.getDoubleClickClearAction();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            doubleClickClearAction = DoubleClickClearAction.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setDoubleClickClearAction(doubleClickClearAction);
                    return true;
                }
            });
        }
        Preference showFooterBarPreference = findPreference("showFooterBar");
        if (showFooterBarPreference != null) {
            showFooterBarPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same parse-or-keep pattern as rounding, applied to footer bar visibility.
                    ShowFooterBar showFooterBar = calculatorPreferences.getShowFooterBar();
                    try {
                        if (newValue != null && newValue instanceof String) {
                            showFooterBar = ShowFooterBar.valueOf((String) newValue);
                        }
                    } catch (IllegalArgumentException iae) {
                        // this means that the String value could not be parsed to an enum element - ignore
                    }
                    calculatorPreferences.setShowFooterBar(showFooterBar);
                    return true;
                }
            });
        }

        // Must come after every setOnPreferenceChangeListener above. The wrappers capture those
        // listeners as delegates, and a listener set later would replace a wrapper and stop its
        // summary from updating.
        registerSummaryModifyingListeners(getPreferenceScreen());
    }

}
