package net.ixtevia.calculator;

import java.util.regex.Pattern;

import net.ixtevia.calculator.number.CalculatorNumber;

/**
 * Stateless formatter. It works on the '.'-separated text from CalculatorNumber.toString and
 * localizes it afterwards.
 */
public class CalculatorNumberFormatter {

	/**
	 * Formats a calculator number to a string with
	 * up to the specified number of maximum decimal places.
	 * @param number the calculator number to format
	 * @param maxDecimalPlaces the maximum number of decimal places
	 * @param inputOutputMode the input output mode to localize the formatting.
	 * May be null to skip grouping separator and decimal separator localization
	 * @return a formatted string
	 */
	public String format(CalculatorNumber number, int maxDecimalPlaces, InputOutputMode inputOutputMode) {
		return format(number, maxDecimalPlaces, inputOutputMode, true);
	}
	
	/**
	 * Formats a calculator number to a string with
	 * up to the specified number of maximum decimal places and without sign.
	 * @param number the calculator number to format
	 * @param maxDecimalPlaces the maximum number of decimal places
	 * @param inputOutputMode the input output mode to localize the formatting.
	 * May be null to skip grouping separator and decimal separator localization
	 * @return a formatted string
	 */
	public String formatWithoutSign(CalculatorNumber number, int maxDecimalPlaces, InputOutputMode inputOutputMode) {
		return formatWithoutSign(number, maxDecimalPlaces, inputOutputMode, true);
	}
	
	/**
	 * Formats a calculator number to a string with
	 * up to the specified number of maximum decimal places.
	 * A trailing point followed only by zeros is dropped.
	 * @param number the calculator number to format
	 * @param maxDecimalPlaces the maximum number of decimal places
	 * @param inputOutputMode the input output mode to localize the formatting.
	 * May be null to skip grouping separator and decimal separator localization
	 * @return a formatted string
	 */
	public String formatWithoutZeroDecimalPlaces(CalculatorNumber number, int maxDecimalPlaces, InputOutputMode inputOutputMode) {
		return formatWithoutZeroDecimalPlaces(number, maxDecimalPlaces, inputOutputMode, true);
	}
	/**
	 * Formats a calculator number to a string with
	 * up to the specified number of maximum decimal places and without sign.
	 * A trailing point followed only by zeros is dropped.
	 * @param number the calculator number to format
	 * @param maxDecimalPlaces the maximum number of decimal places
	 * @param inputOutputMode the input output mode to localize the formatting.
	 * May be null to skip grouping separator and decimal separator localization
	 * @return a formatted string
	 */
	public String formatWithoutZeroDecimalPlacesAndWithoutSign(CalculatorNumber number, int maxDecimalPlaces, InputOutputMode inputOutputMode) {
		return formatWithoutZeroDecimalPlacesAndWithoutSign(number, maxDecimalPlaces, inputOutputMode, true);
	}

	/**
	 * Formats a calculator number to a string with
	 * up to the specified number of maximum decimal places.
	 * @param number the calculator number to format
	 * @param maxDecimalPlaces the maximum number of decimal places
	 * @param inputOutputMode the input output mode to localize the formatting.
	 * May be null to skip grouping separator and decimal separator localization
	 * @param includePercentageSign append a percentage sign to percentages
	 * @return a formatted string
	 */
	public String format(CalculatorNumber number, int maxDecimalPlaces,
			InputOutputMode inputOutputMode, boolean includePercentageSign) {
		// Error values skip grouping, separator localization and the percentage sign, and come
		// back as their readable text.
		if (number.isError()) {
			return number.getSpecialValue().toReadableString();
		}
		String output = number.toString(maxDecimalPlaces);
		if (inputOutputMode != null) {
			output = insertGroupingSeparatorAndLocalizeDecimalSeparator(output, inputOutputMode);
		}
		return includePercentageSign && number.isPercentage() ? output + "%" : output;
	}

	/**
	 * Formats a calculator number to a string with
	 * up to the specified number of maximum decimal places and without sign.
	 * @param number the calculator number to format
	 * @param maxDecimalPlaces the maximum number of decimal places
	 * @param inputOutputMode the input output mode to localize the formatting.
	 * May be null to skip grouping separator and decimal separator localization
	 * @param includePercentageSign append a percentage sign to percentages
	 * @return a formatted string
	 */
	public String formatWithoutSign(CalculatorNumber number,
			int maxDecimalPlaces, InputOutputMode inputOutputMode,
			boolean includePercentageSign) {
		String output = format(number, maxDecimalPlaces, inputOutputMode, includePercentageSign);
		// Only a leading '-' is removed, and only when the number is negative.
		if (number.signum() < 0 && output.length() > 0 && output.charAt(0) == '-') {
			return output.substring(1);
		}
		return output;
	}

	
	/**
	 * Formats a calculator number to a string with
	 * up to the specified number of maximum decimal places.
	 * A trailing point followed only by zeros is dropped.
	 * @param number the calculator number to format
	 * @param maxDecimalPlaces the maximum number of decimal places
	 * @param inputOutputMode the input output mode to localize the formatting.
	 * May be null to skip grouping separator and decimal separator localization
	 * @param includePercentageSign not used
	 * @return a formatted string
	 */
	public String formatWithoutZeroDecimalPlaces(CalculatorNumber number,
			int maxDecimalPlaces, InputOutputMode inputOutputMode,
			boolean includePercentageSign) {
		// The three-argument format always passes true, so the includePercentageSign argument has
		// no effect here.
		String output = format(number, maxDecimalPlaces, inputOutputMode);
		// The pattern uses the localized separator because grouping has already been applied. With
		// GROUPING_POINT_DECIMAL_COMMA, "1.234,00" becomes "1.234". A '.' pattern would turn one
		// thousand, "1.000", into "1". "12,50" is kept, because the zeros must run to the end.
		output = output.replaceAll(zeroDecimalPlacesPattern(inputOutputMode), "");
		return output;
	}

