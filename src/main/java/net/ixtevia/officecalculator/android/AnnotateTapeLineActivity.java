/*
 * Lets the user edit the annotation of one scrolling-tape line, chosen by a 1-based line number
 * passed in the launching intent. onCreate closes at once when the tape is empty or the number is
 * missing or negative; otherwise it fetches the line and shows its title, formatted value and
 * existing annotation with the soft keyboard open. The OK button and the keyboard's Done action
 * both save through changeText and close; Cancel closes without saving. changeText writes the
 * annotation and refreshes the date stamps of both the line and the whole tape.
 */
package net.ixtevia.officecalculator.android;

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
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.calculator.expression.PercentageOperator;
import net.ixtevia.calculator.expression.Value;
import net.ixtevia.calculator.number.CalculatorNumber;

public class AnnotateTapeLineActivity extends Activity {
	
	/**
	 * Intent extra holding the 1-based tape line number; when absent, onCreate reads -1 and
	 * closes.
	 */
	public static final String MARKED_TAPE_LINE_NR_EXTRA_PARAM = 
			"net.ixtevia.officecalculator.android.AnnotateTapeLineActivity.markedTapeLineNr";
	
	private CalculatorHolder calculatorHolder;
	private CalculatorInterface calculator;
	private String annotateTapeLineTitleLabel;
	/**
	 * Set in onCreate only on the valid path, which is also the only path that registers the
	 * listeners that call changeText.
	 */
	private ScrollingTapeLine tapeLine;
	
	private void changeText() {
		EditText annotatetapelineEditText = (EditText) findViewById(R.id.annotatetapeline_text);
		// The annotation is taken from the edit field at confirm time, so nothing is stored while
		// the user types.
		tapeLine.setAnnotation(annotatetapelineEditText.getText().toString());
		tapeLine.updateLineDate();
		ScrollingTape scrollingTape = calculator.getScrollingTape(); 
		scrollingTape.updateDate();
	}

	private String createTitle(ScrollingTapeLine tapeLine) {
		Formatter formatter = calculatorHolder.getFormatter();
		String formatScrollingTapeLineNumberWithNumber = 
				formatter.formatScrollingTapeLineNumberWithNumberAsDefault(tapeLine);
		String title = annotateTapeLineTitleLabel + " " + formatScrollingTapeLineNumberWithNumber;
		return title;
	}
		
	/**
	 * Empty when the line has no number; percentage lines get "%" appended, e.g. a formatted "15"
	 * becomes "15%".
	 */
	private String createValueString(ScrollingTapeLine tapeLine) {
		CalculatorNumber tapeLineValue = getTapeLineValue(tapeLine);
		String valueString;
		if ( tapeLineValue == null ) {
			valueString = "";
		} else {
			valueString = calculatorHolder.getFormatter().formatDisplayNumber(tapeLineValue);
		}
		if ( tapeLine.isPercentageOperator() ) {
			valueString = valueString + "%";
		}
		return valueString;
	}

	/**
	 * Returns the value of the tape line number expression.<br>
	 * 
	 * @param tapeLine a tape line
	 * 
	 * @return the value of the tape line number expression, or null if the line has no number value
	 */
	public static CalculatorNumber getTapeLineValue(ScrollingTapeLine tapeLine) {
		// Value and result lines read their expression's value directly; a percentage line must
		// hold a PercentageOperator wrapping a Value, which is unwrapped by casts; any other line
		// yields null.
		CalculatorNumber calcNr = null;
		if ( tapeLine.isValue() || tapeLine.isResultLine() ) {
			Expression expr = tapeLine.getExpression();
			calcNr = expr.getValue();
		} else if ( tapeLine.isPercentageOperator() ) {
			Expression expr = tapeLine.getExpression();
			PercentageOperator poExpr = (PercentageOperator) expr;
			Expression subExpr = poExpr.getExpr();
			Value vExpr = (Value)subExpr;
			calcNr = vExpr.getValue();
		}
		return calcNr;
	}
	
	private void readResources() {
		annotateTapeLineTitleLabel = getResources().getString(R.string.annotatetapeline_title);
	}

	private void registerButtonEventListeners() {
		Button annotateTapeLineOKButton = 
				(Button) findViewById(R.id.annotatetapeline_ok);
		annotateTapeLineOKButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeText();
				finish();
			}
		});
		Button annotateTapeLineCancelButton = 
				(Button) findViewById(R.id.annotatetapeline_cancel);
		annotateTapeLineCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void registerEditDoneEventListener(EditText annotateTapeLineEditText) {
		annotateTapeLineEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				boolean handled = false;  
				// Only the Done action saves and closes; returning false for other actions leaves
				// them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {  
					changeText();
					finish();
					handled = true;  
				}  
				return handled;  
			}
		});	
	}
	
	/**
	 * Starts from a copy of the current window attributes; portrait fills the width and wraps the
	 * height, landscape fills both, and any other orientation keeps the copied values.
	 */
	public WindowManager.LayoutParams getWindowsLayout() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());
		 
		OrientationManager orientationManager = calculatorHolder.getOrientationManager();
		Orientation currentOrientation = orientationManager.getResOrientation();
		switch ( currentOrientation ) {
		case PORTRAIT:
			lp.width=WindowManager.LayoutParams.MATCH_PARENT;
			lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
			break;
		case LANDSCAPE:
			lp.width=WindowManager.LayoutParams.MATCH_PARENT;
			lp.height=WindowManager.LayoutParams.MATCH_PARENT;
			break;
		}
		return lp;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the left icon cannot
		// be set later.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		readResources();

        calculatorHolder = CalculatorHolder.getInstance(this);
        calculator = calculatorHolder.getCalculator();
		ScrollingTape scrollingTape = calculator.getScrollingTape();
		int scrollingTapeSize = scrollingTape.size();
		// With no tape lines there is nothing to annotate, so the activity ends immediately.
		if ( scrollingTapeSize == 0 ) {
			finish();
		} else {
			Intent intent = getIntent();
			int tapeLineNr = intent.getIntExtra(MARKED_TAPE_LINE_NR_EXTRA_PARAM, -1);
			if ( tapeLineNr < 0 ) {
				finish();
			} else {
				// tape line numbers start with 1
				int number2Idx = tapeLineNr - 1;
				tapeLine = 
						scrollingTape.getLine(number2Idx);
				
				setContentView(R.layout.annotatetapeline);
				
				String title = createTitle(tapeLine);
				setTitle(title);
				// Possible only because FEATURE_LEFT_ICON was requested before the content view
				// was set.
				getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,  
						R.drawable.ic_menu_edit);

				registerButtonEventListeners();

				TextView annotateTapeLineValueTextView = (TextView) findViewById(R.id.annotatetapeline_value);
				String valueString = createValueString(tapeLine);
				annotateTapeLineValueTextView.setText(valueString);
				
				EditText annotateTapeLineEditText = 
						(EditText) findViewById(R.id.annotatetapeline_text);
				
				// Opens the keyboard at once, since the screen exists only to type the annotation.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				registerEditDoneEventListener(annotateTapeLineEditText);
				
				String annotation = tapeLine.getAnnotation();
				// A line with no annotation leaves the field empty instead of showing "null".
				if ( annotation != null ) {
					annotateTapeLineEditText.setText(annotation);
				}
			}
		}
	}
	
}
