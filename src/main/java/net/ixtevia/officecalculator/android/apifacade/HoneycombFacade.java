/*
 * Enables the action bar, hides its home icon and, if accessible is set, shows home as an up
 * button.
 */
package net.ixtevia.officecalculator.android.apifacade;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.Window;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HoneycombFacade {

	public static void initActionbar(Activity activity, boolean accessible) {
		// Must run before the activity sets its content view, or the framework throws.
		activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		if (accessible) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
