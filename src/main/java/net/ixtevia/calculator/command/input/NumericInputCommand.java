/*
 * Enters a sequence of decimal digits into an input register. The register comes either from a
 * calculator or is passed in directly, and a single int is wrapped as a one-digit list. When the
 * command runs, each digit is checked and entered in list order.
 */
package net.ixtevia.calculator.command.input;

import java.util.LinkedList;
import java.util.List;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.InputRegister;

/**
 * Adds a new number to the input value. The new input
 * number can be created by a list of digits.
 *
 */
public class NumericInputCommand extends InputCommand
{
	List <Integer> input;

  /**
   * A single value becomes a one-element list, so a value outside 0 to 9 is only rejected later,
   * in doIt.
   */
  public NumericInputCommand(Calculator calculator, CalculatorInterface.Operation operation, int input)
  {
    this(calculator, operation, createList(input));
  }

  public NumericInputCommand(Calculator calculator, CalculatorInterface.Operation operation, List <Integer> input)
  {
    super(calculator, operation);
    this.input = input;
  }

  public NumericInputCommand(InputRegister inputRegister, CalculatorInterface.Operation operation, int input)
  {
    super(inputRegister, operation);
    this.input = createList(input);
  }

  public NumericInputCommand(InputRegister inputRegister, CalculatorInterface.Operation operation, List <Integer> input)
  {
    super(inputRegister, operation);
    this.input = input;
  }

	private static List<Integer> createList(int input)
	{
		List<Integer> list = new LinkedList<Integer>();
		list.add(input);
		return list;
	}

	@Override
	public void doIt()
	{
		InputRegister register = getInputRegister();
		
		// Each digit is checked just before it is entered. For [1, 12] the 1 is already in the
		// register when the exception is thrown. An empty list enters nothing.
		for (int digit: input)
		{
			if (digit < 0 || digit > 9) {
				throw new IllegalArgumentException("Input integer out of range");
			}
			register.enter(digit);
		}
	}

  public List<Integer> getInput()
  {
    return input;
  }
	
}
