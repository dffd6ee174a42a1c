package net.ixtevia.calculator;

import net.ixtevia.calculator.number.CalculatorNumber;

/**
 * Calculator display. If any input is available, return the input.
 * Otherwise, return the accumulator value.
 */
public class DisplayRegister extends Register {

	private Accumulator accumulator;
	private InputRegister inputRegister;
	private Calculator calculator;
	
	public DisplayRegister(Calculator calculator) {
		super(calculator);
		this.accumulator = calculator.getAccumulator();
		this.inputRegister = calculator.getInputRegister();
		this.calculator = calculator;
	}
	
	@Override
	public void clear() {
		throw new InternalError();
	}
	
	@Override
	public CalculatorNumber getValue() {
		if (calculator.hasInput()) {
			return inputRegister.getValue();
		} else {
			return accumulator.getValue();
		}
	}
	
	@Override
	public String getValueAsString() {
		if (calculator.hasInput()) {
			return inputRegister.getValueAsString();
		} else {
			return accumulator.getValueAsString();
		}
	}
	
	public boolean hasValueInInputRegister() {
		return !inputRegister.isEmpty();
	}
	
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	/**
	 * Checks if this is a result without any pending input or operations.
	 * @return true if this is a result without any pending input or operations,
	 * false otherwise
	 */
	public boolean isResult() {
		return inputRegister.isEmpty() && 
			   accumulator.isResult() &&
			   calculator.getPendingOperations().isEmpty();
	}
	
	@Override
	public void setValue(CalculatorNumber value) {
		throw new InternalError();
	}

	@Override
	void switchMode() {
		throw new InternalError();
	}
	
}
