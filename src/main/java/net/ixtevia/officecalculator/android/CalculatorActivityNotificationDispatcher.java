/*
 * Gathers change notifications from the calculator's model objects and the preferences, records
 * which screen parts need a redraw, and later refreshes them in one pass. update() only sets
 * per-part dirty flags based on which kind of observable fired, and updateChanges() refreshes each
 * attached part whose flag is set, then clears that flag. UI parts are attached through setters
 * and detached by reset(). A flag whose part is absent stays set, so the redraw happens on the
 * first updateChanges() after that part is attached.
 */
package net.ixtevia.officecalculator.android;

import java.util.Observable;

import net.ixtevia.calculator.Accumulator;
import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.InputParenthesesManager;
import net.ixtevia.calculator.InputRegister;
import net.ixtevia.calculator.MemoryRegister;
import net.ixtevia.calculator.OpenParenthesesManager;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.officecalculator.android.ads.AdDisplayWrapperUI;
import net.ixtevia.officecalculator.android.numberinput.NumberInputDisplayUI;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

public class CalculatorActivityNotificationDispatcher extends BaseNotificationDispatcher {
	private CalculatorDisplayUI calculatorDisplayUI;
	private StateDisplayUI stateDisplayUI;
	private ScrollingTapeUI scrollingTapeUI;
	private KeypadUI keypadUI;
	private NumberInputDisplayUI changeTapeLineDisplayUI;
	private AdDisplayWrapperUI adDisplayWrapperUI;
	private CalculatorActivityOptionsMenu calculatorActivityOptionsMenu;

	/**
	 * Dirty flags, one per UI part. update() sets them, and only updateChanges() clears them, and
	 * only while the matching UI is attached.
	 */
	private boolean calculatorDisplayUpdated;
	private boolean stateDisplayUpdated;
	private boolean scrollingTapeUpdated;
	private boolean keypadUpdated;
	private boolean changeTapeLineDisplayUpdated;
	private boolean calculatorActivityOptionsMenuUpdated;
	/**
	 * Payload for the next scrolling tape refresh. It is created only for an append action, and it
	 * lasts until a tape refresh consumes it.
	 */
	private ScrollingTapeUI.ScrollingTapeUpdateData scrollingTapeUpdateData;

	/**
	 * Subscribes to ten observables. The input register and the number input register share the
	 * InputRegister type, so update() tells them apart by identity.
	 */
	public CalculatorActivityNotificationDispatcher(CalculatorHolder aCalculatorHolder) {
		super(aCalculatorHolder);
		CalculatorInterface calculator = aCalculatorHolder.getCalculator();
		CalculatorPreferences preferences = aCalculatorHolder.getPreferences();

		preferences.addObserver(this);
		calculator.addObserver(this);
		calculator.getMode().addObserver(this);
		calculator.getAccumulator().addObserver(this);
		calculator.getInputRegister().addObserver(this);
		calculator.getInputParenthesesManager().addObserver(this);
		calculator.getOpenParenthesesManager().addObserver(this);
		calculator.getMemoryRegister().addObserver(this);
		calculator.getScrollingTape().addObserver(this);
		calculator.getNumberInputRegister().addObserver(this);
	}

	/**
	 * Detaches every UI part but leaves the dirty flags and any pending tape payload untouched, so
	 * changes made while detached are still delivered later.
	 */
	@Override
	public void reset() {
		calculatorDisplayUI = null;
		stateDisplayUI = null;
		scrollingTapeUI = null;
		keypadUI = null;
		changeTapeLineDisplayUI = null;
		adDisplayWrapperUI = null;
		calculatorActivityOptionsMenu = null;
	}

	public void setAdDisplayWrapperUI(AdDisplayWrapperUI adDisplayWrapperUI) {
		this.adDisplayWrapperUI = adDisplayWrapperUI;
	}

	public void setCalculatorActivityOptionsMenu(
			CalculatorActivityOptionsMenu calculatorActivityOptionsMenu) {
		this.calculatorActivityOptionsMenu = calculatorActivityOptionsMenu;
	}

	public void setCalculatorDisplayUI(CalculatorDisplayUI aCalculatorDisplayUI) {
		calculatorDisplayUI = aCalculatorDisplayUI;
	}

	public void setChangeTapeLineDisplayUI(NumberInputDisplayUI changeTapeLineDisplayUI) {
		this.changeTapeLineDisplayUI = changeTapeLineDisplayUI;
	}

	public void setKeypadUI(KeypadUI keypadUI) {
		this.keypadUI = keypadUI;
	}

	public void setScrollingTapeUI(ScrollingTapeUI aScrollingTapeUI) {
		scrollingTapeUI = aScrollingTapeUI;
	}

