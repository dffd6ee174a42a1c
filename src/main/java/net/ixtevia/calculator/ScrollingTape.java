/*
 * Keeps an ordered, size-capped list of ScrollingTapeLine objects for successive calculations and
 * tells Observable observers what changed by passing an Action that gives an appended, changed or
 * removed index range, or a full clear. startCalculation opens a calculation with a start line
 * numbered 0 within it, and append then adds lines numbered 1, 2, … within that calculation while
 * a global line counter runs on across calculations. changeLastLine and deleteLastLine edit only
 * the tail, and every edit refreshes the first and recent dates. Serialization writes the dates
 * and the lines; fromJson rebuilds the lines by replaying each stored line's input and operation
 * through the Calculator, checking after each step how many lines appeared and that their
 * numbering matches the stored data.
 */
package net.ixtevia.calculator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Observable;

import net.ixtevia.calculator.CalculatorInterface.Operation;
import net.ixtevia.calculator.ScrollingTapeLine.LineType;
import net.ixtevia.calculator.command.ArithmeticOperation;
import net.ixtevia.calculator.command.ClosingParenthesesOperation;
import net.ixtevia.calculator.command.DyadicOperation;
import net.ixtevia.calculator.expression.Calculation;
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.JsonStructureException;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.javautil.Holder;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// Scrolling tape consists of a list of calculation lines.
// Lines are numbered starting with 1. Lines belonging to calculations are further 
// marked by an ordinal number of the calculation.
// A list of ScrollingTapeLine defines the structure of the scrolling tape, cf. ScrollingTapeLine for definition.
// Each calculation begins with a line of type START_OF_CALCULATION, which has calculation line nr 0
// and carries an annotation string.

@SuppressWarnings("unused")
public class ScrollingTape extends Observable implements Jsonable {

	/**
	 * When an append would push the list past this many lines, the whole oldest calculation is
	 * evicted first, so a tape that starts within the cap stays within it.
	 */
	public static final int MAX_TAPE_SIZE = 1000;

	/**
	 * Only the two dates are read back here; the lines are not parsed into objects but rebuilt by
	 * the replay in fromJson. On output one Holder is shared by every line's buildJson call, so
	 * each line sees whatever the lines before it left in the holder.
	 */
	static class Json {
		static final String LINES = "lines";
		static final String FIRST_DATE = "firstDate";
		static final String RECENT_DATE = "recentDate";
		
		protected static void from(JSONObject json, ScrollingTape scrollingTape)
				throws JSONException {
			scrollingTape.firstDate = JsonHelper.optDate(json, FIRST_DATE);
			scrollingTape.recentDate = JsonHelper.optDate(json, RECENT_DATE);
		}

		protected static void to(ScrollingTape scrollingTape, JsonStreamingBuilder writer) throws IOException,
				JSONException {
			writer.key(FIRST_DATE);
			writer.value(scrollingTape.firstDate);
			writer.key(RECENT_DATE);
			writer.value(scrollingTape.recentDate);
			Holder<CalculationMode> calculationModeHolder = new Holder<>();
			writer.key(LINES);
			writer.array();
			for (ScrollingTapeLine line : scrollingTape.lines) {
				line.buildJson(calculationModeHolder, writer);
			}
			writer.endArray();		
		}
	}

	/**
	 * Passed as the argument of notifyObservers so observers can update only the affected part of
	 * their view.
	 */
	public abstract class Action {
		
	}

	public class ClearAction extends Action {
	}

	/**
	 * Describes a half-open index range [from, to) in the line list; the one-argument constructor
	 * covers the single index, e.g. 5 gives from 5 and to 6.
	 */
	public class LinesRangeAction extends Action {

		private int from;
		private int to;

		public LinesRangeAction(int index) {
			from = index;
			to = index + 1;
		}

		public LinesRangeAction(int from, int to) {
			this.from = from;
			this.to = to;
		}

		public int getFrom() {
			return from;
		}

		public int getTo() {
			return to;
		}

	}

	public class RemoveLinesAction extends LinesRangeAction {

		public RemoveLinesAction(int index) {
			super(index);
		}

		public RemoveLinesAction(int from, int to) {
			super(from, to);
		}

	}

	public class ChangeLinesAction extends LinesRangeAction {

		public ChangeLinesAction(int index) {
			super(index);
		}

		public ChangeLinesAction(int from, int to) {
			super(from, to);
		}

	}

	public class AppendLinesAction extends LinesRangeAction {

		public AppendLinesAction(int index) {
			super(index);
		}

		public AppendLinesAction(int from, int to) {
			super(from, to);
		}
	}

