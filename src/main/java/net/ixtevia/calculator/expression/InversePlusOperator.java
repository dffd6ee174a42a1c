/*
 * Dyadic operator node, printed as "-GN", that combines its two operands with inverseAdd, using
 * the first operand as receiver.
 */
package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;

public class InversePlusOperator extends DyadicOperator {

	public InversePlusOperator(Calculation calculation, CalculationMode mode) {
		super(calculation);
		this.mode = mode;
	}

	@Override
	protected CalculatorNumber calculate(CalculatorNumber v1,
			CalculatorNumber v2, CalculationMode mode) {
		// Both operands are adjusted to the mode first, so inverseAdd only ever sees adjusted
		// numbers, as PlusOperator does for add.
		v1 = v1.adjustNumber(mode);
		v2 = v2.adjustNumber(mode);
		return v1.inverseAdd(v2, mode);
	}

	@Override
	protected String toString(int indentation) {
		return toString("-GN", indentation);
	}

}
