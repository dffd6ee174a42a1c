/*
 * Base of the command hierarchy, holding the target calculator, the operation a command stands for
 * and the mode settings read when the command is built. Subclasses supply doIt, while checkDoIt
 * always answers true unless overridden. The factory in this package passes each command its
 * calculator and operation through the two-argument constructor.
 */
package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.OperationsMode;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.number.CalculationMode;

/**
 * Base class of calculator commands. A command created for a calculator keeps
 * a copy of the calculator's calculation mode and its operations mode.
 */
public abstract class CalculatorCommand implements CalculatorCommandInterface {

  protected Calculator calculator;
  protected CalculationMode calculationMode;
  protected OperationsMode operationsMode;
  protected CalculatorInterface.Operation operation;

  
  public CalculatorCommand(Calculator calculator, CalculatorInterface.Operation operation) {
    this.calculator = calculator; 
    // A new CalculationMode is built from the calculator's current one, whereas the operations
    // mode on the next line is stored as the same reference the calculator returns.
    this.calculationMode = new CalculationMode(this.calculator.getMode().getCalculationMode());
    this.operationsMode = calculator.getMode().getOperationsMode();
    this.operation = operation;
  }
  
  /**
   * This constructor and the next set a single field, so the getters for the other fields return
   * null on commands built through them.
   */
  public CalculatorCommand(Calculator calculator)
  {
    this.calculator = calculator; 
  }

  public CalculatorCommand(CalculatorInterface.Operation op)
  {
    this.operation = op;
  }
  
  @Override
  public boolean checkDoIt()
  {
    return true;
  }

  @Override
  public abstract void doIt() throws InterimResultStackOverflowException;
  
  public CalculationMode getCalculationMode()
  {
  	return this.calculationMode;
  }
  
  public Calculator getCalculator() {
    return this.calculator;
  }

  @Override
  public CalculatorInterface.Operation getOperation() {
    return this.operation;
  }
  
  public OperationsMode getOperationsMode()
  {
  	return this.operationsMode;
  }

}
