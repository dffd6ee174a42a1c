/*
 * Shared base for additive dyadic operators; it stores the mode and lets callers reset the right
 * operand's non-percentage number.
 */
package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculationMode;

public abstract class PlusSubtractOperator extends DyadicOperator {
	
	public PlusSubtractOperator(Calculation calculation, CalculationMode mode) {
		super(calculation);
		this.mode = mode;
	}
	
	public void resetNonPercentageCalculatorNumber() {
		// Expects expr2 to be set and already to have a value.
		expr2.getValue().resetNonPercentageCalculatorNumber(mode);
	}


}
