/*
 * Turns operation values into command objects bound to one calculator, with separate entry points
 * for digit input, tax operations, clear configurations and pasted text or numbers. create maps
 * each plain operation to its command class and rejects any operation that needs extra data.
 * simulateInput replays a typed number string against a calculator by splitting it into digit runs
 * and single-character commands and running each one at once, in order.
 */
package net.ixtevia.calculator.command;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.calculator.number.CalculatorNumberFactory;

/**
 * Creates calculator commands.
 */
public class CalculatorCommandFactory implements CalculatorCommandFactoryInterface {

  private Calculator calculator;
  
  public CalculatorCommandFactory(Calculator calculator) {
    this.calculator =  calculator;
  }

  @Override
  public CalculatorCommand create(CalculatorInterface.Operation op)
  {
	    // Each case builds a new command, so no command object is shared between calls.
	    switch (op) {
	    // Digit entry carries its digits, so it must go through createNumericInput rather than
	    // this method.
	    case NUMERIC_INPUT:
	      throw new IllegalArgumentException("Numeric input needs input.");
	    case DECIMAL_POINT: 
	      return new DecimalPointInput(calculator, op);
	    case PERCENTAGE_INPUT:
	      return new PercentageInput(calculator, op);
	    case PLUS:
	      return new PlusOperation(calculator, op);
	    case SUBTRACT:
	      return new SubtractOperation(calculator, op);
	    case MULTIPLY:
	      return new MultiplyOperation(calculator, op);
	    case DIVIDE:
	      return new DivideOperation(calculator, op);
	    // Clear entry, clear all and clear tape all share ClearCommand and differ only in the
	    // configuration constant passed in.
	    case CLEAR_ENTRY:
        return new ClearCommand(calculator, op, ClearCommand.CLEAR_ENTRY_CONFIG);
	    case BACKSPACE:
	      return new BackspaceCommand(calculator, op);
	    case CLEAR_ALL:
        return new ClearCommand(calculator, op, ClearCommand.CLEAR_ALL_CONFIG);
	    case CLEAR_TAPE:
        return new ClearCommand(calculator, op, ClearCommand.CLEAR_TAPE_CONFIG);
	    case GENERAL_CHANGE_SIGN:
	      return new GeneralChangeSignCommand(calculator, op);
	    case RESULT:
	      return new ResultOperation(calculator, op);
	    case PERCENTAGE_RESULT:
	      return new PercentageResultOperation(calculator, op);
	    case PERCENTAGE_INPUT_RESULT:
	      return new PercentageInputResultOperation(calculator, op);
	    case CHANGE_SIGN_RESULT:
	      return new ChangeSignResultOperation(calculator, op);
	    case MEMORY_STORE:
	      return new MemoryStoreCommand(calculator, op);
	    case MEMORY_PLUS:
	      return new MemoryPlusCommand(calculator, op);
	    case MEMORY_SUBTRACT:
	      return new MemorySubtractCommand(calculator, op);
	    case MEMORY_CLEAR:
	      return new MemoryClearCommand(calculator, op);
	    case MEMORY_RECALL:
	      return new MemoryRecallCommand(calculator, op);
	    case OPENING_PARENTHESIS_INPUT:
	      return new OpeningParenthesesInputOperation(calculator, op);
	    case OPENING_PARENTHESIS:
	      return new OpeningParenthesesOperation(calculator, op);
	    case CLOSING_PARENTHESIS:
	      return new ClosingParenthesesOperation(calculator, op);
	    case SMART_PERCENTAGE:
	      return new SmartPercentageCommand(calculator, op);
	    // Tax operations reach this branch too, since they are built by createTaxOperation with a
	    // rate and label.
	    default:
	    	throw new IllegalArgumentException("Operation " + op + " is no calculator command.");
	    }
  }

  @Override
  public CalculatorCommand createNumericInput(Integer numberDigit) {
    // Wraps the single digit in a one-element list, so for example 7 becomes [7] for NumericInput.
    List<Integer> number = new ArrayList<Integer>();
    number.add(numberDigit);
    return new NumericInput(this.calculator, CalculatorInterface.Operation.NUMERIC_INPUT, number);
  }
  
  @Override
  public ClearCommand createClearCommand(ClearCommand.ClearConfig config) {
    // Whatever the config, the command is tagged with the generic CLEAR operation, not the
    // CLEAR_ENTRY, CLEAR_ALL or CLEAR_TAPE values that create uses.
    return new ClearCommand(this.calculator, CalculatorInterface.Operation.CLEAR, config);
  }

