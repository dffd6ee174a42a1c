/*
 * Clear command that passes CLEAR_ALL_CONFIG to ClearCommand and overrides checkDoIt to report
 * whether any calculator state remains to clear.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;

/**
 * <p>
 * Same as clear but it clears everything.
 * </p>
 * 
 *
 */
public class ClearAllCommand extends ClearCommand {
	public ClearAllCommand(Calculator calculator, CalculatorInterface.Operation operation) {
		super(calculator, operation, CLEAR_ALL_CONFIG);
	}

	/**
	 * Returns true at the first non-empty source: pending operations, current calculation, input,
	 * parentheses count, memory or tape; false only when all are empty.
	 */
	@Override
	public boolean checkDoIt() {
		if (!this.calculator.getPendingOperations().isEmpty()) {
			return true;
		}
		if (this.calculator.getCurrentCalculation() != null) {
			return true;
		}

		if (!this.calculator.getInputRegister().isEmpty()) {
			return true;
		}
		if (this.calculator.getInputParenthesesManager().getNr() > 0) {
			return true;
		}
		if (!this.calculator.getMemoryRegister().isEmpty()) {
			return true;
		}
		if (this.calculator.getScrollingTape().size() > 0) {
			return true;
		}
		return false;
	}
}