	/**
	 * Global numbering for the next line: pre-incremented by append and
	 * appendCalculationStartingLine, decremented by deleteLastLine, and not touched when old
	 * calculations are evicted, so the first line's number can be above 1.
	 */
	private ArrayList<ScrollingTapeLine> lines = new ArrayList<>();
	private int calculationNr = 0; // indicates the number of the current calculation
	private int calculationLineNr = 0; // indicates the number of the current	line in the current calculation, line nr 1 is the first calculation line
	private Date firstDate;
	private Date recentDate;
	private int lineNr = 0; // sequential line numbers
	private Calculation currentCalculation;
	/**
	 * Formatted with calculationNr after startCalculation has incremented it, so on a fresh tape
	 * the first start line reads "Calculation 1".
	 */
	private String startCalculationLineAnnotationFormat = "Calculation %d"; // gives the calculation number starting with 1
	private ClearScrollingTapeManager clearScrollingTapeManager;
	private Calculator calculator;

	

	/**
	 * The clear manager is built from the same calculator and is consulted by fromJson to decide
	 * whether a restored tape is discarded.
	 */
	public ScrollingTape(Calculator calculator) {
		this.calculator = calculator;
		this.clearScrollingTapeManager = new ClearScrollingTapeManager(calculator);
	}

	public void append(LineType lineType, Expression expression) {
		append(lineType, expression, null, 0);
	}

	public void append(LineType lineType, Expression expression, ArithmeticOperation operation) {
		append(lineType, expression, operation, 0);
	}


	/**
	 * Both counters are pre-incremented, so right after startCalculation (calculationLineNr 0) the
	 * first appended line gets calculation line nr 1, while the global lineNr simply continues
	 * from the start line's number.
	 */
	public void append(LineType lineType, Expression expression, ArithmeticOperation operation, int openingParentheses) {
		int lineNrCopy = ++lineNr;
		int calculationLineNrCopy = ++calculationLineNr;
		ScrollingTapeLine line = new ScrollingTapeLine(
				lineType, expression, operation, lineNrCopy, currentCalculation,
				calculationNr, calculationLineNrCopy);
		line.setOpeningParentheses(openingParentheses);

		append(line);
	}
	
	/**
	 * Mutates the last line in place, so the tape must hold at least one line; getLastLine returns
	 * null on an empty tape.
	 */
	public void changeLastLine(Expression expression, ArithmeticOperation operation) {
		updateDate();
		ScrollingTapeLine s = getLastLine();
		s.setExpression(expression);
		s.setOperation(operation);
		ChangeLinesAction action = new ChangeLinesAction(lines.size()-1);
		setChanged();
		notifyObservers(action);
	}
	
	public void changeLastLine(ArithmeticOperation operation) {
		updateDate();
		ScrollingTapeLine s = getLastLine();
		s.setOperation(operation);
		ChangeLinesAction action = new ChangeLinesAction(lines.size()-1);
		setChanged();
		notifyObservers(action);
	}
	
	/**
	 * Builds a replacement with the current counters without incrementing them, so it carries the
	 * same numbers as the line just appended and numbering stays consecutive.
	 */
	public void changeLastLine(LineType lineType, Expression expression, ArithmeticOperation operation) {
		changeLastLine(
				new ScrollingTapeLine(
					lineType, expression, operation, 
					lineNr, currentCalculation, calculationNr, calculationLineNr));
	}

	private void changeLastLine(ScrollingTapeLine line) {
		updateDate();
		lines.set(lines.size() - 1, line);
		setChanged();
		notifyObservers(new ChangeLinesAction(lines.size() - 1));
	}

	private void appendCalculationStartingLine() {
		lineNr++;
		String annotation = String.format(startCalculationLineAnnotationFormat, calculationNr);
		append(new ScrollingTapeLine(LineType.START_OF_CALCULATION, null, null,
				lineNr, currentCalculation, calculationNr, 0, annotation));
	}

	/**
	 * The eviction runs before the add, so the index passed to observers is computed on the
	 * shortened list and is the true index of the new line.
	 */
	private void append(ScrollingTapeLine line) {
		updateDate();
		if (lines.size() + 1 > MAX_TAPE_SIZE) {
			removeFirstLineCalculation();
		}
		lines.add(line);
		setChanged();
		notifyObservers(new AppendLinesAction(lines.size() - 1));
	}

