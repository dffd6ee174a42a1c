package net.ixtevia.calculator;

import java.util.Observer;

import net.ixtevia.calculator.command.CalculatorCommandFactoryInterface;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.calculator.number.CalculatorNumber;

/**
 * Public interface of the calculator.
 */
public interface CalculatorInterface extends Jsonable {
	/**
	 * Calculator operations. The {@link #execute(Operation)}
	 * distinguishes between these operations to perform the action
	 * a calculator operation or user request represents.
	 * 
	 * @see Calculator#execute(Operation)
	 */
	static public enum Operation {
		/**
		 * Add digits from the number pad to enter a number.
		 */
		NUMERIC_INPUT,
		
		/**
		 * Enter a decimal point to enter a decimal value.
		 */
		DECIMAL_POINT,
		
		/**
		 * Convert input value to a percentage number.
		 */
		PERCENTAGE_INPUT,
		
		/**
		 * Add to the accumulator.
		 */
		PLUS,
		
		/**
		 * Subtract from the accumulator.
		 */
		SUBTRACT,
		
		/**
		 * Multiply with the accumulator.
		 */
		MULTIPLY,
		
		/**
		 * Divide the accumulator.
		 */
		DIVIDE,
		
		/**
		 * The current input should be cleared.
		 */
		CLEAR_ENTRY,
		
		/**
		 * The end of the current input should be cleared.
		 */
		BACKSPACE,
		
		/**
		 * A special operation which may change the sign of pending input, stored in memory or an accumulator.
		 */
		GENERAL_CHANGE_SIGN,
		
		/**
		 * Return a result for an operation which had pending input.
		 */
		RESULT,
		
		/**
		 * Return a result for a percentage operation.
		 */
		PERCENTAGE_RESULT,
		
		/**
		 * Return a result for a percentage input operation.
		 */
		PERCENTAGE_INPUT_RESULT,

		/**
		 * Parentheses close.
		 */
		CLOSING_PARENTHESIS,
		
		/**
		 * Parentheses open with an existing input.
		 */
		OPENING_PARENTHESIS_INPUT,
		
		/**
		 * Parentheses open.
		 */
		OPENING_PARENTHESIS,
		
		/**
		 * Tax plus percentage result.
		 */
		TAX_PLUS_RESULT,
		
		/**
		 * Tax subtract percentage result. 
		 */
		TAX_SUBTRACT_RESULT,
				
		/**
		 * Store the content of the display in memory.
		 */
		MEMORY_STORE,
		
		/**
		 * Add the content of the display to the memory.
		 */
		MEMORY_PLUS,
		
		/**
		 * Subtract the content of the display from the memory.
		 */
		MEMORY_SUBTRACT,
		
		/**
		 * Clear the memory.
		 */
		MEMORY_CLEAR,
		
		/**
		 * Recall the memory.
		 */
		MEMORY_RECALL,
				
		/**
		 * Clear all.
		 */
		CLEAR_ALL,
		
		/**
		 * Clear the scrolling tape.
		 */
		CLEAR_TAPE,
		
		/**
		 * Paste a scrolling tape line as input.
		 */
		PASTE_TAPE_LINE_AS_INPUT,
		
		/**
		 * Calculate a smart percentage operation.
		 */
		SMART_PERCENTAGE,
		
		
		// Input Commands
		
		/**
		 * Add digits from the number pad to enter a number.
		 */
		NUMERIC_INPUT_COMMAND,
		
		/**
		 * Enter a decimal point to enter a decimal value.
		 */
		DECIMAL_POINT_INPUT_COMMAND,
		
		/**
		 * Convert input value to a percentage number.
		 */
		PERCENTAGE_INPUT_COMMAND,
		
		/**
		 * Clear the current input.
		 */
		CLEAR_ENTRY_INPUT_COMMAND,
		
		/**
		 * Delete the last input.
		 */
		BACKSPACE_INPUT_COMMAND,
		
		/**
		 * Change the sign of the input.
		 */
		CHANGE_SIGN_INPUT_COMMAND,
		
		/**
		 * Paste a number as input.
		 */
		PASTE_NUMBER_INPUT_COMMAND,
		
