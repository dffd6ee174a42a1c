package net.ixtevia.officecalculator.android.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.expression.Expression;
import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.R;
import net.ixtevia.officecalculator.android.ScrollingTapeUI;
import net.ixtevia.officecalculator.android.TapeLineTextSizeHelper;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;

/**
 * Adapter of the scrolling tape in the calculator.
 */
public class ScrollingTapeAdapter extends BaseAdapter implements ListAdapter {
	private class AnnotationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (calculatorHolder.getPreferences().getTapeClickInteraction() == BasicCalculatorPreferences.TapeClickInteraction.CLICK2FULLTAPE) {
				scrollingTapeUI.handleClick2FullTape();
				return;
			}
			if (!(view instanceof TextView)) {
				return;
			}
			// remainder does not open the full tape, let's assume that we'd like annotate or change the tape line
			ViewParent parent = view.getParent();
			if (!(parent instanceof LinearLayout)) {
				return;
			}
			LinearLayout linearLayout = (LinearLayout) parent;
			Integer tapeLineIndex = (Integer) linearLayout.getTag(R.id.scrollingtapeadapter_viewtag_position);
			scrollingTapeUI.markTapeLine(tapeLineIndex);
			scrollingTapeUI.handleAnnotateTapeLine();
		}

	}

	private class LongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {
			if (view instanceof TextView) {
				view = (View) view.getParent();
			}
			Integer tapeLineIndex = (Integer) view.getTag(R.id.scrollingtapeadapter_viewtag_position);
			scrollingTapeUI.markTapeLine(tapeLineIndex);
			return false;
		}

	}

	private class NumberClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (calculatorHolder.getPreferences().getTapeClickInteraction() == BasicCalculatorPreferences.TapeClickInteraction.CLICK2FULLTAPE) {
				scrollingTapeUI.handleClick2FullTape();
				return;
			}
			if (!(view instanceof TextView)) {
				return;
			}
			// remainder does not open the full tape, let's assume that we'd like annotate or change the tape line
			ViewParent parent = view.getParent();
			if (!(parent instanceof LinearLayout)) {
				return;
			}
			LinearLayout linearLayout = (LinearLayout) parent;
			Integer tapeLineIndex = (Integer) linearLayout.getTag(R.id.scrollingtapeadapter_viewtag_position);
			scrollingTapeUI.markTapeLine(tapeLineIndex);
			ScrollingTapeLine scrollingTapeLine = calculatorHolder.getCalculator().getScrollingTape().getLine(tapeLineIndex);
			if (!scrollingTapeLine.isChangeable()) {
				scrollingTapeUI.handleAnnotateTapeLine();
			}
			else {
				scrollingTapeUI.handleChangeTapeNumber(scrollingTapeLine);
			}
		}

	}
	private class RemainClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (calculatorHolder.getPreferences().getTapeClickInteraction() == BasicCalculatorPreferences.TapeClickInteraction.CLICK2FULLTAPE) {
				scrollingTapeUI.handleClick2FullTape();
				return;
			}
		}
	}
	private final AnnotationClickListener annotationClickListener;
	private final Activity activity;
	private final CalculatorBlueprint calculatorBlueprint;
	private final CalculatorHolder calculatorHolder;
	private final LongClickListener longClickListener;
	private final NumberClickListener numberClickListener;

	private final RemainClickListener remainClickListener;
	private final ScrollingTapeUI scrollingTapeUI;

	private final TapeLineTextSizeHelper tapeLineTextSizeHelper;
	private int tapeBackgroundColorEven;
	private int tapeBackgroundColorOdd;
	private int tapeBackgroundColorEvenMarked;
	private int tapeBackgroundColorOddMarked;
	private int tapeTextColor;
	private int tapeNegativeColor;

	/**
	 * Constructor.
	 * 
	 * @param calculatorBlueprint
	 *            has the scrolling tape
	 * @param scrollingTapeUI
	 *            scrolling tape listener
	 */
	public ScrollingTapeAdapter(final CalculatorBlueprint calculatorBlueprint, final ScrollingTapeUI scrollingTapeUI) {
		this.calculatorBlueprint = calculatorBlueprint;
		this.activity = calculatorBlueprint.getActivity();
		this.scrollingTapeUI = scrollingTapeUI;
		this.calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		readResources();
		remainClickListener = new RemainClickListener();
		annotationClickListener = new AnnotationClickListener();
		numberClickListener = new NumberClickListener();
		longClickListener = new LongClickListener();
		tapeLineTextSizeHelper = new TapeLineTextSizeHelper(calculatorBlueprint);
	}

	/**
	 * Adds the column views to the linear layout if required and updates the children.
	 * 
	 * @param linearLayout the linear layout
	 * @param scrollingTapeLine the scrolling tape line
	 * @param tapeLineTextSizeInfo the text size info
	 */
	private void addColumnViews(final LinearLayout linearLayout, final ScrollingTapeLine scrollingTapeLine, final TapeLineTextSizeHelper.TapeLineTextSizeInfo tapeLineTextSizeInfo) {
		final TextView lineNrTextView;
		final TextView annotationTextView;
		final TextView numberTextView;
		final TextView opTextView;

		final int childCount = linearLayout.getChildCount();
		if (childCount > 0) {
			if (childCount != 4) {
				throw new InternalError("Unexpected child count in tape line: " + childCount);
			}
			lineNrTextView = (TextView) linearLayout.getChildAt(0);
			annotationTextView = (TextView) linearLayout.getChildAt(1);
			numberTextView = (TextView) linearLayout.getChildAt(2);
			opTextView = (TextView) linearLayout.getChildAt(3);
		}
		else {
			// first add the text views
			lineNrTextView = new TextView(activity);
			annotationTextView = new TextView(activity);
			numberTextView = new TextView(activity);
			opTextView = new TextView(activity);
			linearLayout.addView(lineNrTextView);
			linearLayout.addView(annotationTextView);
			linearLayout.addView(numberTextView);
			linearLayout.addView(opTextView);
		}

		// update the text views 
		updateLineNrTextView(lineNrTextView, scrollingTapeLine);
		updateAnnotationTextView(annotationTextView, scrollingTapeLine);
		updateNumberTextView(numberTextView, scrollingTapeLine);
		updateOpTextView(opTextView, scrollingTapeLine);

		//assign the correct text size to the text views
		tapeLineTextSizeHelper.assignTextSize2ChildTextViews(linearLayout, tapeLineTextSizeInfo);
		
	}
	/**
	 * Returns the background color of a scrolling tape line.
	 * @param scrollingTapeLine the scrolling tape line
	 * @return the background color
	 */
	private int getBackgroundColor(final ScrollingTapeLine scrollingTapeLine) {
		final int tapeLineNr = scrollingTapeLine.getLineNr();
		boolean marked = false;
		int markedTapeLineNr = calculatorHolder.getMarkedTapeLineNr();
		if (markedTapeLineNr > 0 && markedTapeLineNr == tapeLineNr) {
			marked = true;
		}
		int backGroundColor;
		if (tapeLineNr % 2 == 0) {
			backGroundColor = marked ? tapeBackgroundColorEvenMarked : tapeBackgroundColorEven;
		}
		else {
			backGroundColor = marked ? tapeBackgroundColorOddMarked : tapeBackgroundColorOdd;
		}
		return backGroundColor;
	}
	/**
	 * Returns the text color of a tape line.
	 * @param expression the expression of the tape line
	 * @return the color
	 */
	private int getTextColor(final Expression expression) {
		boolean negative = expression != null && calculatorBlueprint.getFormatter().displayNumberInRed(expression);
		return negative ? tapeNegativeColor : tapeTextColor;
	}
	/**
	 * Reads the defined resources.
	 */
	private void readResources() {
		tapeBackgroundColorEven = activity.getResources().getColor(R.color.TapeBackgroundEven);
		tapeBackgroundColorOdd = activity.getResources().getColor(R.color.TapeBackgroundOdd);
		tapeBackgroundColorEvenMarked = activity.getResources().getColor(R.color.TapeBackgroundEvenMarked);
		tapeBackgroundColorOddMarked = activity.getResources().getColor(R.color.TapeBackgroundOddMarked);
		tapeTextColor = activity.getResources().getColor(R.color.TapeText);
		tapeNegativeColor = activity.getResources().getColor(R.color.TapeNegative);
	}

	/**
	 * Updates the annotation text view with a scrolling tape line.
	 * @param annotationTextView the annotation text view
	 * @param scrollingTapeLine the scrolling tape line
	 */
	private void updateAnnotationTextView(final TextView annotationTextView, final ScrollingTapeLine scrollingTapeLine) {
		String annotation = scrollingTapeLine.getAnnotation();
		final String annotationText;
		if (annotation == null) {
			annotationText = " ";
		}
		else {
			annotationText = " " + annotation;
		}
		if (scrollingTapeLine.getCalculationLineNr() == 0) {
			annotationTextView.setTextAppearance(activity, R.style.TapeAnnotationTextAppearanceStartLine);
		}
		else {
			annotationTextView.setTextAppearance(activity, R.style.TapeAnnotationTextAppearance);
		}
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		annotationTextView.setLayoutParams(layoutParams);
		annotationTextView.setGravity(Gravity.LEFT);
		annotationTextView.setText(annotationText);
		annotationTextView.setOnClickListener(annotationClickListener);
		annotationTextView.setOnLongClickListener(longClickListener);
	}

	/**
	 * Updates a TextView with the line nr.
	 * @param lineNrTextView the TextView, may not be <tt>null</tt>
	 * @param scrollingTapeLine the scrolling tape line
	 */
	private void updateLineNrTextView(final TextView lineNrTextView, final ScrollingTapeLine scrollingTapeLine) {
		lineNrTextView.setTextAppearance(activity, R.style.TapeLineNrTextAppearance);
		// layout shall have a fixed space
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lineNrTextView.setLayoutParams(layoutParams);
		lineNrTextView.setGravity(Gravity.LEFT);
		final String lineNrText = " " + calculatorBlueprint.getFormatter().formatScrollingTapeLineNumber(scrollingTapeLine);
		lineNrTextView.setText(lineNrText);
	}
	/**
	 * Updates the number text view with a scrolling tape line.
	 * @param numberTextView the number text view
	 * @param scrollingTapeLine the scrolling tape line
	 */
	private void updateNumberTextView(final TextView numberTextView, final ScrollingTapeLine scrollingTapeLine) {
		Expression lineResult = scrollingTapeLine.getExpression();
		final String numberText;
		if (lineResult == null) {
			numberText = "";
		}
		else {
			numberText = calculatorBlueprint.getFormatter().formatScrollingTapeNumber(scrollingTapeLine);
		}
		int textAppearance = scrollingTapeLine.isResultLine() ? R.style.TapeLineResultTextAppearance : R.style.TapeLineTextAppearance;
		numberTextView.setTextAppearance(activity, textAppearance);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		numberTextView.setLayoutParams(layoutParams);
		numberTextView.setGravity(Gravity.RIGHT);
		numberTextView.setText(numberText);
		numberTextView.setTextColor(getTextColor(lineResult));
		numberTextView.setOnClickListener(numberClickListener);
		numberTextView.setOnLongClickListener(longClickListener);
	}
	/**
	 * Updates the operation text view with a scrolling tape line.
	 * @param opTextView operation text view
	 * @param scrollingTapeLine the scrolling tape line
	 */
	private void updateOpTextView(final TextView opTextView, final ScrollingTapeLine scrollingTapeLine) {
		opTextView.setTextAppearance(activity, R.style.TapeLineTextAppearance);
		// layout shall have a fixed space
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		opTextView.setLayoutParams(layoutParams);
		opTextView.setGravity(Gravity.CENTER);
		if (scrollingTapeLine != null) {
			final String opText = calculatorBlueprint.getFormatter().formatScrollingTapeOperationLabel(scrollingTapeLine);
			opTextView.setText(opText);
		}
	}

	@Override
	public int getCount() {
		return calculatorHolder.getCalculator().getScrollingTape().size();
	}

	@Override
	public Object getItem(final int index) {
		return calculatorHolder.getCalculator().getScrollingTape().getLine(index);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		LinearLayout linearLayout;
		if (convertView != null && convertView instanceof LinearLayout) {
			// on old elements we assume that they have the correct structure, this is quite fragile here
			linearLayout = (LinearLayout) convertView;
			if (linearLayout.getChildCount() != 4) {
				linearLayout = new LinearLayout(activity);
			}
		}
		else {
			linearLayout = new LinearLayout(activity);
		}
		if (convertView == null) {
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		ScrollingTape scrollingTape = calculatorHolder.getCalculator().getScrollingTape();
		int tapeWidth = parent.getWidth();
		TapeLineTextSizeHelper.TapeLineTextSizeInfo tapeLineTextSizeInfo = tapeLineTextSizeHelper.createTapeLineTextSizeInfo(tapeWidth);
		
		ScrollingTapeLine scrollingTapeLine = scrollingTape.getLine(position);

		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		int backGroundColor = getBackgroundColor(scrollingTapeLine);
		linearLayout.setBackgroundColor(backGroundColor);
		addColumnViews(linearLayout, scrollingTapeLine, tapeLineTextSizeInfo);
		// assign the position, as we reuse old views, we need to change the position in any case
		linearLayout.setTag(R.id.scrollingtapeadapter_viewtag_position, Integer.valueOf(position));
		linearLayout.setOnLongClickListener(longClickListener);
		linearLayout.setOnClickListener(remainClickListener);
		return linearLayout;
	}

}
