package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculationMode;

public abstract class Operator extends UpdatableExpression {

	/**
	 * the mode in which the calculation is to be done.
	 */
	protected CalculationMode mode;
	
	public Operator(Calculation calculation) {
		super(calculation);
	}
	
	/**
	 * Get the calculation mode of this operator.
	 */
	public CalculationMode getMode() {
		return mode;
	}
}
