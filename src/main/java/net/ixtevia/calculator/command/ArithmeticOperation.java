package net.ixtevia.calculator.command;

import java.io.IOException;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.InputParenthesesManager;
import net.ixtevia.calculator.OperationsMode;
import net.ixtevia.calculator.Register;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.expression.Calculation;
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.expression.ImplicitParenthesesOperator;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.javautil.Holder;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArithmeticOperation extends CalculatorCommand implements Jsonable {

  // Precedence constants:  Lowest number means get applied last
  
  public static final int       RESULT_PRECEDENCE = 1;
  /**
   * Gives RESULT 1, addition/subtraction 2 and multiplication/division 3.
   */
  public static final int       ADDITION_SUBTRACTION_PRECEDENCE = RESULT_PRECEDENCE + 1;
  public static final int       MULTIPLICATION_DIVISION_PRECEDENCE = ADDITION_SUBTRACTION_PRECEDENCE + 1;

  /**
   * With STANDARD order, a positive result means the given precedence binds tighter than the other
   * operation's. With NO order, all operations compare equal.
   */
  public static int comparePrecedence(int precedence, ArithmeticOperation anotherOperation, OperationsMode operationsMode)
  {
    switch (operationsMode.getOrderOfOperations()) {
    case STANDARD: 
      // For example, multiplication (3) against addition (2) gives 1.
      return precedence - anotherOperation.getStandardPrecedence();
    case NO:
      return 0;
    default: 
      throw new InternalError("Illegal order of operations");
    } 
  }
  
  public static int comparePrecedence(ArithmeticOperation o1, ArithmeticOperation o2, OperationsMode operationsMode)
  {
    return comparePrecedence(o1.getStandardPrecedence(), o2, operationsMode);
  }

  public ArithmeticOperation(Calculator calculator, CalculatorInterface.Operation operation)
  {
    super(calculator, operation); 
  }
  
  /**
   * Does the calculation of this operation.
   * @throws InterimResultStackOverflowException 
   */
  public abstract void evaluate() throws InterimResultStackOverflowException;

  /**
   * Changes the last line of the tape to the given expression. With interim
   * result display on, an implicit interim result line is appended as well.
   *
   * @param change
   *          expression for the last line
   */
  protected void changeLastLineAndAppendImplicitInterimResultLine(ScrollingTape tape, Expression change)
  {
    // With interim display on, the changed last line carries no operation, and the appended
    // implicit interim result line carries this one instead.
    if (this.calculator.getMode().isInterimResultOpPrecedenceDisplay())
    {
      tape.changeLastLine(change, null);
      tape.append(ScrollingTapeLine.LineType.IMPLICIT_INTERIM_RESULT, this.calculator.getCurrentCalculationInterimResult(), this);
    }
    else
    {
      tape.changeLastLine(change, this);
    }
  }
  
  /**
   * Closes all open parentheses by executing closing parenthesis commands.
   * 
   * @throws InterimResultStackOverflowException
   */
  public void closeAllOpenParentheses() throws InterimResultStackOverflowException 
  {
    // The count is taken once up front, so the loop runs exactly that many times whatever the
    // closing commands change.
    int nr = this.calculator.getTotalOpenParentheses();
    if (nr > 0) {
      for (int i = 0; i < nr; i++)
        this.calculator.getCommandFactory().create(CalculatorInterface.Operation.CLOSING_PARENTHESIS).doIt();
    }
  }

  /** 
   * Deletes the last line if it is an implicit interim result line
   */
  protected void deleteImplicitInterimResultLine(ScrollingTape tape) {
    ScrollingTapeLine lastLine = tape.getLastLine();
    if( lastLine != null) {
      ScrollingTapeLine.LineType tapeLineType = lastLine.getLineType();
      if( tapeLineType != null && ( tapeLineType == ScrollingTapeLine.LineType.IMPLICIT_INTERIM_RESULT))
        tape.deleteLastLine();
    }
  }
  
  /** Undo this.evaluate() */
  public abstract void undoEvaluate();

  /**
   * Returns null when the tape has no matching line.
   */
  protected ArithmeticOperation findVeryEarlyLowerPrecendenceOperation(ArithmeticOperation o, ScrollingTape scrollingTape) {
    ScrollingTapeLine tapeLine = scrollingTape.getVeryEarlyLowerPrecendenceLine(o, operationsMode);
    return (tapeLine != null) ? tapeLine.getOperation() : null;
  }

  /**
   * Not supported: arithmetic operations are rebuilt by the scrolling tape
   * line when it is read from JSON.
   */
  public void fromJson(JSONObject jsonObj) {
   // Always throws. Reading back goes through the scrolling tape line instead.
   throw new InternalError("ArithmeticOperation can't be read from Json but rebuild in ScrollingLine from Json"); 
  }
  
  /**
   * Return how precedent is this operation.
   */
  public int getStandardPrecedence() {
    // Default of 0 ranks below RESULT_PRECEDENCE. Subclasses that take part in ordering return one
    // of the constants above.
    return 0;
  }

  /**
   * Input with parentheses in input-register.
   * @throws InterimResultStackOverflowException 
   */
  protected void handleInputOpenParentheses() throws InterimResultStackOverflowException
  {
    InputParenthesesManager inputParenthesesManager = this.calculator.getInputParenthesesManager();
    // The count is read before the manager is handed to handleParenthesesInput.
    int nr = inputParenthesesManager.getNr();
    
    this.calculator.getOpenParenthesesManager().handleParenthesesInput(inputParenthesesManager);

    for (int i = 0; i < nr; i++) 
    {
      // One pending opening parenthesis is pushed per input parenthesis. The cast relies on the
      // factory returning an ArithmeticOperation for OPENING_PARENTHESIS.
      this.calculator.pushPendingOperation((ArithmeticOperation)this.calculator.getCommandFactory().create(CalculatorInterface.Operation.OPENING_PARENTHESIS));
    }     
  }
  
  public boolean isWillStartNewCalculation()
  {
    // A new calculation starts only when there is input and either nothing is pending or the tape
    // ends in a parentheses interim result without an operation.
    return this.calculator.hasInput() && 
        (this.calculator.getPendingOperations().isEmpty() || lastLineIsParenthesesInterimResultWithoutOperation());
  }
  
  public boolean lastLineIsParenthesesInterimResultWithoutOperation()
  {
    return this.calculator.getScrollingTape().lastLineIsParenthesesInterimResultWithoutOperation();
  }

  /**
   * @return the interim result of the current calculation
   * @throws InterimResultStackOverflowException 
   */
  public Expression modifyLastExpression() throws InterimResultStackOverflowException {
    return this.calculator.getCurrentCalculationInterimResult();
  }
  
  /**
   * Pop an operation from the calculator's pending-operations stack and call
   * evaluate() on it.
   *
   * @return the removed operation
   * @throws InterimResultStackOverflowException 
   */
  protected ArithmeticOperation popPendingOperationAndEvaluate() throws InterimResultStackOverflowException {
    // The empty-stack check runs only in dev mode. Otherwise popPendingOperation's own handling of
    // an empty stack applies.
    if(this.calculator.isDev() && this.calculator.getPendingOperations().top() == null)
      throw new InternalError("popPendingOperationAndEvaluate called with empty pending operations.");
    ArithmeticOperation operation = this.calculator.popPendingOperation();
    operation.evaluate();
    return operation;
  }
  
  /**
   * Handles the input parentheses and pushes the value of the input register
   * (or zero) as expression onto the current calculation.
   *
   * @return the newly created expression
   * @throws InterimResultStackOverflowException 
   */
  public Expression pushInputRegister() throws InterimResultStackOverflowException {
    Register inReg = calculator.getInputRegister();
    // Parentheses are handled first, so their opening operations are pending before the number is
    // pushed.
    handleInputOpenParentheses();
    // An empty input register counts as zero.
    CalculatorNumber value = inReg.getValueOrZero();
    Expression expression = calculator.pushNumberAsExpression(value);
    return expression;
  }
  
  /**
   * @return the top of the interim result stack while the given operation is
   *         undone; the operation is evaluated again afterwards
   * @throws InterimResultStackOverflowException 
   */
  public Expression reevaluateNext2LastOperation(ArithmeticOperation secondLastOperation) throws InterimResultStackOverflowException {
    // The order is undo, read the top, then evaluate again. The returned expression is the top
    // from the undone state, and the calculation ends as it began.
    secondLastOperation.undoEvaluate();
    Calculation calculation = this.calculator.getCurrentCalculation();
    Expression opExpr = calculation.topInterimResultStack();
    secondLastOperation.evaluate();
    return opExpr;
  }
  
  public void resetOpenParentheses() {
    this.calculator.getOpenParenthesesManager().clear();
  }
  
  /**
   * Discard the current calculation and prepare a new calculation whose first
   * level contains the current input register as number.
   *
   * @return the new calculation's current interim result
   */
  public Expression startNewCalculationWithInputRegister( ) throws InterimResultStackOverflowException {
    // Parentheses and pending operations are cleared before the input parentheses are handled, so
    // those are pushed onto an empty pending stack.
    resetOpenParentheses();
    calculator.clearPendingOperations();
    Register inputRegister = calculator.getInputRegister();
    handleInputOpenParentheses();
    Expression expression = startNewCalculationWithNumber(inputRegister.getValueOrZero());
    return expression;
  }
  
  /**
   * Discard the current calculation and prepare a new calculation whose first
   * level contains the newFirstExp.
   *
   * @return the new calculation's current interim result
   */
  public Expression startNewCalculationWithNumber( CalculatorNumber newFirstExp) throws InterimResultStackOverflowException {
    Expression expression = calculator.startNewCalculationWithNumber(newFirstExp);
    return expression;
  }

  /**
   * If an {@link ImplicitParenthesesOperator} is on top of the current
   * calculation's interim result stack, {@link Calculation#undoRecentExpression()}
   * is called to remove it. In dev mode anything else on top is an error.
   */
  public void undoImplicitParenthesesOperator() {
    Calculation calculation = calculator.getCurrentCalculation();
    Expression interimResultExp = calculation.topInterimResultStack();
    // In dev mode a wrong top throws. Otherwise a top that is not an ImplicitParenthesesOperator
    // is left untouched.
    if(calculator.isDev() && !(interimResultExp instanceof ImplicitParenthesesOperator))
      throw new InternalError("Expected ImplicitParenthesesOperator on interim result stack, found "
          + interimResultExp + " instead");
    if(interimResultExp != null && interimResultExp instanceof ImplicitParenthesesOperator) {
      calculation.undoRecentExpression();
    }
  }

  public static class Json
  {
    public static final String OPERATION = "operation";
    public static final String CALCULATION_MODE = "calculationMode";
    
    protected static void to(ArithmeticOperation object, Holder<CalculationMode> previousCalculationModeHolder, JsonStreamingBuilder b) throws IOException, JSONException
    {
      b.key(ArithmeticOperation.Json.OPERATION);
      b.value(object.getOperation());
      // The calculation mode is written only when it differs from the last one written through the
      // holder. A reader must carry the previous mode forward for operations that omit it.
      if (previousCalculationModeHolder == null // not using transfer mechanism
          || previousCalculationModeHolder.get() == null // not using previous calculation mode
          || !previousCalculationModeHolder.get().equals(object.calculationMode)) // previous calculation mode != current
      {
        b.key(ArithmeticOperation.Json.CALCULATION_MODE);
        object.calculationMode.buildJson(b);
        // The holder is updated so that following operations with the same mode can omit it.
        if (previousCalculationModeHolder != null)
          previousCalculationModeHolder.set(object.calculationMode);
      }
    }
    
  }
  
  @Override
  public void buildJson(JsonStreamingBuilder b) throws IOException, JSONException
  {
  	// A null holder means the calculation mode is always written.
  	buildJson(null, b);
  }

  public void buildJson(Holder<CalculationMode> previousCalculationModeHolder, JsonStreamingBuilder b) throws IOException, JSONException
  {
  	b.object();
  	// The class written is ArithmeticOperation for every subclass, matching fromJson, which does
  	// not restore operations directly.
  	JsonHelper.putClassToJson(ArithmeticOperation.class, b);
  	ArithmeticOperation.Json.to(this, previousCalculationModeHolder, b);
  	b.endObject();
  }
}
