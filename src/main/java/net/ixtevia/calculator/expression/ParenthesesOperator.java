/*
 * Unary operator node for a parenthesised group; it changes its operand only by flattening any
 * percentage form under the calculation mode, and prints as "()" in the indented dump.
 */
package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;

public class ParenthesesOperator extends UnaryOperator {

	public ParenthesesOperator(Calculation calculation, CalculationMode mode) {
		super(calculation);
		this.mode = mode;
	}

	@Override
	protected CalculatorNumber calculate(CalculatorNumber v,
			CalculationMode mode) {
		return v.flattenPercentage(mode);
	}

	@Override
	protected String toString(int indentation) {
		return toString("()", indentation);
	}

}
