/*
 * JsonStructureException subtype for a version mismatch; it keeps all four constructors, so a
 * cause can be chained, and catching the base type also catches it.
 */
package net.ixtevia.calculator.json;

public class JsonVersionMismatch extends JsonStructureException {
	private static final long serialVersionUID = 8981190185806423627L;

	public JsonVersionMismatch() {
		super();
	}

	public JsonVersionMismatch(String message) {
		super(message);
	}

	public JsonVersionMismatch(String message, Throwable cause) {
		super(message, cause);
	}

	public JsonVersionMismatch(Throwable cause) {
		super(cause);
	}
}
