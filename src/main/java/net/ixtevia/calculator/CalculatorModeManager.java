/*
 * Holds the calculator's calculation, input/output, operations and scrolling tape mode objects and
 * exposes their settings as getters and setters, most of which notify Observable observers after
 * the change. Changes to the calculation mode, precision, decimal places or fixed point arithmetic
 * first call switchMode on each input register that holds input, but only once a calculator has
 * been given through the constructor or setCalculator. The nested Json class writes the four modes
 * under their own keys and reads them back into this manager.
 */
package net.ixtevia.calculator;

import java.io.IOException;
import java.util.Observable;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.JsonStructureException;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode Manager. Controls the calculation, input/output,
 * operations and scrolling tape modes.
 */
public class CalculatorModeManager extends Observable implements Jsonable {
	protected static class Json {
		private static final String CALCULATION_MODE = "calculationMode";

		private static final String INPUT_OUTPUT_MODE = "inputOutputMode";
		
		private static final String SCROLLING_TAPE_MODE = "scrollingTapeMode";

		static final String OPERATIONS_MODE = "operationsMode";
		
		/**
		 * Each mode field is replaced only when JsonHelper.createFromJson returns non-null, so a
		 * null result keeps the current mode; optJSONObject yields null for an absent key. Nothing
		 * here notifies observers or switches input registers.
		 */
		protected static void from(JSONObject json, CalculatorModeManager modeManager) throws JsonStructureException, JSONException {
			CalculationMode calculationMode = (CalculationMode) JsonHelper.createFromJson(json.optJSONObject(CALCULATION_MODE));
			if (calculationMode != null) {
				modeManager.calculationMode = calculationMode;
			}
			InputOutputMode inputOutputMode = (InputOutputMode) JsonHelper.createFromJson(json.optJSONObject(INPUT_OUTPUT_MODE));
			if (inputOutputMode != null) {
				modeManager.inputOutputMode = inputOutputMode;
			}
			OperationsMode operationsMode = (OperationsMode) JsonHelper.createFromJson(json.optJSONObject(OPERATIONS_MODE));
			if (operationsMode != null) {
				modeManager.operationsMode = operationsMode;
			}
			ScrollingTapeMode scrollingTapeMode = (ScrollingTapeMode) JsonHelper.createFromJson(json.optJSONObject(SCROLLING_TAPE_MODE));
			if (scrollingTapeMode != null) {
				modeManager.scrollingTapeMode = scrollingTapeMode;
			}
		}
		
		/**
		 * Writes a key followed by the mode's own JSON object, four times in a fixed order;
		 * buildJson is called directly on each field, so none of them may be null here.
		 */
		protected static void to(CalculatorModeManager modeManager, JsonStreamingBuilder builder) throws IOException, JSONException {
			builder.key(CALCULATION_MODE);
			modeManager.calculationMode.buildJson(builder);
			builder.key(INPUT_OUTPUT_MODE);
			modeManager.inputOutputMode.buildJson(builder);
			builder.key(OPERATIONS_MODE);
			modeManager.operationsMode.buildJson(builder);
			builder.key(SCROLLING_TAPE_MODE);
			modeManager.scrollingTapeMode.buildJson(builder);
		}
	}
	/**
	 * Null after the no-argument constructor until setCalculator is called; while it is null,
	 * updateCurrentInput does nothing.
	 */
	private CalculatorInterface calculator;

	private CalculationMode calculationMode = new CalculationMode();
	
	private InputOutputMode inputOutputMode = new InputOutputMode();
	
	private OperationsMode operationsMode = new OperationsMode();

	private ScrollingTapeMode scrollingTapeMode = new ScrollingTapeMode();

	public CalculatorModeManager() {
		
	}
	
	public CalculatorModeManager(CalculatorInterface calculator) {
		this.calculator = calculator;
	}

