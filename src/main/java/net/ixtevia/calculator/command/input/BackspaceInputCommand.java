/*
 * Backspace step of the input command family: each constructor hands its arguments to the
 * InputCommand base, and doIt asks that base for the register and lets the register carry out the
 * backspace.
 */
package net.ixtevia.calculator.command.input;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.InputRegister;

/**
 * Performs a backspace operation on the input.
 */
public class BackspaceInputCommand extends InputCommand {

  public BackspaceInputCommand(Calculator calculator, CalculatorInterface.Operation operation) {
    super(calculator, operation);
  }

  /**
   * Variant built around a register directly instead of a Calculator; doIt behaves the same either
   * way.
   */
  public BackspaceInputCommand(InputRegister inputRegister, CalculatorInterface.Operation operation) {
    super(inputRegister, operation);
  }

  @Override
  public void doIt() {
    final InputRegister inputRegister = getInputRegister();
    inputRegister.enterBackspace();
  }
}
