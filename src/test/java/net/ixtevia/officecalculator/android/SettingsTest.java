/*
 * Drives the calculator's settings screen through Robolectric. The tests open it from the options
 * menu, find preferences by key in its list and answer the list and confirmation dialogs. They
 * then check the saved shared preferences and how the calculator behaves. One test moves every
 * list setting to its next entry. Others enter a tax rate through its own activity, reached from
 * the settings or from an unset tax key, and pick a keypad layout whose rows must change.
 */
package net.ixtevia.officecalculator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;
import net.ixtevia.officecalculator.android.setting.SetKeypadLayoutActivity;
import net.ixtevia.officecalculator.android.setting.SetTaxRateActivity;

@Config(qualifiers = "w411dp-h891dp")
public class SettingsTest extends AppTestSupport {

	/**
	 * The idle call lets the newly started settings activity finish its pending work before
	 * callers read its list.
	 */
	private static CalculatorSettingsActivity openSettings(CalculatorActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.settings);
		CalculatorSettingsActivity settings = started(activity, CalculatorSettingsActivity.class);
		idle();
		return settings;
	}

	/** Clicks the setting with the given key in the settings list. */
	private static void clickSetting(CalculatorSettingsActivity settings, String key) {
		ListView list = settings.getListView();
		// Linear search over the adapter's items, which are Preference objects. A missing key
		// fails the test with an AssertionError instead of silently doing nothing.
		for (int position = 0; position < list.getAdapter().getCount(); position++) {
			if (key.equals(((Preference) list.getAdapter().getItem(position)).getKey())) {
				// The clicked view is null, and the found position also serves as the item id.
				list.performItemClick(null, position, position);
				idle();
				return;
			}
		}
		throw new AssertionError("no setting " + key);
	}

	/** Chooses the entry of a list setting and confirms where the settings ask for it. */
	private static void choose(CalculatorSettingsActivity settings, String key, int entry) {
		clickSetting(settings, key);
		Dialog list = latestDialog();
		shadowOf((AlertDialog) list).clickOnItem(entry);
		idle();
		// If a different dialog is now the latest, the choice opened a confirmation, which is
		// accepted with its positive button. Otherwise the list dialog applied the entry directly.
		if (latestDialog() != list) {
			((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
	}

	private static SharedPreferences saved(CalculatorActivity activity) {
		return activity.getSharedPreferences(CalculatorPreferences.SHARED_PREFERENCES_NAME, 0);
	}

	@Test
	public void everySettingShowsItsValueAndAChangeIsSavedAndTakesEffect() {
		ActivityController<CalculatorActivity> controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
		CalculatorActivity activity = controller.get();
		CalculatorSettingsActivity settings = openSettings(activity);
		// Each of these must be a ListPreference that already has a saved value. A missing value
		// makes findIndexOfValue return -1, and indexing the entries then fails.
		String[] keys = { "decimalPlacesString", "rounding", "decimalPointMode", "groupingDecimalSeparator",
				"interimResultOpPrecedenceDisplay", "percentageTapeMode", "numberingTapeMode", "negativeNumberDisplay",
				"clearTapeIntervalHours", "tapeClickInteraction", "doubleClickClearAction", "buttonColors",
				"hapticFeedback", "orientationConfiguration", "showFooterBar", "orderOfOperations", "arithmetic" };
		String[] chosen = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			ListPreference setting = (ListPreference) settings.findPreference(keys[i]);
			String value = saved(activity).getString(keys[i], null);
			int current = setting.findIndexOfValue(value);
			// The summary must begin with the current entry's label in square brackets.
			assertTrue(keys[i], setting.getSummary().toString().startsWith("[" + setting.getEntries()[current] + "]"));
			// Moves to the following entry and wraps around. With three entries and current index
			// 2, next is (2 + 1) % 3 = 0.
			int next = (current + 1) % setting.getEntries().length;
			chosen[i] = setting.getEntryValues()[next].toString();
			choose(settings, keys[i], next);
			assertTrue(keys[i], setting.getSummary().toString().startsWith("[" + setting.getEntries()[next] + "]"));
		}
		settings.finish();
		// The test expects 20, the left-to-right result (2 + 3) × 4, rather than 14 with
		// precedence. So the newly chosen orderOfOperations entry must evaluate without
		// precedence.
		click(activity, "2+3*4=");
		assertEquals(20, display(activity), 0);
		// After pause and stop, every chosen value must be in the shared preferences, which the
		// loop then compares.
		controller.pause().stop();
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], chosen[i], saved(activity).getString(keys[i], null));
		}
	}

	@Test
	public void taxRateFromTheSettingsAndTheTaxKeys() {
		CalculatorActivity activity = startApp();
		CalculatorSettingsActivity settings = openSettings(activity);
		clickSetting(settings, "taxRate");
		SetTaxRateActivity taxRate = started(settings, SetTaxRateActivity.class);
		// Keying 1, 9 and OK sets the first tax rate to 19 percent.
		click(taxRate, R.id.changetapeline_num_1, R.id.changetapeline_num_9, R.id.changetapeline_ok);
		returnTo(settings);
		assertEquals(19, calculator(activity).getConfiguration().getTaxRate(0).getDoubleValue(), 0);
		assertEquals("[19.00%]", settings.findPreference("taxRate").getSummary().toString());
		// At 19 percent, T adds tax: 100 × 1.19 = 119. Below, t removes it: 100 / 1.19 =
		// 84.0336..., shown as 84.03 at two decimal places.
		click(activity, "100T");
		assertEquals(119, display(activity), 0);
		click(activity, "100t");
		assertEquals(84.03, display(activity), 0);
	}

	@Test
	public void taxKeyBeforeARateIsSetRunsOnceTheRateIsEntered() {
		CalculatorActivity activity = startApp();
		// With no rate set, the tax key opens the rate activity instead of computing. Cancelling
		// leaves the rate null and the display at 100.
		click(activity, "100T");
		SetTaxRateActivity taxRate = started(activity, SetTaxRateActivity.class);
		taxRate.findViewById(R.id.changetapeline_cancel).performClick();
		returnTo(activity);
		assertNull(calculator(activity).getConfiguration().getTaxRate(0));
		assertEquals(100, display(activity), 0);

		click(activity, "T");
		taxRate = started(activity, SetTaxRateActivity.class);
		// OK with no digits stores a rate of 0, and the tape stays empty.
		taxRate.findViewById(R.id.changetapeline_ok).performClick();
		returnTo(activity);
		assertEquals(0, calculator(activity).getConfiguration().getTaxRate(0).getDoubleValue(), 0);
		assertEquals(0, calculator(activity).getScrollingTape().size());

		// The display still holds 100, so entering 19 here completes the pending tax key: 100 ×
		// 1.19 = 119.
		click(activity, "T");
		taxRate = started(activity, SetTaxRateActivity.class);
		click(taxRate, R.id.changetapeline_num_1, R.id.changetapeline_num_9, R.id.changetapeline_ok);
		returnTo(activity);
		assertEquals(119, display(activity), 0);
	}

	@Test
	public void keypadFollowsTheChosenLayout() {
		CalculatorActivity activity = startApp();
		CalculatorSettingsActivity settings = openSettings(activity);
		clickSetting(settings, "keypadLayoutPortrait");
		SetKeypadLayoutActivity keypadLayout = started(settings, SetKeypadLayoutActivity.class);
		((Spinner) keypadLayout.findViewById(R.id.specialbuttonsdisplay_spinner)).setSelection(1);
		((Spinner) keypadLayout.findViewById(R.id.numericbuttonspositionportrait_spinner)).setSelection(1);
		((Spinner) keypadLayout.findViewById(R.id.keypadlayoutportrait_spinner)).setSelection(2);
		// Spinner indices 1, 1 and 2 are expected to save OFF, RIGHT and BIG_PLUS. The keypad is
		// checked straight after OK, without returning to the calculator.
		keypadLayout.findViewById(R.id.setkeypadlayout_ok).performClick();
		assertEquals("BIG_PLUS", saved(activity).getString("keypadLayoutPortrait", null));
		assertEquals("RIGHT", saved(activity).getString("numericButtonsPositionPortrait", null));
		assertEquals("OFF", saved(activity).getString("specialButtonsDisplay", null));
		// In this layout the plus key shares its row with one other view and comes first in it.
		// The function-key scroller is absent because special buttons are off.
		ViewGroup plusRow = (ViewGroup) activity.findViewById(R.id.op_plus).getParent();
		assertEquals(2, plusRow.getChildCount());
		assertEquals(0, plusRow.indexOfChild(activity.findViewById(R.id.op_plus)));
		assertNull(activity.findViewById(R.id.functionkeyshorizontalscrollview));
		// Typing still works on the rebuilt keypad: 12 + 3 = 15.
		click(activity, "12+3=");
		assertEquals(15, display(activity), 0);
	}
}
