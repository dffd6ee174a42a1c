/*
 * Pastes a text string into the input: each constructor keeps the string, and doIt passes it to
 * the register's String overload of paste, so any interpretation of the text is left to the
 * register.
 */
package net.ixtevia.calculator.command.input;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.InputRegister;

/**
 * Inputs a string (e.g. number string from clipboard) into
 * the calculator.
 *
 */
public class PasteStringInputCommand extends InputCommand
{
  /**
   * Stored exactly as given; nothing here checks, trims or converts it before it reaches the
   * register.
   */
  private String inputString;

  public PasteStringInputCommand(Calculator calculator, CalculatorInterface.Operation operation, String inputString)
  {
    super(calculator, operation);
    this.inputString = inputString;
  }

  public PasteStringInputCommand(InputRegister inputRegister, CalculatorInterface.Operation operation, String inputString, CalculatorModeManager mode)
  {
    super(inputRegister, operation);
    this.inputString = inputString;
  }

  @Override
  public void doIt()
  {
    InputRegister inputRegister = getInputRegister();
    inputRegister.paste(inputString);
  }
}
