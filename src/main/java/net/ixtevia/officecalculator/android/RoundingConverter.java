/*
 * Builds two lookup maps between the three Rounding values and their display strings, read once
 * from resources in the constructor, so each conversion afterwards is a single map lookup in
 * either direction.
 */
package net.ixtevia.officecalculator.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.ixtevia.calculator.number.CalculationMode.Rounding;

/**
 * Caches the mapping between Rounding values and their string resources.
 */
public class RoundingConverter {

	private Map<Rounding, String> rounding2StringMap = new HashMap<Rounding, String>();

	private Map<String, Rounding> string2RoundingMap = new HashMap<String, Rounding>();

	private String downString;
	private String fiveFourString;
	private String upString;

	public RoundingConverter(final Context context) {
		// Must run before the puts, or both maps would be filled with null strings.
		readResources(context);
		rounding2StringMap.put(Rounding.DOWN, downString);
		rounding2StringMap.put(Rounding.FIVE_FOUR, fiveFourString);
		rounding2StringMap.put(Rounding.UP, upString);
		// If two of the resource strings were equal, the later put wins; for example, equal down
		// and up strings would make that string convert back to UP.
		string2RoundingMap.put(downString, Rounding.DOWN);
		string2RoundingMap.put(fiveFourString, Rounding.FIVE_FOUR);
		string2RoundingMap.put(upString, Rounding.UP);
	}

	private void readResources(final Context context) {
		downString = context.getResources().getString(R.string.rounding_converter_down);
		fiveFourString = context.getResources().getString(R.string.rounding_converter_five_four);
		upString = context.getResources().getString(R.string.rounding_converter_up);
	}

	public String rounding2String(final Rounding rounding) {
		// A Rounding outside DOWN, FIVE_FOUR and UP gives null.
		return rounding2StringMap.get(rounding);
	}

	public Rounding string2Rounding(final String roundingString) {
		// Needs an exact string match; any other text, including a differently cased one, gives
		// null.
		return string2RoundingMap.get(roundingString);
	}

}
