package net.ixtevia.calculator.expression;

/**
 * Implemented by objects that are notified when a child expression has changed.
 */
public interface Updatable {
	
	public void update() throws IllegalCyclicReferenceException;

}
