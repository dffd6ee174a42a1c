package net.ixtevia.officecalculator.android.extendedcommand;

public interface ClearAllSwitchable {

	/**
	 * check if the "clear all" command was executed before
	 * @return
	 */
	boolean isClearAll ();

	/**
	 * reset that a "clear all" command was executed before
	 */
	void resetClearAll ();

	/**
	 * set that a "clear all" command was executed before
	 */
	void setClearAll ();

}