	/**
	 * Formats a calculator number to a string with
	 * up to the specified number of maximum decimal places and without sign.
	 * A trailing point followed only by zeros is dropped.
	 * @param number the calculator number to format
	 * @param maxDecimalPlaces the maximum number of decimal places
	 * @param inputOutputMode the input output mode to localize the formatting.
	 * May be null to skip grouping separator and decimal separator localization
	 * @param includePercentageSign not used
	 * @return a formatted string
	 */
	public String formatWithoutZeroDecimalPlacesAndWithoutSign(CalculatorNumber number,
			int maxDecimalPlaces, InputOutputMode inputOutputMode,
			boolean includePercentageSign) {
		String output = format(number, maxDecimalPlaces, inputOutputMode);
		output = output.replaceAll(zeroDecimalPlacesPattern(inputOutputMode), "");
		if (number.signum() < 0 && output.length() > 0 && output.charAt(0) == '-') {
			return output.substring(1);
		}
		return output;
	}

	/**
	 * Pattern.quote is needed because '.' is a regex metacharacter. The anchored "0*$" also drops
	 * a bare trailing separator, so "12." becomes "12".
	 */
	private static String zeroDecimalPlacesPattern(InputOutputMode inputOutputMode) {
		char decimalSeparator = inputOutputMode == null ? '.' : inputOutputMode.getDecimalSeparator();
		return Pattern.quote(String.valueOf(decimalSeparator)) + "0*$";
	}

	/**
	 * Input must be unsigned, or the '-' would be counted. '.' is checked before 'E'. Examples:
	 * "1234.5" gives 4, "1.5E3" gives 1, "12E5" gives 2, "123" gives 3.
	 */
	public static int getNumberOfDigitsBeforeDecimalPoint(String input) {
		int decimalPointIndex = input.indexOf('.');
		if (decimalPointIndex >= 0) {
			return decimalPointIndex;
		}
		int scientificNotationIndex = input.indexOf('E');
		if (scientificNotationIndex >= 0) {
			return scientificNotationIndex;
		}
		return input.length();
	}
	
	public static String insertGroupingSeparatorAndLocalizeDecimalSeparator(
			String input, InputOutputMode inputOutputMode) {
		// inputOutputMode must be non-null. format only calls this when a mode is given.
		char groupingSeparatorChar = inputOutputMode.getGroupingSeparator();
		char decimalSeparatorChar = inputOutputMode.getDecimalSeparator();
		// The sign is taken off first so it is neither counted as a digit nor grouped.
		boolean isNegative = input.length() > 0 && input.charAt(0) == '-';
		if (isNegative) {
			input = input.substring(1);
		}
		int indexOfDecimalPoint = getNumberOfDigitsBeforeDecimalPoint(input);
		// The integer part is cut before the separator is replaced. The replacement swaps one char
		// for one, so the index stays valid.
		String integerPart = input.substring(0, indexOfDecimalPoint);
		if (decimalSeparatorChar != '.') {
			input = input.replace('.', decimalSeparatorChar);
		}
		String decimalPlacesPart;
		// The tail keeps the localized separator and any exponent: "12.5" gives ".5" (or ",5"),
		// and "12E5" gives "E5".
		if (indexOfDecimalPoint < input.length()) {
			decimalPlacesPart = input.substring(indexOfDecimalPoint);
		} else {
			decimalPlacesPart = "";
		}
		StringBuilder output = new StringBuilder();
		if (isNegative) {
			output.append('-');
		}
		// The leading group holds length % 3 digits, and full groups of three follow. For
		// "1234567", pos is 1, giving "1,234,567". For "123456", pos is 0, so there is no short
		// group, giving "123,456". An empty input gives "".
		int pos = indexOfDecimalPoint % 3;
		if (pos > 0) {
			output.append(integerPart.substring(0, pos));
			// No separator is added when the short group is the whole integer part, as with "12".
			if (pos < indexOfDecimalPoint) {
				output.append(groupingSeparatorChar);
			}
		}
		for (; pos < indexOfDecimalPoint; ) {
			output.append(integerPart.substring(pos, pos + 3));
			pos += 3;
			if (pos < indexOfDecimalPoint) {
				output.append(groupingSeparatorChar);
			}
		}
		if (decimalPlacesPart.length() > 0) {
			output.append(decimalPlacesPart);
		}
		return output.toString();
	}

}
