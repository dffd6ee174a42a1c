package net.ixtevia.calculator.number;

/**
 * Factory class for creating instances of {@link CalculatorNumber}. All methods are
 * static.
 */
public class CalculatorNumberFactory {
	
	/**
	 * Create a number in the given calculation mode, with 0 as value.
	 * @param calculationMode Given calculation mode.
	 * @return Result number as CalculatorNumber.
	 */
	public static CalculatorNumber create(CalculationMode calculationMode) {
		if (calculationMode.isFixedPointArithmetic())
			return FixedPointNumber.createNumber(0, calculationMode, false);
		else
			return FloatingPointNumber.createNumber(0, false);
	}

	/**
	 * Create a calculator number based on the given double with regards to
	 * the given calculation mode. It will not be a percentage number.
	 * @param calculationMode The given calculation mode.
	 * @param value Double based value of the number.
	 * @return The result number.
	 */
	public static CalculatorNumber create(CalculationMode calculationMode, double value) {
		return create(calculationMode, value, false);
	}

	/**
	 * Create a calculator number based on the given double with regards to
	 * the given calculation mode.
	 * @param calculationMode The given calculation mode.
	 * @param value Double based value of the number.
	 * @param percentage Is it a percentage number?
	 * @return The result number.
	 */
	public static CalculatorNumber create(CalculationMode calculationMode, 
			double value, boolean percentage) {
		if (calculationMode.isFixedPointArithmetic())
			return FixedPointNumber.createNumber(value, calculationMode, percentage);
		else
			return FloatingPointNumber.createNumber(value, percentage);
	}

	
	/**
	 * Create a calculator number based on the given String with regards to
	 * the given calculation mode. It will not be a percentage number.
	 * @param calculationMode The given calculation mode.
	 * @param str The given String of a double number.
	 * @return The result number.
	 */
	public static CalculatorNumber create(CalculationMode calculationMode, 
			String str) {
		return create(calculationMode, str, false);
	}

	/**
	 * Create a calculator number based on the given String with regards to
	 * the given calculation mode.
	 * @param calculationMode The given calculation mode.
	 * @param str The given String of a double number.
	 * @param percentage Is it a percentage number?
	 * @return The result number.
	 */
	public static CalculatorNumber create(CalculationMode calculationMode, 
			String str, boolean percentage) {
		if (calculationMode.isFixedPointArithmetic())
			return FixedPointNumber.createNumber(str, calculationMode, percentage);
		else
			return FloatingPointNumber.createNumber(str, percentage);
	}

	/**
	 * Create a calculator number with the given SpecialValue.
	 * @param calculationMode The given calculation mode.
	 * @param specialValue The special value, could be NaN or +- Infinity.
	 * @return The result number.
	 */
	public static CalculatorNumber create(CalculationMode calculationMode, 
			CalculatorNumber.SpecialValue specialValue) {
		return create(calculationMode, specialValue, false);
	}

	/**
	 * Create a calculator number with the given SpecialValue.
	 * @param calculationMode The given calculation mode.
	 * @param specialValue The special value, could be NaN or +- Infinity.
	 * @param percentage Is it a percentage number?
	 * @return The result number.
	 */
	public static CalculatorNumber create(CalculationMode calculationMode, 
			CalculatorNumber.SpecialValue specialValue, boolean percentage) {
		switch (specialValue) {
		case ILLEGAL_NUMBER:
			if (calculationMode.isFixedPointArithmetic())
				return FixedPointNumber.createIllegalNumber(percentage);
			else
				return FloatingPointNumber.createIllegalNumber(percentage);
		case NEGATIVE_OVERFLOW:
			if (calculationMode.isFixedPointArithmetic())
				return FixedPointNumber.createNegativeOverflow(percentage);
			else
				return FloatingPointNumber.createNegativeOverflow(percentage);
		case POSITIVE_OVERFLOW:
			if (calculationMode.isFixedPointArithmetic())
				return FixedPointNumber.createPositiveOverflow(percentage);
			else
				return FloatingPointNumber.createPositiveOverflow(percentage);
		default:
			throw new IllegalArgumentException("No special value.");
		}
	}
	
