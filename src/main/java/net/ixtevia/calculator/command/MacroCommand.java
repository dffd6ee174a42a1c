package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;

/**
 * <p>
 * Base class for a macro command. A macro command can cause one or more other
 * commands to get executed
 * </p>
 * 
 *
 */
public abstract class MacroCommand extends CalculatorCommand {
	public MacroCommand(Calculator calculator) {
		super(calculator);
	}

	public MacroCommand(Calculator calculator, CalculatorInterface.Operation operation) {
		super(calculator, operation);
	}

	public MacroCommand(CalculatorInterface.Operation operation) {
		super(operation);
	}

	public CalculatorCommandFactoryInterface getCommandFactory() {
		return calculator.getCommandFactory();
	}
}
