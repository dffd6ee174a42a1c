package net.ixtevia.calculator.expression;

import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.number.CalculatorNumber;

/**
 * An expression is the most generic term for an element of a calculation.
 * It may consist of a value, an operator followed by one expression, 
 * or an operator with two expressions as subelements. 
 */
public abstract class Expression {

	/**
	 * the parent expression that depends on the value of this expression.
	 */
	protected Updatable parent;
	protected Calculation calculation;
	protected ScrollingTapeLine scrollingTapeLine;
	
	/**
	 * @return {@linkplain #toString(int)}
	 */
	public String toString(){
		return toString(0);
	}
	
	/**
	 * @param calculation - every expression is part of a calculation
	 */
	public Expression(Calculation calculation) {
		this.calculation = calculation;
	}
	
	/**
	 * @return the calculation
	 */
	public Calculation getCalculation() {
		return calculation;
	}
	
	
	/**
	 * @return the parent element
	 */
	public Updatable getParent() {
		return parent;
	}

	public ScrollingTapeLine getScrollingTapeLine() {
		return scrollingTapeLine;
	}

	/**
	 * @return the value of this expression. If there are still parts missing 
	 * to compute the value, null will be returned.
	 */
	public abstract CalculatorNumber getValue();

	protected void indent(int indentation, StringBuilder builder) {
		for (int i=0;i<indentation*2; i++)
			builder.append(' ');
	}

	/**
	 * push this expression on the stack having associated with it ready values.
	 * @throws IllegalCyclicReferenceException 
	 * @throws InterimResultStackOverflowException 
	 */
	public abstract void pushInterimResultStack() 
			throws IllegalCyclicReferenceException, InterimResultStackOverflowException;
	
	public void resetNonPercentageCalculatorNumber() {
		// do nothing as default
	}
	
	public void setScrollingTapeLine(ScrollingTapeLine scrollingTapeLine) {
		this.scrollingTapeLine = scrollingTapeLine;
	}
	
	/**
	 * @param indentation
	 * @return a string representation of this expression.
	 * The indentation affects all lines of the string.
	 */
	protected abstract String toString(int indentation);

	/**
	 * disconnect this expression from its subelements. 
	 * All subexpressions are pushed on the interim calculation stack.
	 * @throws InterimResultStackOverflowException - if the stack reaches MAX_INTERIM_RESULT_STACK_SIZE.
	 */
	public abstract void undoAndDisconnectChildren() throws InterimResultStackOverflowException;

	protected void updateParent() throws IllegalCyclicReferenceException {
		if (parent != null)
			parent.update();
	}

}
