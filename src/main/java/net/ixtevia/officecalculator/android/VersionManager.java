package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.ixtevia.calculator.OperationsMode;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

/**
 * Compares the version code stored in the preferences with the installed package's versionCode. It
 * migrates the settings and records the previous version for the upgrade dialog.
 */
public class VersionManager {

    public enum MigrationStatus {
        /**
         * UPTODATE means the stored code is greater than or equal to the installed one.
         * NEW_INSTALL means the stored code is 0. SUCCESS means an important version was crossed,
         * and SUCCESS_SILENT means none was.
         */
        UPTODATE, SUCCESS, SUCCESS_SILENT, FAILURE, NEW_INSTALL
    }

    /**
     * Upon upgrading the app, create a message dialog containing what is new.
     * Some upgrades may then contain important information, others may
     * not.
     */
    public int[] IMPORTANT_CHANGES = {
            31
    };
    private final Activity activity;
    private final CalculatorBlueprint calculatorBlueprint;
    private final CalculatorHolder calculatorHolder;

    public VersionManager(CalculatorBlueprint calculatorBlueprint) {
        this.activity = calculatorBlueprint.getActivity();
        this.calculatorBlueprint = calculatorBlueprint;
        this.calculatorHolder = calculatorBlueprint.getCalculatorHolder();
    }


