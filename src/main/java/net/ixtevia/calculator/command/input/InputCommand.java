package net.ixtevia.calculator.command.input;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.InputRegister;
import net.ixtevia.calculator.command.CalculatorCommand;

/**
 * Base-class for commands that input new
 * data into the input register.
 *
 */
public abstract class InputCommand extends CalculatorCommand{

	/**
	 * Input will be added to this input register.
	 */
	private InputRegister inputRegister;

	public InputCommand(Calculator calculator, CalculatorInterface.Operation operation)
	{
		super(calculator, operation);
		// Read once here, so this command keeps entering into the register the calculator had when
		// the command was built.
		this.inputRegister = calculator.getInputRegister();
	}

	/**
	 * For use without a calculator; the caller supplies the register directly.
	 */
	public InputCommand(InputRegister inputRegister, CalculatorInterface.Operation operation)
	{
		super(operation);
		this.inputRegister = inputRegister;
	}

	/**
	 * Returns the register to input new data to.
	 * @return The input register to which the input is added.
	 */
	public InputRegister getInputRegister()
	{
		return inputRegister;
	}
}
