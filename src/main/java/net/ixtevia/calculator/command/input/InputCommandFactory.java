package net.ixtevia.calculator.command.input;

import java.util.LinkedList;
import java.util.List;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.InputRegister;
import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.number.CalculatorNumber;

/**
 * Creates the different input commands.
 */
public class InputCommandFactory {
  
  private CalculatorModeManager mode;
  
  /**
   * The register to which new input will be added.
   */
  private InputRegister inputRegister;

  /**
   * Creates a respective command object for a numeric input string.
   * The input string should only contain digits 0 to 9. To input
   * a negative number use the changeSign at the end.
   *
   * @param input Input containing an unsigned number as string.
   * @return The resulting command.
   */
  public CalculatorCommandInterface createNumericInput(String input)
  {
    List<Integer> list = new LinkedList<Integer>();
    char digitChar;
    int len = input.length();
    
    for (int i=0; i<len; i++)
    {
      digitChar = input.charAt(i);
      if (!Character.isDigit(digitChar)) {
        throw new IllegalArgumentException("String may only contain numbers");
      }
      list.add(Character.getNumericValue(digitChar));
    }
    return createNumericInput(list);
  }

  /**
   * Creates a numeric input with a list of digits between
   * 0 and 9.
   *
   * @param input The number as list of integers.
   * @return The resulting command.
   */
  public InputCommand createNumericInput(List<Integer> input)
  {
    return new NumericInputCommand(inputRegister, CalculatorInterface.Operation.NUMERIC_INPUT, input);
  }

  public InputCommandFactory(InputRegister inputRegister, CalculatorModeManager mode)
  {
    this.inputRegister = inputRegister;
  }

  public CalculatorCommandInterface create(CalculatorInterface.Operation operation)
  {
    InputCommand command = null;

    switch (operation)
    {
      case NUMERIC_INPUT_COMMAND:
        throw new IllegalArgumentException("Numeric input needs input.");
    case DECIMAL_POINT_INPUT_COMMAND:
      command = new DecimalPointInputCommand(inputRegister, operation);
      break;
    case PERCENTAGE_INPUT_COMMAND:
      command = new PercentageInputCommand(inputRegister, operation);
      break;
    case CLEAR_ENTRY_INPUT_COMMAND:
      command = new ClearEntryInputCommand(inputRegister, operation);
      break;
    case BACKSPACE_INPUT_COMMAND:
      command = new BackspaceInputCommand(inputRegister, operation);
      break;
    case CHANGE_SIGN_INPUT_COMMAND:
      command = new ChangeSignInputCommand(inputRegister, operation);
      break;
    case PASTE_NUMBER_INPUT_COMMAND:
      throw new IllegalArgumentException("Paste number needs number.");
    case PASTE_STRING_INPUT_COMMAND:
      throw new IllegalArgumentException("Paste string needs string.");
    default:
      throw new IllegalArgumentException("Operation " + operation + " is no input command.");
    }
    return command;
  }

  public InputCommand createPasteNumberInput(CalculatorNumber number)
  {
    return new PasteNumberInputCommand(inputRegister, CalculatorInterface.Operation.PASTE_TAPE_LINE_AS_INPUT , number, mode);
  }

  public InputCommand createPasteStringInput(String numberString)
  {
    return new PasteStringInputCommand(inputRegister, CalculatorInterface.Operation.PASTE_TAPE_LINE_AS_INPUT, numberString, mode);
  }
}
