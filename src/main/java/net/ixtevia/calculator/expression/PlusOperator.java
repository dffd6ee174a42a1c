/*
 * Addition node: both operands are adjusted to the calculation mode and then added with the first
 * as receiver. The reset hook for the right operand comes from PlusSubtractOperator.
 */
package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;

public class PlusOperator extends PlusSubtractOperator {

	public PlusOperator(Calculation calculation, CalculationMode mode) {
		super(calculation, mode);
	}

	@Override
	protected CalculatorNumber calculate(CalculatorNumber v1,
			CalculatorNumber v2, CalculationMode mode) {
		v1 = v1.adjustNumber(mode);
		v2 = v2.adjustNumber(mode);
		return v1.add(v2, mode);
	}

	@Override
	protected String toString(int indentation) {
		return toString("+", indentation);
	}

}
