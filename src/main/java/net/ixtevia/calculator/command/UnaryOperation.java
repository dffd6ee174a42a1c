package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.OperationsStack;
import net.ixtevia.calculator.ParenthesesManagerWithNotification;
import net.ixtevia.calculator.Register;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.expression.Calculation;
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.expression.ImplicitParenthesesOperator;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.UnaryOperator;
import net.ixtevia.calculator.number.CalculatorNumberFactory;

/**
 * Base-class for all unary operations.
 */
public abstract class UnaryOperation extends ArithmeticOperation
{
  public UnaryOperation(Calculator calculator, CalculatorInterface.Operation operation)
  {
    super(calculator, operation);
  }

  @Override
  public void doIt() throws InterimResultStackOverflowException
  {
    final Register inputRegister = calculator.getInputRegister();
    final ParenthesesManagerWithNotification parenthesesManager = calculator.getInputParenthesesManager();
    ScrollingTape scrollingTape = calculator.getScrollingTape();
    OperationsStack pendingOperations = calculator.getPendingOperations();
    Expression expression;
    int nr;

    if (calculator.hasInput()) // If there is nonempty input
    {
      nr = parenthesesManager.getNr();
      if (pendingOperations.isEmpty() || lastLineIsParenthesesInterimResultWithoutOperation())
      {
        // Start new calculation
        expression = startNewCalculationWithInputRegister();
        scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expression, this, nr);
      }
      else
      {
        // There is already a running calculation -> expand it
        expression = pushInputRegister();
        if (pendingOperations.top() instanceof OpeningParenthesesOperation) // If there is an opening parentheses operator
        {
          scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expression, this, nr);
        }
        else // There is an operator but no opening parentheses operator
        {
          final ArithmeticOperation recentOperation;
          final ArithmeticOperation pendingOperation;

          recentOperation = popPendingOperationAndEvaluate();
          pendingOperation = pendingOperations.top();
          if (pendingOperation != null 
              && !(pendingOperation instanceof OpeningParenthesesOperation)
              && comparePrecedence(pendingOperations.top(), recentOperation, operationsMode) < 0) // If higher precedence now
          {
            // Add implicit parentheses operator
            calculator.pushExpression(new ImplicitParenthesesOperator(calculator.getCurrentCalculation(), getCalculationMode()));
            if (calculator.getMode().isInterimResultOpPrecedenceDisplay())
            {
              scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expression, null, nr);
              scrollingTape.append(ScrollingTapeLine.LineType.IMPLICIT_INTERIM_RESULT, calculator.getCurrentCalculationInterimResult(), this);
            }
            else
            {
              scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expression, this, nr);
            }
            popPendingOperationAndEvaluate(); // Pop and reevaluate the pending operation
          }
          else
          {
            scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expression, this, nr);
          }
        }
      }
    }
    else // If there is no input
    {
      if (lastLineIsParenthesesInterimResultWithoutOperation())
      {
        if (pendingOperations.isEmpty())
        {
          expression = modifyLastExpression();
          scrollingTape.changeLastLine(expression, this);
        }
        else
        {
          if (!(pendingOperations.top() instanceof OpeningParenthesesOperation))
          {
            ArithmeticOperation recentOperation;
            ArithmeticOperation pendingOperation;

            recentOperation = popPendingOperationAndEvaluate();
            pendingOperation = pendingOperations.top();
            if (pendingOperation != null 
                && !(pendingOperation instanceof OpeningParenthesesOperation))
            {
              if (comparePrecedence(pendingOperations.top(), recentOperation, operationsMode) < 0) // If higher precedence now
              {
                // Add implicit parentheses operator
                calculator.pushExpression(new ImplicitParenthesesOperator(calculator.getCurrentCalculation(), getCalculationMode()));
                if (calculator.getMode().isInterimResultOpPrecedenceDisplay())
                {
                  scrollingTape.append(ScrollingTapeLine.LineType.IMPLICIT_INTERIM_RESULT, calculator.getCurrentCalculationInterimResult(),
                      this);
                }
              }
              popPendingOperationAndEvaluate(); // Pop and reevaluate the pending operation
            }
          }
          scrollingTape.changeLastLine(this);
        }
      }
      else
      {
        reevaluateOperation();
      }
    }

    evaluate();

    calculator.getAccumulator().setShowInterimResult(true);
    inputRegister.clear();
    modifyScrollingTape(scrollingTape);
  }

  /**
   * Modifies the scrolling tape depending on this operation's type.
   *
   * @param scrollingTape The scrolling tape to be modified.
   */
  protected abstract void modifyScrollingTape(ScrollingTape scrollingTape);

  /**
   * Pops the last operation from the stack. Then adapts the
   * scrolling tape by removing this operation from an
   * already performed operation.
   *
   * @throws InterimResultStackOverflowException
   */
  protected void reevaluateOperation() throws InterimResultStackOverflowException
  {
    ArithmeticOperation operationToBeRemoved;
    ArithmeticOperation pendingOperation;
    ScrollingTape scrollingTape = calculator.getScrollingTape();
    Expression expression;
    boolean changeDone = false;

    calculator.popPendingOperation();
    ScrollingTapeLine line = scrollingTape.getLastLine();

    if (line != null)
    {
      operationToBeRemoved = line.getOperation();
      if (operationToBeRemoved != null)
      {
        ScrollingTapeLine next2LastLine = scrollingTape.getNext2LastLineWithOperation();
        if (next2LastLine != null)
        {
          pendingOperation = next2LastLine.getOperation();
          if (pendingOperation instanceof DyadicOperation)
          {
            changeDone = true;
            int comparisonToPending = comparePrecedence(operationToBeRemoved, pendingOperation, operationsMode);
            if (comparisonToPending == 0) // If equal precedence
            {
              expression = reevaluateNext2LastOperation(pendingOperation);

              // Look for an earlier operation with lower precedence but highest among of those
              final ArithmeticOperation veryEarlyPendingOperation = findVeryEarlyLowerPrecendenceOperation(pendingOperation, scrollingTape);

              if (veryEarlyPendingOperation != null)
              {
                changeLastLineAndAppendImplicitInterimResultLine(scrollingTape, expression);
                popPendingOperationAndEvaluate();
              }
              else
              {
                scrollingTape.changeLastLine(expression, this);
              }
            }
            else if (comparisonToPending < 0) // If lower precedence now
            {
              deleteImplicitInterimResultLine(scrollingTape);

              final ArithmeticOperation veryEarlyPendingOperation = findVeryEarlyLowerPrecendenceOperation(pendingOperation, scrollingTape);
              if (veryEarlyPendingOperation == null)
              {
                undoImplicitParenthesesOperator();
                expression = reevaluateNext2LastOperation(pendingOperation);
                scrollingTape.changeLastLine(expression, this);
              }
              else
              {
                veryEarlyPendingOperation.undoEvaluate(); // Undo veryEarlyPendingOperation

                undoImplicitParenthesesOperator();
                Expression newExpression = reevaluateNext2LastOperation(pendingOperation);

                // Append new implicit interim result line - with new added parentheses operator and readded operator
                calculator.pushExpression(new ImplicitParenthesesOperator(calculator.getCurrentCalculation(), getCalculationMode()));
                changeLastLineAndAppendImplicitInterimResultLine(scrollingTape, newExpression);

                veryEarlyPendingOperation.evaluate(); // Redo veryEarlyPendingOperation
              }
            }
            else // If higher precedence now
            {
              // -> Change the last input line
              scrollingTape.changeLastLine(modifyLastExpression(), this);
              popPendingOperationAndEvaluate(); // Pop and reevaluate the operation
            }
          }
        }
      }
    }
    if (!changeDone)
    {
      /*
       * No earlier dyadic operation could be reevaluated.
       * Modify the last input line.
       */
      if (line != null)
      {
        // Modify value of last input line
        scrollingTape.changeLastLine(modifyLastExpression(), this);
      }
      else
      {
        // No expression: Modify empty value
        expression = startNewCalculationWithNumber(CalculatorNumberFactory.createZero(getCalculationMode()));
        scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expression, this);
      }
    }
  }

  /**
   * Undoes the evaluation of this unary operation
   * in the current calculation by removing its
   * expression from the calculation's interim
   * result stack.
   */
  @Override
  public void undoEvaluate()
  {
    Calculation calculation = calculator.getCurrentCalculation();
    Expression expression = calculation.topInterimResultStack();

    if (expression == null) {
      throw new InternalError("Undo has no expression to be undone.");
    }
    if (!(expression instanceof UnaryOperator)) {
      throw new InternalError("Undo has no unary expression to be undone.");
    }
    calculation.undoRecentExpression();
  }
}
