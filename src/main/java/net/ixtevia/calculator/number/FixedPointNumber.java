package net.ixtevia.calculator.number;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.JsonStructureException;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fixed point class for numbers, with the notion of decimalPlaces and precision. 
 * Calculations done with this class will be rounded following the responsible 
 * calculation mode.
 */
public class FixedPointNumber extends CalculatorNumber {

	/**
	 * Hundred as BigDecimal, to avoid doing creating a new BigDecimal all the time.
	 */
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	

	/**
	 * A special value of the number.
	 */
	private SpecialValue specialValue = SpecialValue.VALID_NUMBER;

	/**
	 * Number of decimal places of the number, taken from the calculation mode.
	 */
	private int decimalPlaces;

	/**
	 * Maximum number precision, taken from the calculation mode. A number with
	 * more digits than this becomes an overflow.
	 */
	private int precision;
	
	/**
	 * Value of the number.
	 */
	private BigDecimal value;
	
	/**
	 * Private constructor for "normal" number.
	 * @param value BigDecimal based value of the number.
	 * @param calculationMode The given calculation mode.
	 * @param percentage Is it a percentage number?
	 */
	private FixedPointNumber(BigDecimal value, CalculationMode calculationMode, boolean percentage) {
		super();
		this.decimalPlaces = calculationMode.getDecimalPlaces();
		this.precision = calculationMode.getPrecision();
		
		// The value must be set before checkPrecision, which reads it through the cached digit
		// count. numberPrecision and scale are still -1 here, because field initializers run
		// before this body. With 2 decimal places and HALF_UP, 1.005 becomes 1.01.
		this.value = value.setScale(calculationMode.getDecimalPlaces(), calculationMode.getRoundingMode());
		
		// An overflow replaces the value with null but keeps the mode's decimalPlaces and
		// precision. The digit count cached for this check is not recomputed afterwards.
		SpecialValue specialValue = checkPrecision(calculationMode);
		if (specialValue != SpecialValue.VALID_NUMBER) {
			this.specialValue = specialValue;
			this.value = null;
		}
			
		this.percentage = percentage;

		// Must come after percentage is set, because the non-percentage companion is built only
		// for percentage numbers.
		resetNonPercentageCalculatorNumber(calculationMode);
	}
	
	/**
	 * Private constructor for "normal" number.
	 * @param value Numerical based value of the number.
	 * @param calculationMode The given calculation mode.
	 * @param percentage Is it a percentage number?
	 */
	private FixedPointNumber(double value, CalculationMode calculationMode, boolean percentage) {
		this(createRoundedBigDecimal(value, calculationMode), calculationMode, percentage);
	}

	/**
	 * Private constructor to create number with an error.
	 * @param specialValue The special exception value.
	 */
	private FixedPointNumber(SpecialValue specialValue) {
		this(specialValue, false);
	}

	/**
	 * Private constructor of a percentage or not percentage valued number with an error.
	 * @param specialValue Special error value.
	 * @param percentage Is it a percentage number?
	 */
	private FixedPointNumber(SpecialValue specialValue, boolean percentage) {
		super();
		this.specialValue = specialValue;
		this.percentage = percentage;
		// A null mode reaches only the error branch of the reset, because every caller in this
		// class passes an error value.
		resetNonPercentageCalculatorNumber(null);
	}

	/**
	 * Private constructor for a number created by provided String.
	 * @param value String based value of the number.
	 * @param calculationMode The given calculation mode.
	 * @param percentage Is it a percentage number?
	 */
	private FixedPointNumber(String value, CalculationMode calculationMode, boolean percentage) {
		this(FixedPointNumber.parseString(value), calculationMode, percentage);
	}

	/**
	 * Constructor creating the number from Json.
	 * @param json Json with object data.
	 * @throws JsonStructureException 
	 * @throws JSONException 
	 */
	public FixedPointNumber(JSONObject json) throws JsonStructureException, JSONException {
		super.fromJson(json);
		fromJson(json);
	}
	
