/*
 * Turns calculator numbers, expressions and scrolling-tape lines into display and tape text, and
 * decides whether a number is drawn in red, following the user's negative-number, numbering and
 * percentage-tape preferences. Number text comes from a CalculatorNumberFormatter, given the
 * precision and input/output mode read from the calculator's mode at each call rather than cached.
 * A tape line is built from a line-number prefix, an optional annotation, the formatted number
 * with brackets for percentages, interim results and opening parentheses, and an operation label
 * taken from the button data map. The overloads with fewer parameters call fuller ones with
 * defaults: sign shown and trailing zeros removed.
 */
package net.ixtevia.officecalculator.android;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorInterface.Operation;
import net.ixtevia.calculator.CalculatorNumberFormatter;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.ScrollingTapeLine.LineType;
import net.ixtevia.calculator.command.ArithmeticOperation;
import net.ixtevia.calculator.command.CalculatorCommand;
import net.ixtevia.calculator.command.SubtractOperation;
import net.ixtevia.calculator.command.TaxResultOnlyOperation;
import net.ixtevia.calculator.expression.DyadicOperator;
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.expression.InversePlusOperator;
import net.ixtevia.calculator.expression.SubtractOperator;
import net.ixtevia.calculator.expression.Updatable;
import net.ixtevia.calculator.expression.Value;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.NegativeNumberDisplay;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.NumberingTapeMode;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.PercentageTapeMode;

public class Formatter {
	private CalculatorInterface calculator;
	private BasicCalculatorPreferences preferences;
	/**
	 * Used only to look up the button label of a tape line's operation.
	 */
	private BasicButtonDataMap<? extends BasicButtonData> buttonDataMap;
	private CalculatorNumberFormatter calculatorNumberFormatter;

	public boolean displayNumberInRed(String displayNumber) {
		// With no operation the red decision rests only on a leading minus sign in the text.
		return displayNumberInRed(displayNumber, null);
	}

	public String formatDisplayNumber(CalculatorNumber number) {
		return formatDisplayNumber(number, true);
	}

	public String formatOpeningParentheses(int openingParentheses) {
		return formatOpeningParentheses(true, openingParentheses);
	}

	public String formatScrollingTapeLineNumber(ScrollingTapeLine line) {
		return formatScrollingTapeLineNumber(preferences.getNumberingTapeMode(), line);
	}

	public String formatScrollingTapeNumber(ScrollingTapeLine line) {
		return formatScrollingTapeNumber(line, false);
	}

	public boolean displayNumberInRed(String displayNumberString, ArithmeticOperation operation) {
		// Negativity is judged from the text alone; an empty string counts as not negative.
		boolean isNegativeNumber = displayNumberString.length() > 0 && displayNumberString.charAt(0) == '-';
		// instanceof yields false for a null operation, so null is treated as not a subtraction.
		boolean isSubtraction = operation instanceof SubtractOperation;
		return displayNumberInRed(isNegativeNumber, isSubtraction);
	}

	public String formatDisplayNumber(CalculatorNumber number, boolean showSign) {
		return formatDisplayNumber(number, showSign, true);
	}

	public String formatOpeningParentheses(boolean showSign, int openingParentheses) {
		return formatParentheses(showSign, openingParentheses, '(');
	}

	public String formatScrollingTapeLineNumber(NumberingTapeMode numberingTapeMode, ScrollingTapeLine item) {
		switch (numberingTapeMode) {
		case LINE_NUMBER:
			return "(" + item.getLineNr() + ")";
		case CALCULATION_LINE_NUMBER:
			return formatScrollingTapeLineNumberAsCalculationLineNumber(item);
		case NO_NUMBERING:
		default:
			break;
		}
		return "";
	}

	/*
	 * Formats as '(calculation number/calculation line number)'; empty if the line has no calculation line number.
	 */
	private String formatScrollingTapeLineNumberAsCalculationLineNumber(ScrollingTapeLine item) {
		int calculationLineNr = item.getCalculationLineNr();

		if (calculationLineNr > 0) {
			return "(" + item.getCalculationNr() + "/" + calculationLineNr + ")";
		}
		return "";
	}

