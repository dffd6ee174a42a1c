package net.ixtevia.officecalculator.android;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.ixtevia.calculator.CalculatorInterface;

/**
 * Starts the app as a new process would: without a calculator in memory, on the app's saved files
 * and preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * The index of a key here selects the button id at the same index of BUTTONS, so both need the
	 * same order and length. '%' is percentage input and 's' the percentage result key.
	 */
	private static final String KEYS = "0123456789.+-*/=%snbec()SPMRXTt";
	private static final int[] BUTTONS = { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
			R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_point, R.id.op_plus, R.id.op_subtract,
			R.id.op_multiply, R.id.op_divide, R.id.op_result, R.id.op_percentage, R.id.op_percentage_result,
			R.id.op_change_sign, R.id.op_backspace, R.id.op_clear, R.id.op_clear_all, R.id.op_opening_parenthesis,
			R.id.op_closing_parenthesis, R.id.mem_store, R.id.mem_plus, R.id.mem_subtract, R.id.mem_recall,
			R.id.mem_clear, R.id.tax_plus, R.id.tax_subtract };

	@Before
	public void newProcess() throws Exception {
		// Clearing the static holder before each test keeps a calculator left in memory by an
		// earlier test from leaking into the next.
		Field holder = CalculatorHolder.class.getDeclaredField("calculatorHolder");
		holder.setAccessible(true);
		holder.set(null, null);
	}

	protected static CalculatorActivity startApp() {
		return Robolectric.buildActivity(CalculatorActivity.class).setup().get();
	}

	/** Runs what the app posted to its main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity that the given one started last, with the intent it started it with. */
	protected static <T extends Activity> T started(Activity from, Class<T> activityClass) {
		// The intent is only peeked first, so a mismatch fails naming what was started. After that
		// it is taken from the queue.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(activityClass.getName())) {
			throw new AssertionError(activityClass.getSimpleName() + " not started but " + intent);
		}
		return Robolectric.buildActivity(activityClass, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Delivers the result of the activity that the given one started for a result last. */
	protected static void returnTo(Activity activity) {
		// The result carries RESULT_OK and no data intent.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
	}

	/** Long clicks the view and chooses the item of the context menu that opens. */
	protected static void contextMenu(View view, int itemId) {
		view.performLongClick();
		// The context menu opens as an AlertDialog list of MenuItems, so the item is found by id,
		// not by position.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no context menu item " + itemId);
	}

	/** The row of the tape line at the given position. */
	protected static View tapeRow(Activity activity, int position) {
		ListView tape = (ListView) activity.findViewById(R.id.scrolling_tape);
		// idle lets the list lay out first. Children count from the first visible row, so an
		// off-screen position gives null.
		idle();
		return tape.getChildAt(position - tape.getFirstVisiblePosition());
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks the keypad's buttons: digits, . + - * / = % (input), s smart percentage, n change sign,
	 * b backspace, e CE, c C, ( ), S MS, P M+, M M-, R MR, X MC, T tax plus, t tax minus.
	 */
	protected static void click(Activity activity, String keys) {
		for (char key : keys.toCharArray()) {
			// A character missing from KEYS gives index -1 and an ArrayIndexOutOfBoundsException.
			activity.findViewById(BUTTONS[KEYS.indexOf(key)]).performClick();
		}
	}

	protected static void click(Activity activity, int... buttonIds) {
		for (int buttonId : buttonIds) {
			activity.findViewById(buttonId).performClick();
		}
	}

	protected static CalculatorInterface calculator(CalculatorActivity activity) {
		return activity.getCalculatorHolder().getCalculator();
	}

	protected static double display(CalculatorActivity activity) {
		// An empty display counts as 0 here.
		return calculator(activity).getDisplayRegister().getValueOrZero().getDoubleValue();
	}

	protected static String displayText(Activity activity) {
		return text(activity, R.id.display);
	}

	/** The text of a display view: its parentheses and its number. */
	protected static String text(Activity activity, int displayId) {
		android.view.ViewGroup display = (android.view.ViewGroup) activity.findViewById(displayId);
		// Child 0 holds the open parentheses and child 1 the number; their texts are joined.
		return ((TextView) display.getChildAt(0)).getText().toString() + ((TextView) display.getChildAt(1)).getText();
	}
}
