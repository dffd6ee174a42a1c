/*
 * Unary operator node that negates its operand, after first flattening any percentage form of the
 * operand under the calculation mode, and prints as "+-".
 */
package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;

public class ChangeSignOperator extends UnaryOperator {

	public ChangeSignOperator(Calculation calculation, CalculationMode mode) {
		super(calculation);
		this.mode = mode;
	}

	@Override
	protected CalculatorNumber calculate(CalculatorNumber v1,
			CalculationMode mode) {
		return v1.flattenPercentage(mode).negate(mode);
	}

	@Override
	protected String toString(int indentation) {
		return toString("+-", indentation);
	}

}
