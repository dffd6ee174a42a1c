package net.ixtevia.officecalculator.android;

public interface ActivityWithTapeLineState {

	/**
	 * get tape line state
	 * @return tape line state
	 */
	TapeLineState getTapeLineState();
}
