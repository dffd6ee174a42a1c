/*
 * Shows the calculator's display register in a view and offers a copy and paste context menu for
 * it. The constructor finds the display view, reads its colors and labels, registers the context
 * menu, and paints once. As an Observer, update repaints the signed number, the open-parentheses
 * marker and the text color from the calculator's current state on every notification. Paste runs
 * as a calculator command and then asks the holder to dispatch change notifications. Number
 * formatting goes through the blueprint's shared Formatter.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.CalculatorNumberFormatter;
import net.ixtevia.calculator.DisplayRegister;
import net.ixtevia.calculator.InputRegister;
import net.ixtevia.calculator.ParenthesesManagerWithNotification;
import net.ixtevia.calculator.Register;
import net.ixtevia.calculator.command.ArithmeticOperation;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.officecalculator.android.view.CalculatorDisplayView;

/**
 * The view controller for the calculator register display.
 */
public class CalculatorDisplayUI implements Observer {
    private final CalculatorBlueprint calculatorBlueprint;
    private final Activity activity;

    private final CalculatorDisplayView view;

    private final CalculatorHolder calculatorHolder;

    /**
     * Used only for the paste-item preview, formatting the parsed clipboard number with the
     * calculator's precision and input/output mode.
     */
    protected CalculatorNumberFormatter calculatorNumberFormatter = new CalculatorNumberFormatter();

    /**
     * Normal and negative colors, plus the two used when no input is pending.
     */
    private int displayTextColor;
    private int displayNegativeColor;
    private int displayNoInputColor;
    private int displayNoInputNegativeColor;
    private String displayMenuTitleLabel;
    private String displayMenuPasteLabel;

    private void copyDisplay2Clipboard() {
        // Copies the display register's string value, not the formatted text shown in the view.
        String s = calculatorHolder.getCalculator().getDisplayRegister().getValueAsString();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        clipboard.setText(s);
    }

    private String createContextMenuTitle() {
        Register inputRegister = calculatorHolder.getCalculator().getInputRegister();
        Register accumulator = calculatorHolder.getCalculator().getAccumulator();
        // The menu title shows the input register when it holds something, otherwise the
        // accumulator; getValueOrZero gives zero for an empty register.
        Register sourceRegister = inputRegister.isEmpty() ? accumulator : inputRegister;
        CalculatorNumber n = sourceRegister.getValueOrZero();
        String s = calculatorBlueprint.getFormatter().formatDisplayNumber(n);
        String retval = displayMenuTitleLabel + ": " + s;
        return retval;
    }

    /**
     * Gets a string representation of the clipboard's content already
     * formatted for display. Formatting is done by the calculator.
     *
     * @return String representation of the clipboard's content or null.
     */
    private String getNumberString2Paste() {
        // Parses the clipboard text with the current mode, then formats it for display; stays null
        // when the clipboard has no text.
        String retval = null;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        if (clipboard.hasText()) {
            CharSequence cs = clipboard.getText();
            if (cs != null) {
                String s = cs.toString();
                CalculatorModeManager mode = calculatorHolder.getCalculator().getMode();
                CalculatorNumber n = InputRegister.parseStringToNumber(s, mode);
                retval = calculatorNumberFormatter.format(n, mode.getPrecision(), mode.getInputOutputMode());
            }
        }
        return retval;
    }