	public String formatDisplayNumberSign(String displayNumberString) {
		// Only RED_NUMBERS strips the minus, since the colour then carries the sign;
		// MINUS_SIGN_RED_NUMBERS keeps both the sign and the colour.
		if (preferences.getNegativeNumberDisplay() == NegativeNumberDisplay.RED_NUMBERS) {
			if (displayNumberString.length() > 0 && displayNumberString.charAt(0) == '-') {
				return displayNumberString.substring(1);
			}
		}
		return displayNumberString;
	}

	public boolean displayNumberInRed(boolean isNegativeNumber, boolean isSecondOperand) {
		NegativeNumberDisplay negativeNumberDisplay = preferences.getNegativeNumberDisplay();
		if (negativeNumberDisplay == NegativeNumberDisplay.RED_NUMBERS || negativeNumberDisplay == NegativeNumberDisplay.MINUS_SIGN_RED_NUMBERS) {
			// Only the two red modes ever return true. XOR flips the colour for a subtracted
			// operand: subtracting 5 gives false ^ true = red, while subtracting -5 gives true ^
			// true = not red.
			return isNegativeNumber ^ isSecondOperand;
		}
		return false;
	}

	public String formatDisplayNumber(CalculatorNumber number, boolean showSign, boolean removeTrailingZeros) {
		// Null in gives null out, so callers must handle a null string.
		if (number == null) {
			return null;
		}
		// The sign is dropped only in RED_NUMBERS and only when the caller passes showSign false;
		// showSign true forces it in every mode.
		if (preferences.getNegativeNumberDisplay() == NegativeNumberDisplay.RED_NUMBERS && showSign == false) {
			return calculatorNumberFormatter.formatWithoutSign(number, calculator.getMode().getPrecision(), calculator.getMode().getInputOutputMode(),
					removeTrailingZeros);
		} else {
			return calculatorNumberFormatter.format(number, calculator.getMode().getPrecision(), calculator.getMode().getInputOutputMode(), removeTrailingZeros);
		}
	}

	public Formatter(CalculatorInterface calculator, BasicCalculatorPreferences preferences,
			BasicButtonDataMap<? extends BasicButtonData> buttonDataMap) {
		this.calculatorNumberFormatter = new CalculatorNumberFormatter();
		this.calculator = calculator;
		this.preferences = preferences;
		this.buttonDataMap = buttonDataMap;
	}

	private boolean effectiveNegativeValue(CalculatorNumber number) {
		// A percentage is judged by the sign of its non-percentage number, not of the percentage
		// itself.
		if (number.isPercentage() == false) {
			return number.signum() < 0;
		} else {
			return number.getNonPercentageCalculatorNumber().signum() < 0;
		}
	}

	public boolean displayNumberInRed(Expression expression) {
		CalculatorNumber number = expression.getValue();
		if (number != null) { // Show negative numbers in red
			Updatable parent = expression.getParent();
			// A value counts as a second operand only when its parent is a subtract or
			// inverse-plus operator and it is that operator's second expression by reference
			// identity.
			boolean isSecondOperand = (parent instanceof SubtractOperator || parent instanceof InversePlusOperator)
					&& ((DyadicOperator) parent).getExpr2() == expression;
			boolean negativeValue = effectiveNegativeValue(number);
			return displayNumberInRed(negativeValue, isSecondOperand);
		} else {
			return false;
		}
	}

