/*
 * Wraps a double as the calculator's floating-point number, with a percentage flag inherited from
 * CalculatorNumber. Factory methods build instances from doubles, strings, other numbers or the
 * three special values, which are stored as negative infinity, positive infinity and NaN.
 * Arithmetic first flattens a percentage receiver by dividing it by 100, then treats a percentage
 * operand as a share of that value, and returns a new non-percentage number; add and subtract also
 * record the computed share on the operand. Formatting picks fixed or scientific notation and then
 * trims the digits, and the nested Json class reads and writes either the value or the special
 * value.
 */
package net.ixtevia.calculator.number;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.JsonStructureException;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>Class:</b> FloatingPointNumber
 * is handled here. It is implemented via a double value.
 * </p>
 * <p>
 * <b>Note:</b> All operations return newly created results.
 * </p>
 *
 */
public class FloatingPointNumber extends CalculatorNumber {

	/**
	 * The group captures the digits up to and including the point plus the shortest fraction that
	 * lets the trailing zeros match the rest, so "1.500" becomes "1.5" and "2.000" becomes "2.". A
	 * leading minus sign stays outside the match and is kept.
	 */
	private static final Pattern removeTrailing0AfterDecimalPointPattern =
			Pattern.compile("([0-9]*\\.[0-9]*?)0*$");

	/**
	 * Minimum guaranteed precision in calculations
	 */
	public static final int MIN_DECIMAL_PRECISION = 12;

	/**
	 * Matches integers written without a decimal point
	 */
	private static final Pattern floatingPointNumberWithoutDecimalPointPattern =
			Pattern.compile("-?[0-9]+");

	/**
	 * Value of the number
	 */
	private double value;

	/**
	 * Constructor
	 *
	 * @param value
	 * @param percentage
	 */
	private FloatingPointNumber(double value, boolean percentage) {
		this.value = value;
		this.percentage = percentage;
		// The non-percentage twin is derived only after both fields are set, since reset reads
		// value and percentage.
		resetNonPercentageCalculatorNumber(null);
	}

	/**
	 * Create a new FloatingPointNumber from a primitive type
	 *
	 * @param value
	 * @param percentage
	 * @return CalculatorNumber
	 */
	static FloatingPointNumber createNumber(double value, boolean percentage) {
		return new FloatingPointNumber(value, percentage);
	}

	/**
	 * Constructor
	 *
	 * @param value
	 * @param percentage
	 */
	private FloatingPointNumber(String value, boolean percentage) {
		// Double.valueOf throws NumberFormatException for text it cannot parse, so no instance is
		// created in that case.
		this(Double.valueOf(value), percentage);
	}

	/**
	 * Create a new FloatingPointNumber from a string
	 *
	 * @param value
	 * @param percentage
	 * @return CalculatorNumber
	 */
	static FloatingPointNumber createNumber(String value, boolean percentage) {
		return new FloatingPointNumber(value, percentage);
	}

	/**
	 * Constructor from a JSON object
	 *
	 * @param value
	 * @throws JsonStructureException
	 * @throws JSONException
	 */
	public FloatingPointNumber(JSONObject value) throws JsonStructureException, JSONException {
		// Starts from zero, so a JSON object whose specialValue is none of the three error cases,
		// which Json.from returns from early, leaves the number at 0. Base-class fields are read
		// before the value.
		this.value = 0D;
		super.fromJson(value);
		fromJson(value);
	}

	/**
	 * Create a new FloatingPointNumber from another CalculatorNumber
	 *
	 * @param value
	 * @return CalculatorNumber
	 */
	static FloatingPointNumber createNumber(CalculatorNumber value) {
		return createNumber(value, value.isPercentage());
	}

	/**
	 * Create a new FloatingPointNumber from another CalculatorNumber
	 *
	 * @param value
	 * @param percentage
	 * @return CalculatorNumber
	 */
	static FloatingPointNumber createNumber(CalculatorNumber value, boolean percentage) {
		// Copies the raw double without flattening, so 10% passed with percentage false becomes
		// 10, not 0.1.
		return createNumber(value.getDoubleValue(), percentage);
	}

	/**
	 * Create an illegal number
	 *
	 * @param percentage
	 * @return CalculatorNumber
	 */
	static FloatingPointNumber createIllegalNumber(boolean percentage) {
		return new FloatingPointNumber(Double.NaN, percentage);
	}

