/*
 * Shows the calculator's scrolling tape in a ListView through a ScrollingTapeAdapter, and handles
 * clicks on the filler view below the list and context menus on both tape rows and the filler.
 * createContextMenu inflates one shared menu and disables items based on the tape's size and the
 * chosen line. contextItemSelected then sends the picked item to a copy, paste, change, annotate,
 * clear or copy-all helper. The marked tape line lives in calculatorHolder and is set by
 * markTapeLine and cleared by unmarkTapeLine. As an Observer, update refreshes the adapter and can
 * scroll to the last row.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;

import java.util.Observable;
import java.util.Observer;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.ScrollingTapeLine;
import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.command.ClearCommand;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.calculator.number.CalculatorNumberFactory;
import net.ixtevia.officecalculator.android.adapter.ScrollingTapeAdapter;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences.TapeClickInteraction;

public class ScrollingTapeUI implements Observer {
	
	/**
	 * Reacts only when the tape click preference is CLICK2FULLTAPE; under any other setting a
	 * click on the filler does nothing.
	 */
	private class ClickListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			TapeClickInteraction clickInteractionType = calculatorHolder.getPreferences().getTapeClickInteraction();
			if (clickInteractionType == BasicCalculatorPreferences.TapeClickInteraction.CLICK2FULLTAPE) {
				handleClick2FullTape();
			}
		}

	}
	
	/**
	 * Payload an Observable may pass to update; when scrollToBottom is true, update also scrolls
	 * the list to its last row.
	 */
	public static class ScrollingTapeUpdateData {
		
		private boolean scrollToBottom;
		
		public ScrollingTapeUpdateData(boolean scrollToBottom) {
			super();
			this.scrollToBottom = scrollToBottom;
		}

		public boolean isScrollToBottom() {
			return scrollToBottom;
		}
		
	}

	private final Activity activity;
	private final CalculatorBlueprint calculatorBlueprint;
	private final CalculatorHolder calculatorHolder;
	
	/**
	 * Header for the context menu opened on the filler view rather than on a tape row; loaded by
	 * readResources.
	 */
	private String tapeFillerMenuTitleLabel;
	
	/**
	 * Prefix of the header for a tape row's context menu, followed by the line number and, when
	 * present, the value.
	 */
	private String tapeMenuTitleLabel;
	
	private final ScrollingTapeAdapter scrollingTapeAdapter;
	
	private final ListView scrollingTapeView;
	
	/**
	 * The activity's layout must contain both the scrolling_tape list and the
	 * scrolling_tape_filler view; findViewById returns null otherwise, and the calls on them fail.
	 */
	public ScrollingTapeUI(CalculatorBlueprint calculatorBlueprint){
		this.calculatorBlueprint = calculatorBlueprint;		
		activity = calculatorBlueprint.getActivity();
		calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		
		scrollingTapeView = (ListView) activity.findViewById(R.id.scrolling_tape);
		// The list keeps no checked state of its own; the marked line is stored in
		// calculatorHolder through markTapeLine.
		scrollingTapeView.setChoiceMode(ListView.CHOICE_MODE_NONE);	
		scrollingTapeAdapter = new ScrollingTapeAdapter(calculatorBlueprint, this);
		
		scrollingTapeView.setAdapter(scrollingTapeAdapter);
		OnClickListener clickListener = new ClickListener();

		View tapeFillerView = activity.findViewById(R.id.scrolling_tape_filler);
		tapeFillerView.setOnClickListener(clickListener);
		
		activity.registerForContextMenu(scrollingTapeView);	
		activity.registerForContextMenu(tapeFillerView);
		
		readResources();
	}
	
	/**
	 * Returns true only for a menu opened on a list row whose position lies inside the tape and
	 * whose line reports isChangeable; filler menus, which carry no AdapterContextMenuInfo, give
	 * false.
	 */
	private boolean checkChangeTapeItem(MenuItem changeTapeItem) {
		ContextMenuInfo contextMenuInfo = changeTapeItem.getMenuInfo();
		if (contextMenuInfo != null && contextMenuInfo instanceof AdapterContextMenuInfo) {
			AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) contextMenuInfo;
			int selectedItem = adapterContextMenuInfo.position;
			ScrollingTape scrollingTape = calculatorHolder.getCalculator().getScrollingTape();
			if (selectedItem < scrollingTape.size()) {
				return scrollingTape.getLine(selectedItem).isChangeable();
			}
		}
		return false;
	}
	
	/**
	 * Same position checks as checkChangeTapeItem, but tests whether the selected line carries a
	 * number.
	 */
	private boolean checkNumber(MenuItem copyTapeItem) {
		boolean selectedItemIsNumber = false;
		ContextMenuInfo contextMenuInfo = copyTapeItem.getMenuInfo();
		if (contextMenuInfo != null && contextMenuInfo instanceof AdapterContextMenuInfo) {
			AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) contextMenuInfo;
			int selectedItem = adapterContextMenuInfo.position;
			ScrollingTape scrollingTape = calculatorHolder.getCalculator().getScrollingTape();
			if (selectedItem < scrollingTape.size() && scrollingTape.getLine(selectedItem).getNumber() != null) {
				selectedItemIsNumber = true;
			}
		}
		return selectedItemIsNumber;
	}

	/**
	 * Copies the whole tape, formatted as one text by the formatter, using the android.text
	 * clipboard API.
	 */
	private void copyTape2Clipboard() {
		ScrollingTape scrollingTape = calculatorHolder.getCalculator().getScrollingTape();
		String scrollingTapeText = calculatorBlueprint.getFormatter().formatScrollingTape(scrollingTape);
    	android.text.ClipboardManager clipboard = (android.text.ClipboardManager) 
										activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(scrollingTapeText);
	}

	/**
	 * Lines without a number are ignored. The number goes through getNumberToPaste, so the
	 * clipboard gets the same value shown in the menu header and used by paste-as-input.
	 */
	private void copyTapeLine2Clipboard(ScrollingTapeLine tapeLine) {
		CalculatorNumber tapeLineNumber = tapeLine.getNumber();
		if (tapeLineNumber == null) {
			return;
		}
		tapeLineNumber = getNumberToPaste(tapeLineNumber);
		String tapeLineNumberText = calculatorBlueprint.getFormatter().formatDisplayNumber(tapeLineNumber);
		
    	android.text.ClipboardManager clipboard = (android.text.ClipboardManager) 
										activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(tapeLineNumberText);
	}

	/**
	 * The cast relies on the caller having checked for AdapterContextMenuInfo, as
	 * createContextMenu does. For example, with label "Tape", line text "12" and value "3.5" the
	 * title is "Tape 12: 3.5". A null line leaves just the label followed by a space.
	 */
	private String createContextMenuTitle(ContextMenuInfo contextMenuInfo) {
		AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) contextMenuInfo;
		int selectedItem = adapterContextMenuInfo.position;

		ScrollingTape scrollingTape = calculatorHolder.getCalculator().getScrollingTape();
		ScrollingTapeLine tapeLine = scrollingTape.getLine(selectedItem);
		
		String tapeLineNumberText = "";
		String tapeLineValueText = null;

		if (tapeLine != null) {
			tapeLineNumberText = calculatorBlueprint.getFormatter().formatScrollingTapeLineNumberWithNumberAsDefault(tapeLine);
			CalculatorNumber tapeNumber = tapeLine.getNumber();
			if (tapeNumber != null) {
				tapeNumber = getNumberToPaste(tapeNumber);
				tapeLineValueText = calculatorBlueprint.getFormatter().formatDisplayNumber(tapeNumber);
			}
		}

		String contextMenuTitle = tapeMenuTitleLabel + " " + tapeLineNumberText;
		if (tapeLineValueText != null) {
			contextMenuTitle = contextMenuTitle + ": " + tapeLineValueText;
		}
		return contextMenuTitle;
	}
	
	/**
	 * A percentage that is based on the first operand is swapped for its non-percentage amount
	 * when the percentage tape mode is PRINT_AMOUNT or PRINT_PERCENTAGE_AMOUNT; other modes keep
	 * the percentage. The result is then rebuilt in the calculator's current calculation mode.
	 */
	private CalculatorNumber getNumberToPaste(CalculatorNumber tapeNumber) {
		CalculatorInterface calculator = calculatorHolder.getCalculator();
		if (tapeNumber.isPercentage() &&
				tapeNumber.isNonPercentageNumberBasedOnFirstOperand()) {
			switch (calculatorHolder.getPreferences().getPercentageTapeMode()) {
			case PRINT_AMOUNT :  // falls through
			case PRINT_PERCENTAGE_AMOUNT :
				tapeNumber = tapeNumber.getNonPercentageCalculatorNumber();
			break;
			}
		}
		tapeNumber = CalculatorNumberFactory.create(
									calculator.getMode().getCalculationMode(), 
									tapeNumber, 
									false);
		return tapeNumber;
	}
	
	/**
	 * Pastes the line's number into the input through a command from the calculator's factory,
	 * then notifies the dispatchers. If the command throws InterimResultStackOverflowException,
	 * the paste is dropped silently and no notification is sent.
	 */
	private void pasteTapeLineAsInput(ScrollingTapeLine tapeLine) {
		CalculatorInterface calculator = calculatorHolder.getCalculator();
		CalculatorNumber tapeLineNumber = tapeLine.getNumber();
		if (tapeLineNumber == null) {
			return;
		}
		tapeLineNumber = getNumberToPaste(tapeLineNumber);
		CalculatorCommandInterface paste2InputCommand = 
				calculator.getCommandFactory().createPasteNumberAsInput(tapeLineNumber);
		try {
			paste2InputCommand.doIt();
			calculatorHolder.updateChanges4NotificationDispatchers();
		} catch (InterimResultStackOverflowException e) {
			// nothing to be done
		}		
	}
	
	private void readResources() {
		tapeMenuTitleLabel = activity.getResources().getString(R.string.tape_menu_title);
		tapeFillerMenuTitleLabel = activity.getResources().getString(R.string.tape_filler_menu_title);
	}

	/**
	 * selectedItem stays -1 when the menu came from the filler. The line-specific branches all
	 * require a non-null tapeLine, while clear and copy-all run without one.
	 */
	public void contextItemSelected(MenuItem item) {
		CalculatorInterface calculator = calculatorHolder.getCalculator();
		ScrollingTapeLine tapeLine = null;
		ContextMenuInfo contextMenuInfo = item.getMenuInfo();
		int selectedItem = -1;
		if (contextMenuInfo != null  && contextMenuInfo instanceof AdapterContextMenuInfo) {
			AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) contextMenuInfo;
			selectedItem = adapterContextMenuInfo.position;
		}
		tapeLine = calculator.getScrollingTape().getLine(selectedItem);
		if (item.getItemId() == R.id.clear) {
			Intent intent = new Intent(activity, net.ixtevia.officecalculator.android.ClearActivity.class);
			// The clear dialog runs as its own activity; startActivityForResult returns at once,
			// so the steps below run before its result arrives.
			activity.startActivityForResult(intent, CalculatorActivity.CLEAR_REQUEST);
			calculatorHolder.updateChanges4NotificationDispatchers();
			// A full tape view whose tape is already empty has nothing left to show, so it is
			// closed.
			if (activity instanceof TapeViewActivity && calculator.getScrollingTape().size() == 0) {
				calculatorHolder.callGarbageCollection();
				activity.finish();
			}
		} else if (item.getItemId() == R.id.changetapeitem && tapeLine != null) {
			handleChangeTapeNumber(tapeLine);
		} else if (item.getItemId() == R.id.annotatetapeitem && tapeLine != null) {
			handleAnnotateTapeLine();
		} else if (item.getItemId() == R.id.takeinputtapeitem && tapeLine != null) {
			pasteTapeLineAsInput(tapeLine);
			// After a paste or copy, clears the mark so the row loses its highlight.
			unmarkTapeLine();
		} else if (item.getItemId() == R.id.copytapeitem && tapeLine != null) {
			copyTapeLine2Clipboard(tapeLine);
			unmarkTapeLine();
		} else if (item.getItemId() == R.id.copytape) {
			copyTape2Clipboard();
			unmarkTapeLine();
		}		
	}

	/**
	 * The same menu resource serves rows and the filler. Items start enabled and are disabled
	 * here: row menus test tape size, changeability and whether the line has a number, and filler
	 * menus disable every line-specific item. Clear is disabled in both menus whenever
	 * ClearCommand reports it unavailable.
	 */
	public void createContextMenu(ContextMenu menu, View aView, ContextMenuInfo contextMenuInfo) {
		boolean tapeLineMenu = contextMenuInfo != null  && contextMenuInfo instanceof AdapterContextMenuInfo;
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.tapecontextmenu, menu);
		if (tapeLineMenu) {
			menu.setHeaderTitle(createContextMenuTitle(contextMenuInfo));
			if(calculatorHolder.getCalculator().getScrollingTape().size() == 0){
				MenuItem changeTapeMenuItem = menu.findItem(R.id.changetapeitem);
				if (changeTapeMenuItem != null) {
					changeTapeMenuItem.setEnabled(false);
				}
				MenuItem copyTapeMenuItem = menu.findItem(R.id.copytape);
				if (copyTapeMenuItem != null) {
					copyTapeMenuItem.setEnabled(false);
				}
			} else {
				MenuItem changeTapeMenuItem = menu.findItem(R.id.changetapeitem);
				if (changeTapeMenuItem != null) {
					changeTapeMenuItem.setEnabled(checkChangeTapeItem(changeTapeMenuItem));
				}
				MenuItem copyTapeLineMenuItem = menu.findItem(R.id.copytapeitem);
				if (copyTapeLineMenuItem != null) {
					copyTapeLineMenuItem.setEnabled(checkNumber(copyTapeLineMenuItem));
				}
				MenuItem takeInputMenuItem = menu.findItem(R.id.takeinputtapeitem);
				if (takeInputMenuItem != null) {
					// Take-as-input uses the same number test as the copy item, since both need a
					// line carrying a number.
					takeInputMenuItem.setEnabled(checkNumber(copyTapeLineMenuItem));
				}
			}
			if (!ClearCommand.isClearEnabled(calculatorHolder.getCalculator())) {
				MenuItem clearMenuItem = menu.findItem(R.id.clear);
				if (clearMenuItem != null) {
					clearMenuItem.setEnabled(false);
				}
			}
		} else {
			menu.setHeaderTitle(tapeFillerMenuTitleLabel);
			MenuItem changeTapeMenuItem = menu.findItem(R.id.changetapeitem);
			if (changeTapeMenuItem != null) {
				changeTapeMenuItem.setEnabled(false);
			}
			MenuItem annotateMenuItem = menu.findItem(R.id.annotatetapeitem);
			if (annotateMenuItem != null) {
				annotateMenuItem.setEnabled(false);
			}
			MenuItem takeInputMenuItem = menu.findItem(R.id.takeinputtapeitem);
			if (takeInputMenuItem != null) {
				takeInputMenuItem.setEnabled(false);
			}
			MenuItem copyTapeLineMenuItem = menu.findItem(R.id.copytapeitem);
			if (copyTapeLineMenuItem != null) {
				copyTapeLineMenuItem.setEnabled(false);
			}
			if(calculatorHolder.getCalculator().getScrollingTape().size() == 0){
				MenuItem copyTapeMenuItem = menu.findItem(R.id.copytape);
				if (copyTapeMenuItem != null) {
					copyTapeMenuItem.setEnabled(false);
				}
			}
			if (!ClearCommand.isClearEnabled(calculatorHolder.getCalculator())) {
				MenuItem clearMenuItem = menu.findItem(R.id.clear);
				if (clearMenuItem != null) {
					clearMenuItem.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * The activity must implement ActivityWithTapeLineState, or the cast fails. The annotate
	 * screen receives calculatorHolder's marked line number, not a line passed in here.
	 */
	public void handleAnnotateTapeLine() {
		((ActivityWithTapeLineState) activity).getTapeLineState().startMarkedLineActivity();
		Intent intent = new Intent(activity, net.ixtevia.officecalculator.android.annotate.AnnotateTapeLineActivity.class);
		intent.putExtra(net.ixtevia.officecalculator.android.annotate.AnnotateTapeLineActivity.MARKED_TAPE_LINE_NR_EXTRA_PARAM, calculatorHolder.getMarkedTapeLineNr());
		activity.startActivityForResult(intent, CalculatorActivity.ANNOTATE_TAPE_LINE_REQUEST);
	}
	
	/**
	 * The line's value is loaded into the number input register before the change screen starts,
	 * so editing begins from the current value.
	 */
	public void handleChangeTapeNumber(ScrollingTapeLine markedTapeLine) {
		CalculatorNumber number = ChangeTapeLineActivity.getValueToChange(markedTapeLine);
		calculatorHolder.getCalculator().getNumberInputRegister().setValue(number);
		((ActivityWithTapeLineState) activity).getTapeLineState().startMarkedLineActivity();
		Intent intent = new Intent(activity, net.ixtevia.officecalculator.android.ChangeTapeLineActivity.class);
		intent.putExtra(ChangeTapeLineActivity.MARKED_TAPE_LINE_NR_EXTRA_PARAM, calculatorHolder.getMarkedTapeLineNr());
		activity.startActivityForResult(intent, CalculatorActivity.CHANGE_TAPE_LINE_REQUEST);		
	}	

	/**
	 * Acts as a toggle. From CalculatorActivity it opens the full tape view, but only when a
	 * calculator exists and its tape is not empty. From TapeViewActivity it closes that view.
	 * Garbage collection is requested before either step.
	 */
	public void handleClick2FullTape(){
		if (activity instanceof CalculatorActivity) {
			CalculatorInterface calculator = calculatorHolder.getCalculator();
			if (calculator != null && 
				calculator.getScrollingTape().size() > 0) {
				calculatorHolder.callGarbageCollection();
				Intent intent = new Intent(activity, net.ixtevia.officecalculator.android.TapeViewActivity.class);
				activity.startActivityForResult(intent, CalculatorActivity.TAPE_VIEW_REQUEST);
			}						
		}
		if (activity instanceof TapeViewActivity) {
			calculatorHolder.callGarbageCollection();
			activity.finish();
		}
	}

	/**
	 * Converts an adapter position into the line's own number for calculatorHolder. If no line
	 * exists at that position, the previous mark stays, but the list is still refreshed.
	 */
	public void markTapeLine(int selectedItem) {
		ScrollingTape scrollingTape = calculatorHolder.getCalculator().getScrollingTape();
		ScrollingTapeLine tapeLine = scrollingTape.getLine(selectedItem);
		if (tapeLine != null) {
			int markedTapeLineNr = tapeLine.getLineNr();
			calculatorHolder.setMarkedTapeLineNr(markedTapeLineNr);
		}
		refresh();
	}

	public void refresh() {
		scrollingTapeAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * The selection is posted so it runs after the list has processed the refresh. An empty list
	 * is skipped, since count - 1 would be -1.
	 */
	public void scrollToButtom() {
		if (scrollingTapeView.getCount() > 0) {
			scrollingTapeView.post(new Runnable() {
			    public void run() {
			    	scrollingTapeView.setSelection(scrollingTapeView.getCount() - 1);
			    }
			});
		}
	}
	
	/**
	 * Same as scrollToButtom, but waits 500 ms; the row count is read again when the runnable
	 * runs.
	 */
	public void scrollToButtomDelayed() {
		if (scrollingTapeView.getCount() > 0) {
			scrollingTapeView.postDelayed(new Runnable() {
			    public void run() {
			    	scrollingTapeView.setSelection(scrollingTapeView.getCount() - 1);
			    }
			}, 500);
		}
	}

	/**
	 * Setting the marked line number to 0 is how the mark is cleared.
	 */
	public void unmarkTapeLine() {
		calculatorHolder.setMarkedTapeLineNr(0);
		refresh();
	}
	
	/**
	 * Always refreshes. It scrolls only when the data is a ScrollingTapeUpdateData asking for it,
	 * so other data, including null, just redraws.
	 */
	@Override
	public void update(Observable observable, Object data) {
		refresh();
		if (data instanceof ScrollingTapeUpdateData && ((ScrollingTapeUpdateData) data).isScrollToBottom()) {
			scrollToButtom();
		} 
	}

}