	/**
	 * Creates a rounded BigDecimal value of the given double input 
	 * with regards to the given calculation mode.
	 * @param value The double value.
	 * @param calculationMode The given calculation mode.
	 * @return Associated BigDecimal value.
	 */
	private static BigDecimal createRoundedBigDecimal(double value, CalculationMode calculationMode) {
		double roundedValue = roundDouble(value, calculationMode);
		// new BigDecimal(double) keeps the exact binary value, so 0.1 arrives as
		// 0.1000000000000000055511...; setScale with HALF_UP cuts that off. The main constructor
		// then rounds again with the mode's rounding mode.
		BigDecimal doubleBigDecimal = new BigDecimal(roundedValue);
		return doubleBigDecimal.setScale(calculationMode.getDecimalPlaces(), RoundingMode.HALF_UP);
	}
	
	/**
	 * Create a zero number with regards to the given calculation mode.
	 * Also, the percentage attribute must be set.
	 * @param calculationMode The given calculation mode.
	 * @param percentage Is it a percentage number?
	 * @return Zero as FixedPointNumber.
	 */
	static FixedPointNumber createZero(
			CalculationMode calculationMode, boolean percentage) {
		// The int 0 widens to double and takes the double path.
		return new FixedPointNumber(0, calculationMode, percentage);
	}

	/**
	 * Convert a percentage by dividing through one hundred, when it IS a 
	 * percentage, and just returns the value otherwise.
	 * @return Result value as BigDecimal.
	 */
	private BigDecimal flattenPercentageBigDecimal() {
		BigDecimal _value;
		// Dividing by 100 is exact and raises the scale by two: 12.50 becomes 0.1250. An error
		// number's null value is returned unchanged.
		if (this.percentage && this.value != null)
			_value = this.value.divide(HUNDRED);
		else
			_value = this.value;
		return _value;
	}
	/**
	 * Convert a String to a BigDecimal. 
	 * @param value Given String value.
	 * @return The associated BigDecimal value.
	 */
	private static BigDecimal parseString(String value) {
		BigDecimal result;
		// Strings accepted by isZeroString become zero without parsing. Any other string goes to
		// new BigDecimal, which throws NumberFormatException if it is not a decimal number.
		if (isZeroString(value))
			result = new BigDecimal(0);
		else
			result = new BigDecimal(value);
		return result;
	}

	/**
	 * Add this calculator number with another calculator number up to 
	 * a calculation mode.
	 * @param secondOperand The second operand outside of this object and already
	 * rounded up.
	 * @param calculationMode Given calculation mode.
	 * @return Result number as CalculatorNumber.
	 */
	@Override
	public CalculatorNumber add(CalculatorNumber secondOperand,
			CalculationMode calculationMode) {
		// Get percentage values as the first operand and flatten.
		BigDecimal firstOperandDivTo = flattenPercentageBigDecimal();
		
		// Reset the non percentage number of the second operand for this calculation mode.
		secondOperand.resetNonPercentageCalculatorNumber(calculationMode);

		BigDecimal secondOperandDivTo;
		SpecialValue specialValue2;
		// resetNonPercentageCalculatorNumber above clears nonPercentageNumberBasedOnFirstOperand,
		// so the flag can only be set to true after it.
		if (secondOperand.percentage) {
			// Multiply is over the toplevel numbers according to: A+B% is A+(A*(B/100))
			secondOperand.nonPercentageNumberBasedOnFirstOperand = true;
			CalculatorNumber resultMultiply 
				= handleSpecialValuesMultiply(secondOperand, calculationMode);
			if (resultMultiply != null) {
				secondOperand.nonPercentageCalculatorNumber = resultMultiply;
				// Left null; handleSpecialValuesAdd below has to return a result for this special
				// value before the addition uses it.
				secondOperandDivTo = null;
				specialValue2 = resultMultiply.getSpecialValue();
			} else {				
				// firstOperandDivTo is already flattened, so for 50% + 10% the product is 0.50 *
				// 10 / 100 = 0.05. The cast expects a FixedPointNumber operand.
				BigDecimal productBigDouble = 
					firstOperandDivTo.multiply(((FixedPointNumber) secondOperand).value); 
				// Dividing by 100 always terminates, so the unbounded divide cannot throw.
				// Rounding to the mode happens in the constructor.
				BigDecimal divByBigDouble = productBigDouble.divide(HUNDRED);
				FixedPointNumber resultMultiply2 = 
					new FixedPointNumber(divByBigDouble, calculationMode, false);
				secondOperand.nonPercentageCalculatorNumber = resultMultiply2;
				secondOperandDivTo = resultMultiply2.value;
				specialValue2 = resultMultiply2.specialValue;
			}
		} else {
			secondOperandDivTo = ((FixedPointNumber) secondOperand).value;
			specialValue2 = secondOperand.getSpecialValue();
		}
			
		CalculatorNumber resultAdd = handleSpecialValuesAdd(specialValue2, calculationMode);
		if (resultAdd != null)
			return resultAdd;
				
		BigDecimal difference = firstOperandDivTo.add(secondOperandDivTo);
		CalculatorNumber result = new FixedPointNumber(difference, calculationMode, false);
		return result;
	}
	
