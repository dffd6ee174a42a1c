/*
 * Shows one line of the calculator's scrolling tape, chosen by a line number passed as an intent
 * extra, and lets the user edit that line's text annotation. onCreate builds a
 * CalculatorBlueprint, takes the shared calculator from its holder, looks up the line, and fills
 * the title, the value label and the edit field. OK or the keyboard's Done action store the text
 * through changeText and close the activity, while Cancel closes it without changes. tapeLine and
 * calculator are set in onCreate and read by the listeners, which are registered only after the
 * line lookup.
 */
package net.ixtevia.officecalculator.android.annotate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.expression.PercentageOperator;
import net.ixtevia.calculator.expression.Value;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.OrientationManager;
import net.ixtevia.officecalculator.android.R;

public class AnnotateTapeLineActivity extends Activity implements CalculatorBlueprint.WithCalculatorBlueprint {

	public static final String MARKED_TAPE_LINE_NR_EXTRA_PARAM = "net.ixtevia.officecalculator.android.annotate.AnnotateTapeLineActivity.markedTapeLineNr";

	private String annotateTapeLineTitleLabel;

	private CalculatorBlueprint calculatorBlueprint;

	private ScrollingTapeLine tapeLine;

	private CalculatorInterface calculator;

	private CalculatorHolder calculatorHolder;

	/**
	 * Writes the field's text onto the tape line without comparing it to the old annotation, then
	 * refreshes the line's date and then the whole tape's date.
	 */
	private void changeText() {
		EditText etText = (EditText) findViewById(R.id.annotatetapeline_text);
		String newText = etText.getText().toString();

		tapeLine.setAnnotation(newText);
		tapeLine.updateLineDate();
		ScrollingTape tape = calculator.getScrollingTape();
		tape.updateDate();
	}

	/**
	 * The title is the resource label, a space, then the formatter's rendering of the line number,
	 * so a label "Annotate" and a number rendered "3" give "Annotate 3".
	 */
	private String createTitle(ScrollingTapeLine tapeLine) {
		String sNumber = calculatorBlueprint.getFormatter().formatScrollingTapeLineNumberWithNumberAsDefault(tapeLine);
		String s = annotateTapeLineTitleLabel + " " + sNumber;
		return s;
	}

	/**
	 * A percentage line gets a trailing "%", so an operand formatted "15" shows "15%", and a null
	 * value still shows just "%".
	 */
	private String createValueString(ScrollingTapeLine tapeLine) {
		CalculatorNumber value = getTapeLineValue(tapeLine);
		String sValue;
		if (value != null) {
			sValue = calculatorBlueprint.getFormatter().formatDisplayNumber(value);
		}
		else {
			sValue = "";
		}
		if (tapeLine.isPercentageOperator()) {
			sValue += "%";
		}
		return sValue;
	}

	/*
	 * Ask a tape line for it's value.
	 */
	public static CalculatorNumber getTapeLineValue(final ScrollingTapeLine tapeLine) {
		// Value and result lines carry their number directly in their expression.
		if (tapeLine.isValue() || tapeLine.isResultLine()) {
			return tapeLine.getExpression().getValue();
		}

		/*
		 * Handle all special cases
		 */

		// Is percentage operator ?
		if (tapeLine.isPercentageOperator()) {
			// A percentage line's expression must be a PercentageOperator wrapping a Value, or
			// these casts throw ClassCastException.
			PercentageOperator po = (PercentageOperator) tapeLine.getExpression();
			Value pov = (Value) po.getExpr();
			return pov.getValue();
		}

		// Any other kind of line has no number to show, and createValueString turns this into an
		// empty string.
		return null;
	}

	private void readResources() {
		annotateTapeLineTitleLabel = getResources().getString(R.string.annotatetapeline_title);
	}

	private void registerButtonEventListeners() {
		Button okButton = (Button) findViewById(R.id.annotatetapeline_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeText();
				finish();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.annotatetapeline_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void registerEditDoneEventListener(EditText editText) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action commits and closes; returning false leaves other actions to
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					changeText();
					finish();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public CalculatorBlueprint getCalculatorBlueprint() {
		return calculatorBlueprint;
	}

	public WindowManager.LayoutParams getWindowsLayout() {
		WindowManager.LayoutParams windowsLayout = new WindowManager.LayoutParams();
		// Starts from a copy of the current window attributes so only width and height change.
		windowsLayout.copyFrom(getWindow().getAttributes());

		OrientationManager orientationManager = calculatorBlueprint.getOrientationManager();
		// Portrait keeps the height at the content's size, landscape fills both directions, and
		// any other orientation keeps the copied values.
		switch (orientationManager.getResOrientation()) {
			case PORTRAIT:
				windowsLayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
				windowsLayout.width = WindowManager.LayoutParams.FILL_PARENT;
				break;
			case LANDSCAPE:
				windowsLayout.height = WindowManager.LayoutParams.FILL_PARENT;
				windowsLayout.width = WindowManager.LayoutParams.FILL_PARENT;
				break;
			default:
		}

		return windowsLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calculatorBlueprint = new CalculatorBlueprint(this);
		calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		this.calculator = calculatorHolder.getCalculator();

		// Window features must be requested before setContentView, so the icon itself is set only
		// after the layout is in place.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		readResources();

		ScrollingTape tape = calculator.getScrollingTape();
		// With an empty tape there is no line to annotate, so the activity closes before any
		// layout is set.
		if (tape.size() == 0) {
			finish();
			return;
		}

		Intent intent = getIntent();
		// A missing extra falls back to 0, which the check below rejects because line numbers
		// start at 1.
		int markedTapeLineNr = intent.getIntExtra(MARKED_TAPE_LINE_NR_EXTRA_PARAM, 0);
		if (markedTapeLineNr < 1) {
			finish();
			return;
		}

		tapeLine = tape.getLineByLineNr(markedTapeLineNr);

		setContentView(R.layout.annotatetapeline);
		setTitle(createTitle(tapeLine));

		Window window = getWindow();
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_edit);

		registerButtonEventListeners();

		TextView tvValue = (TextView) findViewById(R.id.annotatetapeline_value);
		String sValue = createValueString(tapeLine);
		tvValue.setText(sValue);

		EditText eTextText = (EditText) findViewById(R.id.annotatetapeline_text);
		// The keyboard opens at once, since editing the annotation is the screen's only task.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		registerEditDoneEventListener(eTextText);

		String annotation = tapeLine.getAnnotation();
		// A null annotation leaves the field with whatever the layout defines.
		if (annotation != null) {
			eTextText.setText(annotation);
		}
	}
}
