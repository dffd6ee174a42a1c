package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;

/**
 * <p>
 * Clears the calculation tape, the current calculation, the pending
 * operations, the open parentheses and the input register.
 * </p>
 * 
 *
 */
public class ClearTapeCommand extends CalculatorCommand {

	public ClearTapeCommand(Calculator calculator,
			CalculatorInterface.Operation operation) {
		super(calculator, operation);
	}

	@Override
	public boolean checkDoIt() {
		// The command reports no work while the tape has no lines, whatever the input register,
		// the pending operations or the open parentheses still hold.
		return this.calculator.getScrollingTape().size() > 0;
	}

	@Override
	public void doIt() {
		this.calculator.clearCurrentCalculation();
		this.calculator.clearPendingOperations();
		this.calculator.getInputRegister().clear();
		this.calculator.getScrollingTape().clear();
		this.calculator.getOpenParenthesesManager().clear();
	}

}