    private boolean checkForImportantChanges(int oldVersionCode, int currentVersionCode) {
        boolean result = false;

        for (int important : IMPORTANT_CHANGES) {
            // The interval is half-open, (old, current]. With 31 important, 30 to 33 is true, but
            // 31 to 33 is false because 31 was already installed.
            if (oldVersionCode < important && important <= currentVersionCode) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * A fresh install gets the same values the whole upgrade chain would set, chosen for the
     * current device.
     */
    private void initNewInstall() {

        // A clean installed version (even on old systems) should also be initialiazed with values
        // that are sensible for this system

        // Careful that smartInit* methods are robust, they are used for upgrades on systems with
        // unknown state and initial values

        smartInitOrientationConfiguration();
        smartInitKeypadLayout();
        smartInitTapeUi();
        smartInitKeypadSizePortraitPercentage();
        smartInitKeypadLabelSizePercentage();

    }

    /*
    * Init keypad button text size with its default percentage.
    */
    private void smartInitKeypadLabelSizePercentage() {
        calculatorHolder.getPreferences().setKeypadButtonTextSizePercentage(
                calculatorBlueprint.getKeypadSizeManager().getDefaultKeypadButtonTextSizePercentage());
    }

    /*
     * Init preferred keyboard layoutChoice based on widescreen.
     */
    private void smartInitKeypadLayout() {
        // A smallest width of at least 6.0 cm selects COMPACT. Anything narrower gets
        // LARGE_BUTTONS.
        calculatorHolder.getPreferences().setKeypadLayoutPortrait(
                calculatorBlueprint.getWindowSizeHelper().getSmallestWidthCm() >= 6.0f
                        ? BasicCalculatorPreferences.KeypadLayoutPortrait.COMPACT
                        : BasicCalculatorPreferences.KeypadLayoutPortrait.LARGE_BUTTONS
        );
    }

    /*
    * Init keypad size in portrait with its default percentage.
    */
    private void smartInitKeypadSizePortraitPercentage() {
        float defaultKeypadSizePortraitPercentage = calculatorBlueprint.getKeypadSizeManager().getDefaultKeypadSizePortraitPercentage();
        calculatorHolder.getPreferences().setKeypadSizePortraitPercentage(defaultKeypadSizePortraitPercentage);
    }

    /*
    * Change orientation defaults on systems with small screen height only.
    */
    private void smartInitOrientationConfiguration() {
        // Only screens whose largest height is below 9.0 cm are fixed to portrait.
        calculatorHolder.getPreferences().setOrientationConfiguration(
                calculatorBlueprint.getWindowSizeHelper().getLargestHeightCm() >= 9.0
                        ? OrientationManager.OrientationConfiguration.DYNAMIC
                        : OrientationManager.OrientationConfiguration.FIXED_PORTRAIT);
    }

    /*
     * Init preferred tape ui
     */
    private void smartInitTapeUi() {
        // The same value is set regardless of the device.
        calculatorHolder.getPreferences().setTapeClickInteraction(BasicCalculatorPreferences.TapeClickInteraction.CLICK2FULLTAPE);
    }

    /**
     * Upgrade the settings based on what this upgrade offers as features. This
     * method can upgrade from any version to any newer version. The infromation
     * if the new options are important is done by
     * {@link #checkForImportantChanges(int, int)}
     *
     * @param from
     *            the version to upgrade from
     * @param to
     *            the version to upgrade to
     * @return true if migration is ok, false if some problems were encountered
     *         in upgrading.
     */
    public boolean doMigrate(int from, int to) {
        boolean result = true;

        // The steps are cumulative and run in ascending order. Starting from 5 runs all four,
        // while starting from 20 runs only the 22 step. The first failing step skips all later
        // ones.
        if (result && from <= 8) {
            result = doMigrateFromVersionCode8();
        }

        if (result && from <= 14) {
            result = doMigrateFromVersionCode14();
        }

        if (result && from <= 18) {
            result = doMigrateFromVersionCode18();
        }

        if (result && from <= 22) {
            result = doMigrateFromVersionCode22();
        }

        return result;
    }

    /*
     * Apply changes when upgrading from 14. No changes despite the
     * OrderOfOperations have to be applied.
     *
     * @return True if everything went ok.
     */
    public boolean doMigrateFromVersionCode14() {
        boolean result = false;
        try {
            // Versions 14 and older get NO written explicitly rather than relying on a default.
            calculatorHolder.getPreferences().setOrderOfOperations(OperationsMode.OrderOfOperations.NO);
            result = true;
        } catch (Throwable t) {
            result = false;
        }
        return result;
    }

    /*
     * Apply changes when upgrading from 18. The keypad layout and the tape ui
     * have to be initialized.
     *
     * @return True if everything went ok.
     */
    public boolean doMigrateFromVersionCode18() {
        boolean result = false;

        try {
            smartInitKeypadLayout();
            smartInitTapeUi();
            result = true;
        } catch (Throwable t) {
            result = false;
        }
        return result;
    }

    /*
     * Apply changes when upgrading from 22.
     * Additions keypadSizePortraitPercentage and keypadLabelSizePercentage have to be initialized
     * @return True if everything went ok.
     */
    public boolean doMigrateFromVersionCode22() {
        boolean result = false;

        try {
            smartInitKeypadSizePortraitPercentage();
            smartInitKeypadLabelSizePercentage();
            result = true;
        } catch (Throwable t) {
            result = false;
        }
        return result;
    }

    /*
     * Apply changes when upgrading from 8. The only thing that has to be
     * applied is a new configuration preference OrientationConfiguration is a
     * new preference.
     *
     * @return True if everything went ok.
     */
    public boolean doMigrateFromVersionCode8() {
        boolean result = false;
        try {
            smartInitOrientationConfiguration();
            result = true;
        } catch (Throwable t) {
            result = false;
        }
        return result;
    }

    /**
     * Migrate from an existing version to a new version. It is up to this
     * migrator to do nothing the version should be migrated from the newInstall
     * option can then be used to create clean installations.
     *
     * @return The {@link MigrationStatus result} of the migration to the
     *         current version.
     */
    public MigrationStatus migrate() {
        String packageName = activity.getPackageName();
        PackageInfo packageInfo;
        PackageManager packageManager = activity.getPackageManager();

        MigrationStatus migrationResult = MigrationStatus.SUCCESS;

        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // This returns before any preference is written, so the stored version is unchanged.
            migrationResult = MigrationStatus.FAILURE;
            return migrationResult;
        }

        String currentVersionName = packageInfo.versionName;
        int currentVersionCode = packageInfo.versionCode;

        CalculatorPreferences preferences = calculatorHolder.getPreferences();
        String migratedFromVersionName = preferences.getCurrentVersionName();
        int migratedFromVersionCode = preferences.getCurrentVersionCode();

        // Nothing to do. We have the latest version (or newer)
        if (migratedFromVersionCode >= currentVersionCode) {
            // This returns without saving. A stored code higher than the installed one, as after a
            // downgrade, also lands here.
            migrationResult = MigrationStatus.UPTODATE;
            return migrationResult;
        }

        // Version 0 denotes a fresh install. There is nothing to migrate, just
        // set the newest settings
        if (migratedFromVersionCode == 0) {
            // There are no per-version steps for a fresh install. Every setting is initialised
            // directly.
            initNewInstall();
            migrationResult = MigrationStatus.NEW_INSTALL;
            // Do the upgrade from fromVersion to currentVersion.
        } else {
            boolean migrateOk = doMigrate(migratedFromVersionCode, currentVersionCode);
            if (migrateOk) {
                migrationResult = checkForImportantChanges(migratedFromVersionCode,
                        currentVersionCode) ? MigrationStatus.SUCCESS : MigrationStatus.SUCCESS_SILENT;
            } else {
                // The current version is still stored below even on failure, so the same migration
                // is not attempted on the next start.
                migrationResult = MigrationStatus.FAILURE;
            }
        }

        preferences.setCurrentVersionCode(currentVersionCode);
        preferences.setCurrentVersionName(currentVersionName);
        // This stores the previous version, which is 0 after a fresh install. UpgradeDialogBuilder
        // uses it for the "upgraded from" line and the change range.
        preferences.setMigratedFromVersionCode(migratedFromVersionCode);
        preferences.setMigratedFromVersionName(migratedFromVersionName);
        // All four version fields are saved together, along with any settings the migration
        // changed.
        preferences.savePreferences();

        return migrationResult;
    }
}
