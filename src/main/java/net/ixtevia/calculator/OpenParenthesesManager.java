/*
 * Adds the input counter's count to this open count, then clears the input so the same parentheses
 * are not added twice.
 */
package net.ixtevia.calculator;

public class OpenParenthesesManager extends ParenthesesManagerWithNotification {

	public void handleParenthesesInput(InputParenthesesManager inputParenthesesManager) {
        incr(inputParenthesesManager.getNr()); 
		inputParenthesesManager.clear();
	}
}
