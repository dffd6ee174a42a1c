/*
 * Base for one-operand nodes in the calculation tree: subclasses supply calculate, and this class
 * keeps the child, caches the result and builds an indented dump. pushInterimResultStack pops the
 * latest expression off the calculation's interim stack, adopts it as child and pushes itself in
 * its place. undoAndDisconnectChildren hands the child back to the stack. Each setExpr recomputes
 * through update, which checks for cycles before notifying the parent.
 */
package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;

public abstract class UnaryOperator extends Operator {

	protected Expression expr;
	protected CalculatorNumber value;
	
	public UnaryOperator(Calculation calculation) {
		super(calculation);
	}
	
	protected abstract CalculatorNumber calculate(CalculatorNumber v,
			CalculationMode mode);
	
	/**
	 * @return the expr
	 */
	public Expression getExpr() {
		return expr;
	}
	
	@Override
	public CalculatorNumber getValue() {
		return value;
	}
	
	public void pushInterimResultStack() 
			throws IllegalCyclicReferenceException, InterimResultStackOverflowException {
		Expression expr = calculation.popInterimResultStack();
		// A null pop leaves no operand to take, so this is reported as an unchecked illegal state.
		if (expr == null)
			throw new IllegalStateException();
		setExpr(expr);
		calculation.pushInterimResultStack(this);
	}
	
	/**
	 * @param expr the expr to set
	 */
	public void setExpr(Expression expr) throws IllegalCyclicReferenceException {
		this.expr = expr;
		expr.parent = this;
		calculation.resetRecentChanges();
		update();
	}

	protected String toString(String operatorTokens,
			int indentation) {
		StringBuilder builder = new StringBuilder();
		indent(indentation, builder);
		builder.append(operatorTokens);
		// append value if available
		CalculatorNumber v = getValue();
		if (v != null)
			builder.append(" [" + v.toString() + "]");
		builder.append('\n');
		Expression e1 = getExpr();
		if (e1 != null)
			builder.append(e1.toString(indentation+1));
		return builder.toString();
	}

	@Override
	public void undoAndDisconnectChildren() throws InterimResultStackOverflowException {
		if (expr != null) {
			calculation.pushInterimResultStack(expr);
			expr.parent = null;
			expr = null;
		}
		// The cache is cleared even without a child, so getValue returns null until update runs
		// again.
		value = null;
	}

	@Override
	public void update() throws IllegalCyclicReferenceException {
		calculation.checkCyclicUpdate(this);
		CalculatorNumber v1 = expr != null ? expr.getValue() : null;
		// Without an operand value, the old value stays and the parent is not notified.
		if (v1 != null) {
			value = calculate(v1, mode);
			updateParent();
		} 
		
	}

}
