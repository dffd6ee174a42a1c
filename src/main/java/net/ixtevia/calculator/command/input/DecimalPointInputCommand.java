/*
 * Decimal separator command: doIt fetches the register from the InputCommand base and calls its
 * decimal point entry, leaving the choice of separator character to the register.
 */
package net.ixtevia.calculator.command.input;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.InputRegister;

/**
 * Adds a decimal separator (decimal point or decimal comma)
 * to the input.
 */
public class DecimalPointInputCommand extends InputCommand {

  public DecimalPointInputCommand(Calculator calculator, CalculatorInterface.Operation operation) {
    super(calculator, operation);
  }

  public DecimalPointInputCommand(InputRegister inputRegister, CalculatorInterface.Operation operation) {
    super(inputRegister, operation);
  }

  @Override
  public void doIt() {
    InputRegister inputRegister = getInputRegister();
    // Whether a second separator is accepted is decided inside the register, not by this command.
    inputRegister.enterDecimalPoint();
  }
}
