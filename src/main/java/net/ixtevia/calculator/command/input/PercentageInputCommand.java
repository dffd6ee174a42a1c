/*
 * Percentage command: doIt gets the register from the InputCommand base and calls its percentage
 * operation, so the arithmetic is done by the register.
 */
package net.ixtevia.calculator.command.input;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.InputRegister;

/**
 * Creates the percentage value of the current input number.
 *
 */
public class PercentageInputCommand extends InputCommand
{
  public PercentageInputCommand(Calculator calculator, CalculatorInterface.Operation operation)
  {
    super(calculator, operation);
  }

  public PercentageInputCommand(InputRegister inputRegister, CalculatorInterface.Operation operation)
  {
    super(inputRegister, operation);
  }

  /**
   * Holds no state of its own; everything the operation needs comes from the register.
   */
  @Override
  public void doIt()
  {
    InputRegister inputRegister = getInputRegister();
    inputRegister.percentage();
  }
}
