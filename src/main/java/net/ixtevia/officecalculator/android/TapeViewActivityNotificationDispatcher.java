/*
 * Collects change notifications for the tape view screen and forwards them in batches. update only
 * records that the scrolling tape, calculation mode or preferences changed, and whether lines were
 * appended. updateChanges then pushes at most one refresh to the registered tape view and updates
 * the ad wrapper on every call. reset drops both view references, so the setters must be called
 * again before updates reach new views.
 */
package net.ixtevia.officecalculator.android;

import java.util.Observable;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.officecalculator.android.ads.AdDisplayWrapperUI;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

public class TapeViewActivityNotificationDispatcher extends
		BaseNotificationDispatcher {
	private ScrollingTapeUI scrollingTapeUI;
	/**
	 * Dirty flag set by update and cleared only when updateChanges actually delivers a tape
	 * refresh.
	 */
	private boolean scrollingTapeUpdated;
	/**
	 * Non-null only after an append-lines notification; it is passed with the next delivered
	 * refresh and then cleared. Null means a refresh without append information.
	 */
	private ScrollingTapeUI.ScrollingTapeUpdateData scrollingTapeUpdateData;

	private AdDisplayWrapperUI adDisplayWrapperUI;

	public TapeViewActivityNotificationDispatcher(
			CalculatorHolder bridge) {
		super(bridge);
		CalculatorInterface calculator = bridge.getCalculator();
		// Subscribes to exactly the three sources that update reacts to.
		bridge.getPreferences().addObserver(this);
		calculator.getMode().addObserver(this);
		calculator.getScrollingTape().addObserver(this);
	}

	@Override
	public void reset() {
		this.scrollingTapeUI = null;
		this.adDisplayWrapperUI = null;
	}

	public void setAdDisplayWrapperUI(AdDisplayWrapperUI adDisplayWrapperUI) {
		this.adDisplayWrapperUI = adDisplayWrapperUI;
	}

	public void setScrollingTapeUI(ScrollingTapeUI scrollingTapeUI) {
		this.scrollingTapeUI = scrollingTapeUI;
	}

	/**
	 * @see java.util.Observer#update(java.util.Observable,
	 *      java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data) {
		boolean instanceOfScrollingTape = observable instanceof ScrollingTape;
		// if a new line was appended to the scrolling tape or the preferences
		// or mode
		// were changed, update the scrollingtape view
		if (instanceOfScrollingTape
				|| observable instanceof CalculatorModeManager
				|| observable instanceof CalculatorPreferences) {
			scrollingTapeUpdated = true;
			if (instanceOfScrollingTape
					&& data instanceof ScrollingTape.AppendLinesAction) {
				this.scrollingTapeUpdateData = new ScrollingTapeUI.ScrollingTapeUpdateData(
						true);
			}
		}
	}

	@Override
	public void updateChanges() {
		// Without a tape view, the flag and data stay pending until a view is set and
		// updateChanges runs again.
		if (this.scrollingTapeUI != null && this.scrollingTapeUpdated) {
			scrollingTapeUpdated = false;
			this.scrollingTapeUI.update(this,
					scrollingTapeUpdateData);
			this.scrollingTapeUpdateData = null;
		}
		if (this.adDisplayWrapperUI != null) {
			// The ad wrapper is refreshed on every call, whether or not anything changed.
			this.adDisplayWrapperUI.update(this, null);
		}
	}
}
