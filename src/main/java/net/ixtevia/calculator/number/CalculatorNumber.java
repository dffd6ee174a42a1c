package net.ixtevia.calculator.number;

import java.io.IOException;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.JsonStructureException;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Calculations can both perform fixed-point and floating-point arithmetic.
 * When fixed-point arithmetic is used, calculation results are rounded
 * according to the settings set for the calculation mode.
 * </p>
 * <p>
 * Some operations can be performed on percentages. A percentage number keeps
 * the corresponding non-percentage number it is based on.
 * </p>
 * <p>
 * All numeric types calculated in the calculator must abide to this interface.
 * </p>
 *
 */
public abstract class CalculatorNumber implements Jsonable {

	/**
	 * Tolerance for the UP and DOWN modes of roundDouble, absorbing floating-point noise in the
	 * scaled value.
	 */
	public static final double DELTA = 0.000000001;

	protected boolean percentage = false;
	/**
	 * Only meaningful while percentage is true. It may stay null, which Json.to skips.
	 */
	protected CalculatorNumber nonPercentageCalculatorNumber = null;
	/**
	 * Set to true by inverseAdd on its percentage operand.
	 */
	protected boolean nonPercentageNumberBasedOnFirstOperand = false;

	/**
	 * Describes whether the number is valid, an overflow or an error, with a readable string.
	 *
	 */
	public enum SpecialValue {
		/**
		 * Describes any valid number, can be positive, negative or zero.
		 */
		VALID_NUMBER(""),
		/**
		 * Describes a negative overflow.
		 */
		NEGATIVE_OVERFLOW("-OVERFLOW"),
		/**
		 * Describes a positive overflow.
		 */
		POSITIVE_OVERFLOW("+OVERFLOW"),
		/**
		 * Describes an illegal mathematical calculation.
		 */
		ILLEGAL_NUMBER("ERROR");

		private String string = null;

		private SpecialValue(String string) {

			this.string = string;
		}

		/**
		 * The special value as a readable string.
		 * @return the special value as a readable string
		 */
		public String toReadableString() {

			return this.string;
		}
	}

	/**
	 * True only when the whole string is zero: an optional leading minus, one or more zeros, then
	 * an optional point with only zeros, as in "0", "-00", "0." or "0.000". ".0" and "+0" do not
	 * match, and a null string throws NullPointerException.
	 */
	public static boolean isZeroString(String string) {

		return string.matches("-?0+(\\.0*)?");
	}

	/**
	 * Returns 1 for a power of zero or less. Only powers 0 to 9 fit in an int, since 10^10 exceeds
	 * Integer.MAX_VALUE.
	 */
	public static int power10(int power) {

		int result = 1;
		for (int i = 0; i < power; i++) {
			result *= 10;
		}
		return result;
	}

	/**
	 * Round the double to the decimal places and rounding settings of {@code mode}.
	 *
	 * @param number the number to round
	 * @param mode the calculation mode with its rounding settings
	 *
	 * @return the rounded number
	 */
	public static double roundDouble(double number, CalculationMode mode) {

		// The kept decimals are moved into the integer part, rounded there, then moved back.
		// Example with 2 places and FIVE_FOUR: 0.125 -> 12.5 -> 13 -> 0.13.
		double decimalEnlarger = power10(mode.getDecimalPlaces());
		number *= decimalEnlarger;
		CalculationMode.Rounding rounding = mode.getRounding();
		double delta = DELTA;
		// There is no default branch, so a rounding value not listed leaves the number unrounded.
		switch (rounding) {
			// Half away from zero: 12.5 -> 13 and -12.5 -> -13. Zero takes the else branch, and
			// ceil(-0.5) yields -0.0.
			case FIVE_FOUR:
				delta = 0.5;
				if (number > 0) {
					number = Math.floor(number + delta);
				}
				else {
					number = Math.ceil(number - delta);
				}
				break;
			// Away from zero. DELTA is taken off before ceil, so 12.0000000001 stays 12 instead of
			// becoming 13, while 12.1 still becomes 13.
			case UP:
				if (number > 0) {
					number = Math.ceil(number - delta);
				}
				else {
					number = Math.floor(number + delta);
				}
				break;
			// Toward zero. DELTA is added before floor, so 11.9999999999 becomes 12 rather than
			// 11, while 12.9 still becomes 12.
			case DOWN:
				if (number > 0) {
					number = Math.floor(number + delta);
				}
				else {
					number = Math.ceil(number - delta);
				}
				break;
		}
		number /= decimalEnlarger;
		return number;
	}

