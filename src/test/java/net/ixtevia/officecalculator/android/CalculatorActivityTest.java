/*
 * Robolectric tests start the app as a new process through AppTestSupport, click its keypad
 * buttons and check the display text, the tape list and the calculator behind the activity. Config
 * qualifiers fix the screen size, and for one test the landscape orientation, so that the layout
 * under test is the one inflated.
 */
package net.ixtevia.officecalculator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import net.ixtevia.calculator.CalculatorInterface.Operation;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine.LineType;
import net.ixtevia.officecalculator.android.view.OfficeCalculatorLandscapeLayout;

public class CalculatorActivityTest extends AppTestSupport {

	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void startsWithZeroEmptyTapeAndLabelledKeypad() {
		CalculatorActivity activity = startApp();
		// The state line must start no higher than the bottom of the action bar, so the bar does
		// not cover it.
		int[] stateTop = new int[2], actionBarTop = new int[2];
		View actionBar = activity.getWindow().getDecorView().findViewById(
				activity.getResources().getIdentifier("action_bar", "id", "android"));
		actionBar.getLocationInWindow(actionBarTop);
		activity.findViewById(R.id.state).getLocationInWindow(stateTop);
		assertTrue(stateTop[1] >= actionBarTop[1] + actionBar.getHeight());
		// A fresh start shows zero with two decimal places and an empty tape list.
		assertEquals("0.00", displayText(activity));
		assertEquals(0, ((ListView) activity.findViewById(R.id.scrolling_tape)).getCount());
		// Every button the blueprint knows must be in the layout and carry a label; the operation
		// name is the failure message.
		for (ButtonData buttonData : activity.getCalculatorBlueprint().getButtonDataMap().values()) {
			Button button = (Button) activity.findViewById(buttonData.getButtonId());
			assertNotNull(buttonData.getOperation().name(), button);
			assertFalse(buttonData.getOperation().name(), button.getText().toString().isEmpty());
		}
		assertEquals("CE", ((Button) activity.findViewById(R.id.op_clear)).getText().toString());
	}

	@Test
	public void keypadArithmeticShowsTheResultAndFillsTheTape() {
		CalculatorActivity activity = startApp();
		// With the standard order 3*2 is worked first: 12+6 gives 18.
		click(activity, "12+3*2=");
		assertEquals("18.00", displayText(activity));
		ScrollingTape tape = calculator(activity).getScrollingTape();
		// The tape list shows one row per tape line.
		assertEquals(tape.size(), ((ListView) activity.findViewById(R.id.scrolling_tape)).getCount());
		assertEquals(12, tape.getLine(1).getNumber().getDoubleValue(), 0);
		assertEquals(LineType.RESULT, tape.getLastLine().getLineType());
		assertEquals(18, tape.getLastLine().getNumber().getDoubleValue(), 0);
	}

	@Test
	public void adDisplayAndButtonColoursWithoutTheirParts() {
		// The ad display is built on a bare activity, and its lifecycle calls must not throw
		// there.
		AdDisplayUI ads = new AdDisplayUI(Robolectric.buildActivity(Activity.class).setup().get());
		ads.pause();
		ads.resume();
		ads.destroy();
		// With no colours, either a null array or a one-element array holding null, getColor gives
		// 0.
		assertEquals(0, new ButtonData(Operation.PLUS, "+", 0, "+", "+", null, 0, null, null, null).getColor(0));
		assertEquals(0, new ButtonData(Operation.PLUS, "+", 0, "+", "+", null, 0, new Integer[1], null, null).getColor(0));
	}

	@Test
	public void operationsWithoutInputGoOnFromTheDisplayedValue() {
		CalculatorActivity activity = startApp();
		// Equals with no input shows 0.
		click(activity, "=");
		assertEquals(0, display(activity), 0);
		// Plus replaces multiply, so this is 0+5, which is 5.
		click(activity, "*+5=");
		assertEquals(5, display(activity), 0);
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void everyButtonDoesItsOperation() {
		CalculatorActivity activity = startApp();
		calculator(activity).getConfiguration().setTaxRate(0, 19.0);
		// Each pair is keys and expected display. For example "8+5e1=" drops the 5 with CE, giving
		// 8+1; "8S+R=" stores 8 and recalls it, giving 16; the leading 0 in the first case is
		// dropped.
		String[][] cases = { { "0123456789", "123456789" }, { "800", "800" }, { "8.5", "8.5" }, { "8+2=", "10" },
				{ "8-2=", "6" }, { "8*2=", "16" }, { "8/2=", "4" }, { "8+50%=", "12" }, { "80*5s", "4" },
				{ "8n", "-8" }, { "85b", "8" }, { "8+5e1=", "9" }, { "8+5c", "0" }, { "2*(3+4)=", "14" },
				{ "8S+R=", "16" }, { "100T", "119" }, { "119t", "100" } };
		for (String[] keysAndDisplay : cases) {
			// Clear all comes first so each case starts from nothing; the keys are the failure
			// message.
			click(activity, "c" + keysAndDisplay[0]);
			assertEquals(keysAndDisplay[0], Double.parseDouble(keysAndDisplay[1]), display(activity), 0);
		}
		// Memory takes 8, then adds 2 and subtracts 3: 8+2-3 gives 7.
		click(activity, "c8S2P3M");
		assertEquals(7, calculator(activity).getMemoryRegister().getValue().getDoubleValue(), 0);
		click(activity, "X");
		assertTrue(calculator(activity).getMemoryRegister().isEmpty());
	}

	@Test
	@Config(qualifiers = "w891dp-h411dp-land")
	public void startsInLandscapeWithTheLandscapeLayoutAndFunctionKeys() {
		CalculatorActivity activity = startApp();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The landscape layout class is the root of the content view.
		assertTrue(content.getChildAt(0) instanceof OfficeCalculatorLandscapeLayout);
		assertTrue(activity.getCalculatorBlueprint().getOrientationManager().isLandscapeMode());
		assertNotNull(activity.findViewById(R.id.mem_store));
		// After the result 18, the 9 is new input that is shown and stored, while the tape still
		// ends with 18.
		click(activity, "12+3*2=9S");
		assertEquals(9, display(activity), 0);
		assertEquals(18, calculator(activity).getScrollingTape().getLastLine().getNumber().getDoubleValue(), 0);
		assertEquals(9, calculator(activity).getMemoryRegister().getValue().getDoubleValue(), 0);
	}
}
