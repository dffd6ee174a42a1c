/*
 * Checked exception that Jsonable.fromJson declares for JSON whose structure is rejected; the
 * version and app exceptions extend it, so one catch covers all of them.
 */
package net.ixtevia.calculator.json;

public class JsonStructureException extends Exception {
	private static final long serialVersionUID = -3487571665459773350L;

	public JsonStructureException() {
		super();
	}

	public JsonStructureException(String message) {
		super(message);
	}

	public JsonStructureException(String message, Throwable cause) {
		super(message, cause);
	}

	public JsonStructureException(Throwable cause) {
		super(cause);
	}
}
