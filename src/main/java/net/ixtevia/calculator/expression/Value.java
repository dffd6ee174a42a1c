package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculatorNumber;

public class Value extends Expression {

	protected CalculatorNumber value;
	
	public Value(Calculation calculation) {
		super(calculation);
	}

	public Value(Calculation calculation, CalculatorNumber value) {
		super(calculation);
		this.value = value;
	}

	@Override
	public CalculatorNumber getValue() {
		return value;
	}
	
	/**
	 * A leaf pops nothing and only pushes itself.
	 */
	public void pushInterimResultStack() throws InterimResultStackOverflowException {
		calculation.pushInterimResultStack(this);
	}

	/**
	 * Set the value and try to update the parent and trigger its recomputation chain.
	 * 
	 * @param value to set
	 * @throws IllegalCyclicReferenceException if an update loop is encountered.
	 */
	public void setValue(CalculatorNumber value) throws IllegalCyclicReferenceException {
		// Recent changes are reset and the cycle check runs before the value is stored, so a
		// detected loop leaves the old value unchanged.
		calculation.resetRecentChanges();
		calculation.checkCyclicUpdate(this);
		this.value = value;
		updateParent();
	}

	@Override
	public String toString(int indentation) {
		StringBuilder builder = new StringBuilder();
		indent(indentation, builder);
		builder.append(value).append('\n');
		return builder.toString();
	}

	@Override
	public void undoAndDisconnectChildren() {
	}


	
}
