/*
 * Runs the calculator: each operation goes through the command factory to a command whose doIt
 * works on the state held here, namely the registers, the pending operations stack, both
 * parentheses managers, the scrolling tape and the current calculation. A new calculation starts
 * with a first number, which is pushed as an expression onto that calculation's interim result
 * stack. The accumulator observes only the current calculation, so it follows the top of that
 * stack. Changes to the pending operations notify this object's observers. The nested Json helper
 * saves and restores the state, writing and reading the same six keys in the same order.
 */
package net.ixtevia.calculator;

import java.io.IOException;
import java.util.Observable;

import net.ixtevia.calculator.command.ArithmeticOperation;
import net.ixtevia.calculator.command.CalculatorCommandFactory;
import net.ixtevia.calculator.command.CalculatorCommandFactoryInterface;
import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.expression.Calculation;
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.expression.IllegalCyclicReferenceException;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.expression.Value;
import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.JsonStructureException;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calculator. It owns the registers, the pending operations, the parentheses managers,
 * the scrolling tape and the current calculation, and runs the commands its command factory creates.
 * Observers are notified when the pending operations change.
 */
public class Calculator extends Observable implements CalculatorInterface {

	/**
	 * Holds the JSON keys and both directions of the conversion. A key added in to must also be
	 * read in from, because from fetches each key with a getter that throws JSONException when the
	 * key is missing.
	 */
	protected static class Json {
		private static final String MODE = "mode";
		private static final String SCROLLING_TAPE = "scrollingTape";
		private static final String MEMORY_REGISTER = "memoryRegister";
		private static final String INPUT_REGISTER = "inputRegister";
		private static final String INPUT_PARENTHESES = "inputParentheses";
		private static final String SHOW_INTERIM_RESULT = "showInterimResult";

		protected static void from(JSONObject json, Calculator calculator) throws JsonStructureException, JSONException {
			// Starts from the state the clear-all command leaves, so nothing from the calculation
			// in progress mixes with the restored one.
			calculator.clearAll();
			calculator.mode.fromJson(json.getJSONObject(MODE));
			// replaying the tape sets the calculation mode of each operation
			CalculationMode calculationMode = calculator.mode.getCalculationMode();
			calculator.scrollingTape.fromJson(json.getJSONObject(SCROLLING_TAPE));
			// Without this step, the mode would keep whatever calculation mode the last replayed
			// operation set, instead of the one read from the saved mode.
			calculator.mode.setCalculationMode(calculationMode);
			calculator.memoryRegister.fromJson(json.getJSONObject(MEMORY_REGISTER));
			calculator.inputRegister.fromJson(json.getJSONObject(INPUT_REGISTER));
			calculator.inputParenthesesManager.fromJson(json.getJSONObject(INPUT_PARENTHESES));
			// Set last because setShowInterimResult notifies the accumulator's observers, and at
			// that point they see the registers and the tape already restored.
			calculator.accumulator.setShowInterimResult(json.getBoolean(SHOW_INTERIM_RESULT));
		}

		/**
		 * Writes keys into an object that the caller has already opened; buildJson wraps them with
		 * the class marker.
		 */
		protected static void to(Calculator calculator, JsonStreamingBuilder builder) throws IOException, JSONException {
			builder.key(MODE);
			calculator.mode.buildJson(builder);
			builder.key(SCROLLING_TAPE);
			calculator.scrollingTape.buildJson(builder);
			builder.key(MEMORY_REGISTER);
			calculator.memoryRegister.buildJson(builder);
			builder.key(INPUT_REGISTER);
			calculator.inputRegister.buildJson(builder);
			builder.key(INPUT_PARENTHESES);
			calculator.inputParenthesesManager.buildJson(builder);
			builder.key(SHOW_INTERIM_RESULT);
			builder.value(calculator.accumulator.isShowInterimResult());
		}
	}

