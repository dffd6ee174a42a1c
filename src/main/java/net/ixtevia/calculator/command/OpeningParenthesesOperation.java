/*
 * An arithmetic operation whose doIt, evaluate and undoEvaluate all do nothing, so running or
 * evaluating it pushes no expression and changes no calculator state.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;

public class OpeningParenthesesOperation extends ArithmeticOperation {
	public OpeningParenthesesOperation(Calculator calculator, CalculatorInterface.Operation opcode) {
		super(calculator, opcode);
	}

	@Override
	public void doIt() {
	}
	
	@Override
	public void evaluate() { 
	}
	
	@Override
	public void undoEvaluate() { 
	}
}
