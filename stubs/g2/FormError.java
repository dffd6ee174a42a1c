package g2;

/**
 * Stand-in for the consent SDK's form error: an error code and its message.
 */
public class FormError {

	private final int code;
	private final String message;

	public FormError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int a() {
		return code;
	}

	public String b() {
		return message;
	}
}
