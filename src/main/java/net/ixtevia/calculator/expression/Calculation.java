package net.ixtevia.calculator.expression;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Set;

import net.ixtevia.calculator.number.CalculatorNumber;

/**
 * This class represents a calculation or expression.
 * It manages a stack of interim result expressions.
 * This class extends Observable to notify its observers of changes. 
 */
public class Calculation extends Observable implements Updatable { 

	private LinkedHashSet<Expression> recentChanges;
	private ExpressionStack interimResultStack = new ExpressionStack();
	
	/**
	 * initially sets the internal recentChanges Set to an empty set. 
	 */
	public Calculation() {
		resetRecentChanges();
	}
	
	/**
	 * @param expr an expression being changed
	 */
	public void addExpression2RecentChanges(Expression expr) {
		recentChanges.add(expr);
	}

	/**
	 * make sure that we do not enter an infinite loop of updates by checking 
	 * whether this expression has been updated in this series of updates. 
	 * @param expr the expression to be updated
	 * @throws IllegalCyclicReferenceException
	 */
	public void checkCyclicUpdate(Expression expr) throws IllegalCyclicReferenceException {
		if (recentChangesContains(expr))
			throw new IllegalCyclicReferenceException();
		else {
			addExpression2RecentChanges(expr);
		}
	}
	
	/**
	 * @return the interim result stack
	 */
	public ExpressionStack getInterimResultStack() {
		return interimResultStack;
	}
	
	/**
	 * @return a set of expressions currently being updated
	 */
	public Set<Expression> getRecentChanges() {
		return Collections.unmodifiableSet(recentChanges);
	}
	
	/**
	 * @return the expression that has just been popped off the interim result stack.
	 * null is returned if the interim result stack is empty.
	 */
	public Expression popInterimResultStack() {
		Expression result = interimResultStack.pop();
		if (result != null) 
			result.parent = null;
		setChanged();
		notifyObservers();
		return result;
	}

	public boolean recentChangesContains(Expression expr) {
		return recentChanges.contains(expr);
	}
	
	/**
	 * resets the set of expressions currently being updated. 
	 */
	public void resetRecentChanges() {
		recentChanges = new LinkedHashSet<Expression>();
	}
	
	/**
	 * @return the expression at the top of the interim result stack. 
	 * null is returned if the interim result stack is empty.
	 */
	public Expression topInterimResultStack() {
		return interimResultStack.top();
	}
	
	public void update() {
		setChanged();
		notifyObservers();
	}

	/**
	 * @return the expression that has just been removed
	 */
	public Expression undoRecentExpression() {
		Expression expr = popInterimResultStack();
		// push all expressions with ready values back on the interim calculation stack and disconnect all links from
		// one expression to the other. 
		if (expr != null)
			try {
				expr.undoAndDisconnectChildren();
			} catch (InterimResultStackOverflowException e) {
				throw new InternalError("Undo should not result in stack overflow");
			} 
		resetRecentChanges();
		return expr;
	}
	
	/**
	 * @param interimResult
	 * @throws InterimResultStackOverflowException - if the interim stack exceeds MAX_INTERIM_RESULT_STACK_SIZE 
	 */
	public void pushInterimResultStack(Expression interimResult) 
		throws InterimResultStackOverflowException {
		interimResult.parent = this;
		interimResultStack.push(interimResult);
		setChanged();
		notifyObservers();
	}
	
	
	public void pushInterimResultStack(CalculatorNumber i) 
		throws InterimResultStackOverflowException {		
		Value v = new Value(this);
		try {
			v.setValue(i);
		} catch (IllegalCyclicReferenceException e) {
			throw new InternalError("Cyclic reference with one value unexpected.");
		}
		pushInterimResultStack(v);
	}
	
	
	
}