	/**
	 * Puts the number into Json. In this method the number must be 
	 * fully defined with all its attributes.
	 * @param builder Builder for the JSON.
	 * @throws IOException 
	 * @throws JSONException 
	 */
	@Override
	public void buildJson(JsonStreamingBuilder builder) throws IOException, JSONException {
		builder.object();
		// The class marker is written first, then the common fields, then the fixed-point fields.
		JsonHelper.putClassToJson(FixedPointNumber.class, builder);
		CalculatorNumber.Json.to(this, builder);
		FixedPointNumber.Json.to(this, builder);
		builder.endObject();
	}

	/**
	 * Divide this calculator number through another calculator number 
	 * up to a calculation mode.
	 * @param secondOperand The second operand outside of this object and already
	 * rounded up to the calculation mode.
	 * @param calculationMode Given calculation mode.
	 * @return Result number as CalculatorNumber.
	 */
	@Override
	public CalculatorNumber divide(CalculatorNumber secondOperand,
			CalculationMode calculationMode) {
		// Flatten the first operand if it is a percentage.
		BigDecimal firstOperandDivTo = flattenPercentageBigDecimal();
		
		CalculatorNumber resultDivide = handleSpecialValuesDivide(secondOperand, calculationMode);
		if (resultDivide != null)
			return resultDivide;
		
		CalculatorNumber result;
		try {
			// The quotient is rounded by the mode's MathContext here, and then again to
			// decimalPlaces in the constructor.
			BigDecimal quotient = firstOperandDivTo.divide(((FixedPointNumber) secondOperand).value, calculationMode.getMathContext());
			// Dividing by B% is dividing by B/100, so 50 / 25% gives 2 * 100 = 200.
			if (secondOperand.percentage)
				quotient = quotient.multiply(HUNDRED);
			result = new FixedPointNumber(quotient, calculationMode, false);
		} catch (ArithmeticException ae) {
	    	// A zero divisor throws here. 0/0 becomes ILLEGAL_NUMBER. The unflattened value has
	    	// the same zero test, since a 0% dividend is still zero.
	    	if (value.doubleValue() == 0)
	    		result = CalculatorNumberFactory.createIllegalNumber(calculationMode);
	    	else {
	    		// The overflow takes the sign of the dividend, not of the divisor: -5/0 gives a
	    		// negative overflow.
	    		if (signum() < 0)
	    			result = CalculatorNumberFactory.createNegativeOverflow(calculationMode);
	    		else
	    			result = CalculatorNumberFactory.createPositiveOverflow(calculationMode);
	    	}
		}
		return result;
	}

