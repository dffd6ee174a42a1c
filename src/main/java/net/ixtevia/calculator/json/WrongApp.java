/*
 * JsonStructureException subtype with only no-arg and message constructors; catching the base type
 * also catches it.
 */
package net.ixtevia.calculator.json;

public class WrongApp extends JsonStructureException {
	private static final long serialVersionUID = 6836505364389535987L;

	public WrongApp() {
		super();
	}

	public WrongApp(String message) {
		super(message);
	}
}
