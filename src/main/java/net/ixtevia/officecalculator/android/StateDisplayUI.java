/*
 * Keeps the compact state row of the main screen in sync with the calculator, covering indicators
 * for memory, accumulator, input, pending operation, parentheses, decimal places and rounding. The
 * constructor looks up the row's views; any of them may be absent from the current layout, and
 * each update skips the null ones. Observer notifications redraw the row through
 * updateStateDisplay, which reads the holder's current calculator on every call. A long press on
 * the row opens the detailed dialog built by the blueprint's state dialog builder.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.command.CalculatorCommand;

/**
 * handles the state display row
 */
public class StateDisplayUI implements Observer {
    private final Activity activity;
    private final CalculatorHolder calculatorHolder;
    private final TextView memoryStateView;
    private final TextView accumulatorStateView;
    private final TextView inputStateView;
    private final TextView opView;
    private final TextView decimalPlacesView;
    private final TextView roundingView;
    private final TextView parenthesesStateView;
    private final CalculatorBlueprint calculatorBlueprint;
    /**
     * Text prefixes read once from resources and joined with live values in updateStateDisplay.
     */
    private String stateDecPlaces, stateFloatingPoint, stateRounding;

    public StateDisplayUI(CalculatorBlueprint calculatorBlueprint) {
	this.calculatorBlueprint = calculatorBlueprint;
	activity = calculatorBlueprint.getActivity();
	calculatorHolder = calculatorBlueprint.getCalculatorHolder();
	// Must run before updateStateDisplay, which uses these prefixes.
	readResources();
	// get views of state row
	parenthesesStateView = (TextView) activity.findViewById(R.id.state_parentheses);
	memoryStateView = (TextView) activity.findViewById(R.id.state_memory);
	accumulatorStateView = (TextView) activity.findViewById(R.id.state_accumulator);
	inputStateView = (TextView) activity.findViewById(R.id.state_input);
	opView = (TextView) activity.findViewById(R.id.state_op);
	decimalPlacesView = (TextView) activity.findViewById(R.id.state_decimal_places);
	roundingView = (TextView) activity.findViewById(R.id.state_rounding);

	// if no views for the state row found then do not add a
	// clickListener
	// and return
	if (memoryStateView == null && accumulatorStateView == null && inputStateView == null && opView == null
		&& decimalPlacesView == null && roundingView == null) {
	    // When none of the six indicator views exist, no listener is attached and no initial draw
	    // happens. parenthesesStateView is not part of this check.
	    return;
	}

	// The container view with id state receives the long-press listener that opens the detailed
	// state dialog.
	activity.findViewById(R.id.state).setOnLongClickListener(
		new StateClickListener());

	// Initial draw, so the row is correct before the first notification arrives.
	updateStateDisplay();
    }

    /**
     * read the text resources
     */
    private void readResources() {
	stateDecPlaces = activity.getResources().getString(R.string.state_dec_places);
	stateFloatingPoint = activity.getResources().getString(R.string.state_floating_point);
	stateRounding = activity.getResources().getString(R.string.state_rounding);
    }

    /**
     * @see java.util.Observer#update(java.util.Observable,
     *      java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
	updateStateDisplay();
    }

    public void updateStateDisplay() {
	CalculatorInterface calculator = calculatorHolder.getCalculator();
	// update parentheses
	if (parenthesesStateView != null) {
	    // Shows the number of currently open parentheses in the formatter's notation.
	    parenthesesStateView.setText(calculatorBlueprint.getFormatter().formatOpeningParentheses(
		    calculator.getOpenParenthesesManager().getNr()));
	}

	// memory
	if (memoryStateView != null) {
	    // The memory indicator only switches between enabled and disabled styles; its text is
	    // never changed here.
	    if (calculator.getMemoryRegister().isEmpty()) {
		if (memoryStateView != null) {
		    memoryStateView.setTextAppearance(activity,
			    R.style.StateDisplayTextDisabled);
		} else {
		    memoryStateView.setTextAppearance(activity,
			    R.style.StateDisplayTextEnabled);
		}
	    } else {
		memoryStateView.setTextAppearance(activity,
			R.style.StateDisplayTextEnabled);
	    }
	}
	// accumulator
	if (accumulatorStateView != null) {
	    // The accumulator is dimmed when empty, and also when it holds a result while the input
	    // register is non-empty. It shows enabled only for a value not superseded by new input.
	    if (calculator.getAccumulator().isEmpty() ||
		    (calculator.getAccumulator().isResult() && !calculator.getInputRegister().isEmpty())) {
		accumulatorStateView.setTextAppearance(activity,
			R.style.StateDisplayTextDisabled);
	    } else {
		accumulatorStateView.setTextAppearance(activity,
			R.style.StateDisplayTextEnabled);
	    }
	}

	// operation
	CalculatorCommand pendingOperation = calculator
		.getPendingOperations().top();
	if (opView != null) {
	    if (pendingOperation == null) {
		// With no pending operation the view shows a single space in the disabled style.
		opView.setText(" ");
		opView.setTextAppearance(activity,
			R.style.StateDisplayTextDisabled);
	    } else {
		BasicButtonData buttonData = calculatorBlueprint.getButtonDataMap().get4Operation(
			pendingOperation.getOperation());
		// If the operation has no button data, the view keeps its previous text and style.
		if (buttonData != null) {
		    opView.setText(buttonData.getLabelString());
		    opView.setTextAppearance(activity,
			    R.style.StateDisplayTextEnabled);
		}
	    }
	}

	// input
	if (inputStateView != null) {
	    if (calculator.getInputRegister().isEmpty()) {
		inputStateView.setTextAppearance(activity,
			R.style.StateDisplayTextDisabled);
	    } else {
		inputStateView.setTextAppearance(activity,
			R.style.StateDisplayTextEnabled);
	    }
	}

	// decimal places
	CalculatorModeManager modeManager = calculator.getMode();
	String decimalPlacesDisplay;
	// Example: fixed point with 2 places yields stateDecPlaces followed by ": 2".
	if (modeManager.isFixedPointArithmetic()) {
	    decimalPlacesDisplay = stateDecPlaces + ": "
		    + modeManager.getDecimalPlaces();
	} else {
	    decimalPlacesDisplay = stateFloatingPoint;
	}
	if (decimalPlacesView != null) {
	    decimalPlacesView.setText(decimalPlacesDisplay);
	}

	// rounding
	if (modeManager.isFixedPointArithmetic()) {
	    // The same local variable is reused for the rounding text. In floating-point mode it
	    // becomes empty, so the rounding view is cleared.
	    decimalPlacesDisplay = stateRounding
		    + ": "
		    + calculatorBlueprint.getRoundingConverter().rounding2String(
			    modeManager.getRounding());
	} else {
	    decimalPlacesDisplay = "";
	}
	if (roundingView != null) {
	    roundingView.setText(decimalPlacesDisplay);
	}
    }

    /**
     * does nothing but show the state dialog on a long click
     */
    private class StateClickListener implements View.OnLongClickListener {
	/**
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View v) {
	    // A new dialog is built on each long press, so it shows the state at that moment.
	    AlertDialog alertDialog = calculatorBlueprint.getStateDialogBuilder().createStateDialog(activity);
	    alertDialog.show();
	    // Returning true consumes the long click, so no further click handling follows.
	    return true;
	}
    }
}
