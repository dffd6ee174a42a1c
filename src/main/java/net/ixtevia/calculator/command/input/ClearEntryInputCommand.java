/*
 * Clear-entry command: doIt gets the register from the InputCommand base and clears only that
 * register, leaving everything else the Calculator holds to other commands.
 */
package net.ixtevia.calculator.command.input;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.InputRegister;

/**
 * Clears the input. Does not clear
 * the other data in the calculator.
 *
 */
public class ClearEntryInputCommand extends InputCommand {

  public ClearEntryInputCommand(Calculator calculator, CalculatorInterface.Operation operation) {
    super(calculator, operation);
  }

  /**
   * Same behaviour when the command is built around a register alone.
   */
  public ClearEntryInputCommand(InputRegister inputRegister, CalculatorInterface.Operation operation) {
    super(inputRegister, operation);
  }

  @Override
  public void doIt() {
    InputRegister inputRegister = getInputRegister();
    inputRegister.clear();
  }
}
