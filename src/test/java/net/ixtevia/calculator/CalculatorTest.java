/*
 * Unit tests drive the calculator engine with no user interface and check its display register,
 * scrolling tape, memory register and JSON save format. A helper builds each calculator with fixed
 * mode settings. Another helper turns a key string into numeric input commands or operations.
 * Where a test calls keys several times on one calculator, each call continues from the state the
 * previous one left, so the order of calls is part of what is tested. The JSON tests write and
 * read whole calculators, gzipped and plain, and check that failed reads and writes throw.
 */
package net.ixtevia.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

import org.junit.Test;

import net.ixtevia.calculator.CalculatorInterface.Operation;
import net.ixtevia.calculator.InputOutputMode.GroupingAndDecimalSeparator;
import net.ixtevia.calculator.ScrollingTapeLine.LineType;
import net.ixtevia.calculator.expression.Value;
import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.calculator.number.CalculatorNumberFactory;
import net.ixtevia.javautil.IOUtil;

public class CalculatorTest {

	/** A calculator as CalculatorHolder and CalculatorBlueprint.preInitMode set it up. */
	static Calculator calculator() {
		// Each test starts from a fresh calculator built here so no state carries over between
		// tests; the JSON tests also use it as the restore target, so the saved and the restored
		// calculator start with the same mode.
		Calculator calculator = new Calculator();
		calculator.setDev(false);
		calculator.getMode().setPrecision(12);
		calculator.getMode().setGroupingAndDecimalSeparator(InputOutputMode.GroupingAndDecimalSeparator.LOCALE);
		return calculator;
	}

	/** Presses the keys: digits, . + - * / = ( ) %, s smart percentage, n change sign, b backspace. */
	static void keys(Calculator calculator, String keys) throws Exception {
		// Each character is a key press, so a string such as "2+3=" is four presses in order.
		for (char key : keys.toCharArray()) {
			// The position of a character in this string indexes the Operation array below, so
			// both must keep the same order; for example '=' sits at 4 and maps to RESULT, 'n' at
			// 9 maps to GENERAL_CHANGE_SIGN.
			int operation = "+-*/=()%snb.".indexOf(key);
			if (operation < 0) {
				// Any character not in the operation string is taken as a digit, its value found
				// by subtracting '0', so '7' enters 7.
				calculator.getCommandFactory().createNumericInput(key - '0').doIt();
			} else {
				calculator.execute(new Operation[] { Operation.PLUS, Operation.SUBTRACT, Operation.MULTIPLY,
						Operation.DIVIDE, Operation.RESULT, Operation.OPENING_PARENTHESIS_INPUT,
						Operation.CLOSING_PARENTHESIS, Operation.PERCENTAGE_INPUT, Operation.SMART_PERCENTAGE,
						Operation.GENERAL_CHANGE_SIGN, Operation.BACKSPACE, Operation.DECIMAL_POINT }[operation]);
			}
		}
	}

	/**
	 * Assumes the display register holds a value; clearAllAndClearTape checks the empty register
	 * with getValue directly instead.
	 */
	static double display(Calculator calculator) {
		return calculator.getDisplayRegister().getValue().getDoubleValue();
	}

	/**
	 * Index 0 of a tape is the start-of-calculation line, so the first entered number is at index
	 * 1, as the tests below use.
	 */
	static double lineValue(Calculator calculator, int index) {
		return calculator.getScrollingTape().getLine(index).getNumber().getDoubleValue();
	}

	@Test
	public void standardOrderOfOperationsAndTape() throws Exception {
		Calculator calculator = calculator();
		// With the standard order, 3*4 is worked first: 2+12 gives 14.
		keys(calculator, "2+3*4=");
		assertEquals(14, display(calculator), 0);
		assertTrue(calculator.getDisplayRegister().isResult());
		ScrollingTape tape = calculator.getScrollingTape();
		// The tape holds a start line, one line per entered number, and a result line last.
		assertEquals(LineType.START_OF_CALCULATION, tape.getLine(0).getLineType());
		assertEquals(2, lineValue(calculator, 1), 0);
		assertEquals(3, lineValue(calculator, 2), 0);
		assertEquals(4, lineValue(calculator, 3), 0);
		assertEquals(LineType.RESULT, tape.getLastLine().getLineType());
		assertEquals(14, tape.getLastLine().getNumber().getDoubleValue(), 0);

		calculator = calculator();
		// Without order of operations the keys are worked left to right: 2+3 gives 5, then 5*4
		// gives 20.
		calculator.getMode().setOperationsMode(new OperationsMode(OperationsMode.OrderOfOperations.NO));
		keys(calculator, "2+3*4=");
		assertEquals(20, display(calculator), 0);
	}

