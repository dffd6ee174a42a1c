/*
 * Keeps the number being typed into a calculator as a text buffer with digit counters, and turns
 * that text into a CalculatorNumber after each keystroke. The digit, decimal point, sign, percent
 * and backspace methods edit stringValue within the current mode's limits, then call
 * parseStringValue and pass its result to the inherited setValue, so the buffer is kept. The
 * overridden setValue, and therefore paste, wipes the buffer first, so a computed value is shown
 * without any typed text. getValueAsString formats the stored value but restores a typed minus on
 * zero and typed trailing zeros after the point. State is saved and restored as JSON together with
 * the base Register fields.
 */
package net.ixtevia.calculator;

import java.io.IOException;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.JsonStructureException;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.calculator.number.CalculatorNumberFactory;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class InputRegister extends Register {

	/**
	 * Typed characters: digits, at most one '.', and an optional leading '-'. An empty string
	 * means there is no numeric input.
	 */
	private String stringValue = "";

	/**
	 * These counters must stay in step with stringValue, because the digit limits and backspace
	 * read them instead of rescanning the text.
	 */
	boolean decimalPointEntered;
	int numberOfDigitsBeforeDecimalPoint;
	int numberOfDigitsAfterDecimalPoint;
	boolean percentage;
	/**
	 * While set, percentage() and enterPercentage() do nothing, and every parse, as well as the
	 * display of an empty value, treats the number as a percentage.
	 */
	private boolean fixedPercentage;
	final static int MAX_PASTE_DIGITS = 100;

	public InputRegister(CalculatorInterface calculator) {
		super(calculator);
		clear();
	}

	public InputRegister(CalculatorModeManager modeManager) {
		super(modeManager);
		clear();
	}

	/**
	 * Resets the typed text, counters and percent flag but not fixedPercentage or the stored
	 * value, and sends no notification itself, so callers decide whether observers hear about it.
	 */
	private void clearInputInternal()
	{
		decimalPointEntered = false;
		stringValue = "";
		numberOfDigitsAfterDecimalPoint = 0;
		numberOfDigitsBeforeDecimalPoint = 0;
		percentage = false;
	}
	
	public void clearInput() {
		
		clearInputInternal();

		setChanged();
		notifyObservers();
	}

	@Override
	public void clearInternal()
	{
		clearInputInternal();
		
		super.clearInternal();
	}

	public void enter(int i) {
		
		// A lone "0", as left by changeSign after removing the only '-', is dropped so the new
		// digit does not follow a leading zero. "-0" keeps its sign.
		if (stringValue.equals("0")) {
			stringValue = "";
		}
		if (stringValue.equals("-0")) {
			stringValue = "-";
		}
		if (mode.isFixedPointArithmetic()) { 
			enterInFixedPointMode(i);
		} else {
			enterInFloatingPointMode(i);
		}
		// The whole buffer is parsed again on every keystroke. When a digit is refused by the
		// limits, the value simply stays the same.
		super.setValue( parseStringValue(mode) );
	}

	/**
	 * Replays a string key by key, so "-1.5%" goes through changeSign, enter(1),
	 * enterDecimalPoint, enter(5) and enterPercentage. Characters before an illegal one are
	 * already applied when the exception is thrown.
	 */
	public void enter(String inputString) {
		
		for (int i = 0; i < inputString.length(); i++) {
			char c = inputString.charAt(i);

			if (Character.isDigit(c)) {
				enter(Character.getNumericValue(c));
				continue;
			}
			if (c == '.') {
				enterDecimalPoint();
				continue;
			}
			if (c == '-') {
				changeSign();
				continue;
			}
			if (c == '%') {
				enterPercentage();
				continue;
			}
			throw new IllegalArgumentException("Illegal character: " + c
					+ " in input string: " + inputString);
		}
	}
	
	/**
	 * While typing, or when the register is empty, this marks the typed number as a percentage.
	 * Otherwise it converts the stored computed value into a percentage number in place.
	 */
	public void percentage() {

		if(fixedPercentage)
			return;

		if(percentage)
			return;
		
		if(hasInput() || isEmpty()) {
			enterPercentage();
		}else {
			if(!isEmpty()) {
				percentage = true;
				
				super.setValue(CalculatorNumberFactory.create(mode.getCalculationMode(), getValue(), true));
			}
		}
	}

	public boolean isFixedPercentage() {
		return fixedPercentage;
	}

	public void setFixedPercentage(boolean fixedPercentage) {
		this.fixedPercentage = fixedPercentage;
	}

	/**
	 * Removes the percent flag first, then one character per call. For example, "12.5%" becomes
	 * "12.5", then "12.", then "12". Removing the '.' clears decimalPointEntered, and removing a
	 * digit lowers the matching counter.
	 */
	public void enterBackspace() {

		if (!hasInput()) {
			return;
		}
		if (percentage) {
			percentage = false;
		}else {
			int i = stringValue.length();
			if (i > 0) {
				if (decimalPointEntered) {
					if (stringValue.charAt(i - 1) == '.') {
						decimalPointEntered = false;
					} else {
						if (numberOfDigitsAfterDecimalPoint > 0)
							numberOfDigitsAfterDecimalPoint--;
					}
				} else {
					if (numberOfDigitsBeforeDecimalPoint > 0) {
						numberOfDigitsBeforeDecimalPoint--;
					}
				}
				stringValue = stringValue.substring(0, i - 1);
			}
		}
		// Once the buffer is empty and no percent flag is left, parseStringValue returns null and
		// the value becomes null.
		super.setValue( parseStringValue(mode) );
	}	

	private void enterDecimalPointInFixedPointMode() {
		
		// With zero decimal places there is nowhere for a fraction to go, so the point is ignored.
		if (mode.getDecimalPlaces() == 0) {
			return;
		}
		// With an auto-inserted point, an explicit point is accepted only while there is room for
		// the fraction. With precision 12 and 2 places, that means fewer than 10 integer digits.
		if (mode.useAutoInsertDecimalPoint()) {
			if (numberOfDigitsBeforeDecimalPoint < mode.getPrecision()
					- mode.getDecimalPlaces()) {
				stringValue += ".";
				decimalPointEntered = true;
			}
		} else {
			stringValue += ".";
			decimalPointEntered = true;
		}
	}

	private void enterDecimalPointInFloatingPointMode() {

		stringValue += ".";
		decimalPointEntered = true;
	}

	private void enterInFixedPointMode(int value) {
		
		// With precision 10 and 2 places, at most 8 integer digits are allowed, then 2 after the
		// point. With the auto-inserted point, all 10 digits may be typed, because the last 2
		// later become the fraction: "1234567890" is read as 12345678.90.
		if (decimalPointEntered) {
			if (numberOfDigitsAfterDecimalPoint < mode.getDecimalPlaces()) {
				numberOfDigitsAfterDecimalPoint++;
				stringValue += Integer.toString(value);
			}
		} else {
			if (mode.useAutoInsertDecimalPoint()) {
				if (numberOfDigitsBeforeDecimalPoint < mode.getPrecision()) {
					numberOfDigitsBeforeDecimalPoint++;
					stringValue += Integer.toString(value);
				}
			} else {
				if (numberOfDigitsBeforeDecimalPoint < mode.getPrecision()
						- mode.getDecimalPlaces()) {
					numberOfDigitsBeforeDecimalPoint++;
					stringValue += Integer.toString(value);
				}
			}
		}
	}

	/**
	 * Integer and fraction digits together are capped at the precision, so with precision 8,
	 * "12345.678" is full.
	 */
	private void enterInFloatingPointMode(int value) {
		if (decimalPointEntered) {
			if (numberOfDigitsBeforeDecimalPoint
					+ numberOfDigitsAfterDecimalPoint < mode.getPrecision()) {
				numberOfDigitsAfterDecimalPoint++;
				stringValue += Integer.toString(value);
			}
		} else {
			if (numberOfDigitsBeforeDecimalPoint < mode.getPrecision()) {
				numberOfDigitsBeforeDecimalPoint++;
				stringValue += Integer.toString(value);
			}
		}
	}
	
	public void enterDecimalPoint() {
		
		if(decimalPointEntered) {
			return;
		}
		
		if (mode.isFixedPointArithmetic()) {
			enterDecimalPointInFixedPointMode();
		} else {
			enterDecimalPointInFloatingPointMode();
		}
		super.setValue( parseStringValue(mode) );
	}
	
	/**
	 * With an empty buffer, the flag alone makes hasInput true, so parsing yields a percentage of
	 * zero.
	 */
	public void enterPercentage() {

		if(fixedPercentage)
			return;
		
		if(percentage)
			return;
		
		percentage = true;
		super.setValue( parseStringValue(mode) );
	}
	
	public void changeSign() {
		
		CalculatorNumber number = null;
		
		if (hasInput()) {
			// Removing the sign from a lone "-" leaves "0", so the buffer still counts as numeric
			// input.
			if (hasNumericInput() && stringValue.charAt(0) == '-') {
				stringValue = stringValue.substring(1);
				if(stringValue.length() == 0)
					stringValue = "0";
			}
			else 
				stringValue = "-" + stringValue;
			
			number = parseStringValue(mode);
		}else if(!isEmpty()){
				number = value.negate(mode.getCalculationMode());
		}else {
			// An empty register starts typing with a bare '-', which
			// getStringValueAsParsableString reads as "-0".
			stringValue = "-";
			number = parseStringValue(mode);
		}
		super.setValue(number);
	}

	/**
	 * After the mode switch, typed fraction digits beyond the new number of places are cut. For
	 * example, "3.14159" switched to 2 places loses 3 characters and becomes "3.14".
	 */
	@Override
	void switchMode()
	{
		super.switchMode();
		
		if(hasInput() && numberOfDigitsAfterDecimalPoint > mode.getDecimalPlaces()) {

			int diff = numberOfDigitsAfterDecimalPoint - mode.getDecimalPlaces();
			stringValue = stringValue.substring(0, stringValue.length() - diff);
			numberOfDigitsAfterDecimalPoint -= diff;
			super.setValue( parseStringValue(mode) );
		}
	}
	
	public static String appendTrailingZeroes(String value, int nrTrailingZeroes)
	{
		StringBuilder builder = new StringBuilder(value);
		
		for(int i=0; i<nrTrailingZeroes; ++i)
			builder.append('0');
		
		return builder.toString();
	}
	
	/**
	 * Counts zeros at the end of the string. "1.500" gives 2, "100" gives 2, and "" gives 0.
	 */
	public static int countTrailingZeroes(String string)
	{
		int i;
		int nrTrailingZeroes = 0;
		
        for(i = string.length() - 1; i >= 0 && string.charAt(i) == '0'; --i)
    	   ++nrTrailingZeroes;

        return nrTrailingZeroes;
	}
	
	/**
	 * Matches an optional minus, digits, a point, and a fraction ending in at least one zero.
	 * "1.50" matches, while "10" and "1." do not.
	 */
	public static boolean hasTrailingZeroesAfterDecimalPoint(String string)
	{
        // Does the string contain any zeroes after the decimal point?
        return string.matches("-?[0-9]*\\.[0-9]*0+");      
	}

	@Override
	public String getValueAsString() {

		String string;

		if(value != null) {
			string = calculatorNumberFormatter.format(value, mode.getPrecision(), mode.getInputOutputMode() );

			// When the value is zero and the buffer starts with '-', the minus is put back in
			// front of the formatted text, so a typed "-0" or "-0.0" keeps its sign.
			if(value.getDoubleValue() == 0 && hasNumericInput()) {
				if(stringValue.charAt(0) == '-' )
					string = "-" + string;

			}
			
			// In floating point, the typed trailing fraction zeros are appended to the formatted
			// text. Typed "2.50" gets one '0' added after the formatting of 2.5.
			if(!mode.isFixedPointArithmetic() && decimalPointEntered && string.length() > 0) {
	        	//The user has/is entering numbers after the decimal point.
		        // Does the string contain any zeroes after the decimal point?
	        	if(hasTrailingZeroesAfterDecimalPoint(stringValue)) {
	        		string = appendTrailingZeroes(string, countTrailingZeroes(stringValue));
	        	}				
			}
		}else {
			// With no value, zero is shown, as a percentage if either percent flag is set.
			CalculatorNumber nr = CalculatorNumberFactory.createZero(mode.getCalculationMode());
			
			if(percentage || fixedPercentage)
				nr = nr.percentage(mode.getCalculationMode());

			string = calculatorNumberFormatter.format(nr, mode.getPrecision(), mode.getInputOutputMode());
		}
		
		return string;
	}

	/**
	 * Keeps digits, turns the first decimal separator into '.', and keeps one '-' only if it comes
	 * before any digit or separator. Everything else is dropped. With ',' as the separator,
	 * "-1.234,5 €" becomes "-1234.5". Scanning stops at MAX_PASTE_DIGITS digits, and input with no
	 * digits gives "0".
	 */
	static String filterPasteString(String input, char decimalSeparator) {
		if (input == null) {
			return "0";
		}
		StringBuilder stringBuilder = new StringBuilder();
		int inputLength = input.length();
		int nrDigits = 0;
		boolean hasDecimalPoint = false;
		boolean hasSign = false;
		for (int i = 0; i < inputLength; i++) {
			char c = input.charAt(i);
			if (Character.isDigit(c)) {
				nrDigits++;
				stringBuilder.append(Character.getNumericValue(c));
			} else if (c == decimalSeparator && hasDecimalPoint == false) {
				stringBuilder.append('.');
				hasDecimalPoint = true;
			} else if (c == '-' && nrDigits == 0 && hasDecimalPoint == false
					&& hasSign == false) {
				stringBuilder.append('-');
				hasSign = true;
			}

			if (nrDigits >= MAX_PASTE_DIGITS) {
				break;
			}
		}
		if (nrDigits == 0) {
			return "0";
		}

		return stringBuilder.toString();
	}

	/**
	 * Builds text the number factory can read. An empty buffer becomes a formatted zero. A leading
	 * "." becomes "0.", "-." becomes "-0.", and a lone "-" becomes "-0".
	 */
	private String getStringValueAsParsableString() {
		String valueAsParsableString;
		if (!hasNumericInput()) {
			CalculatorNumber nr = CalculatorNumberFactory.createZero(mode.getCalculationMode());
			valueAsParsableString = calculatorNumberFormatter.format(nr, mode.getPrecision(), null, false);
		} else {
			if (mode.useAutoInsertDecimalPoint() && !decimalPointEntered) {
				valueAsParsableString = insertAutoDecimalPoint(stringValue, mode);
			} else {
				valueAsParsableString = stringValue;
			}

			if (valueAsParsableString.length() > 0
					&& valueAsParsableString.charAt(0) == '.') {
				valueAsParsableString = "0" + valueAsParsableString;
			}
			if (valueAsParsableString.length() > 1
					&& valueAsParsableString.charAt(0) == '-'
					&& valueAsParsableString.charAt(1) == '.') {
				valueAsParsableString = "-0"
						+ valueAsParsableString.substring(1);
			}
			if (valueAsParsableString.equals("-")) {
				valueAsParsableString = "-0";
			}
		}
		return valueAsParsableString;
	}

	/**
	 * True for the percent flag alone, so "%" typed on an empty buffer counts as input.
	 */
	public boolean hasInput() {
		return hasNumericInput() || percentage;
	}
	
	public boolean hasNumericInput() {
		return stringValue != null && stringValue.length() > 0;
	}

	/**
	 * The last decimalPlaces digits become the fraction, and short input is padded with zeros.
	 * With 2 places, "1234" gives "12.34", "-123" gives "-1.23", and "-5" gives "-0.05".
	 */
	private String insertAutoDecimalPoint(String input, CalculatorModeManager modeManager) {
		int fixedPlaces = modeManager.getDecimalPlaces();
		if (fixedPlaces == 0) {
			return input;
		}

		int inputLength = input.length();
		boolean sign = inputLength > 0 && input.charAt(0) == '-';
		int numberLength;
		if (sign) {
			numberLength = inputLength - 1;
		} else {
			numberLength = inputLength;
		}

		StringBuilder stringBuilder = new StringBuilder();
		if (numberLength > fixedPlaces) {
			int decimalPointIndex = inputLength - fixedPlaces;
			String tail = input.substring(decimalPointIndex);

			input = input.substring(0, decimalPointIndex);

			stringBuilder.append(input);
			stringBuilder.append('.');

			input = tail;
		} else {
			if (sign) {
				stringBuilder.append('-');
			}
			stringBuilder.append("0.");
			for (int i = 0; i < fixedPlaces - numberLength; i++) {
				stringBuilder.append('0');
			}
			if (sign) {
				input = input.substring(1);
			}
		}
		stringBuilder.append(input);
		return stringBuilder.toString();
	}

	public static CalculatorNumber parseStringToNumber(String input, CalculatorModeManager modeManager) {

		input = filterPasteString(input, modeManager.getDecimalSeparator());
		
		return CalculatorNumberFactory.create(modeManager.getCalculationMode(), input);
	}
	
	private CalculatorNumber parseStringValue(CalculatorModeManager modeManager) {
		
		if(!hasInput())
			return null;
		else
			return CalculatorNumberFactory.create(modeManager.getCalculationMode(), getStringValueAsParsableString(), percentage || fixedPercentage);
	}
	
	/**
	 * The editing methods call super.setValue to keep the buffer. This override clears the buffer
	 * first, so an outside value is never mixed with stale typed text.
	 */
	@Override
	public void setValue(CalculatorNumber value) {
		clearInputInternal();
		super.setValue(value);
	}
	
	public void paste(String inputString) {
		paste(parseStringToNumber(inputString, mode));
	}

	public void paste(CalculatorNumber value) {
		setValue(value);
	}
	
	/**
	 * These keys are the stored format, so renaming one stops older saved state from loading.
	 */
	protected static class Json {

		private static final String STRING_VALUE = "stringValue";
		private static final String DECIMAL_POINT_ENTERED = "decimalPointEntered";
		private static final String NUMBER_OF_DIGITS_BEFORE_DECIMAL_POINT = "numberOfDigitsBeforeDecimalPoint";
		private static final String NUMBER_OF_DIGITS_AFTER_DECIMAL_POINT = "numberOfDigitsAfterDecimalPoint";
		private static final String PERCENTAGE = "percentage";
		private static final String FIXED_PERCENTAGE = "fixed_percentage";

		/**
		 * The first four keys are read with getString, getBoolean and getInt, which throw
		 * JSONException when missing. Both percent flags default to false. Only fields are set,
		 * and no parsing or notification happens here.
		 */
		protected static void from(JSONObject json, InputRegister inputRegister) throws JSONException {
			inputRegister.stringValue = json.getString(STRING_VALUE);
			inputRegister.decimalPointEntered = json.getBoolean(DECIMAL_POINT_ENTERED);
			inputRegister.numberOfDigitsBeforeDecimalPoint = json.getInt(NUMBER_OF_DIGITS_BEFORE_DECIMAL_POINT);
			inputRegister.numberOfDigitsAfterDecimalPoint = json.getInt(NUMBER_OF_DIGITS_AFTER_DECIMAL_POINT);

			inputRegister.percentage = json.optBoolean(PERCENTAGE, false);
			inputRegister.fixedPercentage = json.optBoolean(FIXED_PERCENTAGE, false);
		}

		protected static void to (InputRegister inputRegister, JsonStreamingBuilder builder) throws IOException, JSONException {
			builder.key(STRING_VALUE);
			builder.value(inputRegister.stringValue);
			builder.key(DECIMAL_POINT_ENTERED);
			builder.value(inputRegister.decimalPointEntered);
			builder.key(NUMBER_OF_DIGITS_BEFORE_DECIMAL_POINT);
			builder.value(inputRegister.numberOfDigitsBeforeDecimalPoint);
			builder.key(NUMBER_OF_DIGITS_AFTER_DECIMAL_POINT);
			builder.value(inputRegister.numberOfDigitsAfterDecimalPoint);
			builder.key(PERCENTAGE);
			builder.value(inputRegister.percentage);
			builder.key(FIXED_PERCENTAGE);
			builder.value(inputRegister.fixedPercentage);
		}		
	}
	
	/**
	 * Writes one object containing the class marker, the base Register fields, and then the input
	 * fields. fromJson reads them back in the same base-then-input order.
	 */
	@Override
	public void buildJson(JsonStreamingBuilder builder)
			throws IOException, JSONException {

		builder.object();

		JsonHelper.putClassToJson(InputRegister.class, builder);

		Register.Json.to( this, builder );
		
		Json.to( this, builder );
		
		builder.endObject();
	}
	
	@Override
	public void fromJson(JSONObject json) throws JsonStructureException, JSONException
	{
		super.fromJson(json);
		
		Json.from(json, this);
	}
}
