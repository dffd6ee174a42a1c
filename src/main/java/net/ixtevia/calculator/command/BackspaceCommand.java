/*
 * Backspace command that either passes a backspace on to the input register or, when the register
 * holds no input, lowers the count of open input parentheses by one. It reads the register and the
 * parentheses manager afresh from the calculator on each call.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.InputRegister;
import net.ixtevia.calculator.ParenthesesManagerWithNotification;
import net.ixtevia.calculator.command.input.BackspaceInputCommand;

public class BackspaceCommand extends BackspaceInputCommand {

	public BackspaceCommand(Calculator calculator, CalculatorInterface.Operation operation) {
		super(calculator, operation);

	}
	
	@Override
	public void doIt() {
		InputRegister inputRegister = getInputRegister();
		ParenthesesManagerWithNotification parentheses = calculator.getInputParenthesesManager();
		if (!inputRegister.hasInput())
		{
			// The positive-count check means that with no input and no open parentheses, a
			// backspace changes nothing.
			if (parentheses.getNr() > 0) 
				parentheses.decr();
		}
		else
			getInputRegister().enterBackspace();
	}
}