	/**
	 * Only stored and returned here; it is not part of the JSON state.
	 */
	private boolean dev;
	private CalculatorModeManager mode;
	private InputRegister inputRegister;
	private InputRegister numberInputRegister;
	private MemoryRegister memoryRegister;
	private Accumulator accumulator;
	private DisplayRegister displayRegister;
	/**
	 * Field initializers run before the constructor body, so these four objects already exist when
	 * any component below receives this.
	 */
	private OperationsStack pendingOperations = new OperationsStack();
	private InputParenthesesManager inputParenthesesManager = new InputParenthesesManager();
	private OpenParenthesesManager openParenthesesManager = new OpenParenthesesManager();
	private TaxConfiguration configuration = new TaxConfiguration();
	private CalculatorCommandFactory commandFactory;
	private PercentageInputManager percentageInputManager;
	private ScrollingTape scrollingTape;
	private Calculation currentCalculation;

	/**
	 * Each component gets this while later fields are still unassigned. For example, inputRegister
	 * is built while accumulator is still null, so a component constructor must not reach fields
	 * that are assigned after it.
	 */
	public Calculator() {
		mode = new CalculatorModeManager(this);
		inputRegister = new InputRegister(this);
		numberInputRegister = new InputRegister(this);
		memoryRegister = new MemoryRegister(this);
		accumulator = new Accumulator(this);
		displayRegister = new DisplayRegister(this);
		commandFactory = new CalculatorCommandFactory(this);
		percentageInputManager = new PercentageInputManager(this);
		scrollingTape = new ScrollingTape(this);
	}

	@Override
	public void buildJson(JsonStreamingBuilder builder) throws IOException, JSONException {
		// The class marker from JsonHelper comes first, then the data keys, all inside one object.
		builder.object();
		JsonHelper.putClassToJson(Calculator.class, builder);
		Json.to(this, builder);
		builder.endObject();
	}

	@Override
	public void fromJson(JSONObject json) throws JsonStructureException, JSONException {
		Json.from(json, this);
	}

	public void callGarbageCollection() {
		// This is only a request to the JVM, which may collect later or not at all.
		System.gc();
	}

	@Override
	public void clearAll() {
		execute(Operation.CLEAR_ALL);
	}

	@Override
	public void clearCurrentCalculation() {
		// Detaching first makes the accumulator stop listening to the old calculation and refresh,
		// so it is empty before the tape drops the calculation.
		setCurrentCalculation(null);
		scrollingTape.clearCalculation();
	}

	public void clearPendingOperations() {
		pendingOperations.clear();
		// java.util.Observable ignores notifyObservers unless setChanged was called first, so
		// every mutator here calls both.
		setChanged();
		notifyObservers();
	}

	@Override
	public void execute(Operation operation) {
		execute(commandFactory.create(operation));
	}

	private static void execute(CalculatorCommandInterface command) {
		try {
			// Only the overflow is caught; any other exception from the command reaches the
			// caller.
			command.doIt();
		} catch (InterimResultStackOverflowException e) {
			// the operation is dropped, the calculation stays as it was
		}
	}

	@Override
	public void executeTaxOperation(Operation operation, int taxPercentageRateIndex) {
		execute(commandFactory.createTaxOperation(operation, taxPercentageRateIndex));
	}

	@Override
	public void executeTaxOperation(Operation operation, CalculatorNumber taxPercentage, String valueResultLabel) {
		execute(commandFactory.createTaxOperation(operation, taxPercentage, valueResultLabel));
	}

	@Override
	public Accumulator getAccumulator() {
		return accumulator;
	}

	@Override
	public CalculatorCommandFactoryInterface getCommandFactory() {
		return commandFactory;
	}

	@Override
	public TaxConfiguration getConfiguration() {
		return configuration;
	}

	public Calculation getCurrentCalculation() {
		return currentCalculation;
	}

	/**
	 * Returns the top of the current calculation's interim result stack.
	 * @return the current interim result, null without a calculation
	 */
	public Expression getCurrentCalculationInterimResult() {
		return currentCalculation == null ? null : currentCalculation.topInterimResultStack();
	}

