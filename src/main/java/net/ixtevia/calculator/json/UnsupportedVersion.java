/*
 * JsonStructureException subtype with only no-arg and message constructors, so no cause can be
 * chained.
 */
package net.ixtevia.calculator.json;

public class UnsupportedVersion extends JsonStructureException {
	private static final long serialVersionUID = -7383400698620357170L;

	public UnsupportedVersion() {
		super();
	}

	public UnsupportedVersion(String message) {
		super(message);
	}
}
