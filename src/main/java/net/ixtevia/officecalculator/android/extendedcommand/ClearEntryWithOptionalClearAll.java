/*
 * Turns one clear key into clear-entry or clear-all, depending on the double-click preference and
 * a flag held by the shared ClearAllSwitchable. A first press clears the entry and sets the flag.
 * A second press with the flag set resets it and then either clears everything or, in confirmation
 * mode, opens CeActivity instead of clearing.
 */
package net.ixtevia.officecalculator.android.extendedcommand;

import android.app.Activity;
import android.content.Intent;

import net.ixtevia.calculator.command.ClearCommand;
import net.ixtevia.officecalculator.android.BaseCalculatorHolder;
import net.ixtevia.officecalculator.android.CalculatorActivity;
import net.ixtevia.officecalculator.android.CeActivity;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;

public class ClearEntryWithOptionalClearAll extends ExtendedCalculatorCommand {

    private Activity calculatorActivity;
    private ClearCommand clearEntryCommand, clearAllCommand;
    private ClearAllSwitchable clearAllSwitchable;

    public ClearEntryWithOptionalClearAll(Activity activity,
                                          BaseCalculatorHolder calculatorHolder,
                                          ClearCommand clearEntryCommand,
                                          ClearAllSwitchable clearAllSwitchable
                                          ) {
        super(calculatorHolder, clearEntryCommand.getOperation());
        this.calculatorActivity = activity;
        this.clearAllSwitchable = clearAllSwitchable;
        this.clearEntryCommand = clearEntryCommand;
        // Must follow super because calculator is assigned there from the holder; the clear-all
        // command is asked by checkDoIt whether to set the flag, and it runs on a second press.
        this.clearAllCommand = (ClearCommand)calculator.getCommandFactory().createClearCommand(ClearCommand.CLEAR_ALL_CONFIG);
    }

    @Override
    public void doIt() {
        ClearCommand commandToExecute = null;
        BasicCalculatorPreferences preferences = calculatorHolder.getPreferences();
        // With double-click off, the flag is still reset so a stale flag cannot trigger clear-all
        // later.
        if (preferences.getDoubleClickClearAction() == BasicCalculatorPreferences.DoubleClickClearAction.DOUBLE_CLICK_DISABLED) {
            if (clearAllSwitchable.isClearAll()) {
                clearAllSwitchable.resetClearAll();
            }
            commandToExecute = clearEntryCommand;
        } else {
            // analyse del/delAll status
            if (clearAllSwitchable.isClearAll()) {
                clearAllSwitchable.resetClearAll();
                if (preferences.getDoubleClickClearAction() == BasicCalculatorPreferences.DoubleClickClearAction.DOUBLE_CLICK_CONFIRMATION) {
                    Intent confirmationIntent = new Intent(calculatorActivity, CeActivity.class);
                    // Nothing is cleared on this path; the dispatchers are updated and the method
                    // returns before any command runs.
                    calculatorActivity.startActivityForResult(confirmationIntent, CalculatorActivity.CLEAR_REQUEST);

                    calculatorHolder.updateChanges4NotificationDispatchers();
                    return;
                }
                commandToExecute = clearAllCommand;
            } else {
                this.clearEntryCommand.doIt();
                // Example: the first press clears the entry and sets the flag if clear-all is
                // allowed now; the next press takes the branch above.
                if (clearAllCommand.checkDoIt())
                    clearAllSwitchable.setClearAll();
                return;
            }
        }
        commandToExecute.doIt();
    }
}
