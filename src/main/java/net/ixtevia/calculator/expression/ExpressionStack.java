package net.ixtevia.calculator.expression;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.ixtevia.javautil.ReverseIterable;

/**
 * This class models a stack of interim result expressions. 
 * The number of entries is limited by MAX_INTERIM_RESULT_STACK_SIZE.
 */
public class ExpressionStack {

	/**
	 * The maximum number of interim result stack size.
	 */
	public static int MAX_INTERIM_RESULT_STACK_SIZE = 100;

	private List<Expression> expressions;
	
	public ExpressionStack() {
		clear();
	}
	
	public void clear() {
		expressions = new LinkedList<Expression>();
	}
	
	public Expression get(int index) {
		return expressions.get(index);
	}

	public List<Expression> getExpressions() {
		return Collections.unmodifiableList(expressions);
	}
	
	public boolean isEmpty() {
		return expressions.isEmpty();		
	}
	
	/**
	 * get the expression from the top of the stack 
	 * @return {@linkplain #isEmpty()} ? null : top;
	 */
	public Expression pop() {
		int topIndex = expressions.size()-1;
		if (topIndex < 0)
			return null;
		Expression top = expressions.get(topIndex);
		expressions.remove(topIndex);
		return top;
	}
	
	/**
	 * @param interimResult
	 * @throws InterimResultStackOverflowException - if the interim stack exceeds MAX_INTERIM_RESULT_STACK_SIZE 
	 */
	public void push(Expression interimResult) 
		throws InterimResultStackOverflowException {
		if (expressions.size() >= MAX_INTERIM_RESULT_STACK_SIZE)
			throw new InterimResultStackOverflowException();
		expressions.add(interimResult);
	}
	
	public int size() {
		return expressions.size();
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		Iterator<Expression> i = new ReverseIterable<Expression>(expressions).iterator();
		while (i.hasNext()) {
			Expression interimResult = i.next();
			if (first) 
				first = false;
			else
				builder.append("--------\n");
			
			builder.append(interimResult.toString());
		}

		return builder.toString();
	}
	
	
	/**
	 * @return the expression that is on top.
	 */
	public Expression top() {
		int topIndex = expressions.size()-1;
		if (topIndex < 0)
			return null;
		return expressions.get(topIndex);
		
	}
	
}
