/*
 * A tax result-only operation with no behaviour of its own; it passes calculator, opcode, rate and
 * label to TaxResultOnlyOperation unchanged.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.number.CalculatorNumber;

public class TaxSubtractResultOnlyOperation extends TaxResultOnlyOperation {
	public TaxSubtractResultOnlyOperation(Calculator _calculator, CalculatorInterface.Operation opcode, CalculatorNumber _taxRate, String _taxLabel) {
		super(_calculator, opcode, _taxRate, _taxLabel);
	}
}
