package g2;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the consent SDK's entry point (under its shrunk name): there is no consent server;
 * the consent form counts as completed when it is shown.
 */
public class f_2 {

	public interface OnFormDismissed {
		void a(FormError formError);
	}

	/** Returns the consent information of the app. */
	public static c_2 a(Context context) {
		return new c_2(context);
	}

	/** Shows the consent form; the user's consent allows ads from then on. */
	public static void b(Activity activity, OnFormDismissed listener) {
		a(activity).setCanRequestAds(true);
		listener.a(null);
	}

	/** Shows the privacy options form, which has nothing to change here. */
	public static void c(Activity activity, OnFormDismissed listener) {
		listener.a(null);
	}
}
