/*
 * An abstract base for tax macro commands that holds the tax rate and label which subclasses hand
 * to each tax operation they create.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.number.CalculatorNumber;

public abstract class TaxMacroCommand extends MacroCommand {
	/**
	 * These fields are read when a subclass's doIt runs, so a setter call after construction
	 * affects the next run.
	 */
	protected CalculatorNumber taxRate;
	protected String taxLabel;

	public TaxMacroCommand(Calculator calculator, CalculatorInterface.Operation opcode, CalculatorNumber _taxRate, String _taxLabel) {
		super(calculator, opcode);
		taxRate = _taxRate;
		taxLabel = _taxLabel;
	}

	public String getTaxLabel() {
		return taxLabel;
	}
	public CalculatorNumber getTaxRate() {
		return taxRate;
	}
	public void setTaxLabel(String taxLabel) {
		this.taxLabel = taxLabel;
	}
	public void setTaxRate(CalculatorNumber taxRate) {
		this.taxRate = taxRate;
	}
}