	public String formatScrollingTapeNumber(ScrollingTapeLine line, boolean showSign) {
		Expression expression = line.getExpression();
		if (expression == null) {
			return "";
		}
		CalculatorNumber number = expression.getValue();
		if (number == null) {
			return "";
		}
		// Trailing zeros are kept when the operation label will get a '%' prefix and removed
		// otherwise.
		String value = formatDisplayNumber(number, showSign, isPrependPercentage2OperationLabel(line) == false);
		ArithmeticOperation operation = line.getOperation();
		String result;
		if (operation instanceof TaxResultOnlyOperation) {
			String taxPercentageString = ((TaxResultOnlyOperation) operation).getTaxLabel();
			// A tax line must hold a percentage based on the first operand; any other value raises
			// InternalError instead of printing.
			if (number.isPercentage() && number.isNonPercentageNumberBasedOnFirstOperand()) {
				CalculatorNumber baseValue = number.getNonPercentageCalculatorNumber();
				result = formatDisplayNumber(baseValue, showSign);
				// PRINT_AMOUNT keeps the base amount; PRINT_PERCENTAGE prints the value with the
				// tax label; PRINT_PERCENTAGE_AMOUNT prints both, so value "19" with label "T"
				// gives "[19 T]  " followed by the base amount; any other mode prints the value
				// alone.
				switch (preferences.getPercentageTapeMode()) {
				case PRINT_AMOUNT:
					break;
				case PRINT_PERCENTAGE:
					result = value + " " + taxPercentageString;
					break;
				case PRINT_PERCENTAGE_AMOUNT:
					result = "[" + value + " " + taxPercentageString + "]  " + result;
					break;
				default:
					result = value;
					break;
				}
			} else {
				throw new InternalError("Tax operation needs percentage.");
			}
		} else {
			if (number.isPercentage() && number.isNonPercentageNumberBasedOnFirstOperand()) {
				CalculatorNumber baseValue = number.getNonPercentageCalculatorNumber();
				result = formatDisplayNumber(baseValue, showSign);
				// Same choice without a tax label; PRINT_PERCENTAGE falls to the default and
				// prints the value.
				switch (preferences.getPercentageTapeMode()) {
				case PRINT_AMOUNT:
					break;
				case PRINT_PERCENTAGE_AMOUNT:
					result = "[" + value + "]  " + result;
					break;
				default:
					result = value;
					break;
				}
			} else {
				result = value;
			}
		}

		// Interim result lines replace whatever was built above with just the bracketed value.
		if (line.getLineType() == LineType.IMPLICIT_INTERIM_RESULT || line.getLineType() == LineType.PARENTHESES_INTERIM_RESULT) {
			result = "[" + value + "]";
		}
		int openingParentheses = line.getOpeningParentheses();
		// Passing showSign false means parentheses are always repeated, so 5 gives "((((( " before
		// the number.
		if (openingParentheses > 0) {
			result = formatOpeningParentheses(false, openingParentheses) + " " + result;
		}
		return result;
	}

	public String formatDisplayWithoutZeroDecimalPlaces(CalculatorNumber number, boolean showSign) {
		if (number == null) {
			return null;
		}
		// In RED_NUMBERS the sign-less formatter is used; showSign is passed through to whichever
		// formatter is chosen.
		if (preferences.getNegativeNumberDisplay() == NegativeNumberDisplay.RED_NUMBERS) {
			return calculatorNumberFormatter.formatWithoutZeroDecimalPlacesAndWithoutSign(number, calculator.getMode().getPrecision(), calculator.getMode()
					.getInputOutputMode(), showSign);
		} else {
			return calculatorNumberFormatter.formatWithoutZeroDecimalPlaces(number, calculator.getMode().getPrecision(), calculator.getMode().getInputOutputMode(),
					showSign);
		}
	}

	public String formatParentheses(boolean showSign, int openingParentheses, char parenthesis) {
		String result;
		// Fewer than 4, or showSign false, repeats the character, so 3 gives "((("; otherwise it
		// is written as count plus character, so 5 gives "5(". Zero or a negative count gives an
		// empty string.
		if (!showSign || openingParentheses < 4) {
			StringBuilder tmpSB = new StringBuilder();
			for (int i = 0; i < openingParentheses; i++) {
				tmpSB.append(parenthesis);
			}
			result = tmpSB.toString();
		} else {
			result = Integer.toString(openingParentheses) + parenthesis;
		}
		return result;
	}

