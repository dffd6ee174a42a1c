/*
 * Holds pending arithmetic operations as a stack whose top is the end of a linked list. push
 * throws instead of growing past the interim result limit shared with the expression stack. pop
 * and top return null when the stack is empty. popAll and popPrecedence return what they remove
 * top first, and toString lists class names in the same order.
 */
package net.ixtevia.calculator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import net.ixtevia.calculator.command.ArithmeticOperation;
import net.ixtevia.calculator.expression.ExpressionStack;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.javautil.ReverseIterable;

public class OperationsStack {
	
	private List<ArithmeticOperation> operations;

	public OperationsStack() {
		clear();
	}
	
	public void clear() {
		// Replaces the list instead of emptying it, so a view taken earlier from getOperations
		// keeps showing the old operations.
		operations = new LinkedList<ArithmeticOperation>();
	}	
	
	public ArithmeticOperation get(int i) {
		return operations.get(i);
	}
	
	public List<ArithmeticOperation> getOperations() {
		return Collections.unmodifiableList(operations);
	}
	
	public boolean isEmpty() {
		return operations.isEmpty();
	}
	
	public ArithmeticOperation pop() {
		// Index of the top element; an empty list gives -1, which returns null rather than
		// throwing.
		int i = operations.size() - 1;
		if (i < 0) {
			return null;
		} else {
			ArithmeticOperation operation = operations.get(i);
			operations.remove(i);
			return operation;
		}
	}

	public List<ArithmeticOperation> popAll() {
		List<ArithmeticOperation> list = new LinkedList<ArithmeticOperation>();
		// Inserting each element at the front reverses the order, so pushes A, B, C come back as
		// C, B, A.
		for (ArithmeticOperation operation : operations) {
			list.add(0, operation);
		}
		clear();
		
		return list;
	}
	
	/**
	 * Remove and return all operations with a precedence equaling or above the corresponding precedence
	 * @param precedenceLevel
	 * @return a list of the popped operations, in reverse stack order
	 */
	public List<ArithmeticOperation> popPrecedence(int precedenceLevel) {
		List<ArithmeticOperation> removedElements = new LinkedList<ArithmeticOperation>();
		for (ListIterator<ArithmeticOperation> iterator = operations.listIterator(); iterator
				.hasNext();) {
			ArithmeticOperation operation = iterator.next();
			// Scans from bottom to top and removes every match, not only a run at the top: with
			// precedences 1, 3, 2 and level 2, the result is 2, 3 and 1 stays.
			if (operation.getStandardPrecedence() >= precedenceLevel) {
				removedElements.add(0, operation);
				iterator.remove();
			}
		}
		return removedElements;
	}

	public void push(ArithmeticOperation operation) throws InterimResultStackOverflowException {
		// The size is checked before adding, so no push can take the stack past
		// MAX_INTERIM_RESULT_STACK_SIZE operations.
		if (operations.size() >= ExpressionStack.MAX_INTERIM_RESULT_STACK_SIZE) {
			throw new InterimResultStackOverflowException();
		}
		operations.add(operation);
	}
	
	public int size() {
		return operations.size();
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		
		boolean first = true;
		for (ArithmeticOperation operation : new ReverseIterable<ArithmeticOperation>(operations)) {
			if (!first) {
				stringBuilder.append(", ");
			} else {
				first = false;
			}
			stringBuilder.append(operation.getClass().getSimpleName());
		}
		return stringBuilder.toString();
	}	
	
	public ArithmeticOperation top() {
		int i = operations.size() - 1;
		if (i < 0) {
			return null;
		} else {
			return operations.get(i);
		}
	}
}