	/**
	 * Create a negative overflow
	 *
	 * @param percentage
	 * @return CalculatorNumber
	 */
	static FloatingPointNumber createNegativeOverflow(boolean percentage) {
		return new FloatingPointNumber(Double.NEGATIVE_INFINITY, percentage);
	}

	/**
	 * Create a positive overflow
	 *
	 * @param percentage
	 * @return CalculatorNumber
	 */
	static FloatingPointNumber createPositiveOverflow(boolean percentage) {
		return new FloatingPointNumber(Double.POSITIVE_INFINITY, percentage);
	}

//**************************************************************************************************
/* methods */

	/**
	 * Simulate flattening of a percentage number
	 *
	 * @return double
	 */
	private double flattenPercentageDouble() {
		// A percentage of 25 yields 0.25; a non-percentage value passes through unchanged.
		return percentage ? value / 100 : value;
	}

	/**
	 * Trims formatter output. The exponent, if any, is split off, trailing fraction zeros are
	 * removed, and the parts are joined again. Without an exponent an integer keeps a trailing
	 * point ("2" becomes "2."); with one the bare point is dropped ("1.00E+20" becomes "1E+20"). A
	 * negative zero loses its sign.
	 */
	public static String postFormatRawNumber(String rawNumberWithFractionLength) {
		String returnValue = rawNumberWithFractionLength.trim();
		String exponentPart = "";
		int exponentPartStartIndex = returnValue.indexOf("E");
		if (exponentPartStartIndex > 0) {
			exponentPart = returnValue.substring(exponentPartStartIndex, returnValue.length());
			returnValue = returnValue.substring(0, exponentPartStartIndex);
		}
		Matcher matcher = removeTrailing0AfterDecimalPointPattern.matcher(returnValue);
		returnValue = matcher.replaceAll("$1");
		if (exponentPart.length() == 0) {
			matcher = floatingPointNumberWithoutDecimalPointPattern.matcher(returnValue);
			if (matcher.matches()) {
				returnValue += ".";
			}
		} else {
			int index = returnValue.length();
			if (index > 0) {
				// index is first moved to the last character; if that is the point, only the text
				// before it is kept.
				if (returnValue.charAt(--index) == '.') {
					returnValue = returnValue.substring(0, index);
				}
			}
		}
		returnValue += exponentPart;
		if (returnValue.equals("-0")) {
			returnValue = "0";
		}
		if (returnValue.equals("-0.")) {
			returnValue = "0.";
		}
		return returnValue;
	}

	@Override
	public CalculatorNumber add(CalculatorNumber augend, CalculationMode calculationMode) {
		// Flattening the receiver first means 50% + 10 is 0.5 + 10 = 10.5.
		double flattenedThisValue = flattenPercentageDouble();
		double flattenedAugendValue;

		// A percentage augend is a share of the flattened receiver: 200 + 10% takes 200 * 10 / 100
		// = 20 and gives 220. The 20 is stored on the augend itself and flagged as derived from
		// the first operand.
		if (augend.percentage) {
			flattenedAugendValue = (flattenedThisValue * ((FloatingPointNumber) augend).value) / 100;
			augend.nonPercentageCalculatorNumber = new FloatingPointNumber(flattenedAugendValue, false);
			augend.nonPercentageNumberBasedOnFirstOperand = true;
		} else {
			// The cast requires the operand to be a FloatingPointNumber; any other subclass raises
			// ClassCastException.
			flattenedAugendValue = ((FloatingPointNumber) augend).value;
		}

		return new FloatingPointNumber(flattenedThisValue + flattenedAugendValue, false);
	}

	@Override
	public void buildJson(JsonStreamingBuilder jsonBuilder) throws IOException, JSONException {
		// Writes one JSON object holding the class marker, then the base-class fields, then this
		// class's value or special value.
		jsonBuilder.object();
		{
			JsonHelper.putClassToJson(FloatingPointNumber.class, jsonBuilder);
			CalculatorNumber.Json.to(this, jsonBuilder);
			FloatingPointNumber.Json.to(this, jsonBuilder);
		}
		jsonBuilder.endObject();
	}

