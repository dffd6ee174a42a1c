package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculationMode;

/**
 * A parentheses operator that is inserted implicitly rather than entered explicitly.
 * It is shown as "[]" in the string representation.
 */
public class ImplicitParenthesesOperator extends
		ParenthesesOperator {

	public ImplicitParenthesesOperator(Calculation calculation, CalculationMode mode) {
		super(calculation, mode);
	}
 
	@Override
	protected String toString(int indentation) {
		// Brackets set implicit grouping apart from explicit parentheses in the tree dump.
		return toString("[]", indentation);
	}
	
}
