/*
 * Builds the shared calculator state and lazily creates the helper objects that one activity's
 * screens use. The constructor works out the variant from the package name and ad support, then
 * calls initCalculator. initCalculator starts the calculator only when CalculatorHolder has none:
 * it applies precision and locale separators, reads preferences, and may restore state from a
 * gzipped JSON private file, starting over fresh if that read fails. Each helper getter builds its
 * object on first call and caches it for the life of the blueprint. writeCalculatorToPrivateFile
 * saves the calculator to the same file that the restore step reads.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.InputOutputMode;
import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.officecalculator.android.about.AboutDialogBuilder;
import net.ixtevia.officecalculator.android.ads.AdDisplayWrapperUI;
import net.ixtevia.officecalculator.android.helper.WindowSizeHelper;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;
import net.ixtevia.officecalculator.android.privacy.PrivacyDialogBuilder;
import net.ixtevia.officecalculator.android.privacy.PrivacyUtil;

public class CalculatorBlueprint {
    /**
     * Private app file name used by both the read and the write path, so state written by one run
     * is found by the next; the contents are gzipped JSON.
     */
    private static final String CALCULATOR_JSON_FILE = "calculator.json.gz";

    public static enum Variant {FREE, PRO, DEV}

    /**
     * The constructor overwrites this with getVariant(Context), so the DEV default only holds
     * before that assignment.
     */
    protected Variant variant = Variant.DEV;

    protected Activity activity;

    /**
     * Obtained from CalculatorHolder.getInstance(), so the calculator and preferences live in the
     * holder and are shared by every blueprint using that instance.
     */
    protected CalculatorHolder calculatorHolder;

    private ButtonDataMap buttonDataMap;
    private ButtonDataMap changeTapeLineButtonDataMap;

    private WindowSizeHelper windowSizeHelper;

    private AboutDialogBuilder aboutDialogBuilder;

    private PrivacyDialogBuilder privacyDialogBuilder;

    private UpgradeDialogBuilder upgradeDialogBuilder;

    private StateDialogBuilder stateDialogBuilder;

    private RoundingConverter roundingConverter;

    private OrientationManager orientationManager;

    private KeypadSizeManager keypadSizeManager;

    private PrivacyUtil privacyUtil;

    private Formatter formatter;

    private LManager lManager;

    /**
     * Decides whether action bar is used.
     *
     * @return True by default.
     */
    public boolean hasActionbar() {
        return true;
    }

    public Variant getVariant() {
        return variant;
    }

    /**
     * The pro package name gives PRO. The base package name gives FREE when
     * AdDisplayWrapperUI.hasAds() is true and DEV otherwise. Any other package name gives DEV.
     */
    private static Variant getVariant(Context context) {
        final Variant retval;
        if ("net.ixtevia.officecalculator.android.pro".equals(context.getPackageName())) {
            retval = Variant.PRO;
        } else if ("net.ixtevia.officecalculator.android".equals(context.getPackageName())) {
            if (AdDisplayWrapperUI.hasAds()) {
                retval = Variant.FREE;
            } else {
                retval = Variant.DEV;
            }
        } else {
            retval = Variant.DEV;
        }
        return retval;
    }

    private static String getStartCalculationLineAnnotationFormat(Activity a) {
        return a.getResources().getString(R.string.start_calculation_line_annotation_format);
    }

    public CalculatorBlueprint(Activity activity) {
        this.activity = activity;
        // The variant must be set before initCalculator, because startCalculator receives
        // isDevVariant().
        this.variant = getVariant(activity);

        calculatorHolder = CalculatorHolder.getInstance();
        initCalculator();
    }

    /**
     * Returns the model code with the variant suffix and the application flavor.
     *
     * @param activity The activity.
     * @return The model code.
     */
    public String getModelCode(Activity activity) {
        // Result is model_code, a slash, the variant suffix and the flavor; for example, model
        // code "M", suffix "P" and an empty flavor give "M/P".
        String retval = activity.getResources().getString(R.string.model_code) + "/";
        final String variantSuffix;
        switch (getVariant()) {
            case FREE: {
                variantSuffix = activity.getResources().getString(R.string.model_code_suffix_free);
            }
            break;
            case PRO: {
                variantSuffix = activity.getResources().getString(R.string.model_code_suffix_pro);
            }
            break;
            case DEV: {
                variantSuffix = activity.getResources().getString(R.string.model_code_suffix_dev);
            }
            break;
            default: {
                variantSuffix = "";
            }
            break;
        }
        retval += variantSuffix;
        final String appFlavour = activity.getResources().getString(R.string.app_flavor);
        // The flavor is appended only when it is non-empty, so an empty resource leaves the code
        // unchanged.
        if (appFlavour != null && appFlavour.length() > 0) {
            retval += appFlavour;
        }
        return retval;
    }

    /**
     * Get footer bar content at left.
     * @param activity The activity.
     * @return Footer bar content at left.
     */
    public String getFooterBarLeftString(Activity activity) {
        String retval = "";
        // The left label and its two spaces appear only without an action bar; hasActionbar
        // returns true here, so unless a subclass overrides it the result is just the model code,
        // a space and the version name.
        if (!hasActionbar()) {
            if (isFreeVariant()) {
                retval += activity.getResources().getString(R.string.footer_label_left);
            } else {
                retval += activity.getResources().getString(R.string.footer_label_left_pro);
            }
            retval += "  ";
        }
        retval += getModelCode(activity);
        retval += " " + calculatorHolder.getPreferences().getCurrentVersionName();
        return retval;
    }

    /**
     * Called right after each startCalculator, so a fresh calculator gets the precision resource
     * and locale-based separators before preferences are read.
     */
    private void preInitMode() {
        final CalculatorModeManager mode = calculatorHolder.calculator.getMode();
        mode.setPrecision(activity.getResources().getInteger(R.integer.Precision));
        mode.setGroupingAndDecimalSeparator(InputOutputMode.GroupingAndDecimalSeparator.LOCALE);
    }

    /**
     * Returns true only when the file opened and its JSON was read into the existing calculator. A
     * missing file means nothing was saved and quietly returns false; any other error is printed
     * and also returns false.
     */
    private boolean readCalculatorFromPrivateFile() {
        boolean retval = false;
        try {
            FileInputStream fis = activity.openFileInput(CALCULATOR_JSON_FILE);
            JsonHelper.fromGZippedJson(fis, calculatorHolder.getCalculator());
            retval = true;
        } catch (FileNotFoundException e) {
            /* Ignore. No state saved. */
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retval;
    }

    private void readPreferences() {
        calculatorHolder.preferences = new CalculatorPreferences(this);
        calculatorHolder.preferences.restorePreferences();
    }

    /**
     * Replaces the file in MODE_PRIVATE; returns false after printing the stack trace on any
     * failure.
     */
    public boolean writeCalculatorToPrivateFile() {
        boolean retval = false;
        try {
            FileOutputStream fos = activity.openFileOutput(CALCULATOR_JSON_FILE, Context.MODE_PRIVATE);
            JsonHelper.writeGZippedJson(calculatorHolder.getCalculator(), fos);
            retval = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retval;
    }

    public void initCalculator() {
        // Runs only while the holder has no calculator, so later blueprints reuse the running
        // calculator and skip preferences and restore.
        if (calculatorHolder.getCalculator() == null) {
            CalculatorHolder.startCalculator(isDevVariant());
            preInitMode();
            readPreferences();
            // Stays false when no restore is requested, so the freshly started calculator is kept.
            boolean restoreFailed = false;
            final CalculatorRestoreManager restoreManager = new CalculatorRestoreManager(calculatorHolder.preferences);
            if (restoreManager.shouldRestore()) {
                restoreFailed = !readCalculatorFromPrivateFile();
            }
            // Restarting discards whatever the failed read put into the calculator and repeats the
            // mode and preference setup.
            if (restoreFailed) {
                CalculatorHolder.startCalculator(isDevVariant());
                preInitMode();
                readPreferences();
            }
            // Set after the final calculator is chosen, because a restart replaces the calculator
            // whose tape would otherwise hold the format.
            calculatorHolder.calculator.getScrollingTape().setStartCalculationLineAnnotationFormat(
                    getStartCalculationLineAnnotationFormat(activity)
            );
        }
    }

    /**
     * Get button data map.
     */
    public ButtonDataMap getButtonDataMap() {
        // Built from the resource array on first call and cached; the other getters below follow
        // the same lazy pattern.
        if (buttonDataMap == null) {
            buttonDataMap = new ButtonDataMap(activity, R.array.button_data);
        }
        return buttonDataMap;
    }

    /**
     * Get change tape line button data map.
     */
    public ButtonDataMap getChangeTapeLineButtonDataMap() {
        if (changeTapeLineButtonDataMap == null) {
            changeTapeLineButtonDataMap = new ButtonDataMap(activity, R.array.changetapeline_button_data);
        }
        return changeTapeLineButtonDataMap;
    }

    public KeypadSizeManager getKeypadSizeManager() {
        if (keypadSizeManager == null) {
            keypadSizeManager = new KeypadSizeManager(this);
        }
        return keypadSizeManager;
    }

    public OrientationManager getOrientationManager() {
        if (orientationManager == null) {
            orientationManager = new OrientationManager();
        }
        return orientationManager;
    }

    public WindowSizeHelper getWindowSizeHelper() {
        if (windowSizeHelper == null) {
            windowSizeHelper = new WindowSizeHelper(activity);
        }
        return windowSizeHelper;
    }

    public LManager getLManager() {
        if (lManager == null) {
            lManager = new LManager(this);
        }
        return lManager;
    }

    public RoundingConverter getRoundingConverter() {
        if (roundingConverter == null) {
            roundingConverter = new RoundingConverter(activity);
        }
        return roundingConverter;
    }

    public StateDialogBuilder getStateDialogBuilder() {
        if (stateDialogBuilder == null) {
            stateDialogBuilder = new StateDialogBuilder(this);
        }
        return stateDialogBuilder;
    }

    public AboutDialogBuilder getAboutDialogBuilder() {
        if (aboutDialogBuilder == null) {
            aboutDialogBuilder = new AboutDialogBuilder();
        }
        return aboutDialogBuilder;
    }

    public PrivacyDialogBuilder getPrivacyDialogBuilder() {
        if (privacyDialogBuilder == null) {
            privacyDialogBuilder = new PrivacyDialogBuilder();
        }
        return privacyDialogBuilder;
    }

    public UpgradeDialogBuilder getUpgradeDialogBuilder() {
        if (upgradeDialogBuilder == null) {
            upgradeDialogBuilder = new UpgradeDialogBuilder(this);
        }
        return upgradeDialogBuilder;
    }

    public PrivacyUtil getPrivacyUtil() {
        if (privacyUtil == null) {
            privacyUtil = new PrivacyUtil(calculatorHolder, this);
        }
        return privacyUtil;
    }

    public Formatter getFormatter() {
        if (formatter == null) {
            // Captures the calculator and preferences present at the first call; it is not rebuilt
            // if the holder later gets a different calculator.
            formatter = new Formatter(
                    calculatorHolder.getCalculator(),
                    calculatorHolder.getPreferences(),
                    getButtonDataMap());
        }
        return formatter;
    }

    public void initDeviceData() {
        // Refreshes orientation, window size and keypad size for the current device configuration.
        getOrientationManager().initOrientation(this);
        getWindowSizeHelper().reset(activity);
        getKeypadSizeManager().reset(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public CalculatorHolder getCalculatorHolder() {
        return calculatorHolder;
    }

    public boolean isFreeVariant() {
        return variant == Variant.FREE;
    }

    public boolean isDevVariant() {
        return variant == Variant.DEV;
    }

    /**
     * Lets components hand out the blueprint they were built with.
     */
    public static interface WithCalculatorBlueprint {
        public CalculatorBlueprint getCalculatorBlueprint();
    }
}
