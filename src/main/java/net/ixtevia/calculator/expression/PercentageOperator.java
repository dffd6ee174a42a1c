/*
 * Unary operator node that adjusts its operand to the calculation mode and then converts the
 * adjusted number with percentage, printing as "%".
 */
package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;

public class PercentageOperator extends UnaryOperator {

	public PercentageOperator(Calculation calculation, CalculationMode mode) {
		super(calculation);
		this.mode = mode;
	}

	@Override
	protected CalculatorNumber calculate(CalculatorNumber v, 
			CalculationMode mode) {
		return v.adjustNumber(mode).percentage(mode);
	}

	@Override
	protected String toString(int indentation) {
		return toString("%", indentation);
	}

}
