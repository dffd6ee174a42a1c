package g2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the consent SDK's consent information (under its shrunk name), kept in the app's
 * shared preferences.
 */
public class c_2 {

	/** Whether the privacy options form must be offered. */
	public enum c_3 {
		REQUIRED
	}

	public interface OnUpdateSuccess {
		void a();
	}

	public interface OnUpdateFailure {
		void a(FormError formError);
	}

	private static final String CAN_REQUEST_ADS = "canRequestAds";

	private final SharedPreferences preferences;

	c_2(Context context) {
		preferences = context.getSharedPreferences("g2.consent", Context.MODE_PRIVATE);
	}

	/** Updates the consent information; without a consent server it is up to date at once. */
	public void a(Activity activity, d_2 parameters, OnUpdateSuccess success, OnUpdateFailure failure) {
		success.a();
	}

	/** Returns the requirement status of the privacy options form. */
	public c_3 b() {
		return c_3.REQUIRED;
	}

	/** Returns whether ads may be requested. */
	public boolean c() {
		return preferences.getBoolean(CAN_REQUEST_ADS, false);
	}

	void setCanRequestAds(boolean canRequestAds) {
		preferences.edit().putBoolean(CAN_REQUEST_ADS, canRequestAds).commit();
	}
}