	/**
	 * Compares the numbering, line type and expression presence of a rebuilt line with its stored
	 * JSON and throws JSONException at the first mismatch; expressions are checked only for being
	 * present and having a value, not for equal values.
	 */
	private void checkReconstructedTapeLine(JSONObject lineJson, ScrollingTapeLine line, int lineIndex)
			throws JsonStructureException, JSONException {
		CalculatorNumber expression = (CalculatorNumber) JsonHelper.createFromJson(lineJson.optJSONObject("expression"));
		LineType lineType = JsonHelper.getEnum(LineType.class, lineJson, "lineType");
		int lineNr = lineJson.getInt("lineNr");
		int calculationNr = lineJson.getInt("calculationNr");
		int calculationLineNr = lineJson.getInt("calculationLineNr");
		if (lineNr != line.getLineNr())
			throw new JSONException("Error reconstructing ScrollingTape, linenr does not match lineNr="
					+ lineNr + " reconstructed=" + line.getLineNr() + ", line: "
					+ lineIndex);
		if (calculationNr != line.getCalculationNr())
			throw new JSONException(
					"Error reconstructing ScrollingTape, calculationNr does not match calculationNr="
							+ calculationNr + " reconstructed=" + line.getCalculationNr()
							+ ", line: " + lineIndex);
		if (calculationLineNr != line.getCalculationLineNr())
			throw new JSONException(
					"Error reconstructing ScrollingTape, calculationLineNr does not match, line: "
							+ lineIndex);
		if (lineType != line.getLineType())
			throw new JSONException("Error reconstructing ScrollingTape, line type does not match, line: "
					+ lineIndex);
		if (expression == null
				&& line.getExpression() != null)
			throw new JSONException(
					"Error reconstructing ScrollingTape, expression expected to be empty, line: "
							+ lineIndex);
		if (expression != null
				&& line.getExpression() == null)
			throw new JSONException(
					"Error reconstructing ScrollingTape, reconstructed expression is empty, line: "
							+ lineIndex);
		if (expression != null
				&& line.getExpression().getValue() == null)
			throw new JSONException(
					"Error reconstructing ScrollingTape, reconstructed expression has no value, line: "
							+ lineIndex);
	}

	/**
	 * Two tapes are equal iff they have the same number of lines, the same dates
	 * and corresponding lines are equal, cf. ScrollingTapeLine.equals.
	 * Two empty tapes are equal.
	 */
	@Override
	public boolean equals(Object o) {
		return equals(o, false);
	}
	
	/**
	 * Two tapes are equal iff they have the same number of lines, the same dates
	 * and corresponding lines are equal, cf. ScrollingTapeLine.equals.
	 * Two empty tapes are equal. If printDifferences is set, the first differing lines are printed.
	 */
	public boolean equals(Object o, boolean printDifferences) {
		if (o instanceof ScrollingTape) {
			ScrollingTape t2 = (ScrollingTape)o;
			if (size() != t2.size())
				return false;
			if (firstDate == null) { 
				if (t2.getFirstDate() != null)
						return false;
			}
			else {
				if (!firstDate.equals(t2.getFirstDate()))
					return false;
			}
			if (recentDate == null) { 
				if (t2.getRecentDate() != null)
						return false;
			}
			else {
				if (!recentDate.equals(t2.getRecentDate()))
					return false;
			}
			return equalsTapeLines(this, t2, printDifferences);
		}
		else
			return false;
	}