  @Override
  public CalculatorCommand createNumericInput(String numberDigits)
  {
    // Converts each character to its digit value, so "305" becomes [3, 0, 5]. The first non-digit
    // aborts the whole call, so no command is built for partly valid text, and an empty string
    // yields an empty list.
    List<Integer> listOfDigits = new LinkedList<Integer>();
    int len = numberDigits.length();
    for (int idx = 0; idx < len; ++idx) {
      char digit = numberDigits.charAt(idx);
      if(!Character.isDigit(digit))
        throw new IllegalArgumentException( "String may only contain numbers");
      listOfDigits.add(Character.getNumericValue(digit));
    }
    return createNumericInput(listOfDigits);
  }

  @Override
  public CalculatorCommand createTaxOperation(CalculatorInterface.Operation operation, int taxNr)
  {
  	// Looks up the rate and label stored under taxNr in the calculator configuration and converts
  	// the rate into a number of the current calculation mode before delegating.
  	return createTaxOperation(operation, 
  		CalculatorNumberFactory.create(calculator.getMode().getCalculationMode(), 
  				calculator.getConfiguration().getTaxRate(taxNr)), calculator.getConfiguration().getTaxLabel(taxNr));

  }

  @Override
  public CalculatorCommand createTaxOperation(CalculatorInterface.Operation operation, CalculatorNumber taxRate, String taxLabel)
  {
    // The rate and label are handed to every tax command unchanged, and each one is a new
    // instance.
    switch (operation) {
    case TAX_PLUS_RESULT:
    	return new TaxPlusResultCommand(calculator, operation, taxRate, taxLabel);
    case TAX_PLUS:
      return new TaxPlusOperation(calculator, operation, taxRate, taxLabel);
    case TAX_PLUS_RESULT_ONLY:
    	return new TaxPlusResultOnlyOperation(calculator, operation, taxRate, taxLabel);
    case TAX_SUBTRACT_RESULT:
    	return new TaxSubtractResultCommand(calculator, operation, taxRate, taxLabel);
    case TAX_SUBTRACT:
      return new TaxSubtractOperation(calculator, operation, taxRate, taxLabel);
    case TAX_SUBTRACT_RESULT_ONLY:
    	return new TaxSubtractResultOnlyOperation(calculator, operation, taxRate, taxLabel);
    default:
    	throw new IllegalArgumentException("Operation " + operation + " is no tax operation.");
    }
  }

  @Override
  public CalculatorCommand createNumericInput(List<Integer> numberDigits) {
    return new NumericInput(this.calculator, CalculatorInterface.Operation.NUMERIC_INPUT, numberDigits);
  }

  /**
   * For "-12.5%" the loop runs change sign, then digits [1, 2] (flushed when '.' arrives), then
   * the decimal point, then digits [5] (flushed by '%'), then percentage input. Characters other
   * than digits and these three are skipped. Any exception thrown by a command stops the replay
   * partway.
   */
  public static void simulateInput(String numberText, Calculator calculator) throws InterimResultStackOverflowException
  {
    CalculatorCommandFactoryInterface factory = calculator.getCommandFactory();
    List<Integer> digits = new LinkedList<Integer>();
    int len = numberText.length();
    for (int idx = 0; idx < len; ++idx) {
      char digit = numberText.charAt(idx);
      if (Character.isDigit(digit))
        digits.add(Character.getNumericValue(digit));
      else 
      {
        if (digits.size() > 0)
        {
          factory.createNumericInput(digits).doIt();
          // A new list is started rather than clearing the old one, because the old list was
          // handed to the command just run.
          digits = new LinkedList<Integer>();
        }
        CalculatorInterface.Operation operation;
        switch (digit)
        {
        case '-' : 
          operation = CalculatorInterface.Operation.GENERAL_CHANGE_SIGN; 
          break;
        case '.':
          operation = CalculatorInterface.Operation.DECIMAL_POINT;
          break;
        case '%':
          operation = CalculatorInterface.Operation.PERCENTAGE_INPUT;
          break;
        default:
          // Drop unknown input
          operation = null;
        }
        if (operation != null)
        {
          factory.create(operation).doIt();
        }
      }
    }
    // Digits at the end of the text have no following character to flush them, so they are run
    // here.
    if (digits.size() > 0)
    {
      factory.createNumericInput(digits).doIt();
    }
  }

	public CalculatorCommandInterface createPasteStringAsInput(String textToPaste)
	{
		// Both paste commands are tagged with PASTE_TAPE_LINE_AS_INPUT, one taking text and the
		// one below taking a number.
		return new PasteStringAsInput(calculator, CalculatorInterface.Operation.PASTE_TAPE_LINE_AS_INPUT, textToPaste);
	}
	
	public CalculatorCommandInterface createPasteNumberAsInput(CalculatorNumber numberToPaste)
	{
		return new PasteNumberAsInput(calculator, CalculatorInterface.Operation.PASTE_TAPE_LINE_AS_INPUT, numberToPaste);
	}
}