		/**
		 * Paste a string as input.
		 */
		PASTE_STRING_INPUT_COMMAND,
		
		
		// Result Commands
		
		/**
		 * Change the sign of the result.
		 */
		CHANGE_SIGN_RESULT,

		/**
		 * Tax plus.
		 */
		TAX_PLUS,
				
		/**
		 * Tax plus percentage result.
		 */
		TAX_PLUS_RESULT_ONLY,
		
		/**
		 * Tax subtract. 
		 */
		TAX_SUBTRACT,
		
		/**
		 * Tax subtract percentage result. 
		 */
		TAX_SUBTRACT_RESULT_ONLY,

		/**
		 * Clear.
		 */
		CLEAR;
		
		/**
		 * Returns true if this operation is a tax operation.
		 * @return true if this operation is a tax operation
		 */
		public boolean isTaxOperation() {
			return (this == TAX_PLUS || 
				 	this == TAX_PLUS_RESULT_ONLY || 
				 	this == TAX_PLUS_RESULT || 
				 	this == TAX_SUBTRACT ||
				 	this == TAX_SUBTRACT_RESULT_ONLY ||
					this == TAX_SUBTRACT_RESULT);
		}
	}

	/**
	 * Registers the given observer to the calculator to receive update callbacks.
	 * @param o the observer to be registered
	 */
	void addObserver(Observer o);
	
	/**
	 * Clears the calculator.
	 */
	void clearAll();
	
	/**
	 * Clear the current calculation.
	 */
	void clearCurrentCalculation();

	/**
	 * Executes the desired calculator operation.
	 * @param operation operation to execute on the calculator
	 */
	void execute(Operation operation);

	/**
	 * Executes the desired tax calculator operation with the given tax percentage.
	 * @param operation operation to execute
	 * @param taxPercentageRateIndex the tax percentage rate index
	 */
	void executeTaxOperation(Operation operation, int taxPercentageRateIndex);

	/**
	 * Executes the desired tax calculator operation with the given tax percentage.
	 * @param operation operation to execute
	 * @param taxPercentage the tax percentage
	 * @param valueResultLabel the tax value result label
	 */
	void executeTaxOperation(Operation operation, CalculatorNumber taxPercentage, String valueResultLabel);

	/**
	 * Returns the accumulator.
	 * @return the accumulator
	 */
	Accumulator getAccumulator();

	/**
	 * Returns the command factory to create calculator commands.
	 * @return the command factory
	 */
	CalculatorCommandFactoryInterface getCommandFactory();

	/**
	 * Returns the tax configuration for this calculator.
	 * @return the tax configuration.
	 */
	TaxConfiguration getConfiguration();

	/**
	 * Returns the display register.
	 * @return the display register
	 */
	DisplayRegister getDisplayRegister();

	/**
	 * Returns the input parentheses manager.
	 * @return the input parentheses manager.
	 */
	InputParenthesesManager getInputParenthesesManager();

	/**
	 * Returns the input register.
	 * @return the input register
	 */
	InputRegister getInputRegister();

	/**
	 * Returns the memory register.
	 * @return the memory register
	 */
	MemoryRegister getMemoryRegister();

	/**
	 * Returns the mode manager.
	 * @return the mode manager.
	 */
	CalculatorModeManager getMode();

	/**
	 * Returns the number input register.
	 * @return the number input register
	 */
	InputRegister getNumberInputRegister();

	/**
	 * Returns the open parentheses manager.
	 * @return the open parentheses manager
	 */
	OpenParenthesesManager getOpenParenthesesManager();

	/**
	 * Returns the pending operations stack.
	 * @return the pending operations stack
	 */
	OperationsStack getPendingOperations();

	/**
	 * Returns a percentage input manager for the calculator.
	 * @return the percentage input manager for the calculator
	 */
	PercentageInputManager getPercentageInputManager();

	/**
	 * Returns the scrolling tape.
	 * @return the scrolling tape
	 */
	ScrollingTape getScrollingTape();

	/**
	 * Returns the total number of open parentheses.
	 * @return the total number of open parentheses
	 */
	int getTotalOpenParentheses();

	/**
	 * Returns true if there is input in the current input register.
	 * @return true if there is input in the current input register
	 */
	boolean hasInput();

}
