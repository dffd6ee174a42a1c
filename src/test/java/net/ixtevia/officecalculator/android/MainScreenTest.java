/*
 * Robolectric tests cover the main screen on a fixed portrait-size screen: the options menu
 * settings, the tape view, the clear and CE confirmations, clipboard copy and paste, changing and
 * annotating tape lines, tape clicks, the state dialog, hardware keys and the start-up privacy
 * dialog. An activity that the main screen starts is built from the intent it fired, through
 * started. Results come back to the main screen through returnTo, which the caller needs before
 * checking the calculator.
 */
package net.ixtevia.officecalculator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.officecalculator.android.annotate.AnnotateTapeLineActivity;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.DoubleClickClearAction;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.TapeClickInteraction;

@Config(qualifiers = "w411dp-h891dp")
public class MainScreenTest extends AppTestSupport {

	private static ClipboardManager clipboard(CalculatorActivity activity) {
		return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private static Menu optionsMenu(CalculatorActivity activity) {
		// A new menu filled by the activity; tapeViewOnlyWithATapeAndItsMenu later sees an item of
		// this same menu change, so the activity keeps changing it after creation.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	private static double tapeValue(CalculatorActivity activity, int index) {
		return calculator(activity).getScrollingTape().getLine(index).getNumber().getDoubleValue();
	}

	@Test
	public void decimalPlacesAndRoundingFromTheOptionsMenu() {
		CalculatorActivity activity = startApp();
		click(activity, "1/3=");
		// The default two decimal places round 1/3 to 0.33.
		assertEquals("0.33", displayText(activity));
		shadowOf(activity).clickMenuItem(R.id.decimal_places_4);
		click(activity, "1/3=");
		assertEquals("0.3333", displayText(activity));
		shadowOf(activity).clickMenuItem(R.id.rounding_up);
		click(activity, "1/3=");
		// Rounding up turns the fourth decimal 3 into 4.
		assertEquals("0.3334", displayText(activity));
		// The tape's last line holds 0.3334, so the rounding applies to the stored result as well
		// as to the display.
		assertEquals(0.3334, tapeValue(activity, calculator(activity).getScrollingTape().size() - 1), 0);
		shadowOf(activity).clickMenuItem(R.id.decimal_places_floatingpoint);
		click(activity, "1/3=");
		// Floating point shows twelve decimals, and the rounding menu is disabled in this mode.
		assertEquals("0.333333333333", displayText(activity));
		Menu menu = optionsMenu(activity);
		assertTrue(menu.findItem(R.id.decimal_places_floatingpoint).isChecked());
		assertFalse(menu.findItem(R.id.rounding_menu).isEnabled());
	}

	@Test
	public void tapeViewOnlyWithATapeAndItsMenu() {
		CalculatorActivity activity = startApp();
		Menu menu = optionsMenu(activity);
		// With an empty tape the tape view item is hidden, and a tape view started directly
		// finishes at once.
		assertFalse(menu.findItem(R.id.tapeview).isVisible());
		TapeViewActivity emptyTapeView = Robolectric.buildActivity(TapeViewActivity.class).setup().get();
		assertTrue(emptyTapeView.isFinishing());

		click(activity, "5+5=");
		assertTrue(menu.findItem(R.id.tapeview).isVisible());
		shadowOf(activity).clickMenuItem(R.id.tapeview);
		TapeViewActivity tapeView = started(activity, TapeViewActivity.class);
		// The tape view lists start, 5, 5 and the result: four lines.
		assertEquals(4, ((ListView) tapeView.findViewById(R.id.scrolling_tape)).getCount());
		shadowOf(tapeView).clickMenuItem(R.id.clear);
		started(tapeView, ClearActivity.class);
		shadowOf(tapeView).clickMenuItem(R.id.settings);
		started(tapeView, CalculatorSettingsActivity.class);
		shadowOf(tapeView).clickMenuItem(R.id.about);
		assertTrue(latestDialog().isShowing());
		shadowOf(tapeView).clickMenuItem(R.id.privacy);
		assertTrue(latestDialog().findViewById(R.id.privacy_dialog) != null);
		// The calculator view item finishes the tape view to return to the main screen.
		shadowOf(tapeView).clickMenuItem(R.id.calculatorview);
		assertTrue(tapeView.isFinishing());
	}

	@Test
	public void optionsMenuOpensClearSettingsAboutAndPrivacy() {
		CalculatorActivity activity = startApp();
		click(activity, "5");
		shadowOf(activity).clickMenuItem(R.id.clear);
		started(activity, ClearActivity.class);
		shadowOf(activity).clickMenuItem(R.id.settings);
		started(activity, CalculatorSettingsActivity.class);
		shadowOf(activity).clickMenuItem(R.id.about);
		assertTrue(latestDialog().isShowing());
		// Dismissing the about dialog before opening privacy makes sure the privacy dialog shows
		// on its own.
		latestDialog().dismiss();
		shadowOf(activity).clickMenuItem(R.id.privacy);
		assertTrue(latestDialog().isShowing());
		assertTrue(latestDialog().findViewById(R.id.privacy_dialog) != null);
	}

	@Test
	public void clearDialogClearsWhatIsTicked() {
		CalculatorActivity activity = startApp();
		// Stores the result 10 in memory and leaves 7 as input.
		click(activity, "5+5=S7");
		shadowOf(activity).clickMenuItem(R.id.clear);
		ClearActivity clear = started(activity, ClearActivity.class);
		((CheckBox) clear.findViewById(R.id.clear_memory_check_box)).setChecked(false);
		clear.findViewById(R.id.clear_ok).performClick();
		returnTo(activity);
		assertEquals(0, calculator(activity).getScrollingTape().size());
		assertFalse(calculator(activity).hasInput());
		assertEquals(10, calculator(activity).getMemoryRegister().getValue().getDoubleValue(), 0);
		assertEquals("0.00", displayText(activity));
	}

	@Test
	public void clearEntryTwiceAsksToClearAll() {
		CalculatorActivity activity = startApp();
		// The second CE in a row opens the CeActivity confirmation; its OK clears the tape.
		click(activity, "5+2ee");
		CeActivity confirmation = started(activity, CeActivity.class);
		confirmation.findViewById(R.id.clear_ok).performClick();
		assertEquals(0, calculator(activity).getScrollingTape().size());

		// With this setting a double CE clears at once, and no activity is started.
		activity.getCalculatorHolder().getPreferences().setDoubleClickClearAction(DoubleClickClearAction.DOUBLE_CLICK_WITHOUT_CONFIRMATION);
		click(activity, "5+2ee");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, calculator(activity).getScrollingTape().size());
	}