	@Test
	public void operationPressedWithoutInputReplacesThePreviousOne() throws Exception {
		Calculator calculator = calculator();
		// The minus pressed right after plus replaces it, so the sum is 8-3, which is 5.
		keys(calculator, "8+-3=");
		assertEquals(5, display(calculator), 0);
		// The digit after the previous result starts a new calculation, and * replaces +, so this
		// is 2*3*4, which is 24.
		keys(calculator, "2*3+*4=");
		assertEquals(24, display(calculator), 0);
	}

	@Test
	public void parentheses() throws Exception {
		Calculator calculator = calculator();
		// Tape lines here are start, 2, 3, 4, then the interim result of the parentheses at index
		// 4.
		keys(calculator, "2*(3+4)=");
		assertEquals(14, display(calculator), 0);
		assertEquals(LineType.PARENTHESES_INTERIM_RESULT, calculator.getScrollingTape().getLine(4).getLineType());
		assertEquals(7, lineValue(calculator, 4), 0);
		// Closing the only open parenthesis brings the count back to zero.
		assertEquals(0, calculator.getTotalOpenParentheses());
	}

	@Test
	public void percentages() throws Exception {
		Calculator calculator = calculator();
		// A percentage input after plus adds that share of the first value: 200 plus 10% of 200
		// gives 220.
		keys(calculator, "200+10%=");
		assertEquals(220, display(calculator), 0);
		// Smart percentage after multiply takes the percentage directly: 200*10% gives 20, with no
		// equals needed.
		keys(calculator, "200*10s");
		assertEquals(20, display(calculator), 0);
		// Smart percentage on a finished result of 50 divides it by 100, giving 0.5.
		keys(calculator, "50=s");
		assertEquals(0.5, display(calculator), 0);
	}

	@Test
	public void inputEditing() throws Exception {
		Calculator calculator = calculator();
		// Backspace drops the last digit of 123, leaving 12.
		keys(calculator, "123b");
		assertEquals(12, display(calculator), 0);
		keys(calculator, "n");
		assertEquals(-12, display(calculator), 0);
		// Clear entry removes only the input 7, keeping the pending -12 plus, so entering 2 then
		// equals gives -12+2, which is -10.
		keys(calculator, "+7");
		calculator.execute(Operation.CLEAR_ENTRY);
		assertFalse(calculator.hasInput());
		keys(calculator, "2=");
		assertEquals(-10, display(calculator), 0);
	}

	@Test
	public void changeSignOfAResult() throws Exception {
		Calculator calculator = calculator();
		// The sign change applies to the finished result 5, and the last tape line still has the
		// RESULT type.
		keys(calculator, "2+3=n");
		assertEquals(-5, display(calculator), 0);
		assertEquals(LineType.RESULT, calculator.getScrollingTape().getLastLine().getLineType());
	}

	@Test
	public void clearAllAndClearTape() throws Exception {
		Calculator calculator = calculator();
		keys(calculator, "2+3=");
		// Clearing the tape empties it but leaves the displayed result 5.
		calculator.execute(Operation.CLEAR_TAPE);
		assertEquals(0, calculator.getScrollingTape().size());
		assertEquals(5, display(calculator), 0);

		keys(calculator, "+1");
		calculator.execute(Operation.MEMORY_STORE);
		keys(calculator, "4");
		// Clear all also empties memory, drops the input and leaves the display register with no
		// value.
		calculator.execute(Operation.CLEAR_ALL);
		assertEquals(0, calculator.getScrollingTape().size());
		assertTrue(calculator.getMemoryRegister().isEmpty());
		assertFalse(calculator.hasInput());
		assertNull(calculator.getDisplayRegister().getValue());
	}

	@Test
	public void memory() throws Exception {
		Calculator calculator = calculator();
		keys(calculator, "10");
		// Memory goes 10, then 10+5 is 15, then 15-2 is 13.
		calculator.execute(Operation.MEMORY_STORE);
		keys(calculator, "5");
		calculator.execute(Operation.MEMORY_PLUS);
		keys(calculator, "2");
		calculator.execute(Operation.MEMORY_SUBTRACT);
		assertEquals(13, calculator.getMemoryRegister().getValue().getDoubleValue(), 0);
		keys(calculator, "1+");
		// Memory recall supplies 13 as the second operand, so equals gives 1+13, which is 14.
		calculator.execute(Operation.MEMORY_RECALL);
		keys(calculator, "=");
		assertEquals(14, display(calculator), 0);
		calculator.execute(Operation.MEMORY_CLEAR);
		assertTrue(calculator.getMemoryRegister().isEmpty());
	}

