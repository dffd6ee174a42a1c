/*
 * Pastes a number value, rather than text, into the input: each constructor stores the number, and
 * doIt hands it to the register's paste overload that takes a CalculatorNumber.
 */
package net.ixtevia.calculator.command.input;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.InputRegister;
import net.ixtevia.calculator.number.CalculatorNumber;

public class PasteNumberInputCommand extends InputCommand
{
  /**
   * Set once in a constructor and passed unchanged to the register each time doIt runs.
   */
  private CalculatorNumber number;

  public PasteNumberInputCommand(Calculator calculator, CalculatorInterface.Operation operation, CalculatorNumber number)
  {
    super(calculator, operation);
    this.number = number;
  }

  public PasteNumberInputCommand(InputRegister inputRegister, CalculatorInterface.Operation operation, CalculatorNumber number, CalculatorModeManager mode)
  {
    super(inputRegister, operation);
    this.number = number;
  }

  @Override
  public void doIt()
  {
    InputRegister inputRegister = getInputRegister();
    inputRegister.paste(number);
  }
}