	/**
	 * Compares lines index by index and stops at the first unequal pair, which is printed to
	 * standard output when requested.
	 */
	private boolean equalsTapeLines(ScrollingTape t1, ScrollingTape t2, boolean printDifferences) {
		if (t1.size() != t2.size())
			return false;
		else {
			for (int i = 0, size = t1.size(); i < size; i++) {
				ScrollingTapeLine l1 = t1.getLine(i);
				ScrollingTapeLine l2 = t2.getLine(i);
				if (!l1.equals(l2)) {
					if (printDifferences)
						System.out.println("Lines " + i + " differ: \n" + l1.toString() + "\n" + l2.toString() + "\n");
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Removes every leading line that shares the first line's calculation number; e.g. with
	 * calculation numbers 3,3,3,4,… it removes three lines and reports RemoveLinesAction(0, 3).
	 * The size check keeps the loop from reading an empty list.
	 */
	private void removeFirstLineCalculation() {
		updateDate();
		int removedCalculationNr = lines.get(0).getCalculationNr();
		int removeLines = 0;
		while (lines.size() > 0 && lines.get(0).getCalculationNr() == removedCalculationNr) {
			lines.remove(0);
			removeLines++;
		}
		setChanged();
		notifyObservers(new RemoveLinesAction(0, removeLines));
	}

	/**
	 * Copies the stored annotation, if present, and the stored line date onto the rebuilt line at
	 * the same index, which is correct only while replayed indices match stored indices, as the
	 * count checks in fromJson enforce.
	 */
	private void setAnnotationAndLineDate(JSONArray linesArray, int lineIndex, ScrollingTape scrollingTape)
			throws JSONException {
		JSONObject lineJson = linesArray.getJSONObject(lineIndex);
		ScrollingTapeLine line = scrollingTape.lines.get(lineIndex);
		String annotation = lineJson.optString("annotation", null);
		if (annotation != null)
			line.setAnnotation(annotation);
		line.setLineDate(JsonHelper.getDate(lineJson, "lineDate"));
	}

	/**
	 * Writes a class marker before the content, so the object can be recognised when read back.
	 */
	@Override
	public void buildJson(JsonStreamingBuilder writer) throws IOException, JSONException {
		writer.object();
		JsonHelper.putClassToJson(ScrollingTape.class, writer);
		Json.to(this, writer);
		writer.endObject();
	}

	/**
	 * Resets counters and dates and swaps in a new list, but leaves currentCalculation as it is;
	 * clearCalculation resets that separately.
	 */
	public void clear() {
		lines = new ArrayList<>();
		lineNr = 0;
		calculationNr = 0;
		calculationLineNr = 0;
		firstDate = null;
		recentDate = null;
		ClearAction action = new ClearAction();
		setChanged();
		notifyObservers(action);
	}
	
	public void clearCalculation() {
		currentCalculation = null;
	}

	/**
	 * Decrementing both counters lets the next append reuse the removed line's numbers, keeping
	 * lineNr consecutive. On an empty tape only the dates change and no observer is notified.
	 */
	public void deleteLastLine() {
		updateDate();
		int size = size();
		if (size >= 1) {
			int lineNumber = size-1;
			lines.remove(lineNumber);
			lineNr--;
			calculationLineNr--;
			setChanged();
			notifyObservers(new RemoveLinesAction(lineNumber, size));
		}
	}

	@Override
	public void fromJson(JSONObject json) throws JsonStructureException, JSONException {
		// The dates are restored first and saved in locals because the replay below runs appends
		// that call updateDate; the saved values are put back at the end.
		Json.from(json, this);
		Date firstDate = this.firstDate;
		Date recentDate = this.recentDate;
		

		// When the manager asks for a clear the stored lines are ignored and the tape is left
		// empty with null dates, since clear runs and the saved dates are not restored.
		if (clearScrollingTapeManager.shouldClear() ) {
			clear();
			return;
		}
		
		JSONArray linesArray = json.getJSONArray("lines");
		// Lines are written to, and counters set on, the calculator's tape, because the
		// calculator's own operations produce the lines during replay.
		ScrollingTape scrollingTape = calculator.getScrollingTape();
		for (int i = 0; i < linesArray.length(); i++) {
			// Snapshot before this stored line is replayed; previousLastLine stays null while the
			// tape holds fewer than two lines.
			int previousTapeSize = scrollingTape.size();
			int previousLastIndex = previousTapeSize - 1;
			ScrollingTapeLine previousLastLine = previousLastIndex > 0 ? scrollingTape.getLine(previousLastIndex) : null;
			JSONObject lineJson = linesArray.getJSONObject(i);
			CalculationMode calculationMode = null;
			// The counters are set one below the stored values so the first replayed start line
			// gets them back, e.g. stored lineNr 57 and calculationNr 12 become 56 and 11, then
			// startCalculation raises calculationNr to 12 and appendCalculationStartingLine raises
			// lineNr to 57. The first stored line must be a start line with calculation line nr 0.
			if (i == 0) {
				scrollingTape.lineNr = lineJson.getInt("lineNr") - 1;
				scrollingTape.calculationNr = lineJson.getInt("calculationNr") - 1;
				int calculationLineNr = lineJson.getInt("calculationLineNr");
				if (calculationLineNr != 0)
					throw new JSONException("Error reconstructing ScrollingTape line: "
							+ i
							+ ", first calculation should start with calculation line nr 1, found instead="
							+ calculationLineNr);
			}
			// A line without an operation JSON object only feeds the input register, mode or
			// parentheses below, and nothing is executed for it; taxLabel becomes the empty string
			// when absent.
			JSONObject operationJson = lineJson
					.optJSONObject("operation");
			Operation operation;
			CalculatorNumber taxRate = null; 
			String taxLabel = null;
			if (operationJson != null) {
				operation = JsonHelper.optEnum(
						Operation.class,
						operationJson,
						"operation");
				calculationMode = (CalculationMode) JsonHelper.createFromJson(operationJson.optJSONObject("calculationMode"));
				taxRate = (CalculatorNumber) JsonHelper.createFromJson(operationJson.optJSONObject("taxRate"));
				taxLabel = operationJson.optString("taxLabel");
			} else
				operation = null;
			LineType lineType = JsonHelper.getEnum(LineType.class,
					lineJson,
					"lineType");
			CalculatorNumber inputNumber = (CalculatorNumber) JsonHelper.createFromJson(lineJson
					.optJSONObject("inputNumber"));
			int openingParentheses = lineJson
					.optInt("openingParentheses");
			// Order matters: mode, input value and open parentheses must be in place before the
			// operation executes, because the calculator reads them while producing the tape
			// lines.
			if (calculationMode != null)
				calculator.getMode().setCalculationMode(calculationMode);
			if (inputNumber != null)
				calculator.getInputRegister().setValue(inputNumber);
			if (openingParentheses > 0)
				calculator.getInputParenthesesManager().incr(openingParentheses);
			if (operation != null)
				if (operation.isTaxOperation()) 
					calculator.executeTaxOperation(operation, taxRate, taxLabel);
				else
					calculator.execute(operation);
			int calculationLineNrJson = lineJson.getInt("calculationLineNr");
			// Only lines that produced tape output get their annotation and date now. A first
			// calculation line or an implicit interim result is created together with the line
			// before it, which is the start line or the interim line, so that earlier line is
			// filled in as well.
			if (calculationLineNrJson != 0
					&& !(lineType == LineType.INPUT && operation == null)) {
				setAnnotationAndLineDate(linesArray, i, scrollingTape);
				if ((calculationLineNrJson == 1 || lineType  == LineType.IMPLICIT_INTERIM_RESULT)
						&& i > 0)
					setAnnotationAndLineDate(linesArray, i - 1, scrollingTape);
			}
			// A start line, like an input without an operation, creates nothing when replayed; its
			// tape line appears with the next line, so afterwards the tape must hold exactly i
			// lines.
			if (calculationLineNrJson == 0) { 
				// no change for calculation start lines
				if (previousLastIndex != scrollingTape.size() - 1)
					throw new JSONException("Error reconstructing ScrollingTape line: "
							+ i
							+ ", for calculation start line, no line should be created");
				else if (i != scrollingTape.size())
					throw new JSONException(
							"Error reconstructing ScrollingTape line: "
									+ i
									+ ", wrong number of lines created: "
									+ scrollingTape.size()
									+ " instead of " + i);
			} else if (lineType == LineType.INPUT 
					&& operation == null ) {
				// no change for interim result before operation
				if (previousLastIndex != scrollingTape.size() - 1)
					throw new JSONException("Error reconstructing ScrollingTape line: "
							+ i
							+ ", for line before interim result, no line should be created");
				else if (i != scrollingTape.size())
					throw new JSONException(
							"Error reconstructing ScrollingTape line: "
									+ i
									+ ", wrong number of lines created: "
									+ scrollingTape.size()
									+ " instead of " + i);
			} else { 
				// These flags choose which expected line count applies. Every check below uses the
				// form previousTapeSize + k == size - 1, meaning k + 1 lines were added, e.g.
				// previousTapeSize 4 and size 6 means two new lines.
				boolean resultOperation = operation == Operation.RESULT || operation == Operation.PERCENTAGE_RESULT ||
						operation == Operation.CHANGE_SIGN_RESULT;
				boolean taxOperation = operation == Operation.TAX_PLUS || operation == Operation.TAX_SUBTRACT;
				boolean taxResultOnlyOperation = operation == Operation.TAX_PLUS_RESULT_ONLY || operation == Operation.TAX_SUBTRACT_RESULT_ONLY ;
				boolean closingParenthesesOperation = operation == Operation.CLOSING_PARENTHESIS;
				// True when the previous replay ended on a parentheses interim result without an
				// operation, which the next operation takes over instead of adding a new interim
				// line, so each expected count in those branches is one lower.
				boolean followsPrecedingInterimParenthesesLine =
						previousLastLine != null	&&
						previousLastLine.getLineType() == LineType.PARENTHESES_INTERIM_RESULT &&
						previousLastLine.getOperation() == null;
				if (!(resultOperation || taxOperation)) {
					if (closingParenthesesOperation) {
						if (calculationLineNrJson == 1) {
							// closing parenthesis as first line, is concatenated as interim line so 3 lines are created : start, first line, interim result)
							if (previousTapeSize + 2 != scrollingTape.size() - 1)
								throw new JSONException(	"Error reconstructing ScrollingTape line: "
										+ i
										+ ", for closing parenthesis as first line, 3 lines should be created (start, first, interim result)"	);
						}
						else if (lineType == LineType.IMPLICIT_INTERIM_RESULT) {
							if (followsPrecedingInterimParenthesesLine) {
								if (previousTapeSize + 1 != scrollingTape.size() - 1)
									throw new JSONException("Error reconstructing ScrollingTape line: "
										+ i
										+ ", for closing parenthesis with interim result after parenthesis interim result, 2 lines should be created instead of "
										+ (scrollingTape.size() - previousLastIndex - 1));
							}
							else if (previousTapeSize + 2 != scrollingTape.size() - 1)
								throw new JSONException("Error reconstructing ScrollingTape line: "
									+ i
									+ ", for closing parenthesis with interim result, 3 lines should be created instead of "
									+ (scrollingTape.size() - previousLastIndex - 1));
						}
						else if (lineType == LineType.PARENTHESES_INTERIM_RESULT) {
							if (previousTapeSize != scrollingTape.size() - 1)
								throw new JSONException(
									"Error reconstructing ScrollingTape line: "
											+ i
											+ ", for closing parenthesis line after parentheses interim result, 1 line should be created instead of "
											+ (scrollingTape.size() - previousLastIndex - 1));
						}
						else if (previousTapeSize + 1 != scrollingTape.size() - 1) {
							throw new JSONException("Error reconstructing ScrollingTape line: "
									+ i
									+ ", for closing parenthesis line, 2 lines should be created instead of "
									+ (scrollingTape.size() - previousLastIndex - 1));
						}
					}
					else if (taxResultOnlyOperation) {
						// A tax result-only operation adds exactly one line, which must then sit
						// at index i + 1, one past the stored line, so the tape holds i + 2 lines.
						if (previousTapeSize != scrollingTape.size() - 1)
							throw new JSONException("Error reconstructing ScrollingTape line: "
									+ i
									+ ", for tax result line, 1 line should be created instead of "
									+ (scrollingTape.size() - previousLastIndex - 1));
						else if (i + 1 != scrollingTape.size() - 1)
							throw new JSONException("Error reconstructing ScrollingTape line: "
									+ i
									+ ", wrong number of lines created: "
									+ scrollingTape.size()
									+ " instead of " + (i+2));
					}
					else {
						if (calculationLineNrJson == 1) {
							if (previousTapeSize + 1 != scrollingTape.size() - 1)
								throw new JSONException("Error reconstructing ScrollingTape line: "
								+ i
								+ ", for first calculation line, 2 lines should be created (start and first) instead of "
								+ (scrollingTape.size() - previousLastIndex - 1));
						}
						else if (lineType == LineType.RESULT) {
							// A non-result operation stored on a RESULT line adds no line, since
							// the result line already exists on the tape.
							if (previousLastIndex != scrollingTape.size() - 1)
								throw new JSONException("Error reconstructing ScrollingTape line: "
								+ i
								+ ", for result line, no line should be created");
						}
						else if (lineType == LineType.IMPLICIT_INTERIM_RESULT) {
							if (followsPrecedingInterimParenthesesLine) {
								if (previousTapeSize != scrollingTape.size() - 1)
									throw new JSONException("Error reconstructing ScrollingTape line: "
									+ i
									+ ", for operation with interim result after parenthesis interim result, 1 line should be created instead of "
									+ (scrollingTape.size() - previousLastIndex - 1));
							}
							else if (previousTapeSize + 1 != scrollingTape.size() - 1) // with interim line
								throw new JSONException("Error reconstructing ScrollingTape line: "
									+ i
									+ ", for operation with interim result, 2 lines should be created instead of "
									+ (scrollingTape.size() - previousLastIndex - 1));
						}
						else if (lineType == LineType.PARENTHESES_INTERIM_RESULT) {
							if (previousLastIndex != scrollingTape.size() - 1)
								throw new JSONException("Error reconstructing ScrollingTape line: "
										+ i
										+ ", for parentheses interim result line, no line should be created");
						}
						else	if (previousTapeSize != scrollingTape.size() - 1)
							throw new JSONException("Error reconstructing ScrollingTape line: "
								+ i
								+ ", for normal line, 1 line should be created instead of "
								+ (scrollingTape.size() - previousLastIndex - 1));
						// After any other non-result operation the stored line must be the last
						// one on the tape, i.e. the tape holds exactly i + 1 lines.
						if (i + 1 != scrollingTape.size())
							throw new JSONException(
									"Error reconstructing ScrollingTape, wrong number of lines created: "
											+ scrollingTape.size()
											+ " instead of " + (i+1));
					}
				} else {
					// result or tax operation
					if (calculationLineNrJson == 1) {
						// Result and tax operations always add one line beyond the operation's
						// own, so the branches below each expect one more line than their
						// non-result counterparts.
						if (previousTapeSize + 2 != scrollingTape.size() - 1)
							throw new JSONException("Error reconstructing ScrollingTape line: "
									+ i
									+ ", for result operation as first line, 3 lines should be created (start, first, result)");
					}
					else if (lineType != LineType.RESULT && lineType != LineType.PARENTHESES_INTERIM_RESULT) {
						if (lineType == LineType.IMPLICIT_INTERIM_RESULT) {
							if (followsPrecedingInterimParenthesesLine) {
								if (previousTapeSize + 1 != scrollingTape.size() - 1)
									throw new JSONException("Error reconstructing ScrollingTape line: "
										+ i
										+ ", for result operation with interim result after parenthesis interim result, 2 lines should be created instead of "
										+ (scrollingTape.size() - previousLastIndex - 1));
							}
							else if (previousTapeSize + 2 != scrollingTape.size() - 1)
								throw new JSONException("Error reconstructing ScrollingTape line: "
										+ i
										+ ", for result operation with interim result, 3 lines should be created instead of "
										+ (scrollingTape.size() - previousLastIndex - 1));
						}
						else if (previousTapeSize + 1 != scrollingTape.size() - 1)
							throw new JSONException("Error reconstructing ScrollingTape line: "
								+ i
								+ ", for result line, 2 lines should be created instead of "
								+ (scrollingTape.size() - previousLastIndex - 1));
					}
					else if (previousTapeSize != scrollingTape.size() - 1)
						throw new JSONException("Error reconstructing ScrollingTape line: "
							+ i
							+ ", for result operation in a result line, 1 line should be created instead of "
							+ (scrollingTape.size() - previousLastIndex - 1));
					// The extra result line means stored line i is no longer last: the tape must
					// hold i + 2 lines, e.g. stored index 3 gives five lines.
					if (i + 2 != scrollingTape.size())
						throw new JSONException("Error reconstructing ScrollingTape line: "
							+ i
							+ ", wrong number of lines created: "
							+ scrollingTape.size()
							+ " instead of " + (i+2));
				}
				// The rebuilt line at the stored index is checked field by field against its JSON
				// before the next stored line is replayed.
				ScrollingTapeLine resultLine = scrollingTape.lines.get(i);
				checkReconstructedTapeLine(lineJson, resultLine, i);
			}
		}
		
		// Puts back the saved dates, overwriting the values updateDate set during the replay.
		this.firstDate = firstDate;
		this.recentDate = recentDate;
	}

	public int getCalculationLineNr() {
		return calculationLineNr;
	}

	public ClearScrollingTapeManager getClearScrollingTapeManager() {
		return clearScrollingTapeManager;
	}

	public long getClearTapeInterval() {
		return clearScrollingTapeManager.getClearInterval();
	}

	public Date getFirstDate() {
		return firstDate;
	}

	/**
	 * Returns null on an empty tape rather than throwing.
	 */
	public ScrollingTapeLine getLastLine() {
		int lastLine = size();
		if (lastLine >= 1)
			return lines.get(lastLine - 1);
		else
			return null;
	}

	public ScrollingTapeLine getLine(int index) {
		if (index >= 0 && index < size()) {
			return lines.get(index);
		} else
			return null;
	}
	
	/**
	 * Line numbers run consecutively through the list because eviction removes from the front and
	 * deletion from the end, so the index is an offset; e.g. first line nr 41 and lineNr 45 give
	 * index 4. Numbers outside the tape give null.
	 */
	public ScrollingTapeLine getLineByLineNr(int lineNr) {
		if (size() == 0)
			return null;
		else {
			int firstLineOfTapeLineNr = lines.get(0).getLineNr();
			int index = lineNr - firstLineOfTapeLineNr;
			if (index >= 0 && index < size()) {
				return lines.get(index);
			} else
				return null;
		}
	}

	public ScrollingTapeLine getNext2LastLine() {
		int next2LastLine = size();
		if (next2LastLine >= 2)
			return lines.get(next2LastLine - 2);
		else
			return null;
	}
	
	/**
	 * Walks backwards from the second-to-last line within the last line's calculation: a
	 * closing-parenthesis operation raises the depth, a line's opening parentheses lower it. The
	 * first line at depth 0 with a dyadic operation is returned; a calculation boundary, a RESULT
	 * line or a negative depth, which means the search left an open group, end the walk with null.
	 */
	public ScrollingTapeLine getNext2LastLineWithOperation() {
		int next2LastIndex = size();
		if (next2LastIndex >= 2) {
			ScrollingTapeLine lastLine = getLastLine();
			if (lastLine.getOpeningParentheses() > 0)
				return null;
			if (lastLine.getLineType() == LineType.RESULT)
				return null;
			int currentCalculationNr = lastLine.getCalculationNr();
			// The iterator starts before the last line, so the first previous() call yields the
			// second-to-last line.
			ListIterator<ScrollingTapeLine> iter = lines.listIterator(next2LastIndex-1);
			int openingParentheses = 0;
			while (iter.hasPrevious()) {
				ScrollingTapeLine currentLine = iter.previous();
				if (currentLine.getCalculationNr() != currentCalculationNr)
					return null;
				ArithmeticOperation operation = currentLine.getOperation();
				if (operation != null && operation instanceof ClosingParenthesesOperation)
					openingParentheses++;
				// The depth is tested before this line's own opening parentheses are subtracted,
				// so a line that opens a group and carries a dyadic operation can itself be
				// returned.
				if (openingParentheses == 0)
					if (operation != null && operation instanceof DyadicOperation) {
						return currentLine;
					}
				openingParentheses -= currentLine.getOpeningParentheses();
				if (openingParentheses < 0) {
					return null;
				}
				if (currentLine.getLineType() == LineType.RESULT)
					return null;
			}
		}
		return null;
	}

	// Searches backwards within the current calculation for the first dyadic operation outside of parentheses
	// whose precedence is lower than that of pivotOperation; returns null if none is found.
	public ScrollingTapeLine getVeryEarlyLowerPrecendenceLine(ArithmeticOperation pivotOperation, OperationsMode operationsMode) {
		// Uses the same walk and depth rules as getNext2LastLineWithOperation, but a RESULT last
		// line does not end the search early, and at depth 0 any non-dyadic operation ends the
		// search with null.
		int next2LastLine = size();
		if (next2LastLine >= 2) {
			ScrollingTapeLine lastLine = getLastLine();
			if (lastLine.getOpeningParentheses() > 0)
				return null;
			int currentCalculationNr = lastLine.getCalculationNr();
			ListIterator<ScrollingTapeLine> iter = lines.listIterator(next2LastLine-1);
			int openingParentheses = 0;
			while (iter.hasPrevious()) {
				ScrollingTapeLine currentLine = iter.previous();
				if (currentLine.getCalculationNr() != currentCalculationNr)
					return null;
				ArithmeticOperation operation = currentLine.getOperation();
				if (operation != null && operation instanceof ClosingParenthesesOperation)
					openingParentheses++;
				if (openingParentheses == 0) {
					if (operation != null) {
						if (operation instanceof DyadicOperation) {
							// A positive comparison result selects this line; equal or opposite
							// results keep walking back.
							if (ArithmeticOperation.comparePrecedence(pivotOperation, operation, operationsMode) > 0) {
								return currentLine;
							}
						} else
							return null;
					}
				}
				openingParentheses -= currentLine.getOpeningParentheses();
				if (openingParentheses < 0) {
					return null;
				}
				if (currentLine.getLineType() == LineType.RESULT)
					return null;
			}
		}
		return null;
	}
	
	public Date getRecentDate() {
		return recentDate;
	}

	public String getStartCalculationLineAnnotationFormat() {
		return startCalculationLineAnnotationFormat;
	}

	/**
	 * The same condition fromJson uses to decide that the next operation takes over an existing
	 * interim line.
	 */
	public boolean lastLineIsParenthesesInterimResultWithoutOperation() {
		ScrollingTapeLine lastLine = getLastLine();
		return lastLine != null && lastLine.getLineType() == LineType.PARENTHESES_INTERIM_RESULT && 
				lastLine.getOperation() == null;
	}
	
	public void setClearTapeInterval(long clearTapeInterval) {
		clearScrollingTapeManager.setClearInterval(clearTapeInterval);
	}

	/**
	 * A null format is ignored, keeping the previous one.
	 */
	public void setStartCalculationLineAnnotationFormat(
			String startCalculationLineFormat) {
		if (startCalculationLineFormat != null)
			this.startCalculationLineAnnotationFormat = startCalculationLineFormat;
	}

	public int size() {
		return lines.size();
	}
	
	/**
	 * The order matters: the counter is incremented and the per-calculation line number reset
	 * before the start line is appended, so the start line carries the new calculation number and
	 * line nr 0.
	 */
	public void startCalculation(Calculation currentCalculation) {
		this.currentCalculation = currentCalculation;
		calculationNr++;
		calculationLineNr = 0;
		appendCalculationStartingLine();
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (ScrollingTapeLine l : lines) {
			b.append(l.toString());
			b.append('\n');
		}
		return b.toString();
	}

	/**
	 * firstDate is set only on the first update after construction or clear; recentDate changes on
	 * every edit.
	 */
	public void updateDate() {
		recentDate = new Date();
		if (firstDate == null)
			firstDate = new Date();
	}
	
}