	@Override
	public CalculatorNumber divide(CalculatorNumber divisor, CalculationMode calculationMode) {
		// A percentage divisor is divided as its raw value and the quotient scaled by 100: 50 /
		// 20% is 50 / 20 * 100 = 250, the same as 50 / 0.2. Division by zero gives infinity or NaN
		// under IEEE rules, which getSpecialValue reports as overflow or illegal.
		double result = (flattenPercentageDouble() / ((FloatingPointNumber) divisor).value);
		if (divisor.percentage) {
			result *= 100;
		}
		return new FloatingPointNumber(result, false);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FloatingPointNumber)) {
			return false;
		}
		final FloatingPointNumber toCompare = (FloatingPointNumber) obj;
		// Two NaNs count as equal whatever their percentage flags, which the == below would not
		// do, since NaN never equals itself. For other values the double and the flag must both
		// match, and 0.0 equals -0.0.
		if (Double.isNaN(value) && Double.isNaN(toCompare.value)) {
			return true;
		}
		return value == toCompare.value && super.equalsPercentage(toCompare);
	}

	@Override
	public CalculatorNumber flattenPercentage(CalculationMode calculationMode) {
		// A non-null result from the base-class check ends the method. Otherwise a non-percentage
		// is recreated for the given mode and a percentage is divided by 100.
		CalculatorNumber returnValue = handleSpecialValuesFlattenPercentage(calculationMode);
		if (returnValue != null) {
			return returnValue;
		}
		if (!isPercentage()) {
			return CalculatorNumberFactory.create(calculationMode, this);
		}
		return new FloatingPointNumber(flattenPercentageDouble(), false);
	}

	@Override
	public void fromJson(JSONObject jsonSource) throws JSONException {
		Json.from(jsonSource, this);
	}

	@Override
	public int getDecimalPlaces() {
		// Always throws InternalError; getPrecision below does the same.
		throw new InternalError("Floating point has no decimal places");
	}

	@Override
	public double getDoubleValue() {
		return value;
	}

	@Override
	public int getPrecision() {
		throw new InternalError("Floating point has no precision");
	}

	@Override
	public SpecialValue getSpecialValue() {
		// Infinities map to the overflow values and NaN to the illegal value; every finite double,
		// zero included, is valid.
		if (value == Double.NEGATIVE_INFINITY) {
			return SpecialValue.NEGATIVE_OVERFLOW;
		}
		if (value == Double.POSITIVE_INFINITY) {
			return SpecialValue.POSITIVE_OVERFLOW;
		}
		if (Double.isNaN(value)) {
			return SpecialValue.ILLEGAL_NUMBER;
		}
		return SpecialValue.VALID_NUMBER;
	}

	@Override
	public boolean isFixedPointArithmetic() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * net.ixtevia.calculator.number.CalculatorNumber#multiply(net.ixtevia.calculator
	 * .number.CalculatorNumber, net.ixtevia.calculator.CalculationMode)
	 */
	@Override
	public CalculatorNumber multiply(CalculatorNumber multiplicand, CalculationMode calculationMode) {
		// 50 * 20% is 50 * 20 / 100 = 10; because the receiver was flattened first, 50% * 2 is 1.
		double result = (flattenPercentageDouble() * ((FloatingPointNumber) multiplicand).value);
		if (multiplicand.percentage) {
			result /= 100;
		}
		return new FloatingPointNumber(result, false);
	}

	@Override
	public CalculatorNumber negate(CalculationMode calculationMode) {
		// Negation keeps the percentage flag, so -(10%) is -10%.
		return new FloatingPointNumber(-value, percentage);
	}

	@Override
	public CalculatorNumber percentage(CalculationMode calculationMode) {
		// A number that is already a percentage is replaced by one built from its non-percentage
		// twin. After reset, 10% has the twin 0.1 and becomes 0.1%; after add or subtract stored a
		// derived share, that share becomes the new percentage value.
		if (percentage) {
			return new FloatingPointNumber(nonPercentageCalculatorNumber.getDoubleValue(), true);
		}
		return new FloatingPointNumber(value, true);
	}

	@Override
	public void resetNonPercentageCalculatorNumber(CalculationMode calculationMode) {
		// For 10% the twin is a non-percentage 0.1; non-percentages get no twin. The flag is
		// cleared because this twin comes from the number alone, not from a first operand.
		nonPercentageCalculatorNumber = percentage ? new FloatingPointNumber(value / 100, false) : null;
		nonPercentageNumberBasedOnFirstOperand = false;
	}

	@Override
	public int signum() {
		// NaN fails both comparisons and so reports 0.
		if (value < 0) {
			return -1;
		}
		if (value > 0) {
			return 1;
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * net.ixtevia.calculator.number.CalculatorNumber#subtract(net.ixtevia.calculator
	 * .number.CalculatorNumber, net.ixtevia.calculator.CalculationMode)
	 */
	@Override
	public CalculatorNumber subtract(CalculatorNumber subtrahend, CalculationMode calculationMode) {
		// Mirrors add: 200 - 10% subtracts 200 * 10 / 100 = 20 for 180, and stores the 20 on the
		// subtrahend.
		double flattenedThisValue = flattenPercentageDouble();
		double flattenedSubtrahendValue;

		if (subtrahend.percentage) {
			flattenedSubtrahendValue = (flattenedThisValue * ((FloatingPointNumber) subtrahend).value) / 100;
			subtrahend.nonPercentageCalculatorNumber = new FloatingPointNumber(flattenedSubtrahendValue, false);
			subtrahend.nonPercentageNumberBasedOnFirstOperand = true;
		} else {
			flattenedSubtrahendValue = ((FloatingPointNumber) subtrahend).value;
		}

		return new FloatingPointNumber(flattenedThisValue - flattenedSubtrahendValue, false);
	}

	@Override
	public String toString(int maxFracDigits) {
		// Error values print their readable special-value text instead of digits.
		if (isError()) {
			return getSpecialValue().toReadableString();
		}
		// A maxFracDigits of zero, below zero, or 12 and above falls back to 12; 1 to 11 are used
		// as given. For 0.5 with 4 digits the pattern is "%.4f", giving "0.5000" and then "0.5".
		final int format = maxFracDigits <= 0 || maxFracDigits >= MIN_DECIMAL_PRECISION ? MIN_DECIMAL_PRECISION : maxFracDigits;
		// a nonzero value too small for the fraction digits is shown in scientific notation
		final char formatChar = Math.abs(value) < 1D && (value == 0 || Math.abs(value) >= Math.pow(10, -format)) ? 'f' : 'G';
		// %G counts significant digits, not fraction digits, and switches to scientific notation
		// for very large or small magnitudes. For 123.456 with 12 digits it gives "123.456000000",
		// trimmed to "123.456"; for 0.00001 with 4 digits it gives "1.000E-05", trimmed to
		// "1E-05".
		return postFormatRawNumber(String.format(
				Locale.ENGLISH, "%." + format + formatChar, value));
	}

//**************************************************************************************************
/* inner types */

	/**
	 * Json conversion class
	 *
	 */
	protected static class Json {
		private static final String SPECIAL_VALUE = "specialValue";
		private static final String VALUE = "value";
		/**
		 * The specialValue key wins over value. The three error names set infinity or NaN; any
		 * other constant returns early and leaves the number's value as it was. Without
		 * specialValue, getDouble reads value and throws JSONException if the key is absent or not
		 * numeric.
		 */
		protected static void from(JSONObject source,
				FloatingPointNumber number) throws JSONException {
			String specialValueString = source.optString(SPECIAL_VALUE, null);
			double doubleValue = 0F;
			if (specialValueString != null) {
				SpecialValue specialValue = JsonHelper.getEnum(SpecialValue.class, specialValueString);
				switch (specialValue) {
				case NEGATIVE_OVERFLOW:
					doubleValue = Double.NEGATIVE_INFINITY;
					break;
				case POSITIVE_OVERFLOW:
					doubleValue = Double.POSITIVE_INFINITY;
					break;
				case ILLEGAL_NUMBER:
					doubleValue = Double.NaN;
					break;
				default:
					return;
				}
			} else {
				doubleValue = source.getDouble(VALUE);
			}
			number.value = doubleValue;
		}
		protected static void to(FloatingPointNumber source,
				JsonStreamingBuilder jsonBuilder) throws IOException, JSONException {
			// Error numbers are written as the special-value enum under specialValue and valid
			// ones as the raw double under value, so only one of the two keys appears and
			// Json.from can tell them apart.
			if (source.isError()) {
				jsonBuilder.key(SPECIAL_VALUE);
				jsonBuilder.value(source.getSpecialValue());
			} else {
				jsonBuilder.key(VALUE);
				jsonBuilder.value(source.value);
			}
		}
	}

}
