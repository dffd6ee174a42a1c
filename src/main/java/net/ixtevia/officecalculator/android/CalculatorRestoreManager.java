/*
 * Decides whether saved calculator state is recent enough to restore, using the last save date and
 * the clear-tape interval from preferences.
 */
package net.ixtevia.officecalculator.android;

import java.util.Date;

import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

public class CalculatorRestoreManager
{
	
	private CalculatorPreferences preferences;
	
	
	public CalculatorRestoreManager(CalculatorPreferences pref) 
	{
		preferences = pref;
	}

	
	public CalculatorRestoreManager() 
	{
	}

	
	public boolean shouldRestore() 
	{
		// Hours become seconds, so 24 hours gives 86400. This overload needs the preferences
		// constructor.
		return shouldRestore(preferences.getCalculatorRecentSaveDate(), preferences.getClearTapeIntervalHours() * 60 * 60);
	}
	
	
	public boolean shouldRestore(Date recentSaveDate, int clearTapeInterval) 
	{
		if (clearTapeInterval == 0) {
			return true;
		}
		if (recentSaveDate == null) {
			return true;
		}
		Date now = new Date();
		// Whole elapsed seconds are compared, so a save 5400 seconds ago against a 3600-second
		// interval gives false.
		return ((now.getTime() - recentSaveDate.getTime()) / 1000) <= clearTapeInterval;
	}	
}
