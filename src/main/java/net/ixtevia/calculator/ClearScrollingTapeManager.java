package net.ixtevia.calculator;

import java.util.Date;

import net.ixtevia.calculator.command.ClearCommand;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;

public class ClearScrollingTapeManager {

	private Calculator calculator;
	
	private long clearInterval = 0;
	
	public ClearScrollingTapeManager() {
		
	}
	
	public ClearScrollingTapeManager(Calculator calculator) {
		this.calculator = calculator;
	}
	
	/**
	 * Clears the scrolling tape if needed.
	 * @return true if the scrolling tape was cleared,
	 * false otherwise
	 */
	public boolean clearIfNeeded() {
		ScrollingTape scrollingTape = calculator.getScrollingTape();
		if (scrollingTape == null) {
			return false;
		}
		return clearIfNeeded(scrollingTape.getRecentDate());
	}

	/**
	 * Clears the scrolling tape if needed.
	 * @param ifDateIsOlder only clear if the given date
	 * is older than current timestamp minus the clear interval
	 * @return true if the scrolling tape was cleared
	 */
	public boolean clearIfNeeded(Date ifDateIsOlder) {
		boolean doClear = shouldClear(ifDateIsOlder);
		if (doClear) {
			try {
				calculator.getCommandFactory().
					createClearCommand(ClearCommand.CLEAR_ALL_CONFIG).doIt();
			} catch (InterimResultStackOverflowException e) {
			}
		}
		return doClear;
	}
	
	/**
	 * Returns true if the scrolling tape should be cleared.
	 * @return true if the scrolling tape should be cleared,
	 * false otherwise
	 */
	public boolean shouldClear() {
		ScrollingTape scrollingTape = calculator.getScrollingTape();
		if (scrollingTape == null) {
			return false;
		}
		return shouldClear(scrollingTape.getRecentDate());
	}

	/**
	 * Returns true if the scrolling tape should be cleared.
	 * @param ifDateIsOlder only clear if the given date
	 * is older than current timestamp minus the clear interval
	 * @return true if the scrolling tape should be cleared,
	 * false otherwise
	 */
	public boolean shouldClear(Date ifDateIsOlder) {
		if (this.clearInterval == 0) {
			// No auto clear
			return false;
		}
		if (ifDateIsOlder == null) {
			return false;
		}
		long current = new Date().getTime();
		long ifDateIsOlderSec = (current - ifDateIsOlder.getTime()) / 1000;
		boolean doClear = ifDateIsOlderSec >= this.clearInterval;
		return doClear;
	}

	public long getClearInterval() {
		return clearInterval;
	}

	public void setClearInterval(long clearInterval) {
		this.clearInterval = clearInterval;
	}
	
	
}