	@Override
	public DisplayRegister getDisplayRegister() {
		return displayRegister;
	}

	@Override
	public InputParenthesesManager getInputParenthesesManager() {
		return inputParenthesesManager;
	}

	@Override
	public InputRegister getInputRegister() {
		return inputRegister;
	}

	@Override
	public MemoryRegister getMemoryRegister() {
		return memoryRegister;
	}

	@Override
	public CalculatorModeManager getMode() {
		return mode;
	}

	@Override
	public InputRegister getNumberInputRegister() {
		return numberInputRegister;
	}

	@Override
	public OpenParenthesesManager getOpenParenthesesManager() {
		return openParenthesesManager;
	}

	@Override
	public OperationsStack getPendingOperations() {
		return pendingOperations;
	}

	@Override
	public PercentageInputManager getPercentageInputManager() {
		return percentageInputManager;
	}

	@Override
	public ScrollingTape getScrollingTape() {
		return scrollingTape;
	}

	@Override
	public int getTotalOpenParentheses() {
		// Sums the counts of both parentheses managers; for example, counts of 2 and 1 give 3.
		return openParenthesesManager.getNr() + inputParenthesesManager.getNr();
	}

	@Override
	public boolean hasInput() {
		return !inputRegister.isEmpty();
	}

	public boolean isDev() {
		return dev;
	}

	public ArithmeticOperation popPendingOperation() {
		// The pop happens before notifying, so observers already see the shortened stack.
		ArithmeticOperation operation = pendingOperations.pop();
		setChanged();
		notifyObservers();
		return operation;
	}

	/**
	 * Pushes the expression onto the current calculation's interim result stack;
	 * an operator takes its operands from the top of that stack.
	 * @param expression the expression to push
	 * @throws InterimResultStackOverflowException if the interim result stack is full
	 */
	public void pushExpression(Expression expression) throws InterimResultStackOverflowException {
		try {
			// A cyclic reference becomes an InternalError, which is unchecked, so callers only
			// declare the overflow.
			expression.pushInterimResultStack();
		} catch (IllegalCyclicReferenceException e) {
			throw new InternalError("Cyclic reference in the current calculation.");
		}
	}

	public Expression pushNumberAsExpression(CalculatorNumber number) throws InterimResultStackOverflowException {
		// The value is bound to whatever calculation is current at the call, so a calculation must
		// be set first; startNewCalculationWithNumber does that before it pushes.
		Expression expression = new Value(currentCalculation, number);
		pushExpression(expression);
		return expression;
	}

	public void pushPendingOperation(ArithmeticOperation operation) throws InterimResultStackOverflowException {
		// If push throws the overflow, the notification lines are skipped and observers hear
		// nothing.
		pendingOperations.push(operation);
		setChanged();
		notifyObservers();
	}

	public void setDev(boolean dev) {
		this.dev = dev;
	}

	private void setCurrentCalculation(Calculation calculation) {
		if (currentCalculation != null) {
			// Removing the accumulator from the old calculation stops a replaced calculation from
			// still refreshing it.
			currentCalculation.deleteObserver(accumulator);
		}
		currentCalculation = calculation;
		if (calculation != null) {
			calculation.addObserver(accumulator);
		}
		// Called directly because a null calculation cannot notify anyone. The accumulator then
		// tells its own observers, which covers both starting and clearing a calculation.
		accumulator.update(calculation, null);
	}

	/**
	 * Starts a new calculation on the scrolling tape whose first expression is the given number.
	 * @param number the first number of the new calculation
	 * @return the expression of the number
	 * @throws InterimResultStackOverflowException if the interim result stack is full
	 */
	public Expression startNewCalculationWithNumber(CalculatorNumber number) throws InterimResultStackOverflowException {
		// Order matters here: the calculation must be current before the tape records it and
		// before the number's Value is bound to it.
		setCurrentCalculation(new Calculation());
		scrollingTape.startCalculation(currentCalculation);
		return pushNumberAsExpression(number);
	}
}