	/**
	 * The equals method for FixedPointNumbers.
	 * @param object The second operand as Object.
	 * @return Do they have the same attributes, special value, value and percentage flag?
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof FixedPointNumber))
			return false;
		FixedPointNumber other = (FixedPointNumber) object;
		if (this.decimalPlaces != other.decimalPlaces)
			return false;
		if (this.precision != other.precision)
			return false;
		if (this.specialValue != other.specialValue)
			return false;
		// Two error numbers are equal whatever their value or percentage flag, but only if
		// decimalPlaces and precision also match. The special-value constructors leave both at 0,
		// while an overflow from the main constructor keeps the mode's values.
		if (this.specialValue != SpecialValue.VALID_NUMBER)
			return true;
		// BigDecimal.equals also compares scale, so 2.0 and 2.00 differ.
		return this.value.equals(other.value) 
				&& super.equalsPercentage(other);
	}

	/**
	 * Flatten the percentage number. If this is not a percentage number,
	 * will return a copy of this one. Also resets the non percentage attributes.
	 * The result flattened number will not hold a percentage.
	 * @param calculationMode Given calculation mode.
	 * @return Result number as CalculatorNumber.
	 */
	@Override
	public CalculatorNumber flattenPercentage(CalculationMode calculationMode) {
		CalculatorNumber resultPercentage = handleSpecialValuesFlattenPercentage(calculationMode);
		if (resultPercentage != null)
			return resultPercentage;
		
		// Non-percentage numbers are copied through the factory in the requested mode.
		if (!isPercentage())
			return CalculatorNumberFactory.create(calculationMode, this);
		
		// The flattened value is rounded to the requested mode again: 12.5% with two places and
		// HALF_UP gives 0.13.
		FixedPointNumber newNumber = new FixedPointNumber(flattenPercentageBigDecimal(), calculationMode, false);
		return newNumber;
	}

	/**
	 * Init object from Json.
	 * @param json Json with object data.
	 * @throws JSONException 
	 * @throws JsonStructureException 
	 */
	@Override
	public void fromJson(JSONObject json) throws JsonStructureException, JSONException {
		super.fromJson(json);

		FixedPointNumber.Json.from(json, this);
	}

	/**
	 * Returns the BigDecimal value of this FixedPointNumber. For a special
	 * value it may be null.
	 * @return BigDecimal value of the number. 
	 */
	public BigDecimal getBigDecimalValue() {
		return value;
	}

	/**
	 * Returns the number of decimal places.
	 * @return Number of decimal places.
	 */
	@Override
	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	/**
	 * Get the value as a double. This might end to a NaN or the infinity
	 * values, depending on the SpecialValue.
	 * @return Value as double. 
	 */
	@Override
	public double getDoubleValue() {
		double result;
		switch (specialValue) {
		case ILLEGAL_NUMBER:
			result = Double.NaN;
			break;
		case NEGATIVE_OVERFLOW:
			result = Double.NEGATIVE_INFINITY;
			break;
		case POSITIVE_OVERFLOW:
			result = Double.POSITIVE_INFINITY;
			break;
		default:
			// A valid number whose value was never set gives NaN rather than throwing.
			if (value == null)
				result = Double.NaN;
			else
				result = value.doubleValue();
			break;
		}
		return result;
	}

	/**
	 * Get the precision of the number. IMPORTANT: This number isn't the same
	 * as the attribute precision! It is the number of places of
	 * the number, numberPrecision = places before decimal point + scale. 
	 * @return Precision of the number.
	 */
	int getNumberPrecision() {
		// Computed on first use and never reset, so it describes the value held at that time.
		if (numberPrecision < 0)
			calculatePrecisionAndScale();
		return numberPrecision;
	}

	
	/**
	 * Returns the maximum precision.
	 * @return Maximum precision.
	 */
	@Override
	public int getPrecision() {
		return precision;
	}
	
	/**
	 * Get the scale. The scale is the number of digits after the decimal point.
	 * @return Scale of the number.
	 */
	int getScale() {
		if (scale < 0)
			calculatePrecisionAndScale();
		return scale;
	}

	/**
	 * Get the special value. Return VALID_NUMBER if it is a valid number
	 * without parse or calculation error.
	 * @return Special value of the number.
	 */
	@Override
	public SpecialValue getSpecialValue() {
		return specialValue;				
	}

