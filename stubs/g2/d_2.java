package g2;

/**
 * Stand-in for the consent SDK's request parameters (under its shrunk name); without a consent
 * server no parameter changes anything.
 */
public class d_2 {

	public static class a_2 {

		/** Sets whether the user is under the age of consent. */
		public a_2 b(boolean underAgeOfConsent) {
			return this;
		}

		/** Builds the parameters. */
		public d_2 a() {
			return new d_2();
		}
	}
}
