/*
 * Empty abstract class that declares no fields or methods.
 */
package net.ixtevia.calculator;

public abstract class CalculatorBase {

}