	@Test
	public void taxPlusAndTaxMinus() throws Exception {
		Calculator calculator = calculator();
		// Sets the tax rate at index 0, the index the tax operations below are called with.
		calculator.getConfiguration().setTaxRate(0, 19.0);
		keys(calculator, "100");
		// Tax plus on 100 at 19% gives 100*1.19, which is 119; the tape line at index 2 has the
		// CONSTANT type.
		calculator.executeTaxOperation(Operation.TAX_PLUS_RESULT, 0);
		assertEquals(119, display(calculator), 0);
		assertEquals(LineType.CONSTANT, calculator.getScrollingTape().getLine(2).getLineType());
		keys(calculator, "119");
		// Tax minus takes the tax out again: 119/1.19 is 100.
		calculator.executeTaxOperation(Operation.TAX_SUBTRACT_RESULT, 0);
		assertEquals(100, display(calculator), 0);
	}

	@Test
	public void divisionByZeroGivesTheErrorValue() throws Exception {
		Calculator calculator = calculator();
		// Dividing by zero gives the error value instead of throwing.
		keys(calculator, "1/0=");
		assertTrue(calculator.getDisplayRegister().getValue().isError());
		// Storing the error value leaves memory empty, and a smart percentage on it keeps the
		// error.
		calculator.execute(Operation.MEMORY_STORE);
		assertTrue(calculator.getMemoryRegister().isEmpty());
		keys(calculator, "s");
		assertTrue(calculator.getDisplayRegister().getValue().isError());

		CalculationMode mode = calculator.getMode().getCalculationMode();
		// The overflow special value stays the same special value after adding one.
		CalculatorNumber overflowPercentage = CalculatorNumberFactory.create(mode, CalculatorNumber.SpecialValue.POSITIVE_OVERFLOW, true);
		assertEquals(CalculatorNumber.SpecialValue.POSITIVE_OVERFLOW,
				overflowPercentage.add(CalculatorNumberFactory.createOne(mode), mode).getSpecialValue());
	}

	@Test
	public void formatting() throws Exception {
		Calculator calculator = calculator();
		// Floating point arithmetic is turned off so the tiny quotient is not cut off at fixed
		// decimal places.
		calculator.getMode().setFixedPointArithmetic(false);
		// 1 divided by 1000000 twice and then by 10 is 1E-13.
		keys(calculator, "1/1000000/1000000/10=");
		assertEquals("1E-13", calculator.getDisplayRegister().getValue().toString(12));

		InputOutputMode pointGrouping = new InputOutputMode();
		pointGrouping.setGroupingAndDecimalSeparator(GroupingAndDecimalSeparator.GROUPING_POINT_DECIMAL_COMMA);
		CalculatorNumberFormatter formatter = new CalculatorNumberFormatter();
		CalculatorNumber thousand = CalculatorNumberFactory.create(new CalculationMode(0, 20, true, CalculationMode.Rounding.FIVE_FOUR), 1000);
		// With grouping point and decimal comma, 1000 is grouped as "1.000" and its zero decimals
		// are left out.
		assertEquals("1.000", formatter.formatWithoutZeroDecimalPlaces(thousand, 20, pointGrouping));
		CalculatorNumber minusThousand = CalculatorNumberFactory.create(new CalculationMode(), -1000);
		// The sign of -1000 is left out, giving the same text as for 1000.
		assertEquals("1.000", formatter.formatWithoutZeroDecimalPlacesAndWithoutSign(minusThousand, 20, pointGrouping));
	}

