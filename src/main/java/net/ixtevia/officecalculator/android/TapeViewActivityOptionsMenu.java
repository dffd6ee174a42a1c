/*
 * Handles the options menu of the tape view, using the activity taken from the blueprint passed
 * in. onCreateOptionsMenu inflates the menu, and onOptionsItemSelected acts on the chosen item's
 * id: it opens the clear or settings screen, closes the activity, or shows the about or privacy
 * dialog.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import net.ixtevia.officecalculator.android.privacy.PrivacyManager;

/**
 * All code that deals with the options menu and their actions.
 */
public class TapeViewActivityOptionsMenu {

    private final Activity activity;
    private final CalculatorBlueprint calculatorBlueprint;
    private final CalculatorHolder calculatorHolder;

    public TapeViewActivityOptionsMenu(CalculatorHolder calculatorHolder, CalculatorBlueprint calculatorBlueprint) {
        this.calculatorBlueprint = calculatorBlueprint;
        this.calculatorHolder = calculatorHolder;
        // The activity is read once from the blueprint, so menu inflation and every started screen
        // use that same activity.
        this.activity = calculatorBlueprint.getActivity();
    }

    /**
     * Creates the options menu when the button (hardware) is clicked
     *
     * @param menu The {@link Menu menu}
     * @return true
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.tapeviewmenu, menu);
        return true;
    }

    /**
     * Returns true for each id it handles and false for any other id. Only the clear branch goes
     * on to the shared finish at the end.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == R.id.clear) {
            // Clear view
            intent = new Intent(activity, ClearActivity.class);
            activity.startActivityForResult(intent, CalculatorActivity.CLEAR_REQUEST);
        } else if (item.getItemId() == R.id.settings) {
            // Settings
            intent = new Intent(activity, CalculatorSettingsActivity.class);
            activity.startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.calculatorview || item.getItemId() == android.R.id.home) {
            // Did we click on the action bar icon?
            calculatorHolder.callGarbageCollection();
            activity.finish();
            return true;
        } else if (item.getItemId() == R.id.about) {
            calculatorBlueprint.getAboutDialogBuilder().createAboutDialog(calculatorBlueprint).show();
            return true;
        } else if (item.getItemId() == R.id.privacy) {
            PrivacyManager.showPrivacyDialog(calculatorBlueprint);
            return true;
        } else {
            return false;
        }
        // Only the clear branch reaches this line, so the tape view closes right after the clear
        // screen is started.
        activity.finish();
        return true;
    }

}