	/**
	 * Serializes the percentage state. A non-percentage number writes no keys, and false flags and
	 * a null base are omitted. from() reads a missing boolean as false, so both directions agree.
	 */
	protected static class Json {

		private static final String PERCENTAGE = "percentage";
		private static final String NON_PERCENTAGE_CALCULATOR_NUMBER = "nonPercentageCalculatorNumber";
		private static final String NON_PERCENTAGE_CALCULATOR_NUMBER_BASED_ON_FIRST_OPERAND = "nonPercentageNumberBasedOnFirstOperand";

		protected static void from(JSONObject json, CalculatorNumber calculatorNumber) throws JsonStructureException, JSONException {

			// optBoolean gives false for a missing key, so the base is only read for percentage
			// numbers.
			calculatorNumber.percentage = json.optBoolean(PERCENTAGE);
			if (calculatorNumber.percentage) {
				calculatorNumber.nonPercentageCalculatorNumber = (CalculatorNumber)JsonHelper.createFromJson(json.optJSONObject(NON_PERCENTAGE_CALCULATOR_NUMBER));
				calculatorNumber.nonPercentageNumberBasedOnFirstOperand = json.optBoolean(NON_PERCENTAGE_CALCULATOR_NUMBER_BASED_ON_FIRST_OPERAND);
			}
		}

		protected static void to(CalculatorNumber calculatorNumber, JsonStreamingBuilder builder) throws IOException, JSONException {

			if (calculatorNumber.percentage) {
				builder.key(PERCENTAGE);
				builder.value(calculatorNumber.percentage);
				if (calculatorNumber.nonPercentageCalculatorNumber != null) {
					builder.key(NON_PERCENTAGE_CALCULATOR_NUMBER);
					calculatorNumber.nonPercentageCalculatorNumber.buildJson(builder);
				}
				if (calculatorNumber.nonPercentageNumberBasedOnFirstOperand) {
					builder.key(NON_PERCENTAGE_CALCULATOR_NUMBER_BASED_ON_FIRST_OPERAND);
					builder.value(calculatorNumber.nonPercentageNumberBasedOnFirstOperand);
				}
			}
		}
	}

	public abstract int signum();

	/**
	 * Information about whether the number is valid, an overflow or an error.
	 *
	 * @return one of SpecialValue types
	 */
	public abstract SpecialValue getSpecialValue();

	public abstract int getDecimalPlaces();

	public abstract int getPrecision();

	public abstract void resetNonPercentageCalculatorNumber(CalculationMode calculationMode);

	public abstract boolean isFixedPointArithmetic();

	/**
	 * Has this number been expressed as a percentage.
	 *
	 * @return true if the number is a percentage
	 */
	public boolean isPercentage() {

		return this.percentage;
	}

	/**
	 * Has the number been calculated using a percentage number where this number
	 * has been used as the first operand of the calculation
	 *
	 * @return true if the number is a number calculated using a percentage number
	 * based on first operand of that calculation
	 */
	public boolean isNonPercentageNumberBasedOnFirstOperand() {

		return this.nonPercentageNumberBasedOnFirstOperand;
	}

	/**
	 * Get the value of the CalculatorNumber.
	 *
	 * @return the value of the CalculatorNumber
	 */
	public abstract double getDoubleValue();

	/**
	 * Get the value of the CalculatorNumber. If the number is a percentage number
	 * the value is divided by 100.
	 * For example if the number is 12% the value of this number would
	 * be 12/100 = 0.12 and not 12.
	 *
	 * @return the value taking into account if the value is a percentage or not
	 */
	public double getDoubleValueUsingPercentage() {

		return this.percentage ? getDoubleValue() / 100 : getDoubleValue();
	}

