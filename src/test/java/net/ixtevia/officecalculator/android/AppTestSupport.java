package net.ixtevia.officecalculator.android;

import java.lang.reflect.Field;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.ixtevia.calculator.CalculatorInterface;

/**
 * Starts the app as a new process would: without a calculator in memory, on the app's saved files
 * and preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	private static final String KEYS = "0123456789.+-*/=%snbec()SPMRXTt";
	private static final int[] BUTTONS = { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
			R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_point, R.id.op_plus, R.id.op_subtract,
			R.id.op_multiply, R.id.op_divide, R.id.op_result, R.id.op_percentage, R.id.op_percentage_result,
			R.id.op_change_sign, R.id.op_backspace, R.id.op_clear, R.id.op_clear_all, R.id.op_opening_parenthesis,
			R.id.op_closing_parenthesis, R.id.mem_store, R.id.mem_plus, R.id.mem_subtract, R.id.mem_recall,
			R.id.mem_clear, R.id.tax_plus, R.id.tax_subtract };

	@Before
	public void newProcess() throws Exception {
		Field holder = CalculatorHolder.class.getDeclaredField("calculatorHolder");
		holder.setAccessible(true);
		holder.set(null, null);
	}

	protected static CalculatorActivity startApp() {
		return Robolectric.buildActivity(CalculatorActivity.class).setup().get();
	}

	/**
	 * Clicks the keypad's buttons: digits, . + - * / = % (input), s smart percentage, n change sign,
	 * b backspace, e CE, c C, ( ), S MS, P M+, M M-, R MR, X MC, T tax plus, t tax minus.
	 */
	protected static void click(Activity activity, String keys) {
		for (char key : keys.toCharArray()) {
			activity.findViewById(BUTTONS[KEYS.indexOf(key)]).performClick();
		}
	}

	protected static CalculatorInterface calculator(CalculatorActivity activity) {
		return activity.getCalculatorHolder().getCalculator();
	}

	protected static double display(CalculatorActivity activity) {
		return calculator(activity).getDisplayRegister().getValueOrZero().getDoubleValue();
	}

	protected static String displayText(Activity activity) {
		return text(activity, R.id.display);
	}

	/** The text of a display view: its parentheses and its number. */
	protected static String text(Activity activity, int displayId) {
		android.view.ViewGroup display = (android.view.ViewGroup) activity.findViewById(displayId);
		return ((TextView) display.getChildAt(0)).getText().toString() + ((TextView) display.getChildAt(1)).getText();
	}
}