	@Test
	public void displayCopyAndPaste() {
		CalculatorActivity activity = startApp();
		click(activity, "5+7=");
		contextMenu(activity.findViewById(R.id.display), R.id.copydisplay);
		// The copied text is the formatted display, with its two decimals.
		assertEquals("12.00", clipboard(activity).getText().toString());
		click(activity, "c");
		// Pasting after clear all makes 12 the input, not a finished result.
		contextMenu(activity.findViewById(R.id.display), R.id.pasteclipboard);
		assertEquals(12, display(activity), 0);
		assertTrue(calculator(activity).hasInput());

		clipboard(activity).setText("no number");
		click(activity, "c3");
		contextMenu(activity.findViewById(R.id.display), R.id.pasteclipboard);
		// a text without digits is pasted as 0, as the input register filters it
		assertEquals(0, display(activity), 0);
		// The paste only sets input, so the tape stays empty after the clear all.
		assertEquals(0, calculator(activity).getScrollingTape().size());
	}

	@Test
	public void tapeLineAsInputCopiedAndTheTapeCopied() {
		CalculatorActivity activity = startApp();
		click(activity, "5+7=");
		// Row 1 is the line of the first 5; taking it as input sets 5 as new input.
		contextMenu(tapeRow(activity, 1), R.id.takeinputtapeitem);
		assertEquals(5, display(activity), 0);
		assertTrue(calculator(activity).hasInput());
		contextMenu(tapeRow(activity, 3), R.id.copytapeitem);
		assertEquals("12.00", clipboard(activity).getText().toString());
		contextMenu(tapeRow(activity, 3), R.id.copytape);
		String tape = clipboard(activity).getText().toString();
		// Copying the whole tape gives every formatted value of the calculation.
		assertTrue(tape, tape.contains("5.00") && tape.contains("7.00") && tape.contains("12.00"));
		contextMenu(tapeRow(activity, 3), R.id.clear);
		started(activity, ClearActivity.class);
	}