	/**
	 * Is the number working in Fixed Point Arithmetic?
	 * @return True is returned for these class.
	 */
	@Override
	public boolean isFixedPointArithmetic() {
		return true;
	}

	/**
	 * Multiply this calculator number through another calculator number 
	 * up to a calculation mode.
	 * @param secondOperand The second operand outside of this object and already
	 * rounded up to the calculation mode.
	 * @param calculationMode Given calculation mode.
	 * @return Result number as CalculatorNumber.
	 */
	@Override
	public CalculatorNumber multiply(CalculatorNumber secondOperand,
			CalculationMode calculationMode) {
		// Flatten the first operand if it is a percentage.
		BigDecimal firstOperandDivTo = flattenPercentageBigDecimal();
		
		CalculatorNumber resultMultiply = handleSpecialValuesMultiply(secondOperand, calculationMode);
		if (resultMultiply != null)
			return resultMultiply;
		
		BigDecimal productBigDouble = 
			firstOperandDivTo.multiply(((FixedPointNumber) secondOperand).value);
		BigDecimal divByBigDouble;
		if (secondOperand.percentage)
			divByBigDouble = productBigDouble.divide(HUNDRED);
		else
			divByBigDouble = productBigDouble;
		
		CalculatorNumber result = new FixedPointNumber(divByBigDouble, calculationMode, false);
		return result;
	}

	/**
	 * Negate the value of this number.
	 * @param calculationMode Calculation mode used.
	 * @return Result number as CalculatorNumber.
	 */
	@Override
	public CalculatorNumber negate(CalculationMode calculationMode) {
		CalculatorNumber resultNegate = handleSpecialValuesNegate(calculationMode);
		if (resultNegate != null)
			return resultNegate;

		BigDecimal negatedValue = value.negate();
		CalculatorNumber result = new FixedPointNumber(negatedValue, calculationMode, percentage);
		return result;
	}

	/**
	 * Turn this number into a percentage number.
	 * @param calculationMode Calculation mode used.
	 * @return Result number as CalculatorNumber.
	 */
	@Override
	public CalculatorNumber percentage(CalculationMode calculationMode) {
		CalculatorNumber resultPercentage = handleSpecialValuesPercentage(calculationMode);
		if (resultPercentage != null)
			return resultPercentage;
		
		CalculatorNumber result;
		// A number that is already a percentage uses its companion, so 50% becomes 0.50%. After it
		// served as B in A + B% or A - B%, the companion holds the product instead, so with 200 +
		// 10% this yields 20%.
		if (percentage)
			result = new FixedPointNumber(((FixedPointNumber) nonPercentageCalculatorNumber).value, calculationMode, true);
		else
			result = new FixedPointNumber(value, calculationMode, true);
		return result;
	}

	/**
	 * Reset this non percentage calculator number. This is just the same 
	 * number but as not percentage, for convenient use in avoiding endless recursion.
	 * @param calculationMode For whom the NonPercentageNumber will be created.
	 */
	@Override
	public void resetNonPercentageCalculatorNumber(CalculationMode calculationMode) {
		FixedPointNumber resultNonPercentage;
		if (percentage) {
			if (specialValue == SpecialValue.VALID_NUMBER) {
				// The division is exact; the companion is then rounded to the given mode, so 12.5%
				// with two places and HALF_UP gives 0.13.
				BigDecimal resultBigDecimal = value.divide(HUNDRED);
				resultNonPercentage = new FixedPointNumber(resultBigDecimal, calculationMode, false);
			} else {
				// The mode may be null here. The error companion is built without it and without
				// the percentage flag, so it creates no companion of its own.
				resultNonPercentage = new FixedPointNumber(specialValue);
			}
		} else {
			resultNonPercentage = null;
		}
		nonPercentageCalculatorNumber = resultNonPercentage;
		nonPercentageNumberBasedOnFirstOperand = false;
	}

