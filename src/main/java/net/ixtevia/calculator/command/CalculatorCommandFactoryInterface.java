/*
 * Declares the factory that builds calculator commands. It offers a general create per operation,
 * plus variants for commands that need extra data: clearing with a config, numeric input from a
 * digit, a digit string or a digit list, pasting text or a number, and tax operations chosen by
 * slot number or by explicit rate and label.
 */
package net.ixtevia.calculator.command;

import java.util.List;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.number.CalculatorNumber;

public interface CalculatorCommandFactoryInterface {

  public CalculatorCommandInterface create(CalculatorInterface.Operation op);

  public CalculatorCommandInterface createClearCommand(ClearCommand.ClearConfig clearConfig);
  
  public CalculatorCommandInterface createNumericInput(Integer numberDigit);
  
  public CalculatorCommandInterface createNumericInput(String numberDigits);
  
  public CalculatorCommandInterface createNumericInput(List<Integer> numberDigits);
  
	public CalculatorCommandInterface createPasteStringAsInput(String textToPaste);
	
	public CalculatorCommandInterface createPasteNumberAsInput(CalculatorNumber numberToPaste);

	public CalculatorCommandInterface createTaxOperation(CalculatorInterface.Operation operation, int taxNr);

	public CalculatorCommandInterface createTaxOperation(CalculatorInterface.Operation operation, CalculatorNumber taxRate, String taxLabel);
}