	/**
	 * Converts this number to the number type matching the given calculation mode,
	 * if needed.
	 *
	 * @param calculationMode the calculation mode
	 *
	 * @return this number, or a new number fitting the calculation mode
	 */
	public CalculatorNumber adjustNumber(CalculationMode calculationMode) {

		CalculatorNumber result;
		// A FixedPointNumber is reused only if its decimal places and precision already match the
		// mode. Any other number type is rebuilt by the factory.
		if (calculationMode.isFixedPointArithmetic()) {
			if (this instanceof FixedPointNumber) {
				if (needsAdjustment(calculationMode)) {
					result = CalculatorNumberFactory.create(calculationMode, this);
				}
				else {
					result = this;
				}
			}
			else {
				result = CalculatorNumberFactory.create(calculationMode, this);
			}
		}
		else {
			if (this instanceof FloatingPointNumber) {
				result = this;
			}
			else {
				result = CalculatorNumberFactory.create(calculationMode, this);
			}
		}
		return result;
	}

	/**
	 * Add the number to this CalculatorNumber and return the outcome.
	 *
	 * @param number the number to add to this CalculatorNumber
	 * @param calculationMode the calculation mode
	 *
	 * @return the outcome of the addition
	 */
	public abstract CalculatorNumber add(CalculatorNumber number, CalculationMode calculationMode);

	/**
	 * Subtract the number from this CalculatorNumber and return the outcome.
	 *
	 * @param number the number to subtract from this CalculatorNumber
	 * @param calculationMode the calculation mode
	 *
	 * @return the outcome of the subtraction
	 */
	public abstract CalculatorNumber subtract(CalculatorNumber number, CalculationMode calculationMode);

	/**
	 * Multiply this CalculatorNumber by number and return the outcome.
	 *
	 * @param number with which to multiply this CalculatorNumber
	 * @param calculationMode the calculation mode
	 *
	 * @return the outcome of the multiplication
	 */
	public abstract CalculatorNumber multiply(CalculatorNumber number, CalculationMode calculationMode);

	/**
	 * Divide this CalculatorNumber by number and return the outcome.
	 *
	 * @param number with which to divide this CalculatorNumber
	 * @param calculationMode the calculation mode
	 *
	 * @return the outcome of the division
	 */
	public abstract CalculatorNumber divide(CalculatorNumber number, CalculationMode calculationMode);

	/**
	 * Return this CalculatorNumber as a CalculatorNumber multiplied by -1
	 *
	 * @param calculationMode the calculation mode
	 *
	 * @return this number multiplied by -1
	 */
	public abstract CalculatorNumber negate(CalculationMode calculationMode);

	/**
	 * Flatten CalculatorNumber percentage into an actual, non-percentage
	 * CalculatorNumber.
	 *
	 * @param calculationMode the calculation mode
	 *
	 * @return the flattened non-percentage CalculatorNumber
	 */
	public abstract CalculatorNumber flattenPercentage(CalculationMode calculationMode);

	/**
	 * Null for a valid number, so the caller computes the result. A special value is kept and
	 * marked non-percentage.
	 */
	protected CalculatorNumber handleSpecialValuesFlattenPercentage(CalculationMode calculationMode) {

		if (getSpecialValue() != CalculatorNumber.SpecialValue.VALID_NUMBER) {
			// overflow or error -> return special value
			return CalculatorNumberFactory.create(calculationMode, getSpecialValue(), false);
		}
		return null;
	}

	/**
	 * Same as above, but the special value is marked as a percentage.
	 */
	protected CalculatorNumber handleSpecialValuesPercentage(CalculationMode calculationMode) {

		if (getSpecialValue() != CalculatorNumber.SpecialValue.VALID_NUMBER) {
			// overflow or error -> return special value as percentage
			return CalculatorNumberFactory.create(calculationMode, getSpecialValue(), true);
		}
		return null;
	}