	/**
	 * Signum of the number.
	 * @return If it is valid its signum, for a negative overflow it is -1, 
	 * 1 is returned in all other cases.
	 */
	@Override
	public int signum() {
		switch (getSpecialValue()) {
		case VALID_NUMBER:
			return value.signum();
		case NEGATIVE_OVERFLOW:
			return -1;
		// ILLEGAL_NUMBER also reports 1.
		default:
			return 1;
		}
	}

	/**
	 * Subtract this calculator number with another calculator number up to 
	 * a calculation mode.
	 * @param secondOperand The second operand outside of this object and already
	 * rounded up.
	 * @param calculationMode Given calculation mode.
	 * @return Result number as CalculatorNumber.
	 */
	@Override
	public CalculatorNumber subtract(CalculatorNumber secondOperand,
			CalculationMode calculationMode) {
		// Get percentage values as the first operand and flatten.
		BigDecimal firstOperandDivTo = flattenPercentageBigDecimal();
		
		// Reset the non percentage number of the second operand for this calculation mode.
		secondOperand.resetNonPercentageCalculatorNumber(calculationMode);

		BigDecimal secondOperandDivTo;
		SpecialValue specialValue2;
		// Same order as in add: the reset above clears the flag, which is set only afterwards. For
		// 200 - 10%, the companion becomes 20 and the result is 180.
		if (secondOperand.percentage) {
			// Multiply is over the toplevel numbers according to: A-B% is A-(A*(B/100))
			secondOperand.nonPercentageNumberBasedOnFirstOperand = true;
			CalculatorNumber resultMultiply 
				= handleSpecialValuesMultiply(secondOperand, calculationMode);
			if (resultMultiply != null) {
				secondOperand.nonPercentageCalculatorNumber = resultMultiply;
				// Left null; handleSpecialValuesSubtract below has to return a result for this
				// special value before the subtraction uses it.
				secondOperandDivTo = null;
				specialValue2 = resultMultiply.getSpecialValue();
			} else {				
				BigDecimal productBigDouble = 
					firstOperandDivTo.multiply(((FixedPointNumber) secondOperand).value); 
				BigDecimal divByBigDouble = productBigDouble.divide(HUNDRED);
				FixedPointNumber resultMultiply2 = 
					new FixedPointNumber(divByBigDouble, calculationMode, false);
				secondOperand.nonPercentageCalculatorNumber = resultMultiply2;
				secondOperandDivTo = resultMultiply2.value;
				specialValue2 = resultMultiply2.specialValue;
			}
		} else {
			secondOperandDivTo = ((FixedPointNumber) secondOperand).value;
			specialValue2 = secondOperand.getSpecialValue();
		}
			
		CalculatorNumber resultSubtract = handleSpecialValuesSubtract(specialValue2, calculationMode);
		if (resultSubtract != null)
			return resultSubtract;
				
		BigDecimal difference = firstOperandDivTo.subtract(secondOperandDivTo);
		CalculatorNumber result = new FixedPointNumber(difference, calculationMode, false);
		return result;
	}

	/**
	 * Prints this calculator number readable to the user as double, up to
	 * a given maximum precision. 
	 * @param _precision Maximum number precision.
	 * @return The number readable to the user as double.
	 */
	@Override
	public String toString(int _precision) {
		if (isError())
			return specialValue.toReadableString();	
		// The check against the given maximum affects only the text; the number keeps its value.
		// It uses the cached digit count.
		SpecialValue specialValue = checkPrecision(_precision);
		if (specialValue != SpecialValue.VALID_NUMBER)
			return specialValue.toReadableString();
		return value.toString();
	}


	/**
	 * Number of digits of the number (places before the decimal point + scale),
	 * calculated lazily; -1 while not yet calculated.
	 */
	private int numberPrecision = -1;

	/**
	 * Calculate and set numberPrecision and scale simultaneously.
	 */
	private void calculatePrecisionAndScale() {
		String stringValue = toString();
		int dot = stringValue.indexOf(".");
		int scale;
		if (dot < 0) {
			dot = stringValue.length();
			scale = 0;
		} else {
			scale = stringValue.length() - dot - 1;
		}
		int precision;
		if (dot > 0 && stringValue.charAt(0) == '-')
			precision = dot -1;
		else
			precision = dot;
		// For "-0.05", dot is 2, minus the sign gives 1, plus scale 2 gives 3 digits, so the
		// leading zero counts. For "123", dot falls back to the length 3 and the scale is 0.
		precision += scale;
		numberPrecision = precision;
		this.scale = scale;
	}