	/**
	 * Writes one text line per tape line: line number, annotation if present, number with the sign
	 * forced, and operation label, separated by spaces and ended with a newline. With NO_NUMBERING
	 * each line begins with a space.
	 */
	public String formatScrollingTape(ScrollingTape tape) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < tape.size(); i++) {
			ScrollingTapeLine tapeItem = tape.getLine(i);
			stringBuilder.append(formatScrollingTapeLineNumber(tapeItem));
			stringBuilder.append(" ");

			String manualResultDescription = tapeItem.getAnnotation();
			if (manualResultDescription != null) {
				stringBuilder.append(manualResultDescription);
				stringBuilder.append(" ");
			}

			String numberString = formatScrollingTapeNumber(tapeItem, true);
			stringBuilder.append(numberString);
			stringBuilder.append(" ");

			String operationString = formatScrollingTapeOperationLabel(tapeItem);
			stringBuilder.append(operationString);
			stringBuilder.append("\n");
		}
		return stringBuilder.toString();
	}

	public String formatScrollingTapeLineNumberWithNumberAsDefault(ScrollingTapeLine item) {
		NumberingTapeMode numberingTapeMode = preferences.getNumberingTapeMode();
		// NO_NUMBERING is turned into LINE_NUMBER so this variant prints a number; the
		// calculation-line mode can still yield an empty string.
		if (numberingTapeMode == NumberingTapeMode.NO_NUMBERING) {
			numberingTapeMode = NumberingTapeMode.LINE_NUMBER;
		}
		return formatScrollingTapeLineNumber(numberingTapeMode, item);
	}

	public String formatScrollingTapeOperationLabel(ScrollingTapeLine item) {
		CalculatorCommand operation = item.getOperation();
		String operationString;
		if (operation != null) {
			Operation operationEnum = operation.getOperation();
			// CHANGE_SIGN_RESULT and PERCENTAGE_RESULT are mapped before the lookup so they get
			// the labels of the general change-sign and result buttons.
			if (operationEnum == Operation.CHANGE_SIGN_RESULT) {
				operationEnum = Operation.GENERAL_CHANGE_SIGN;
			}
			if (operationEnum == Operation.PERCENTAGE_RESULT) {
				operationEnum = Operation.RESULT;
			}
			BasicButtonData buttonData = buttonDataMap.get4Operation(operationEnum);
			// An operation without a matching button gets an empty label.
			if (buttonData != null) {
				operationString = buttonData.getLabelString();
			} else {
				operationString = "";
			}
		} else {
			operationString = "";
		}
		// The '%' prefix is added even when the label itself is empty.
		if (isPrependPercentage2OperationLabel(item)) {
			operationString = "%" + operationString;
		}
		return operationString;
	}

	/**
	 * True only for a PERCENTAGE_RESULT line whose expression is not a plain Value and evaluates
	 * to a percentage. It is then true when the percentage is not based on the first operand, or
	 * when the tape mode is PRINT_PERCENTAGE.
	 */
	public boolean isPrependPercentage2OperationLabel(ScrollingTapeLine item) {
		CalculatorCommand operation = item.getOperation();
		if (operation != null) {
			Operation operationEnum = operation.getOperation();
			if (operationEnum == Operation.PERCENTAGE_RESULT) {
				Expression expression = item.getExpression();
				if (expression != null) {
					if (!(expression instanceof Value)) {
						if (expression.getValue().isPercentage()) {
							boolean prependPercentage;
							if (expression.getValue().isNonPercentageNumberBasedOnFirstOperand()) {
								prependPercentage = preferences.getPercentageTapeMode() == PercentageTapeMode.PRINT_PERCENTAGE;
							} else {
								prependPercentage = true;
							}
							if (prependPercentage) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
}