    private void pasteClipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        if (clipboard.hasText()) {
            CharSequence cs = clipboard.getText();
            if (cs != null) {
                String s = cs.toString();
                if (s != null) {
                    try {
                        // The paste runs as a calculator command. On
                        // InterimResultStackOverflowException the catch skips the notification
                        // call, so no change is dispatched.
                        calculatorHolder.getCalculator().getCommandFactory().createPasteStringAsInput(s).doIt();
                        calculatorHolder.updateChanges4NotificationDispatchers();
                    } catch (InterimResultStackOverflowException e) {
                        /* Nothing for display. Ignore */
                    }
                }
            }
        }
    }

    private void readResources() {
        displayTextColor = activity.getResources().getColor(R.color.DisplayText);
        displayNoInputColor = activity.getResources().getColor(R.color.DisplayNoInput);
        displayNegativeColor = activity.getResources().getColor(R.color.DisplayNegative);
        displayNoInputNegativeColor = activity.getResources().getColor(R.color.DisplayNoInputNegative);
        displayMenuTitleLabel = activity.getResources().getString(R.string.display_menu_title);
        displayMenuPasteLabel = activity.getResources().getString(R.string.paste_clipboard);
    }

    public CalculatorDisplayUI(CalculatorBlueprint calculatorBlueprint) {
        this.activity = calculatorBlueprint.getActivity();
        this.calculatorBlueprint = calculatorBlueprint;
        calculatorHolder = calculatorBlueprint.getCalculatorHolder();

        view = (CalculatorDisplayView) activity.findViewById(R.id.display);
        // Without a display view in the layout, the constructor returns before reading resources,
        // registering the menu or painting.
        if (view == null) {
            return;
        }
        readResources();
        activity.registerForContextMenu(view);
        update(calculatorHolder.getCalculator().getInputRegister(), null);
    }

    public void contextItemSelected(MenuItem item) {
        // Item ids other than copy and paste are ignored.
        if (item.getItemId() == R.id.copydisplay) {
            copyDisplay2Clipboard();
        } else if (item.getItemId() == R.id.pasteclipboard) {
            pasteClipboard();
        }
    }

    public void createContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        activity.getMenuInflater().inflate(R.menu.displaymenu, menu);
        menu.setHeaderTitle(createContextMenuTitle());
        MenuItem item = menu.findItem(R.id.pasteclipboard);
        if (item != null) {
            String text = getNumberString2Paste();
            boolean enabled = true;
            // The paste item is disabled when the preview is null or empty; the preview is added
            // to its label only when it is enabled.
            if (text == null || text.length() <= 0) {
                enabled = false;
            } else {
                item.setTitle(displayMenuPasteLabel + " " + text);
            }
            item.setEnabled(enabled);
        }
    }

    private int getTextColor(String text, boolean hasInput, boolean isResult, ArithmeticOperation top) {
        // With input or a result shown, the negative color is used when the Formatter flags the
        // text red given the top pending operation, otherwise the normal color. Without input, the
        // choice is between the no-input negative color and the no-input color.
        int retval = displayTextColor;
        if (hasInput || isResult) {
            if (calculatorBlueprint.getFormatter().displayNumberInRed(text, top)) {
                retval = displayNegativeColor;
            }
        } else {
            if (calculatorBlueprint.getFormatter().displayNumberInRed(text)) {
                retval = displayNoInputNegativeColor;
            } else {
                retval = displayNoInputColor;
            }
        }
        return retval;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Both arguments are ignored: every notification rereads the display register and repaints
        // everything.
        final CalculatorInterface calculator = calculatorHolder.getCalculator();
        final Formatter formatter = calculatorBlueprint.getFormatter();
        final DisplayRegister displayRegister = calculator.getDisplayRegister();
        final String number = displayRegister.getValueAsString();
        final String displaySignedNumber = formatter.formatDisplayNumberSign(number);
        ParenthesesManagerWithNotification parenthesesManager = calculator.getInputParenthesesManager();

        // The parentheses text is built from the number of currently open input parentheses.
        final String displayInputParentheses = formatter.formatOpeningParentheses(false, parenthesesManager.getNr());

        final boolean hasInput;
        // Input counts as present when the input register has a value or at least one parenthesis
        // is open; for example, a typed "(" with no digits still uses the input colors.
        if (displayRegister.hasValueInInputRegister() || parenthesesManager.getNr() > 0) {
            hasInput = true;
        } else {
            hasInput = false;
        }
        view.setTextColor(getTextColor(number, hasInput, displayRegister.isResult(),
                calculator.getPendingOperations().top()));
        /* Set new text.*/
        view.setNumberText(displaySignedNumber);
        view.setParenthesesText(displayInputParentheses);
    }
}