	/**
	 * Create a new fixed point number object from a base calculator number 
	 * in a given calculation mode. Percentage flag will be copied.
	 * @param base The base calculator number as value 
	 * @param calculationMode Values of the calculation mode.
	 * @return A new calculator number.
	 */
	static CalculatorNumber createNumber(CalculatorNumber base, 
			CalculationMode calculationMode) {
		return createNumber(base, calculationMode, base.isPercentage());
	}

	/**
	 * Create a new fixed point number object from a base calculator number 
	 * in a given calculation mode.
	 * @param base The base calculator number as value 
	 * @param calculationMode Values of the calculation mode.
	 * @param percentage Flag of being a percentage number.
	 * @return A new calculator number.
	 */
	static CalculatorNumber createNumber(CalculatorNumber base, 
			CalculationMode calculationMode, boolean percentage) {
		// Floating-point bases go through their double value. Any other type must be a
		// FixedPointNumber, or the cast throws ClassCastException.
		if (base instanceof FloatingPointNumber)
			return FixedPointNumber.createNumber(base.getDoubleValue(), calculationMode, percentage);
		FixedPointNumber baseFPN = (FixedPointNumber) base;
    	// The stored value is rounded again to the new mode and checked against its precision. The
    	// percentage flag comes from the argument, not from the base.
    	return new FixedPointNumber(baseFPN.value, calculationMode, percentage);
	}

	/**
	 * Creation of a FixedPointNumber.
	 * @param value The given value as double.
	 * @param calculationMode Calculation mode of the number generation.
	 * @param percentage. Is it a percentage number?
	 * @return Newly created FixedPointNumber
	 */
	static FixedPointNumber createNumber(double value, 
			CalculationMode calculationMode, boolean percentage) {
		return new FixedPointNumber(value, calculationMode, percentage);
	}

	/**
	 * Creation of a FixedPointNumber.
	 * @param value The given value as String.
	 * @param calculationMode Calculation mode of the number generation.
	 * @param percentage. Is it a percentage number?
	 * @return Newly created FixedPointNumber
	 */
	static FixedPointNumber createNumber(String value, 
			CalculationMode calculationMode, boolean percentage) {
		return new FixedPointNumber(value, calculationMode, percentage);
	}
	
	/**
	 * Create an calculator number with the special value IllegalNumber.
	 * @param percentage Has the created number the percentage flag set?
	 * @return Calculator number with IllegalNumber and given percentage
	 * flag.
	 */
	static FixedPointNumber createIllegalNumber(boolean percentage) {
		return new FixedPointNumber(SpecialValue.ILLEGAL_NUMBER, percentage);
	}
	
	/**
	 * Create an calculator number with the special value NegativeOverflow.
	 * @param percentage Has the created number the percentage flag set?
	 * @return Calculator number with NegativeOverflow and given percentage
	 * flag.
	 */
	static FixedPointNumber createNegativeOverflow(boolean percentage) {
		return new FixedPointNumber(SpecialValue.NEGATIVE_OVERFLOW, percentage);
	}

	/**
	 * Create an calculator number with the special value PositiveOverflow.
	 * @param percentage Has the created number the percentage flag set?
	 * @return Calculator number with PositiveOverflow and given percentage
	 * flag.
	 */
	static FixedPointNumber createPositiveOverflow(boolean percentage) {
		return new FixedPointNumber(SpecialValue.POSITIVE_OVERFLOW, percentage);
	}

	
	
