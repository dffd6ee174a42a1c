package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;

/**
 * Base for two-operand operators: expr1 is the left operand, expr2 the right, and value is cached
 * from both.
 */
public abstract class DyadicOperator extends Operator {

	protected Expression expr1;
	protected Expression expr2;
	protected CalculatorNumber value;
	
	public DyadicOperator(Calculation calculation) {
		super(calculation);
	}
	
	/**
	 * This method needs to be implemented in subclasses.
	 * @param v1
	 * @param v2
	 * @param mode
	 * @return the computed result of this operator
	 */
	protected abstract CalculatorNumber calculate(CalculatorNumber v1,
			CalculatorNumber v2, CalculationMode mode);
	
	public Expression getExpr1() {
		return expr1;
	}
	
	public Expression getExpr2() {
		return expr2;
	}
	
	@Override
	public CalculatorNumber getValue() {
		return value;
	}
	
	/**
	 * Pop the top two expressions off the stack, set expr1 to the lower one and expr2 to the 
	 * top one, then push this operator on the stack.
	 * @throws IllegalCyclicReferenceException 
	 * @throws InterimResultStackOverflowException 
	 */
	public void pushInterimResultStack() 
			throws IllegalCyclicReferenceException, InterimResultStackOverflowException {
		// pick the top of the stack.
		Expression top = calculation.popInterimResultStack();
		// The first pop is the right operand, so order matters: push 5, push 3, then subtract
		// gives 5 - 3.
		Expression oneBelowTop = calculation.popInterimResultStack();
		// Fewer than two operands on the stack is a state error. The pops already made are not put
		// back.
		if (oneBelowTop == null || top == null)
			throw new IllegalStateException();
		setExpr1(oneBelowTop);
		setExpr2(top);
		calculation.pushInterimResultStack(this);
	}
	
	/**
	 * set expr1 to the parameter and also set the parent of expr1 to this.
	 * @param expr1
	 * @throws IllegalCyclicReferenceException 
	 */
	public void setExpr1(Expression expr1) throws IllegalCyclicReferenceException {
		this.expr1 = expr1;
		expr1.parent = this;
		// Clears the recent-changes record before update() may add to it.
		calculation.resetRecentChanges();
		update();
	}
	
	/**
	 * set expr2 to the parameter and also set the parent of expr2 to this.
	 * @param expr2
	 * @throws IllegalCyclicReferenceException 
	 */
	public void setExpr2(Expression expr2) throws IllegalCyclicReferenceException {
		this.expr2 = expr2;
		expr2.parent = this;
		calculation.resetRecentChanges();
		update();
	}
	
	protected String toString(String operator, int indentation) {
		StringBuilder builder = new StringBuilder();
		indent(indentation, builder);
		builder.append(operator);
		CalculatorNumber v = getValue();
		if (v != null)
			builder.append(" [" + v.toString() + "]");
		builder.append('\n');
		Expression e1 = getExpr1();
		if (e1 != null)
			builder.append(e1.toString(indentation+1));
		Expression e2 = getExpr2();
		if (e2 != null)
			builder.append(e2.toString(indentation+1));
		return builder.toString();
	}

	@Override
	public void undoAndDisconnectChildren() throws InterimResultStackOverflowException {
		if (expr1 != null) {
			// Pushes expr1 before expr2 so that expr2 ends on top, the order
			// pushInterimResultStack pops them in.
			calculation.pushInterimResultStack(expr1);
			expr1.parent = null;
			expr1 = null;
		}
		if (expr2 != null) {
			resetNonPercentageCalculatorNumber();
			calculation.pushInterimResultStack(expr2);
			expr2.parent = null;
			expr2 = null;
		}
		// Clears the cached value so getValue returns null until both children are set again.
		value = null;
	}
	
	@Override
	public void update() throws IllegalCyclicReferenceException {
		// The cycle check runs before any value is computed, so a loop throws without changing
		// value.
		calculation.checkCyclicUpdate(this);
		// For plus or minus with a percentage as the right operand, that operand is recorded in
		// the recent changes.
		if ((this instanceof PlusOperator || this instanceof SubtractOperator)
			&& expr2 != null && expr2 instanceof PercentageOperator) {
			calculation.addExpression2RecentChanges(expr2);
		}
		CalculatorNumber v1 = expr1 != null ? expr1.getValue() : null;
		CalculatorNumber v2 = expr2 != null ? expr2.getValue() : null;
		// Until both operands have values, the old value is kept and the parent is not updated.
		if (v1 != null && v2 != null) {
			value = calculate(v1,v2,mode);
			updateParent();
		} 
		
	}

}