	/**
	 * Create a new calculator number from another calculator number in the given
	 * calculation mode. The percentage flag of the base is kept. 
	 * Special values will be copied.
	 * @param calculationMode Given calculation mode.
	 * @param base CalculatorNumber based value.
	 * @return A new CalculatorNumber with the value of the base.
	 */
	public static CalculatorNumber create(CalculationMode calculationMode, 
			CalculatorNumber base) {
		return create(calculationMode, base, base.isPercentage());
	}

	/**
	 * Create a new calculator number from another calculator number in the given
	 * calculation mode. Special values will be copied.
	 * @param calculationMode Given calculation mode.
	 * @param base CalculatorNumber based value.
	 * @param percentage  Is it a percentage number?
	 * @return A new CalculatorNumber with the value of the base.
	 */
	public static CalculatorNumber create(CalculationMode calculationMode, 
			CalculatorNumber base, boolean percentage) {
		if (base.isError())
			return CalculatorNumberFactory.create(calculationMode, base.getSpecialValue(), percentage);
    	if (calculationMode.isFixedPointArithmetic())
    		return FixedPointNumber.createNumber(base, calculationMode, percentage);
    	else
    		return FloatingPointNumber.createNumber(base, percentage);		
	}
	
	
	/**
	 * Private constructor. CalculatorNumberFactory is a static factory.
	 */
	private CalculatorNumberFactory() {
		// Nothing to do.
	}
	
	/**
	 * Create "100"
	 * @param calculationMode The calculation mode the number will match.
	 * @return Calculator number 100.
	 */
	public static CalculatorNumber createHundred(CalculationMode calculationMode) {
		return CalculatorNumberFactory.create(calculationMode, 100.0);
	}
	
	/**
	 * Create an illegal number according to the given calculation mode.
	 * @param calculationMode The calculation mode the number will match.
	 * @return Calculator number with special value ILLEGAL_NUMBER.
	 */
	public static CalculatorNumber createIllegalNumber(CalculationMode calculationMode) {
		return CalculatorNumberFactory.create(calculationMode, 
				CalculatorNumber.SpecialValue.ILLEGAL_NUMBER);
	}
	
	/**
	 * Create a negative overflow according to the given calculation mode.
	 * @param calculationMode The calculation mode the number will match.
	 * @return Calculator number with special value NEGATIVE_OVERFLOW.
	 */
	public static CalculatorNumber createNegativeOverflow(CalculationMode calculationMode) {
		return CalculatorNumberFactory.create(calculationMode,
				CalculatorNumber.SpecialValue.NEGATIVE_OVERFLOW);
	}
	

	/**
	 * Create "1"
	 * @param calculationMode The calculation mode the number will match.
	 * @return Calculator number "1".
	 */
	public static CalculatorNumber createOne(CalculationMode calculationMode) {
		return CalculatorNumberFactory.create(calculationMode, 1.0);
	}

	/**
	 * Create an overflow according to the given calculation mode.
	 * @param calculationMode The calculation mode the number will match.
	 * @return Calculator number with special value POSITIVE_OVERFLOW.
	 */
	public static CalculatorNumber createPositiveOverflow(CalculationMode calculationMode) {
		return CalculatorNumberFactory.create(calculationMode,
				CalculatorNumber.SpecialValue.POSITIVE_OVERFLOW);
	}

	/**
	 * Create "0"
	 * @param calculationMode The calculation mode the number will match.
	 * @return Calculator number 0.
	 */
	public static CalculatorNumber createZero(CalculationMode calculationMode) {
		return CalculatorNumberFactory.create(calculationMode, 0.0);
	}



}
