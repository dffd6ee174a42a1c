/*
 * A settings entry that opens the keypad layout screen when tapped. Each constructor runs init,
 * which keeps the hosting activity so onClick can start the screen for a result under the
 * keypad-layout request code.
 */
package net.ixtevia.officecalculator.android.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import net.ixtevia.officecalculator.android.CalculatorActivity;
import net.ixtevia.officecalculator.android.setting.SetKeypadLayoutActivity;

public class KeypadLayoutPortraitPreference extends Preference {
	/**
	 * Kept from the construction context; startActivityForResult needs an Activity, not a plain
	 * Context.
	 */
	private Activity activity;

	
	public KeypadLayoutPortraitPreference(Context context) {
		super(context);
		init(context);
	}
	
	public KeypadLayoutPortraitPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KeypadLayoutPortraitPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Fails at construction rather than at the first click.
		if (!(context instanceof Activity)) {
			throw new InternalError("Keypad layout portrait can only be used in an activity.");
		}
		
		activity = (Activity) context;
	}

	@Override
	protected void onClick() {
		Intent intent = new Intent(activity, SetKeypadLayoutActivity.class);
		// The result is delivered to this activity's onActivityResult, not to the preference.
		activity.startActivityForResult(intent, CalculatorActivity.SET_KEYPAD_LAYOUT_REQUEST);
	}

}
