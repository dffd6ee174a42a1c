/*
 * Runs the calculator activity's options menu. It inflates the menu and keeps its check marks and
 * enabled or visible items in step with the calculator's mode, scrolling tape and clear state. It
 * turns each selection into an activity launch or a saved preference change. As an Observer,
 * update redraws the menu only when the calculator differs from a snapshot of the last drawn
 * state, and setCurrentState refreshes that snapshot after each redraw. Nothing is redrawn until
 * onCreateOptionsMenu has supplied the menu.
 */
package net.ixtevia.officecalculator.android;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Observable;
import java.util.Observer;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.command.ClearCommand;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;
import net.ixtevia.officecalculator.android.privacy.PrivacyManager;

public class CalculatorActivityOptionsMenu implements Observer {

    private final CalculatorBlueprint calculatorBlueprint;

    private final CalculatorActivity calculatorActivity;
    private final CalculatorHolder calculatorHolder;

    /**
     * Stays null until onCreateOptionsMenu runs; update checks for null so that notifications
     * arriving earlier are ignored.
     */
    private Menu menu;

    /**
     * Snapshot of the calculator state that the menu last showed, written only by setCurrentState
     * and read by isCurrentStateChanged.
     */
    private boolean currentScrollingTapeEmpty;
    private boolean currentFixedPointArithmetic;
    /**
     * Decimal places and rounding are recorded only while fixed-point arithmetic is on, so they
     * may be stale in floating-point mode.
     */
    private int currentDecimalPlaces;
    private CalculationMode.Rounding currentRounding;
    private boolean clearEnabled;

    public CalculatorActivityOptionsMenu(CalculatorBlueprint calculatorBlueprint) {
        this.calculatorBlueprint = calculatorBlueprint;

        // The cast requires the blueprint's activity to be a CalculatorActivity; any other
        // activity throws ClassCastException here.
        this.calculatorActivity = (CalculatorActivity) calculatorBlueprint.getActivity();
        this.calculatorHolder = calculatorActivity.getCalculatorHolder();
    }

