/*
 * Decimal point input in this package, adding no behaviour to DecimalPointInputCommand and handing
 * the calculator and operation straight to its constructor.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.command.input.DecimalPointInputCommand;

/**
 * <p>
 * Input of a decimal point/comma.
 * </p>
 * 
 *
 */
public class DecimalPointInput extends DecimalPointInputCommand {
	public DecimalPointInput(Calculator calculator, CalculatorInterface.Operation operation) {
		super(calculator, operation);
	}
}
