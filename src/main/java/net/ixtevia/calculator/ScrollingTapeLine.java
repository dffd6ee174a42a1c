package net.ixtevia.calculator;

import java.io.IOException;
import java.util.Date;

import net.ixtevia.calculator.command.ArithmeticOperation;
import net.ixtevia.calculator.expression.Calculation;
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.expression.PercentageOperator;
import net.ixtevia.calculator.expression.Value;
import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.javautil.Holder;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrollingTapeLine implements Jsonable {

	protected static class Json {

		static final String ANNOTATION = "annotation";
		static final String CALCULATION_LINE_NR = "calculationLineNr";
		static final String CALCULATION_NR = "calculationNr";
		static final String EXPRESSION = "expression";
		static final String INPUT_NUMBER = "inputNumber";
		static final String LINE_DATE = "lineDate";
		static final String LINE_NR = "lineNr";
		static final String LINE_TYPE = "lineType";
		static final String OPENING_PARENTHESES = "openingParentheses";
		static final String OPERATION = "operation";

		/**
		 * Optional parts (operation, input number, expression, annotation) are written only when
		 * non-null. Opening parentheses are written only when above zero, so a reader must treat a
		 * missing key as 0.
		 */
		protected static void to(ScrollingTapeLine stl, Holder<CalculationMode> calculationMode,
				JsonStreamingBuilder jw) throws IOException, JSONException {

			if (stl.getOperation() != null) {
				jw.key(OPERATION);
				stl.getOperation().buildJson(calculationMode, jw);
			} 
			// Only INPUT lines store their input number; other line types carry just the
			// expression value below.
			if(stl.getLineType() == LineType.INPUT) {
				CalculatorNumber inputNumber = stl.getInputNumber();
				if(inputNumber != null){
					jw.key(INPUT_NUMBER);
					inputNumber.buildJson(jw);
				}
			}
			
			if (stl.getExpression() != null) {
				jw.key(EXPRESSION);
				// Only the expression's computed value is written, not the expression itself.
				stl.getExpression().getValue().buildJson(jw);
			}
			
			if (stl.getAnnotation() != null) {
				jw.key(ANNOTATION);
				jw.value(stl.getAnnotation());
			}
			
			jw.key(LINE_NR);
			jw.value(stl.getLineNr());
			
			jw.key(LINE_TYPE);
			jw.value(stl.getLineType());
			
			jw.key(CALCULATION_NR);
			jw.value(stl.getCalculationNr());
			
			jw.key(CALCULATION_LINE_NR);
			jw.value(stl.getCalculationLineNr());
			
			jw.key(LINE_DATE);
			jw.value(stl.getLineDate());
			
			if(stl.getOpeningParentheses() > 0) {
				jw.key(OPENING_PARENTHESES);
				jw.value(stl.getOpeningParentheses());
			}
		}

	}

	@Override
	public void buildJson(JsonStreamingBuilder jw) throws IOException, JSONException {
		// The calculation mode holder is null here and is passed on as null to the operation's
		// buildJson.
		buildJson(null,jw);
	}

	public void buildJson(Holder<CalculationMode> calculationMode, JsonStreamingBuilder jw) throws IOException,JSONException {
		jw.object();
		JsonHelper.putClassToJson(ScrollingTapeLine.class, jw);
		Json.to(this, calculationMode, jw);
		jw.endObject();
	}

	public enum LineType {
		START_OF_CALCULATION, // used to mark the start of a calculation

		// input directly typed by the user
		INPUT,

		CONSTANT,

		RESULT, // A final result in this calculation

		// Tracks the interim result in this expression after each calculated
		// operation
		IMPLICIT_INTERIM_RESULT, // Example: 1x2+2+4=

		// Result of a calculation in parentheses, shown in a separate line
		PARENTHESES_INTERIM_RESULT // Example: 1x2+(3*4)+4=
	};

	private Expression expression;
	private ArithmeticOperation operation;

	/**
	 * The scrolling line index of this line on this scrolling tape
	 */
	private int lineNr;

	private int calculationNr;

	private int calculationLineNr;

	/**
	 * Number of opening parentheses before the input of this line.
	 */
	private int openingParentheses;

	private LineType lineType;

	/**
	 * The calculation this line belongs to
	 */
	private Calculation calculation;

	/**
	 * When the line was created or its annotation last set
	 */
	private Date lineDate;

	private String annotation;

	ScrollingTapeLine(LineType lineType, Expression expression,
			ArithmeticOperation operation, int lineNr, Calculation calculation, int calculationNr,
			int calculationLineNr) {
		this(lineType, expression, operation, lineNr, calculation, calculationNr,
				calculationLineNr, null);
	}

	ScrollingTapeLine(LineType lineType, Expression expression,
			ArithmeticOperation operation, int lineNr, Calculation calculation,
			int calculationNr, int calculationLineNr, String annotation) {
		super();

		// Goes through the setter so the expression is linked back to this line. That link happens
		// before the remaining fields below are assigned.
		this.setExpression(expression);

		this.lineType = lineType;
		this.operation = operation;
		this.lineNr = lineNr;

		this.calculation = calculation;
		this.calculationNr = calculationNr;
		this.calculationLineNr = calculationLineNr;
		// The creation time takes part in equals and hashCode, so otherwise identical lines
		// created at different milliseconds are not equal.
		this.lineDate = new Date();

		this.annotation = annotation;
	}

	@Override
	public boolean equals(Object aThat) {
		// type check and cast
		if (!(aThat instanceof ScrollingTapeLine))
			return false;
		ScrollingTapeLine that = (ScrollingTapeLine) aThat;

		// Cheap field checks come first. lineDate is dereferenced here, so it must not have been
		// set to null through setLineDate.
		if (this.lineType != that.getLineType() ||
				this.lineNr != that.getLineNr() ||
				this.calculationNr != that.getCalculationNr() ||
				this.calculationLineNr != that.getCalculationLineNr() ||
				!lineDate.equals(that.getLineDate())) {
			return false;
		}

		// now a proper field-by-field evaluation can be made
		if (this.annotation == null && that.getAnnotation() != null ||
				this.annotation != null && !this.annotation.equals(that.getAnnotation())) {
			return false;
		}

		// Expressions are compared by computed value only, so different expressions with the same
		// value count as equal.
		if (this.expression == null && that.getExpression() != null ||
				this.expression != null && (that.getExpression() == null || !this.expression.getValue().equals(that.getExpression().getValue()))) {
			return false;
		}

		// Operations are compared by class only, not by their state.
		if (this.operation == null && that.getOperation() != null ||
				this.operation != null && (that.getOperation() == null || !(this.operation.getClass() == that.getOperation().getClass()))) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Uses only lineNr and lineDate, both also compared in equals. setAnnotation and
		// updateLineDate change lineDate and hence the hash, so a line must not be changed while
		// it is held in a hash-based collection.
		return 31 * lineNr + lineDate.hashCode();
	}

	@Override
	public void fromJson(JSONObject json) {
		// Always throws. As the message says, lines are rebuilt by their owner instead of being
		// read here.
		throw new InternalError("ScrollingTapeLine can't be read from Json but rebuild in ScrollingLine from Json");
	}

	public String getAnnotation() {
		return annotation;
	}

	public Calculation getCalculation() {
		return calculation;
	}

	public int getCalculationLineNr() {
		return calculationLineNr;
	}

	public int getCalculationNr() {
		return calculationNr;
	}

	public Expression getExpression() {
		return expression;
	}

	/**
	 * Returns the number of a value expression or of the value inside a percentage operator, otherwise null.
	 */
	public CalculatorNumber getInputNumber() {
		if (expression == null) {
			return null;
		}

		// A local copy lets the percentage operator be unwrapped without touching the field.
		Expression expression_ = expression;

		// a constant could be also changeable like "15%"
		if (!(expression_ instanceof Value)) {
			// For "15%" the operator wraps a Value, and its number is returned. Any other operand,
			// or any other non-Value expression, yields null.
			if (expression_ instanceof PercentageOperator) {
				expression_ = ((PercentageOperator) expression_).getExpr();
				if (expression_ instanceof Value) {
					return ((Value) expression_).getValue();
				}
			}

			return null;
		}

		return ((Value) expression_).getValue();

	}

	public Date getLineDate() {
		return lineDate;
	}

	public int getLineNr() {
		return lineNr;
	}

	public LineType getLineType() {
		return lineType;
	}

	public CalculatorNumber getNumber() {
		if (expression != null) {
			return expression.getValue();
		}

		return null;
	}

	public int getOpeningParentheses() {
		return openingParentheses;
	}

	public ArithmeticOperation getOperation() {
		return operation;
	}

	/**
	 * A line is changeable if it is an input line containing a value or a percentage operator on a value.
	 */
	public boolean isChangeable() {
		// Lines of any other type are never changeable, even when they hold a value.
		if (lineType == LineType.INPUT) {
			// input line
			if (isValue()) {
				return true;
			} else if (isPercentageOperator()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks whether the expression is a PercentageOperator whose operand is a Value instance; it checks the classes
	 * only, not whether the value is really a percentage number.
	 */
	public boolean isPercentageOperator() {
		if (expression != null && expression instanceof PercentageOperator) {

			Expression expr = ((PercentageOperator) expression).getExpr();
			if (expr != null && expr instanceof Value) {
				return true;
			}
		}

		return false;
	}

	public boolean isResultLine() {
		return lineType == LineType.RESULT;
	}

	/**
	 * Checks only whether the expression is a Value, not whether the value really is a percentage number like "15%".
	 */
	public boolean isValue() {
		return expression != null && expression instanceof Value;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
		// This also refreshes lineDate, which changes this line's equals and hashCode results.
		updateLineDate();
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
		if (expression != null) {
			this.expression.setScrollingTapeLine(this);
		}
	}

	void setLineDate(Date lineDate) {
		this.lineDate = lineDate;
	}

	public void setOpeningParentheses(int openingParentheses) {
		this.openingParentheses = openingParentheses;
	}

	public void setOperation(ArithmeticOperation operation) {
		this.operation = operation;
	}

	@Override
	public String toString() {
		String num = "";
		String p = "";

		String percent = "";

		if (expression != null) {
			CalculatorNumber calculatorNumber = expression.getValue();
			// A percentage gets "%" appended, plus " ()" when a non-percentage number is attached.
			if (calculatorNumber.isPercentage()) {
				percent = percent + "%";

				if (calculatorNumber.getNonPercentageCalculatorNumber() != null) {
					percent = percent + " ()";
				}
			}

			num = calculatorNumber.toString();
		}

		// One "(" per opening parenthesis; for example, 2 gives "((".
		for (int i = 0; i < openingParentheses; i++) {
			p += "(";
		}

		return "ScrollingTapeLine [lineNr=" + lineNr +
				", parentheses=" + p + ", number=" + num + percent +
				", op=" + operation + ", lineType=" + lineType + "]";
	}

	public void updateLineDate() {
		lineDate = new Date();
	}

}
