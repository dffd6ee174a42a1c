package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Accumulator;
import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.OperationsStack;
import net.ixtevia.calculator.ParenthesesManagerWithNotification;
import net.ixtevia.calculator.Register;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.expression.Calculation;
import net.ixtevia.calculator.expression.DyadicOperator;
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.expression.ImplicitParenthesesOperator;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.number.CalculatorNumberFactory;

/**
 * Dyadic operation that writes the operand the user gave to the scrolling
 * tape and then decides, depending on the precedence of the pending
 * operations, what to do with the new operation. Examples are
 * 
 * 1 + 2 * 3 =
 * 
 * where the new operation has higher precedence, and
 * 
 * 2 * 3 + 4 =
 * 
 * where the previous operation is evaluated within an implicit parentheses.
 * 
 */
public abstract class DyadicOperation extends ArithmeticOperation {
	public DyadicOperation(Calculator calculator, CalculatorInterface.Operation operation) {
		super(calculator, operation);
	}
	/**
	 *
	 * Decides what has to be done when the operation is executed:
	 *
	 *  1.) the input register is not empty and no input parentheses is open
	 *
	 *  2.) an input parentheses is open
	 *
	 *  3.) the last line of the tape shows a parentheses interim result without an operation sign
	 *
	 *  4.) otherwise the previous operation is re-evaluated
	 *
	 * NOTE: this function is <b>VERY</b> constraint sensitive.
	 */
	@Override
	public void doIt() throws InterimResultStackOverflowException {
		final Register inputRegister = this.calculator.getInputRegister();
		final ParenthesesManagerWithNotification inputParenthesesManager = this.calculator.getInputParenthesesManager();
		final Accumulator accumulator = this.calculator.getAccumulator();
		final ScrollingTape scrollingTape = this.calculator.getScrollingTape();
		final OperationsStack pendingOperations = this.calculator.getPendingOperations();

		if ( !inputRegister.isEmpty() && (inputParenthesesManager.getNr() == 0)) {

			// no pending operations, or the last line is displayed without operation?
			if ( pendingOperations.isEmpty() || lastLineIsParenthesesInterimResultWithoutOperation() ) {

				// start the new expression
				Expression expressionToAppend = startNewCalculationWithInputRegister();
				scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expressionToAppend, this);

			} else {
				ArithmeticOperation top = pendingOperations.top();
				// The operand is pushed before the precedence check, so a pending operation that
				// gets evaluated below takes it as its right operand.
				final Expression expressionToAppend = pushInputRegister();

				// An opening parenthesis on top is a barrier, and nothing below it is evaluated
				// here.
				if ((top instanceof OpeningParenthesesOperation)) {
					// nothing to do here
				} else {
					// A negative result means this operation binds weaker than the pending one (+
					// after *); a positive one means it binds stronger (* after +).
					int comparePrecedence = comparePrecedence(this,top,this.operationsMode);

					if (comparePrecedence == 0) {
						popPendingOperationAndEvaluate();
						scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expressionToAppend, this);
					} else if (comparePrecedence < 0) {
						// now we have to evaluate the previous expression without proper parentheses, so we
						// will write in the scrolling-tape an interim result here, and push new parentheses
						// to respect the operator precedence
						popPendingOperationAndEvaluate();
						// The evaluated value is wrapped in an implicit parenthesis, so later
						// operators treat it as one operand: 2 * 3 + 4 becomes (2 * 3) + 4.
						this.calculator.pushExpression( new ImplicitParenthesesOperator(this.calculator.getCurrentCalculation(), getCalculationMode()));

						ScrollingTapeLine.LineType lineType = ScrollingTapeLine.LineType.INPUT;
						Expression expression = expressionToAppend;
						// With interim display on, the operand line gets no operation, and a
						// separate interim result line carries this one.
						if( this.calculator.getMode().isInterimResultOpPrecedenceDisplay() ) {
							scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expression, null);
							lineType = ScrollingTapeLine.LineType.IMPLICIT_INTERIM_RESULT;
							expression = this.calculator.getCurrentCalculationInterimResult();
						}
						scrollingTape.append(lineType,expression,this);

						// At most one more pending operation is evaluated. For 1 + 2 * 3 -, first
						// * gives 6, then + gives 7, before - is stacked.
						if ( !pendingOperations.isEmpty() && !(pendingOperations.top() instanceof OpeningParenthesesOperation )) {
							// then let's evaluate the "we own" interim result.
							popPendingOperationAndEvaluate();
						}



					} else {// comparePrecedence > 0
						scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expressionToAppend, this);
					}
				}
			}
		} else if( inputParenthesesManager.getNr() > 0 ){
			// While input parentheses are open, no precedence is compared, and the count of open
			// parentheses is handed to the tape line.
			int nr = inputParenthesesManager.getNr();
			// closing generic parentheses
			Expression expressionToAppend;
			// After a parentheses result without operation, the operand starts a new calculation
			// instead of extending the current one.
			if ( !pendingOperations.isEmpty() && !lastLineIsParenthesesInterimResultWithoutOperation()) {
				expressionToAppend = pushInputRegister();
			} else {
				expressionToAppend = startNewCalculationWithInputRegister();
			}
			scrollingTape.append(ScrollingTapeLine.LineType.INPUT, expressionToAppend, this, nr);
		}
		else if(lastLineIsParenthesesInterimResultWithoutOperation()){

			// in this case we didn't have any input. so we didn't have anything to push to the interim result stack ...
			// ... there is nothing to push to the interim result stack.
			//
			// Examples:
			// example 1.	1 == 2 * ( 2 + 3 + = - - - ( = 2 + ( 1 + 2 = + ( = ))))
			// example 2.	1 == 2 * ( = ( 2 + ( = ), - )))
			//
			// pending operations don't need to be evaluated more than one at a time.

			if (!pendingOperations.isEmpty()) {
				ArithmeticOperation top = pendingOperations.top();
				if (!(top instanceof OpeningParenthesesOperation)){
					int comparePrecedence = comparePrecedence(this,top,this.operationsMode);

					//this case with equal precedence can occur in 'example 1.'
					if (comparePrecedence == 0) {
						popPendingOperationAndEvaluate();
					} else if (comparePrecedence < 0) {
						// evaluate the pending operation and put it into an implicit parentheses
						popPendingOperationAndEvaluate();
						this.calculator.pushExpression( new ImplicitParenthesesOperator( this.calculator.getCurrentCalculation(), getCalculationMode()));
						if(this.calculator.getMode().isInterimResultOpPrecedenceDisplay()) {
							scrollingTape.append(ScrollingTapeLine.LineType.IMPLICIT_INTERIM_RESULT, this.calculator.getCurrentCalculationInterimResult(), this);
						}
						if (!pendingOperations.isEmpty() && !(pendingOperations.top() instanceof OpeningParenthesesOperation )) {
							// then let's evaluate the "we own" interim result.
							popPendingOperationAndEvaluate();
						}
					}
				}
			}
			
			// The last line had no operation sign and now takes this operation.
			scrollingTape.changeLastLine(this);
		}
		else {
			// there was no input and the last line is not a parentheses interim result,
			// so the last operation on the scrolling tape is replaced.
			reevaluateOperation();
		}
		/*
		 * The exception is ignored here.
		 */
		try {
			// An overflow here is swallowed, so the interim result flag is still set and the input
			// register is still cleared.
			this.calculator.pushPendingOperation(this);
		} catch (InterimResultStackOverflowException e) {
		}
		accumulator.setShowInterimResult(true);

		// With the register empty, an operation that follows without new input, open parentheses
		// or a parentheses result replaces this one through reevaluateOperation.
		inputRegister.clear();
	}
	/**
	 * <p>
	 * Re-evaluates the last operation on the scrolling tape. This is needed
	 * when two operations follow each other without an input in between: the
	 * previous operation is replaced by this one, and depending on the
	 * precedences the implicit parentheses and interim results are undone or
	 * created again.
	 * </p>
	 * <p>
	 * If the scrolling tape has no line, a new calculation is started with zero.
	 * </p>
	 */
	protected void reevaluateOperation() throws InterimResultStackOverflowException {
		ScrollingTape tape = this.calculator.getScrollingTape();
		// The replaced operation leaves the pending stack first, and the branches below stack
		// again or evaluate what the new precedence needs.
		this.calculator.popPendingOperation();
		ScrollingTapeLine lastLine = tape.getLastLine();
		if( lastLine != null ) {
			final ArithmeticOperation lastLineOperation = lastLine.getOperation();

			if (lastLineOperation != null) {
				final int precedenceOfLastLineWithCurrentOP = comparePrecedence(this,lastLineOperation,this.operationsMode);
				ScrollingTapeLine next2LastLineWithOperation = tape.getNext2LastLineWithOperation();

				// With equal precedence the operation is only swapped on the last line; undo work
				// is needed only when the precedence changes.
				if (precedenceOfLastLineWithCurrentOP != 0 && next2LastLineWithOperation != null) {
					final ArithmeticOperation next2LastLineOperatorAction = next2LastLineWithOperation.getOperation();

					if (next2LastLineOperatorAction instanceof DyadicOperation) {
						final int precedenceOfLast2LineWithLast = comparePrecedence(lastLineOperation,next2LastLineOperatorAction,this.operationsMode);

						if (precedenceOfLastLineWithCurrentOP > 0) {
							// the new operator has higher precedence as the last action on the tape
							if ( precedenceOfLast2LineWithLast == 0 ) {
								// just evaluate the operator on the next2LastLineWithOperation again.
								next2LastLineOperatorAction.undoEvaluate();
								// In 1 + 2 + then *, the first + was already evaluated to 3.
								// Undoing it and stacking it again lets 2 become the left operand
								// of *.
								this.calculator.pushPendingOperation(next2LastLineOperatorAction);
							} else {
								// A precedence change means the earlier step made an implicit
								// interim result. Its line, the evaluated operation and the
								// implicit parenthesis are undone.
								deleteImplicitInterimResultLine(tape);
								ArithmeticOperation evaluateInPreviousStepOperation = findVeryEarlyLowerPrecendenceOperation(next2LastLineOperatorAction, tape);
								if (evaluateInPreviousStepOperation != null ) {
									evaluateInPreviousStepOperation.undoEvaluate();
									this.calculator.pushPendingOperation(evaluateInPreviousStepOperation);	
								}
								undoImplicitParenthesesOperator();
							}
						} else if (precedenceOfLastLineWithCurrentOP < 0) {
							ArithmeticOperation evaluateInPreviousStepOperation = findVeryEarlyLowerPrecendenceOperation(next2LastLineOperatorAction, tape);
							// If the replaced operation bound no stronger than the one before it
							// (1 * 2 * then +), the current interim result is wrapped in an
							// implicit parenthesis.
							if (precedenceOfLast2LineWithLast <= 0) {
								// put an implicit parentheses around the interim result
								this.calculator.pushExpression( new ImplicitParenthesesOperator( 
										this.calculator.getCurrentCalculation(),
										getCalculationMode()));
								if(this.calculator.getMode().isInterimResultOpPrecedenceDisplay()) {
									tape.changeLastLine(null);
									tape.append(ScrollingTapeLine.LineType.IMPLICIT_INTERIM_RESULT, this.calculator.getCurrentCalculationInterimResult(), this);
								} else {
									tape.changeLastLine(this);
								}
								if (evaluateInPreviousStepOperation != null ) {
									popPendingOperationAndEvaluate();
								}
								// Returning skips the final changeLastLine, because the tape was
								// already updated above.
								return;
							} else {
								popPendingOperationAndEvaluate();
							}
						}
					} else {
						deleteImplicitInterimResultLine(tape);
					}
				}
			} else {
				// the last line has no operation: remove an implicit interim result line if any.
				deleteImplicitInterimResultLine(tape);
			}

			tape.changeLastLine(this);
		} else {
			// no line on the tape: start a new calculation with zero
			this.calculator.startNewCalculationWithNumber( CalculatorNumberFactory.createZero(this.getCalculationMode()));
			// The zero becomes the left operand, so an operation pressed with an empty tape acts
			// on 0.
			tape.append( ScrollingTapeLine.LineType.INPUT, this.calculator.getCurrentCalculationInterimResult(), this);
		}

	}

	@Override
	public void undoEvaluate() {
		final Calculation calculation = this.calculator.getCurrentCalculation();
		final Expression top = calculation.topInterimResultStack();
		// Only a dyadic operator on top of the interim result stack is undone; any other top, or
		// an empty stack, leaves the calculation unchanged.
		if ( top != null && top instanceof DyadicOperator ) {
			calculation.undoRecentExpression();
		}
	}
}