	@Test
	public void jsonRoundTrip() throws Exception {
		Calculator calculator = calculator();
		// The tape has start, 2, 3, 4, the parentheses interim 7 and the result 14; index 2 is the
		// line of the 3.
		keys(calculator, "2*(3+4)=");
		calculator.getScrollingTape().getLine(2).setAnnotation("rent");
		keys(calculator, "7");
		calculator.execute(Operation.MEMORY_STORE);
		// Leaves a pending 9 plus with 2.5 as input, so the save holds an unfinished calculation.
		keys(calculator, "9+2.5");
		calculator.getMode().setDecimalPlaces(3);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JsonHelper.writeGZippedJson(calculator, out);

		Calculator restored = calculator();
		JsonHelper.fromGZippedJson(new ByteArrayInputStream(out.toByteArray()), restored);
		ScrollingTape tape = calculator.getScrollingTape(), restoredTape = restored.getScrollingTape();
		assertEquals(tape.size(), restoredTape.size());
		// Lines such as the start line can have no number, so null is compared with null here.
		for (int i = 0; i < tape.size(); i++) {
			CalculatorNumber number = tape.getLine(i).getNumber();
			CalculatorNumber restoredNumber = restoredTape.getLine(i).getNumber();
			assertEquals(number == null ? null : number.getDoubleValue(), restoredNumber == null ? null : restoredNumber.getDoubleValue());
			assertEquals(tape.getLine(i).getAnnotation(), restoredTape.getLine(i).getAnnotation());
		}
		assertEquals("rent", restoredTape.getLine(2).getAnnotation());
		assertEquals(7, restored.getMemoryRegister().getValue().getDoubleValue(), 0);
		assertEquals(2.5, display(restored), 0);
		assertEquals(3, restored.getMode().getDecimalPlaces());
		// Equals on the restored calculator works the pending 9+2.5, showing that the pending
		// operation was restored too.
		keys(restored, "=");
		assertEquals(11.5, display(restored), 0);

		JSONObject json = JsonHelper.toJSONObject(calculator);
		// Each register object in the JSON carries its class name under the key named by
		// CLASS_JSON.
		assertEquals(InputRegister.class.getName(), json.getJSONObject("inputRegister").getString(JsonHelper.CLASS_JSON));
		assertEquals(MemoryRegister.class.getName(), json.getJSONObject("memoryRegister").getString(JsonHelper.CLASS_JSON));
		// Reading a mode without its grouping setting still succeeds, and the restored decimal
		// separator is a point.
		json.getJSONObject("mode").getJSONObject("inputOutputMode").remove("groupingAndDecimalSeparator");
		JsonHelper.fromJson(json, restored);
		assertEquals('.', restored.getMode().getDecimalSeparator());

		// Only close throws here, so catching the exception shows that writeGZippedJson closes the
		// stream and passes the failure to the caller.
		ByteArrayOutputStream full = new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				throw new IOException("disk full");
			}
		};
		try {
			JsonHelper.writeGZippedJson(calculator, full);
			fail();
		} catch (IOException e) {
			// the failed save reaches the caller
		}
	}

	@Test
	public void restoredTapesAndModesCompareByValue() throws Exception {
		// Two calculators restored from the same JSON must have tapes that compare equal.
		Calculator calculator = calculator();
		keys(calculator, "5+");
		Calculator first = calculator(), second = calculator();
		JsonHelper.fromJson(JsonHelper.toJsonString(calculator), first);
		JsonHelper.fromJson(JsonHelper.toJsonString(calculator), second);
		assertEquals(first.getScrollingTape(), second.getScrollingTape());
		((Value) second.getScrollingTape().getLine(1).getExpression()).setValue(CalculatorNumberFactory.create(second.getMode().getCalculationMode(), 7));
		assertNotEquals(first.getScrollingTape(), second.getScrollingTape());

		// Two default modes end up as one set entry, so CalculationMode's equals and hashCode
		// agree.
		assertEquals(1, new HashSet<>(Arrays.asList(new CalculationMode(), new CalculationMode())).size());
	}

	@Test
	public void fileThatIsNoJsonIsRefused() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The gzipped data is plain text, not JSON.
		IOUtil.writeGZipped("2+3=", out);
		Calculator calculator = calculator();
		keys(calculator, "5+");
		try {
			JsonHelper.fromGZippedJson(new ByteArrayInputStream(out.toByteArray()), calculator);
			fail();
		} catch (Exception e) {
			// After the failed read the calculator still has the one pending plus from "5+", so it
			// is left as it was.
			assertEquals(1, calculator.getPendingOperations().size());
		}
		try {
			// This second input is not gzipped at all.
			JsonHelper.fromGZippedJson(new ByteArrayInputStream("{}".getBytes(StandardCharsets.UTF_8)), calculator);
			fail();
		} catch (Exception e) {
			// The tape still holds its start line and the 5, so this failed read changes nothing
			// either.
			assertEquals(2, calculator.getScrollingTape().size());
		}
	}
}