	/**
	 * Calls switchMode on the input register and on the number input register, each only if it
	 * currently holds input, so empty registers are left untouched. Callers run this before
	 * notifying observers, so observers see the already switched input.
	 */
	private void updateCurrentInput() {
		if (calculator != null) {
			InputRegister inputRegister = calculator.getInputRegister();
			if (inputRegister.hasInput()) {
				inputRegister.switchMode();
			}
			inputRegister = calculator.getNumberInputRegister();
			if (inputRegister.hasInput()) {
				inputRegister.switchMode();
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * @see net.ixtevia.calculator.json.Jsonable#buildJson(net.ixtevia.jsonbuilder.JsonStreamingBuilder)
	 */
	@Override
	public void buildJson(JsonStreamingBuilder builder) throws IOException, JSONException {
		builder.object();
		JsonHelper.putClassToJson(CalculatorModeManager.class, builder);
		Json.to(this, builder);
		builder.endObject();
	}
	/*
	 * (non-Javadoc)
	 * @see net.ixtevia.calculator.json.Jsonable#fromJson(org.json.JSONObject)
	 */
	@Override
	public void fromJson(JSONObject json) throws JsonStructureException, JSONException {
		// Restoring modes this way sends no observer notification and does not switch any pending
		// input.
		Json.from(json, this);
	}
	
	public CalculationMode getCalculationMode() {
		return calculationMode;
	}
	
	public int getDecimalPlaces() {
		return calculationMode.getDecimalPlaces();
	}

	public char getDecimalSeparator() {
		return inputOutputMode.getDecimalSeparator();
	}
	
	public InputOutputMode.GroupingAndDecimalSeparator getGroupingAndDecimalSeparator() {
		return inputOutputMode.getGroupingAndDecimalSeparator();
	}
	
	public char getGroupingSeparator() {
		return inputOutputMode.getGroupingSeparator();
	}

	public InputOutputMode getInputOutputMode() {
		return inputOutputMode;
	}
	
	public OperationsMode getOperationsMode() {
		return operationsMode;
	}
	
	public int getPrecision() {
		return calculationMode.getPrecision();
	}
	
	public CalculationMode.Rounding getRounding() {
		return calculationMode.getRounding();
	}
	
	public ScrollingTapeMode getScrollingTapeMode() {
		return scrollingTapeMode;
	}

	/**
	 * Returns true if automatic decimal point insertion is enabled and false otherwise.
	 * @return true if automatic decimal point insertion is enabled and false otherwise
	 */
	public boolean isAutoInsertDecimalPoint() {
		return inputOutputMode.isAutoInsertDecimalPoint();
	}

	/**
	 * Returns the fixed point arithmetic mode flag.
	 * @return the fixed point arithmetic mode flag
	 */
	public boolean isFixedPointArithmetic() {
		return calculationMode.isFixedPointArithmetic();
	}
	
	/**
	 * Returns true if interim result operation precedence display is enabled and false otherwise.
	 * This mode requires the order of operations to be set to standard. If standard order of operations
	 * is not used, then this method returns false.
	 * @return true if interim result operation precedence display is enabled, given an order of operations
	 * of standard and false otherwise
	 */
	public boolean isInterimResultOpPrecedenceDisplay() {
		// Both conditions must hold: for example, STANDARD order with DISPLAY gives true, while
		// any other order of operations gives false whatever the tape setting is.
		return operationsMode.getOrderOfOperations() == OperationsMode.OrderOfOperations.STANDARD &&
			   scrollingTapeMode.getInterimResultOpPrecedenceDisplay() == ScrollingTapeMode.InterimResultOpPrecedenceDisplay.DISPLAY;
	}
	
	public void setAutoInsertDecimalPoint(boolean autoInsertDecimalPoint) {
		inputOutputMode.setAutoInsertDecimalPoint(autoInsertDecimalPoint);
		// setChanged must come before notifyObservers; without it java.util.Observable skips the
		// notification.
		setChanged();
		notifyObservers();
	}
	
	public void setCalculationMode(CalculationMode calculationMode) {
		// The field is replaced, not copied into, so later setters such as setDecimalPlaces act on
		// the new object and no longer reach the old one.
		this.calculationMode = calculationMode;
		updateCurrentInput();
		setChanged();
		notifyObservers();
	}

	/**
	 * Package-private, used to attach the calculator after construction so that updateCurrentInput
	 * can reach its input registers.
	 */
	void setCalculator(CalculatorInterface calculator) {
		this.calculator = calculator;
	}
	
	public void setDecimalPlaces(int decimalPlaces) {
		calculationMode.setDecimalPlaces(decimalPlaces);
		updateCurrentInput();
		setChanged();
		notifyObservers();
	}
	
	public void setFixedPointArithmetic(boolean fixedPointArithmetic) {
		calculationMode.setFixedPointArithmetic(fixedPointArithmetic);
		updateCurrentInput();
		setChanged();
		notifyObservers();
	}
	
	public void setGroupingAndDecimalSeparator(InputOutputMode.GroupingAndDecimalSeparator groupingAndDecimalSeparator) {
		inputOutputMode.setGroupingAndDecimalSeparator(groupingAndDecimalSeparator);
		setChanged();
		notifyObservers();
	}
	
	public void setOperationsMode(OperationsMode operationsMode) {
		this.operationsMode = operationsMode;
		setChanged();
		notifyObservers();
	}
	
	public void setPrecision(int precision) {
		calculationMode.setPrecision(precision);
		updateCurrentInput();
		setChanged();
		notifyObservers();
	}
	
	public void setRounding(CalculationMode.Rounding rounding) {
		// Unlike precision and decimal places, a rounding change only notifies observers and
		// leaves pending input unswitched.
		calculationMode.setRounding(rounding);
		setChanged();
		notifyObservers();
	}
	
	public void setScrollingTapeMode(ScrollingTapeMode scrollingTapeMode) {
		// This setter neither switches input nor calls setChanged or notifyObservers, so observers
		// learn nothing of the new tape mode.
		this.scrollingTapeMode = scrollingTapeMode;
	}
	
	/**
	 * Returns true if automatic decimal point insertion is currently used.
	 * @return true if automatic decimal point insertion is currently used
	 */
	public boolean useAutoInsertDecimalPoint() {
		// Auto insertion counts only under fixed point arithmetic: auto insert enabled with fixed
		// point off gives false, and both enabled gives true.
		return isAutoInsertDecimalPoint() && isFixedPointArithmetic();
	}

}
