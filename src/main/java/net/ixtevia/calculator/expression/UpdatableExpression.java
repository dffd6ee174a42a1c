package net.ixtevia.calculator.expression;

/**
 * An updatable expression recomputes its value when one of its 
 * subexpressions changes.
 */
public abstract class UpdatableExpression extends Expression implements Updatable {

	public UpdatableExpression(Calculation calculation) {
		super(calculation);
	}

	@Override
	public abstract void update() throws IllegalCyclicReferenceException;

}