	@Test
	public void changedTapeLineRecalculatesTheResult() {
		CalculatorActivity activity = startApp();
		click(activity, "5+5=");
		// Changing the first operand from 5 to 7 recalculates the result line to 12, and the
		// display follows it.
		contextMenu(tapeRow(activity, 1), R.id.changetapeitem);
		ChangeTapeLineActivity change = started(activity, ChangeTapeLineActivity.class);
		assertEquals("5.00", text(change, R.id.displaychangetapeline));
		click(change, R.id.changetapeline_clear, R.id.changetapeline_num_7, R.id.changetapeline_ok);
		returnTo(activity);
		assertEquals(7, tapeValue(activity, 1), 0);
		assertEquals(12, tapeValue(activity, 3), 0);
		assertEquals("12.00", displayText(activity));

		click(activity, "2*(3+4)=");
		ScrollingTape tape = calculator(activity).getScrollingTape();
		// From the end, the tape holds the result, the parentheses interim 7, the 4 and then the
		// 3, which is at size minus 4.
		int threeInParentheses = tape.size() - 4;
		assertEquals(3, tapeValue(activity, threeInParentheses), 0);
		contextMenu(tapeRow(activity, threeInParentheses), R.id.changetapeitem);
		change = started(activity, ChangeTapeLineActivity.class);
		click(change, R.id.changetapeline_clear, R.id.changetapeline_num_5, R.id.changetapeline_ok);
		returnTo(activity);
		// With 5 instead of 3, the interim becomes 5+4, which is 9, and the result 2*9, which is
		// 18; the line count stays the same.
		assertEquals(9, tapeValue(activity, tape.size() - 2), 0);
		assertEquals(18, tapeValue(activity, tape.size() - 1), 0);
	}

	@Test
	public void annotationShowsOnTheTape() {
		CalculatorActivity activity = startApp();
		click(activity, "5+5=");
		contextMenu(tapeRow(activity, 1), R.id.annotatetapeitem);
		AnnotateTapeLineActivity annotate = started(activity, AnnotateTapeLineActivity.class);
		((EditText) annotate.findViewById(R.id.annotatetapeline_text)).setText("rent");
		annotate.findViewById(R.id.annotatetapeline_ok).performClick();
		returnTo(activity);
		assertEquals("rent", calculator(activity).getScrollingTape().getLine(1).getAnnotation());
		// The row's second child shows the annotation after a space.
		assertEquals(" rent", ((TextView) ((LinearLayout) tapeRow(activity, 1)).getChildAt(1)).getText().toString());
	}

	@Test
	public void tapeClickOpensTheTapeViewOrChangesTheLineAsSet() {
		CalculatorActivity activity = startApp();
		click(activity, "5+5=");
		// By default a click on the space below the tape opens the tape view.
		activity.findViewById(R.id.scrolling_tape_filler).performClick();
		started(activity, TapeViewActivity.class);

		// With click-to-edit, a click on a row's third child opens the change line activity.
		activity.getCalculatorHolder().getPreferences().setTapeClickInteraction(TapeClickInteraction.CLICK2EDIT);
		((LinearLayout) tapeRow(activity, 1)).getChildAt(2).performClick();
		started(activity, ChangeTapeLineActivity.class);
	}

	@Test
	public void stateLineOpensTheStateDialog() {
		CalculatorActivity activity = startApp();
		// Storing 5 gives the state line something to show before its long click opens the state
		// dialog.
		click(activity, "5S");
		activity.findViewById(R.id.state).performLongClick();
		assertTrue(latestDialog().isShowing());
		assertTrue(latestDialog().findViewById(R.id.state_dialog) != null);
	}

	@Test
	public void hardwareKeysWorkLikeTheButtons() {
		CalculatorActivity activity = startApp();
		// 98 then DEL leaves 9; after plus, 1 then forward delete leaves no input, and 2 with
		// ENTER as equals gives 9+2, which is 11.
		int[] keys = { KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_PLUS,
				KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER };
		for (int key : keys) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		assertEquals(11, display(activity), 0);
		assertTrue(calculator(activity).getDisplayRegister().isResult());
	}

	@Test
	public void startUpConsentAndThePrivacyDialogsButtons() {
		CalculatorActivity activity = startApp();
		// The ad container is empty until consent is given.
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ads)).getChildCount());
		// The privacy dialog is shown at start-up with no menu click.
		android.app.Dialog privacy = latestDialog();
		assertTrue(privacy.isShowing());
		privacy.findViewById(R.id.acceptAds).performClick();
		assertTrue(activity.getCalculatorBlueprint().getPrivacyUtil().getEuGdprConsent());
		assertTrue(activity.getCalculatorBlueprint().getPrivacyUtil().getCanRequestAds());
		// Accepting grants the stored consent, allows ad requests and adds one ad view.
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ads)).getChildCount());

		shadowOf(activity).clickMenuItem(R.id.privacy);
		privacy = latestDialog();
		assertEquals(android.view.View.VISIBLE, privacy.findViewById(R.id.changePrivacySettings).getVisibility());
		// Switching to pro revokes consent, removes the ad view and starts a view intent.
		privacy.findViewById(R.id.switchToPro).performClick();
		assertFalse(activity.getCalculatorBlueprint().getPrivacyUtil().getEuGdprConsent());
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ads)).getChildCount());
		Intent pro = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pro.getAction());
	}
}
