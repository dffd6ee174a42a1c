/*
 * Checks version handling at start-up. Preferences seeded with an older version code must be
 * migrated to the current code, keep a record of the old code and show the upgrade dialog. A new
 * install must take the listed defaults, and neither it nor a later start of the same version may
 * show that dialog.
 */
package net.ixtevia.officecalculator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import net.ixtevia.calculator.OperationsMode.OrderOfOperations;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.KeypadLayoutPortrait;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.TapeClickInteraction;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

@Config(qualifiers = "w411dp-h891dp")
public class VersionMigrationTest extends AppTestSupport {

	/** The upgrade dialog shows its text in the about dialog's layout. */
	private static boolean upgradeDialogShown() {
		// Only dialogs still showing count, so one that was shown and then closed does not pass
		// the check.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.about_dialog) != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aStartAfterAnOlderVersionMigratesAndShowsTheUpgradeDialog() {
		// Seeds the preferences as an earlier install would leave them, with version code 14 and
		// name 3.0, before the app starts.
		RuntimeEnvironment.getApplication().getSharedPreferences(CalculatorPreferences.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit().putInt(CalculatorPreferences.CURRENT_VERSION_CODE, 14).putString(CalculatorPreferences.CURRENT_VERSION_NAME, "3.0").commit();
		CalculatorActivity activity = startApp();
		CalculatorPreferences preferences = activity.getCalculatorHolder().getPreferences();
		assertEquals(43, preferences.getCurrentVersionCode());
		assertEquals(14, preferences.getMigratedFromVersionCode());
		// The migrated install is expected to get no operator precedence.
		assertEquals(OrderOfOperations.NO, preferences.getOrderOfOperations());
		assertTrue(upgradeDialogShown());
	}

	@Test
	public void aNewInstallTakesTheSmartDefaultsAndAnUpToDateStartShowsNothing() throws Exception {
		CalculatorActivity activity = startApp();
		CalculatorPreferences preferences = activity.getCalculatorHolder().getPreferences();
		assertEquals(KeypadLayoutPortrait.COMPACT, preferences.getKeypadLayoutPortrait());
		assertEquals(TapeClickInteraction.CLICK2FULLTAPE, preferences.getTapeClickInteraction());
		assertEquals(43, preferences.getCurrentVersionCode());
		assertFalse(upgradeDialogShown());

		// Clears the recorded dialogs so the check after the restart sees only the second start's
		// dialogs. By then the stored version code is already 43.
		ShadowDialog.reset();
		newProcess();
		startApp();
		assertFalse(upgradeDialogShown());
	}
}