	protected CalculatorNumber handleSpecialValuesMultiply(CalculatorNumber currentNumber, CalculationMode calculationMode) {

		// Overflow times a valid number follows the sign of the product. An overflow times zero,
		// or anything times ERROR, gives ERROR. Returns null only when both operands are valid,
		// leaving the real multiplication to the caller.
		switch (getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				// Every inner case returns, so control never falls through into the
				// NEGATIVE_OVERFLOW case.
				switch (currentNumber.getSpecialValue()) {
					case POSITIVE_OVERFLOW:
						return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
					case NEGATIVE_OVERFLOW:
						return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
					case ILLEGAL_NUMBER:
						// this overrides any other value, return ERROR ...
						return CalculatorNumberFactory.createIllegalNumber(calculationMode);
					case VALID_NUMBER:
						if (currentNumber.signum() < 0) {
							return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
						}
						else if (currentNumber.signum() > 0) {
							return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
						}
						else {
							return CalculatorNumberFactory.createIllegalNumber(calculationMode);
						}
				}
			case NEGATIVE_OVERFLOW:
				switch (currentNumber.getSpecialValue()) {
					case POSITIVE_OVERFLOW:
						return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
					case NEGATIVE_OVERFLOW:
						return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
					case ILLEGAL_NUMBER:
						// this overrides any other value, return ERROR ...
						return CalculatorNumberFactory.createIllegalNumber(calculationMode);
					case VALID_NUMBER:
						if (currentNumber.signum() < 0) {
							return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
						}
						else if (currentNumber.signum() > 0) {
							return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
						}
						else {
							return CalculatorNumberFactory.createIllegalNumber(calculationMode);
						}
				}
		}
		// This number is valid from here on, so only the other operand can be special.
		switch (currentNumber.getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				if (signum() < 0) {
					return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
				}
				else if (signum() > 0) {
					return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
			case NEGATIVE_OVERFLOW:
				if (signum() < 0) {
					return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
				}
				else if (signum() > 0) {
					return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
		}
		return null;
	}

	protected CalculatorNumber handleSpecialValuesDivide(CalculatorNumber currentNumber, CalculationMode calculationMode) {

		// An overflow divided by a valid number takes the divisor's sign, and a zero divisor keeps
		// the dividend's sign instead of giving ERROR. An overflow divided by an overflow is
		// ERROR, and a valid number divided by an overflow is zero. Null when both are valid, so
		// division by a valid zero is left to the caller.
		switch (getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				if (currentNumber.getSpecialValue() == CalculatorNumber.SpecialValue.VALID_NUMBER) {
					if (currentNumber.signum() < 0) {
						return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
					}
					else {
						return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
					}
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
			case NEGATIVE_OVERFLOW:
				if (currentNumber.getSpecialValue() == CalculatorNumber.SpecialValue.VALID_NUMBER) {
					if (currentNumber.signum() < 0) {
						return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
					}
					else {
						return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
					}
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
		}
		switch (currentNumber.getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				return CalculatorNumberFactory.createZero(calculationMode);
			case NEGATIVE_OVERFLOW:
				return CalculatorNumberFactory.createZero(calculationMode);
		}
		return null;
	}

	protected CalculatorNumber handleSpecialValuesInverseAddPercentage(CalculatorNumber currentNumber, CalculationMode calculationMode) {

		switch (getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				if (currentNumber.getSpecialValue() == CalculatorNumber.SpecialValue.VALID_NUMBER) {
					// The full result is this - this * p / (p + 100) = this * 100 / (p + 100). p =
					// -100 divides by zero, p > -100 keeps the overflow's sign and p < -100 flips
					// it. Example: +OVERFLOW with 50% stays +OVERFLOW, and with -150% it becomes
					// -OVERFLOW.
					if (currentNumber.getDoubleValue() == -100) {
						return CalculatorNumberFactory.createIllegalNumber(calculationMode);
					}
					else if ((currentNumber.signum() > 0) || (currentNumber.getDoubleValue() > -100)) {
						return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
					}
					else {
						return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
					}
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
			case NEGATIVE_OVERFLOW:
				if (currentNumber.getSpecialValue() == CalculatorNumber.SpecialValue.VALID_NUMBER) {
					if (currentNumber.getDoubleValue() == -100) {
						return CalculatorNumberFactory.createIllegalNumber(calculationMode);
					}
					else if ((currentNumber.signum() > 0) || (currentNumber.getDoubleValue() > -100)) {
						return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
					}
					else {
						return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
					}
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
		}
		switch (currentNumber.getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			// A valid number minus its share of an overflowing percentage tends to this - this, so
			// the result is zero.
			case POSITIVE_OVERFLOW:
				return CalculatorNumberFactory.createZero(calculationMode);
			case NEGATIVE_OVERFLOW:
				return CalculatorNumberFactory.createZero(calculationMode);
		}
		return null;
	}

	protected CalculatorNumber handleSpecialValuesInverseAddPercentageChange(CalculatorNumber currentNumber, CalculationMode calculationMode) {

		switch (getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				if (currentNumber.getSpecialValue() == CalculatorNumber.SpecialValue.VALID_NUMBER) {
					// The subtrahend is this * p / (p + 100). An overflow times p = 0 is
					// undefined, and p = -100 makes the divisor zero, so both give ERROR.
					if ((currentNumber.getDoubleValue() == 0) || (currentNumber.getDoubleValue() == -100)) {
						return CalculatorNumberFactory.createIllegalNumber(calculationMode);
					}
					else if ((currentNumber.signum() < 0) && (currentNumber.getDoubleValue() > -100)) {
						return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
					}
					else {
						return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
					}
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
			case NEGATIVE_OVERFLOW:
				if (currentNumber.getSpecialValue() == CalculatorNumber.SpecialValue.VALID_NUMBER) {
					if ((currentNumber.getDoubleValue() == 0) || (currentNumber.getDoubleValue() == -100)) {
						return CalculatorNumberFactory.createIllegalNumber(calculationMode);
					}
					else if ((currentNumber.signum() < 0) && (currentNumber.getDoubleValue() > -100)) {
						return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
					}
					else {
						return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
					}
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
		}
		switch (currentNumber.getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				// With a valid first operand and an overflowing percentage p, the subtrahend this
				// * p / (p + 100) tends to this as p grows, so it is a copy of this number. This
				// matches the zero result given by handleSpecialValuesInverseAddPercentage.
				return CalculatorNumberFactory.create(calculationMode, this);
			case NEGATIVE_OVERFLOW:
				return CalculatorNumberFactory.create(calculationMode, this);
		}
		return null;
	}

	/**
	 * Null for a valid number, so the caller negates it.
	 */
	protected CalculatorNumber handleSpecialValuesNegate(CalculationMode calculationMode) {

		switch (getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
			case NEGATIVE_OVERFLOW:
				return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
		}
		return null;
	}

	/**
	 * specialValue belongs to the other operand. Opposite overflows give ERROR. An overflow
	 * combined with a valid number or with the same overflow keeps that overflow.
	 */
	protected CalculatorNumber handleSpecialValuesAdd(CalculatorNumber.SpecialValue specialValue, CalculationMode calculationMode) {

		switch (getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				if ((specialValue == CalculatorNumber.SpecialValue.VALID_NUMBER) || (specialValue == CalculatorNumber.SpecialValue.POSITIVE_OVERFLOW)) {
					// overflow and valid number together will always be an overflow
					return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
			case NEGATIVE_OVERFLOW:
				if ((specialValue == CalculatorNumber.SpecialValue.VALID_NUMBER) || (specialValue == CalculatorNumber.SpecialValue.NEGATIVE_OVERFLOW)) {
					// overflow and valid number together will always be an overflow
					return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
		}
		switch (specialValue) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
			case NEGATIVE_OVERFLOW:
				return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
		}
		return null;
	}

	/**
	 * This works like add with the second operand's overflow negated. +OVERFLOW - -OVERFLOW stays
	 * +OVERFLOW, +OVERFLOW - +OVERFLOW is ERROR, and valid - +OVERFLOW is -OVERFLOW.
	 */
	protected CalculatorNumber handleSpecialValuesSubtract(CalculatorNumber.SpecialValue specialValue, CalculationMode calculationMode) {

		switch (getSpecialValue()) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				if ((specialValue == CalculatorNumber.SpecialValue.VALID_NUMBER) || (specialValue == CalculatorNumber.SpecialValue.NEGATIVE_OVERFLOW)) {
					// overflow and valid number together will always be an overflow
					return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
			case NEGATIVE_OVERFLOW:
				if ((specialValue == CalculatorNumber.SpecialValue.VALID_NUMBER) || (specialValue == CalculatorNumber.SpecialValue.POSITIVE_OVERFLOW)) {
					// overflow and valid number together will always be an overflow
					return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
				}
				else {
					return CalculatorNumberFactory.createIllegalNumber(calculationMode);
				}
		}
		switch (specialValue) {
			case ILLEGAL_NUMBER:
				// this overrides any other value, return ERROR ...
				return CalculatorNumberFactory.createIllegalNumber(calculationMode);
			case POSITIVE_OVERFLOW:
				return CalculatorNumberFactory.createNegativeOverflow(calculationMode);
			case NEGATIVE_OVERFLOW:
				return CalculatorNumberFactory.createPositiveOverflow(calculationMode);
		}
		return null;
	}

	/**
	 * <p>
	 * Subtracts the second operand from this number. If the second operand is a
	 * percentage, the subtracted value is first calculated from this number and
	 * the percentage, and stored as the non-percentage number of the second operand.
	 * </p>
	 *
	 * @param currentNumber the second operand in the calculation
	 * @param calculationMode the calculation mode
	 *
	 * @return the result
	 */
	public CalculatorNumber inverseAdd(CalculatorNumber currentNumber, CalculationMode calculationMode) {

		CalculatorNumber subtrahend;
		CalculatorNumber result;
		if (currentNumber.isPercentage()) {
			// This and the assignments of nonPercentageCalculatorNumber below change the caller's
			// percentage operand itself. Later calls to getNonPercentageCalculatorNumber on it see
			// the base resolved here.
			currentNumber.nonPercentageNumberBasedOnFirstOperand = true;
			// first check validity
			subtrahend = handleSpecialValuesInverseAddPercentageChange(currentNumber, calculationMode);
			// Non-null means at least one operand is special. Then
			// handleSpecialValuesInverseAddPercentage below also returns non-null, because both
			// methods return for every special case, so subtract is only reached with a valid
			// subtrahend.
			if (subtrahend != null) {
				currentNumber.nonPercentageCalculatorNumber = subtrahend;
			}
			else {
				CalculatorNumber oneHundredNumber = CalculatorNumberFactory.createHundred(calculationMode);
				// The percentage as a plain number, e.g. 25% becomes 25, so the formula works in
				// whole percent units.
				CalculatorNumber nonPercentageCurrentNumber = CalculatorNumberFactory.create(calculationMode, currentNumber, false);
				// x = (this * nonPercentageCurrentNumber) / (nonPercentageCurrentNumber + 100)
				subtrahend = multiply(nonPercentageCurrentNumber, calculationMode).divide(nonPercentageCurrentNumber.add(oneHundredNumber, calculationMode), calculationMode);
				// ex: 400 - (25% + 25) => 400 - ((400 * 25) / (25 + 100)) => 400-(10000/125) => 400-80 => 320
				currentNumber.nonPercentageCalculatorNumber = CalculatorNumberFactory.create(calculationMode, subtrahend, false);
				// The stored copy is made before this flag is cleared, so subtract receives a
				// plain number.
				subtrahend.percentage = false;
			}
			result = handleSpecialValuesInverseAddPercentage(currentNumber, calculationMode);
		}
		else {
			// Only overflow and ERROR combinations are decided here. Two valid numbers give null
			// and fall through to subtract.
			result = handleSpecialValuesSubtract(currentNumber.getSpecialValue(), calculationMode);
			subtrahend = currentNumber;
		}
		if (result != null) {
			return result;
		}
		else {
			return subtract(subtrahend, calculationMode);
		}
	}

	/**
	 * Only percentage numbers can use this method, this returns a non percentage
	 * version of the percentage number.
	 *
	 * @param calculationMode the calculation mode
	 *
	 * @return a non percentage value of this percentage number
	 * @throws InternalError If the number is not a percentage number
	 */
	public CalculatorNumber inversePercentage(CalculationMode calculationMode) {

		if (this.percentage) {
			return CalculatorNumberFactory.create(calculationMode, this, false);
		}
		else {
			throw new InternalError("inversePercentage can only be applied to percentage number");
		}
	}

	/**
	 * This returns a CalculatorNumber corresponding to a percentage version
	 * of this CalculatorNumber.
	 *
	 * @param calculationMode the calculation mode
	 *
	 * @return the corresponding percentage number
	 */
	public abstract CalculatorNumber percentage(CalculationMode calculationMode);

	/**
	 * Determines if the CalculatorNumber needs to be converted to fit in a
	 * new CalculationMode.
	 *
	 * @param calculationMode the calculation mode
	 *
	 * @return true if this CalculatorNumber needs adjustment according to
	 * the new CalculationMode
	 */
	public boolean needsAdjustment(CalculationMode calculationMode) {

		if (isFixedPointArithmetic()) {

			if (!calculationMode.isFixedPointArithmetic()) {
				// if the previous mode was fixedPointArithmetic and the new is not
				// then the value needs to be adjusted
				return true;
			}

			// This check comes after the mode switch check, so an ERROR number is still converted
			// when leaving fixed point.
			if (isError()) {
				// if the number already is in an ERROR state it does not need adjustment
				return false;
			}

			if (( calculationMode.getDecimalPlaces() == this.getDecimalPlaces()) &&
				(calculationMode.getPrecision() == this.getPrecision())) {
				// if the new settings equals the current number settings then it does not need adjustment
				return false;
			}
			else {
				// if the new settings does not equal the current number settings then it does need adjustment
				return true;
			}
		}
		else {
			if (calculationMode.isFixedPointArithmetic()) {
				// if the previous mode was not fixedPointArithmetic and the new is
				// then the value needs to be adjusted
				return true;
			}
			else {
				// if the previous mode was not fixedPointArithmetic and the new is also not
				// then the value need not have adjustment
				return false;
			}
		}
	}

	/**
	 * Return the fixed/floating data string value of the CalculatorNumber.
	 *
	 * @param decimalPlaces the number of decimal places to show
	 * @return the fixed/floating data string value
	 */
	public abstract String toString(int decimalPlaces);

	/**
	 * Return the fixed/floating data string value of the CalculatorNumber.
	 *
	 * @return the fixed/floating data string value
	 */
	@Override
	public String toString() {

		String result = this.toString(0);
		if (this.percentage) {
			result += "%";
		}
		return result;
	}

	/**
	 * Determines if this CalculatorNumber is currently in an error state or not.
	 *
	 * @return true if the number is not a valid number
	 */
	public boolean isError() {

		return getSpecialValue() != SpecialValue.VALID_NUMBER;
	}

	@Override
	public abstract boolean equals(Object obj);

	/**
	 * Two non-percentage numbers count as equal here whatever their stored base or flag.
	 * Percentage numbers must also match in flag and base.
	 */
	protected boolean equalsPercentage(CalculatorNumber anotherCalculatorNumber) {

		if (this.percentage != anotherCalculatorNumber.percentage) {
			return false;
		}
		if (this.percentage) {
			return (this.nonPercentageNumberBasedOnFirstOperand == anotherCalculatorNumber.nonPercentageNumberBasedOnFirstOperand) &&
					this.nonPercentageCalculatorNumber.equals(anotherCalculatorNumber.nonPercentageCalculatorNumber);
		}
		return true;
	}

	@Override
	public void fromJson(JSONObject json) throws JsonStructureException, JSONException {
		Json.from(json, this);
	}

	@Override
	public abstract void buildJson(JsonStreamingBuilder builder) throws IOException, JSONException;

	/**
	 * Returns the non-percentage number this percentage number is based on.
	 *
	 * @return the corresponding non-percentage number
	 * @throws IllegalStateException if this number is not a percentage
	 */
	public CalculatorNumber getNonPercentageCalculatorNumber() {

		// This can still be null for a percentage whose base was never set.
		if (this.percentage) {
			return this.nonPercentageCalculatorNumber;
		}
		else {
			throw new IllegalStateException("No percentage number.");
		}
	}
}