	/**
	 * Check precision of the number and give back a special value depending on it.
	 * If the precision is higher as allowed, it becomes -oo or +oo depending on
	 * the sign of the number. If it is not higher as allowed VALID_NUMBER is returned.
	 * @param calculationMode For whom the check will be done.
	 * @return Result of this check as SpecialValueNumber.
	 */
	private SpecialValue checkPrecision(CalculationMode calculationMode) {
		return checkPrecision(calculationMode.getPrecision());
	}
	
	/**
	 * Check precision of the number and give back a special value depending on it.
	 * If the precision is higher as allowed, it becomes -oo or +oo depending on
	 * the sign of the number. If it is not higher as allowed VALID_NUMBER is returned.
	 * @param numberPrecision Maximum allowed number precision.
	 * @return Result of this check as SpecialValueNumber.
	 */
	private SpecialValue checkPrecision(int numberPrecision) {
		SpecialValue result = SpecialValue.VALID_NUMBER;
		// A maximum of 0 or less turns the check off. With maximum 5, 123.46 has 5 digits and
		// stays valid, while 1234.56 has 6 and becomes POSITIVE_OVERFLOW. Zero counts as positive.
		if (numberPrecision > 0 && getNumberPrecision() > numberPrecision) {
			if (value.signum() < 0)
				result = SpecialValue.NEGATIVE_OVERFLOW;
			else
				result = SpecialValue.POSITIVE_OVERFLOW;
		}
		return result;
	}

	/**
	 * Json reading and writing of the FixedPointNumber attributes.
	 */
	protected static class Json {
		
		/**
		 * Similar to java.math.BigDecimal, amount of decimal places of the number. 
		 */
		private static final String DECIMAL_PLACES = "decimalPlaces";

		/**
		 * Similar to java.math.MathContext, maximum number precision of the RESULT of 
		 * calculations, to cause a special value state. 
		 */
		private static final String PRECISION = "precision";

		/**
		 * The special value representing error or non numerical value, could be NaN or +- INFINITE.
		 * If set, the value can be ommitted.
		 */
		private static final String SPECIAL_VALUE = "specialValue";
		
		/**
		 * Value of the number. Can be empty when SPECIAL_VALUE is set.
		 */
		private static final String VALUE = "value";
		
		/**
		 * Do the fromJson code.
		 * @param json The json reader.
		 * @param object The written object.
		 * @throws JSONException 
		 */
		protected static void from(JSONObject json, FixedPointNumber object) 
				throws JSONException {
			// When a special value is present, it is the only field read. Value, decimalPlaces and
			// precision are left as they were, which matches what Json.to writes for errors.
			String specialValueStr = json.optString(SPECIAL_VALUE, null);
			if (specialValueStr != null) {
				SpecialValue specialValue = JsonHelper.getEnum(SpecialValue.class, specialValueStr);
				object.specialValue = specialValue;
			} else { 
				// getString throws JSONException when the key is missing. The value is taken as
				// written, without rescaling to decimalPlaces.
				String strValue = json.getString(VALUE);
				if (strValue != null) {
					BigDecimal value = new BigDecimal(strValue);
					object.value = value;
				}
				int decimalPlaces = json.getInt(DECIMAL_PLACES);
				object.decimalPlaces = decimalPlaces;
				int numberPrecision = json.getInt(PRECISION);
				object.precision = numberPrecision;
			}
		}

		/**
		 * Do the toJson code.
		 * @param object The read object.
		 * @param builder The builder.
		 * @throws JSONException 
		 * @throws IOException 
		 */
		protected static void to(FixedPointNumber object, JsonStreamingBuilder builder) 
				throws IOException, JSONException {
			// Errors write only the special value; the reader relies on that key to skip the
			// others.
			if (object.isError()) {
				builder.key(SPECIAL_VALUE);
				builder.value(object.getSpecialValue());
			} else {
				builder.key(VALUE);
				builder.value(object.value.toString());
				builder.key(DECIMAL_PLACES);
				builder.value(object.decimalPlaces);
				builder.key(PRECISION);
				builder.value(object.precision);
			}
		}

	}

	/**
	 * Scale of the number (digits after the decimal point), calculated lazily;
	 * -1 while not yet calculated.
	 */
	private int scale = -1;

}
