package net.ixtevia.calculator.command;

import net.ixtevia.calculator.Accumulator;
import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.DisplayRegister;
import net.ixtevia.calculator.InputRegister;
import net.ixtevia.calculator.ParenthesesManagerWithNotification;
import net.ixtevia.calculator.Register;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.number.CalculatorNumber;

/**
 * <p>
 * Clears the state of the calculator. What is cleared (input, scrolling tape,
 * memory) is given by a {@link ClearConfig}. The specializations implement
 * the concrete buttons on the calculator, e.g. "clear entry" and "clear all".
 * </p>
 * <p>
 * In the case of clear entry the calculation tape and the memory are kept
 * and only the entry is cleared.
 * </p>
 * <p>
 * If the input is not cleared and there is no input, the displayed value is
 * put into the input register after clearing.
 * </p>
 * 
 *
 */
public class ClearCommand extends CalculatorCommand {
	/**
	 * Constant denoting that we have to clear everything.
	 */
	public static final ClearConfig CLEAR_ALL_CONFIG = new ClearConfig(true, true, true);
	/**
	 * Constant denoting that only currently entered input has to be cleared.
	 */
	public static final ClearConfig CLEAR_ENTRY_CONFIG = new ClearConfig(true, false, false);
	/**
	 * Constant denoting that only the scrolling tape has to be cleared.
	 */
	public static final ClearConfig CLEAR_TAPE_CONFIG = new ClearConfig(false, true, false);
	/**
	 * Constant denoting that only the memory has to be cleared.
	 */
	public static final ClearConfig CLEAR_MEMORY_CONFIG = new ClearConfig(false, false, true);

	/**
	 * Structure that denotes what should be cleared given the type of the
	 * clearing operation.
	 * 
	 *
	 */
	public static class ClearConfig {
		private boolean clearInput;
		private boolean clearTape;
		private boolean clearMemory;

		public ClearConfig(boolean clearInput, boolean clearTape,
				boolean clearMemory) {
			this.clearInput = clearInput;
			this.clearTape = clearTape;
			this.clearMemory = clearMemory;
		}

		/**
		 * Default constructor does nothing.
		 */
		public ClearConfig() {
		}

		public boolean isClearInput() {
			return clearInput;
		}

		public boolean isClearMemory() {
			return clearMemory;
		}

		public boolean isClearTape() {
			return clearTape;
		}

		public void setClearInput(boolean clearInput) {
			this.clearInput = clearInput;
		}

		public void setClearMemory(boolean clearMemory) {
			this.clearMemory = clearMemory;
		}

		public void setClearTape(boolean clearTape) {
			this.clearTape = clearTape;
		}
	}

	/**
	 * Configuration that can be set individually for each operation just
	 * denoting what has to be cleared.
	 */
	private ClearConfig clearConfig;

	/**
	 * @param calculator to command
	 * @param operation  the operation
	 * @param clearConfig configuration 
	 */
	public ClearCommand(Calculator calculator,
			CalculatorInterface.Operation operation, ClearConfig clearConfig) {
		super(calculator, operation);
		this.clearConfig = clearConfig;
	}

	public static ClearConfig createAllEnabledClearConfig(
			CalculatorInterface calculator) {
		return new ClearConfig(isClearInputEnabled(calculator),
				isClearTapeEnabled(calculator),
				isClearMemoryEnabled(calculator));
	}

	public static boolean isClearEnabled(CalculatorInterface calculator) {
		return isClearMemoryEnabled(calculator)
				|| isClearTapeEnabled(calculator)
				|| isClearInputEnabled(calculator);
	}

	public static boolean isClearInputEnabled(CalculatorInterface calculator) {
		return !calculator.getInputRegister().isEmpty()
				|| !calculator.getAccumulator().isEmpty();
	}

	public static boolean isClearMemoryEnabled(CalculatorInterface calculator) {
		return !calculator.getMemoryRegister().isEmpty();
	}

	public static boolean isClearTapeEnabled(CalculatorInterface calculator) {
		return calculator.getScrollingTape().size() > 0;
	}

	@Override
	public boolean checkDoIt() {
		return isClearEnabled(calculator);
	}

	@Override
	public void doIt() {
		final Accumulator accumulator = this.calculator.getAccumulator();
		final InputRegister inputRegister = this.calculator.getInputRegister();
		final ParenthesesManagerWithNotification inputParenthesesManager = this.calculator.getInputParenthesesManager();
		final ParenthesesManagerWithNotification openParenthesesManager = this.calculator.getOpenParenthesesManager();
		final DisplayRegister displayRegister = this.calculator.getDisplayRegister();
		final Register memoryRegister = this.calculator.getMemoryRegister();
		final ScrollingTape scrollingTape = this.calculator.getScrollingTape();

		CalculatorNumber numberToSettle = null; // number in the display to "settle down"

		//--- Clear Input Register and Display Register
		if (clearConfig.isClearInput()) {
			accumulator.setShowInterimResult(false);
			inputRegister.clear();
			inputParenthesesManager.clear();
		} else if (!this.calculator.hasInput()) {
			numberToSettle = displayRegister.getValue();
		}

		//--- Clear Memory
		if (clearConfig.isClearMemory()) {
			memoryRegister.clear();
		}

		//--- Clear Tape
		if (clearConfig.isClearTape()) {
			this.calculator.clearCurrentCalculation();
			this.calculator.clearPendingOperations();
			scrollingTape.clear();
			openParenthesesManager.clear();
		}
		
		//--- "settle down" the display
		if( numberToSettle != null) {
			inputRegister.setValue(numberToSettle);
		}
		this.calculator.callGarbageCollection();
	}
}