	public void setStateDisplayUI(StateDisplayUI aStateDisplayUI) {
		stateDisplayUI = aStateDisplayUI;
	}

	@Override
	public void update(Observable obs, Object data) {
		InputRegister inputRegister = calculatorHolder.getCalculator().getInputRegister();
		InputRegister numberInputRegister = calculatorHolder.getCalculator().getNumberInputRegister();
		// Comparing identity with the main input register excludes the number input register,
		// which drives only the change-tape-line display.
		boolean numberInputChangeForInputRegister = (obs instanceof InputRegister) && obs == inputRegister;
		if (numberInputChangeForInputRegister || obs instanceof InputParenthesesManager
				|| obs instanceof Accumulator || obs instanceof CalculatorPreferences
				|| obs instanceof CalculatorModeManager) {
			calculatorDisplayUpdated = true;
		}
		if (obs instanceof Calculator
				|| obs instanceof CalculatorModeManager
				|| obs instanceof Accumulator
				|| (numberInputChangeForInputRegister)
				|| obs instanceof MemoryRegister
				|| obs instanceof OpenParenthesesManager) {
			stateDisplayUpdated = true;
		}
		boolean scrollingTapeChanged = (obs instanceof ScrollingTape);
		if (scrollingTapeChanged || obs instanceof CalculatorModeManager
				|| obs instanceof CalculatorPreferences) {
			scrollingTapeUpdated = true;
			if (scrollingTapeChanged) {
				// Only an append action produces update data. Other tape changes leave the payload
				// as it is, which is null unless an earlier append has not been delivered yet.
				if (data instanceof ScrollingTape.AppendLinesAction) {
					scrollingTapeUpdateData = new ScrollingTapeUI.ScrollingTapeUpdateData(true);
				}
			}
		}
		boolean modeChanged = (obs instanceof CalculatorModeManager);
		// The keypad also follows the display and state flags, which may still be set from earlier
		// notifications that have not been flushed. For example, an Accumulator change sets
		// calculatorDisplayUpdated, so keypadUpdated is set as well. While that flag stays
		// pending, any further notification sets the keypad flag again.
		if (modeChanged
				|| (obs instanceof CalculatorPreferences)
				|| (obs instanceof OpenParenthesesManager)
				|| (obs instanceof InputParenthesesManager)
				|| calculatorDisplayUpdated
				|| stateDisplayUpdated) {
			keypadUpdated = true;
		}
		// Only the number input register reaches this display. The main input register fails the
		// identity test.
		if ((obs instanceof InputRegister) && (obs == numberInputRegister)) {
			changeTapeLineDisplayUpdated = true;
		}
		if (scrollingTapeChanged
				|| modeChanged
				|| (obs instanceof Accumulator)
				|| (numberInputChangeForInputRegister)
				|| (obs instanceof MemoryRegister)
				|| (obs instanceof CalculatorPreferences)) {
			calculatorActivityOptionsMenuUpdated = true;
		}
	}

	/**
	 * Each part's flag is cleared before its update call. If that call triggers new notifications,
	 * they set the flag again rather than being lost.
	 */
	@Override
	public void updateChanges() {
		if (calculatorDisplayUI != null) {
			if (calculatorDisplayUpdated) {
				calculatorDisplayUpdated = false;
				calculatorDisplayUI.update(this, null);
			}
		}
		if (stateDisplayUI != null) {
			if (stateDisplayUpdated) {
				stateDisplayUpdated = false;
				stateDisplayUI.update(this, null);
			}
		}
		if (scrollingTapeUI != null) {
			if (scrollingTapeUpdated) {
				scrollingTapeUpdated = false;
				// The tape is the only part that receives data. The payload is null unless an
				// append occurred since the last tape refresh.
				scrollingTapeUI.update(this, scrollingTapeUpdateData);
				// Dropping the payload after delivery means a later non-append refresh passes null
				// instead of repeating the append signal.
				scrollingTapeUpdateData = null;
			}
		}
		if (keypadUI != null) {
			if (keypadUpdated) {
				keypadUpdated = false;
				keypadUI.update(this, null);
			}
		}
		if (changeTapeLineDisplayUI != null) {
			if (changeTapeLineDisplayUpdated) {
				changeTapeLineDisplayUpdated = false;
				changeTapeLineDisplayUI.update(this, null);
			}
		}
		if (calculatorActivityOptionsMenu != null) {
			if (calculatorActivityOptionsMenuUpdated) {
				calculatorActivityOptionsMenuUpdated = false;
				calculatorActivityOptionsMenu.update(this, null);
			}
		}
		// The ad wrapper has no dirty flag and is refreshed on every call while it is attached.
		if (adDisplayWrapperUI != null) {
			adDisplayWrapperUI.update(this, null);
		}
	}
}