    /**
     * Reports true as soon as any shown aspect differs from the snapshot, checking the clear
     * state, the tape emptiness and then the arithmetic mode.
     */
    private boolean isCurrentStateChanged() {
        final CalculatorInterface calculator = calculatorHolder.getCalculator();
        final CalculatorModeManager mode = calculator.getMode();
        if (clearEnabled != ClearCommand.isClearEnabled(calculator)) {
            return true;
        }
        if (currentScrollingTapeEmpty != ((calculator.getScrollingTape().size() == 0))) {
            return true;
        }
        if (currentFixedPointArithmetic != mode.isFixedPointArithmetic()) {
            return true;
        }
        // Places and rounding only matter to the menu in fixed-point mode. In floating-point mode
        // a rounding change does not count, while a switch to fixed-point is already caught by the
        // previous check.
        if (currentFixedPointArithmetic) {
            if (currentDecimalPlaces != mode.getDecimalPlaces()) {
                return true;
            }
            if (currentRounding != mode.getRounding()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the same values that isCurrentStateChanged compares, so the two methods must be
     * changed together.
     */
    private void setCurrentState() {
        final CalculatorInterface calculator = calculatorHolder.getCalculator();
        final CalculatorModeManager mode = calculator.getMode();
        currentScrollingTapeEmpty = (calculator.getScrollingTape().size() == 0);
        currentFixedPointArithmetic = mode.isFixedPointArithmetic();
        if (currentFixedPointArithmetic) {
            currentDecimalPlaces = mode.getDecimalPlaces();
            currentRounding = mode.getRounding();
        }
        clearEnabled = ClearCommand.isClearEnabled(calculator);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        calculatorActivity.getMenuInflater().inflate(R.menu.mainmenu, menu);
        this.menu = menu;
        // Redraw first and then snapshot, so that the snapshot matches exactly what the menu now
        // shows.
        updateMenu();
        setCurrentState();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu selection, even an unrecognised one, first resets the keypad's clear-all state.
        calculatorActivity.getKeypadUI().resetClearAll();
        boolean retval = true;
        final CalculatorPreferences preferences = calculatorHolder.getPreferences();
        final CalculatorInterface calculator = calculatorHolder.getCalculator();

        if (item.getItemId() == R.id.clear) {
            Intent intent = new Intent(calculatorActivity, ClearActivity.class);
            // The outcome comes back to the activity under CLEAR_REQUEST; the dispatchers are
            // updated as soon as the activity is started.
            calculatorActivity.startActivityForResult(intent, CalculatorActivity.CLEAR_REQUEST);
            calculatorHolder.updateChanges4NotificationDispatchers();
        } else if (item.getItemId() == R.id.tapeview) {
            // Opening the tape view is skipped silently when the tape is empty, even if the item
            // was still selectable.
            if (calculator.getScrollingTape().size() > 0) {
                calculatorHolder.callGarbageCollection(); /* Do garbage collection before starting tape view. */
                Intent intent = new Intent(calculatorActivity, TapeViewActivity.class);
                calculatorActivity.startActivityForResult(intent, CalculatorActivity.TAPE_VIEW_REQUEST);
            }
        } else if (item.getItemId() == R.id.settings) {
            Intent intent = new Intent(calculatorActivity, CalculatorSettingsActivity.class);
            calculatorActivity.startActivity(intent);
        } else if (item.getItemId() == R.id.decimal_places_0) {
            preferences.setDecimalPlaces(0);
            preferences.setFixedPointArithmetic(true);
            preferences.savePreferences();
        } else if (item.getItemId() == R.id.decimal_places_1) {
            preferences.setDecimalPlaces(1);
            preferences.setFixedPointArithmetic(true);
            preferences.savePreferences();
        } else if (item.getItemId() == R.id.decimal_places_2) {
            preferences.setDecimalPlaces(2);
            preferences.setFixedPointArithmetic(true);
            preferences.savePreferences();
        } else if (item.getItemId() == R.id.decimal_places_3) {
            preferences.setDecimalPlaces(3);
            preferences.setFixedPointArithmetic(true);
            preferences.savePreferences();
        } else if (item.getItemId() == R.id.decimal_places_4) {
            preferences.setDecimalPlaces(4);
            preferences.setFixedPointArithmetic(true);
            preferences.savePreferences();
        } else if (item.getItemId() == R.id.decimal_places_floatingpoint) {
            preferences.setFixedPointArithmetic(false);
            preferences.savePreferences();
        } else if (item.getItemId() == R.id.rounding_up) {
            preferences.setRounding(CalculationMode.Rounding.UP);
            preferences.savePreferences();
        } else if (item.getItemId() == R.id.rounding_54) {
            preferences.setRounding(CalculationMode.Rounding.FIVE_FOUR);
            preferences.savePreferences();
        } else if (item.getItemId() == R.id.rounding_down) {
            preferences.setRounding(CalculationMode.Rounding.DOWN);
            preferences.savePreferences();
        } else if (item.getItemId() == R.id.about) {
            calculatorBlueprint.getAboutDialogBuilder().createAboutDialog(calculatorBlueprint).show();
            retval = false;
        } else if (item.getItemId() == R.id.privacy) {
            PrivacyManager.showPrivacyDialog(calculatorBlueprint);
            retval = false;
        } else {
            retval = false;
        }
        return retval;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (menu != null && isCurrentStateChanged()) {
            updateMenu();
            setCurrentState();
        }
    }

    /**
     * Requires menu to be set. Callers are onCreateOptionsMenu and update, which guards against
     * null.
     */
    public void updateMenu() {
        final CalculatorInterface calculator = calculatorHolder.getCalculator();
        final CalculatorModeManager mode = calculator.getMode();

        // In fixed-point mode the matching rounding and place items are checked. A place count
        // outside 0 to 4 checks no place item. The rounding submenu can be used only in this mode.
        if (mode.isFixedPointArithmetic()) {
            switch (mode.getRounding()) {
                case UP: {
                    menu.findItem(R.id.rounding_up).setChecked(true);
                }
                break;
                case FIVE_FOUR: {
                    menu.findItem(R.id.rounding_54).setChecked(true);
                }
                break;
                case DOWN: {
                    menu.findItem(R.id.rounding_down).setChecked(true);
                }
                break;
            }
            switch (mode.getDecimalPlaces()) {
                case 0: {
                    menu.findItem(R.id.decimal_places_0).setChecked(true);
                }
                break;
                case 1: {
                    menu.findItem(R.id.decimal_places_1).setChecked(true);
                }
                break;
                case 2: {
                    menu.findItem(R.id.decimal_places_2).setChecked(true);
                }
                break;
                case 3: {
                    menu.findItem(R.id.decimal_places_3).setChecked(true);
                }
                break;
                case 4: {
                    menu.findItem(R.id.decimal_places_4).setChecked(true);
                }
                break;
            }
            menu.findItem(R.id.rounding_menu).setEnabled(true);
        } else {
            menu.findItem(R.id.decimal_places_floatingpoint).setChecked(true);
            menu.findItem(R.id.rounding_menu).setEnabled(false);
        }

        // With an action bar the tape item is hidden while the tape is empty; without one it stays
        // visible but disabled.
        if (calculator.getScrollingTape().size() == 0) {
            if (calculatorBlueprint.hasActionbar()) {
                menu.findItem(R.id.tapeview).setVisible(false);
            } else {
                menu.findItem(R.id.tapeview).setEnabled(false);
            }
        } else {
            if (calculatorBlueprint.hasActionbar()) {
                menu.findItem(R.id.tapeview).setVisible(true);
            } else {
                menu.findItem(R.id.tapeview).setEnabled(true);
            }
        }
        // Uses the same test as isCurrentStateChanged, so a change in clear state always causes a
        // redraw.
        menu.findItem(R.id.clear).setEnabled(ClearCommand.isClearEnabled(calculator));
    }
}
