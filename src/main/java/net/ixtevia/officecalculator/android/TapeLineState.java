package net.ixtevia.officecalculator.android;

/**
 * stores the state of the tape line: if an activity is started to change the
 * tape line - e.g. set a tape line mark.
 * 
 */
public class TapeLineState {

	private boolean markedLineActivityStarted = false;

	public boolean isMarkedLineActivityStarted() {
		return markedLineActivityStarted;
	}

	public void startMarkedLineActivity() {
		markedLineActivityStarted = true;
	}

	public void stopMarkedLineActivity() {
		markedLineActivityStarted = false;
	}
}
