/*
 * Sign toggle for the number being entered: doIt fetches the register from the InputCommand base
 * and calls its sign change, so all of the sign logic lives in the register.
 */
package net.ixtevia.calculator.command.input;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.InputRegister;

/**
 * Changes the sign of the input value.
 *
 */
public class ChangeSignInputCommand extends InputCommand {

  public ChangeSignInputCommand(Calculator calculator, CalculatorInterface.Operation operation) {
    super(calculator, operation);
  }

  /**
   * Takes the register itself, for callers that have no Calculator to pass.
   */
  public ChangeSignInputCommand(InputRegister inputRegister, CalculatorInterface.Operation operation) {
    super(inputRegister, operation);
  }

  @Override
  public void doIt() {
    InputRegister inputRegister = getInputRegister();
    inputRegister.changeSign();
  }
}
