/*
 * Checks that calculator state survives a process restart under Robolectric. Each test runs the
 * app, ends it through pause, stop and destroy, and simulates a fresh process. It then starts the
 * app again and inspects the tape, memory, display and modes. One test first writes an unreadable
 * state file. Another backdates the save time to test the tape-clearing interval, both on a
 * restart and on a resume.
 */
package net.ixtevia.officecalculator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Date;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

@Config(qualifiers = "w411dp-h891dp")
public class SavedStateTest extends AppTestSupport {

	/**
	 * One hour in milliseconds (3,600,000), used to backdate save and tape times.
	 */
	private static final long HOUR = 3600 * 1000L;

	/** Uses the app and stops it, as the system does before it ends the process. */
	private CalculatorActivity useAndStop(String keys) throws Exception {
		ActivityController<CalculatorActivity> controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
		click(controller.get(), keys);
		// Switches to three decimal places, so the restored mode shows in the display text "4.000"
		// and in getDecimalPlaces below.
		shadowOf(controller.get()).clickMenuItem(R.id.decimal_places_3);
		controller.pause().stop().destroy();
		// The destroyed activity is returned so callers can use it as a Context to write
		// preferences that the next start reads.
		newProcess();
		return controller.get();
	}

	private static void setSaveDate(Context context, Date date) {
		context.getSharedPreferences(CalculatorPreferences.SHARED_PREFERENCES_NAME, 0).edit()
				.putString(CalculatorPreferences.CALCULATOR_RECENT_SAVE_DATE, JsonHelper.toISO8601Date(date)).commit();
	}

	@Test
	public void aNewStartRestoresTapeMemoryInputAndModes() throws Exception {
		// 5+7= gives 12 and +2= gives 14, six tape lines in all. 9S leaves 9 in memory, as
		// asserted below. 4( leaves 4 inside an open parenthesis, which ")+1=" later closes: 4 + 1
		// = 5.
		useAndStop("5+7=+2=9S4(");
		CalculatorActivity activity = startApp();
		ScrollingTape tape = calculator(activity).getScrollingTape();
		assertEquals(6, tape.size());
		assertEquals(14, tape.getLastLine().getNumber().getDoubleValue(), 0);
		assertEquals(9, calculator(activity).getMemoryRegister().getValue().getDoubleValue(), 0);
		assertEquals("4.000", displayText(activity));
		assertEquals(3, calculator(activity).getMode().getDecimalPlaces());
		click(activity, ")+1=");
		assertEquals(5, display(activity), 0);
	}

	@Test
	public void aDamagedStateFileStartsACleanCalculator() throws Exception {
		// Plain text under the state file's name is not a gzip stream, so the saved state cannot
		// be read. The app must still start with an empty tape and the default two-place display.
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("calculator.json.gz", Context.MODE_PRIVATE)) {
			out.write("no calculator".getBytes("UTF-8"));
		}
		CalculatorActivity activity = startApp();
		assertEquals(0, calculator(activity).getScrollingTape().size());
		assertEquals("0.00", displayText(activity));
		click(activity, "2+2=");
		assertEquals(4, display(activity), 0);
	}

	@Test
	public void theTapeIsClearedOnceTheClearTapeIntervalHasPassed() throws Exception {
		Context context = useAndStop("5+7=9S");
		// A save 9 hours old keeps the tape and memory, while one 11 hours old (below) clears
		// both. The test therefore relies on the default clear interval lying between the two.
		setSaveDate(context, new Date(System.currentTimeMillis() - 9 * HOUR));
		CalculatorActivity activity = startApp();
		assertEquals(4, calculator(activity).getScrollingTape().size());
		assertEquals(9, calculator(activity).getMemoryRegister().getValue().getDoubleValue(), 0);

		ActivityController<CalculatorActivity> controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
		ScrollingTape tape = calculator(controller.get()).getScrollingTape();
		// The tape's private recentDate is backdated by reflection to test the interval while the
		// activity is still running, with no restart. Pause then resume triggers the check, and
		// the tape empties in place.
		Field recentDate = ScrollingTape.class.getDeclaredField("recentDate");
		recentDate.setAccessible(true);
		recentDate.set(tape, new Date(System.currentTimeMillis() - 11 * HOUR));
		controller.pause().resume();
		assertEquals(0, tape.size());

		context = useAndStop("5+7=9S");
		setSaveDate(context, new Date(System.currentTimeMillis() - 11 * HOUR));
		activity = startApp();
		assertEquals(0, calculator(activity).getScrollingTape().size());
		// Clearing after the interval also empties memory, unlike the 9-hour case above.
		assertTrue(calculator(activity).getMemoryRegister().isEmpty());
	}
}
