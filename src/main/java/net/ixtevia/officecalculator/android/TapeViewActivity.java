/*
 * Shows the calculator's scrolling tape on its own screen, with an action bar whose home icon acts
 * as an up button. onCreate builds the ad, tape, footer and options-menu components from one
 * CalculatorBlueprint and registers the ad and tape components with the holder's notification
 * dispatcher; onDestroy resets that dispatcher. A TapeLineState flag records that a tape-line
 * editing activity is open, so regaining window focus does not clear the marked line. The screen
 * finishes itself when the tape is empty at creation or is cleared on resume.
 */
package net.ixtevia.officecalculator.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.officecalculator.android.ads.AdDisplayWrapperUI;

public class TapeViewActivity extends Activity implements
		ActivityWithTapeLineState, ActivityWithAds,
		CalculatorBlueprint.WithCalculatorBlueprint {
	private CalculatorBlueprint calculatorBlueprint;
	/**
	 * Set by whoever starts a tape-line editing activity; cleared in onActivityResult when the
	 * matching result arrives.
	 */
	private final TapeLineState tapeLineState = new TapeLineState();
	private boolean scrollingTapeContextMenuDisplayed = false;
	/**
	 * indicates that the activity has been just created and onResume() called
	 * afterwards
	 */
	private boolean justCreated = false;
	private ScrollingTapeUI scrollingTapeUI;
	private AdDisplayWrapperUI adDisplayWrapperUI;
	private CalculatorHolder calculatorHolder;
	private TapeViewActivityOptionsMenu tapeViewActivityOptionsMenu;

	/**
	 * Android requires requestWindowFeature before any content is added, which is why onCreate
	 * calls this before super.onCreate and setContentView.
	 */
	public static void initActionbar(Activity activity, boolean isDisplayHome) {
		activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionbar = activity.getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		if (isDisplayHome) {
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public CalculatorBlueprint getCalculatorBlueprint() {
		return this.calculatorBlueprint;
	}

	/**
	 * contains the state of the tape line: if the marked-tape-line-activity
	 * is started
	 * 
	 * @return the tape line state
	 */
	@Override
	public TapeLineState getTapeLineState() {
		return tapeLineState;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both edit requests end the marked-line state before unmarking; CLEAR_REQUEST only
		// unmarks and leaves the flag untouched. Other request codes skip the switch, but the
		// dispatchers are still notified.
		switch (requestCode) {
		case CalculatorActivity.CHANGE_TAPE_LINE_REQUEST:
			getTapeLineState().stopMarkedLineActivity();
			scrollingTapeUI.unmarkTapeLine();
			break;

		case CalculatorActivity.ANNOTATE_TAPE_LINE_REQUEST:
			getTapeLineState().stopMarkedLineActivity();
			scrollingTapeUI.unmarkTapeLine();
			break;

		case CalculatorActivity.CLEAR_REQUEST:
			scrollingTapeUI.unmarkTapeLine();
			break;
		}
		// notify the notification dispatchers of changes
		calculatorHolder
				.updateChanges4NotificationDispatchers();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		scrollingTapeUI.contextItemSelected(item);
		return true;
	}

	@Override
	public void onCreate(Bundle icicle) {
		initActionbar(this, true);
		super.onCreate(icicle);

		this.calculatorBlueprint = new CalculatorBlueprint(this);
		this.calculatorHolder = this.calculatorBlueprint
				.getCalculatorHolder();

		// Read by the first onResume after creation to choose the delayed scroll, then reset
		// there.
		justCreated = true;
		ScrollingTape scrollingTape = this.calculatorHolder
				.getCalculator().getScrollingTape();
		setContentView(R.layout.tapeview);

		// register the ui components at the notification dispatcher
		TapeViewActivityNotificationDispatcher notificationDispatcher = this.calculatorHolder
				.getTapeViewActivityNotificationDispatcher();

		this.adDisplayWrapperUI = new AdDisplayWrapperUI(calculatorBlueprint);
		notificationDispatcher.setAdDisplayWrapperUI(adDisplayWrapperUI);
		// scrollingTapeUI must be assigned before unmarkTapeLine below, which dereferences it.
		this.scrollingTapeUI = new ScrollingTapeUI(calculatorBlueprint);
		notificationDispatcher.setScrollingTapeUI(scrollingTapeUI);
		new FooterBarUI(calculatorBlueprint);
		this.tapeViewActivityOptionsMenu = new TapeViewActivityOptionsMenu(this.calculatorHolder, this.calculatorBlueprint);
		
		unmarkTapeLine();
		// With nothing on the tape there is nothing to show, so the activity closes right after
		// setup; the listeners registered above are still reset in onDestroy.
		if (scrollingTape.size() == 0) {
			finish();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		this.scrollingTapeUI.createContextMenu(menu, v, menuInfo);
		// Only reset in onWindowFocusChanged once focus returns.
		scrollingTapeContextMenuDisplayed = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return this.tapeViewActivityOptionsMenu.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Undoes onCreate's registration so the dispatcher is reset when this screen goes away.
		adDisplayWrapperUI.destroy();
		this.calculatorHolder
				.resetTapeViewActivityNotificationDispatcher();
		this.calculatorBlueprint.getOrientationManager().removeOrientationAwareActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return tapeViewActivityOptionsMenu.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		adDisplayWrapperUI.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		calculatorBlueprint.initDeviceData();
		adDisplayWrapperUI.resume();
		super.onResume();
		// If clearIfNeeded reports true, the screen finishes instead of scrolling. Otherwise the
		// first resume after creation uses the delayed scroll and every later resume scrolls at
		// once.
		if (this.calculatorHolder.getCalculator()
				.getScrollingTape().getClearScrollingTapeManager()
				.clearIfNeeded()) {
			finish();
		} else {
			if (this.scrollingTapeUI != null) {
				if (justCreated) {
					this.scrollingTapeUI.scrollToButtomDelayed();
				} else {
					this.scrollingTapeUI.scrollToButtom();
				}
			}
		}
		// Cleared on every path, including finish, so only one resume counts as freshly created.
		justCreated = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (scrollingTapeContextMenuDisplayed) {
				scrollingTapeContextMenuDisplayed = false;
			}
			// if mark tapeline activity is currently shown, then don't clear
			// the marking of the tapeline
			if (!tapeLineState.isMarkedLineActivityStarted()) {
				unmarkTapeLine();
			}
		}
	}

	/**
	 * Needs onCreate to have run, since scrollingTapeUI is only assigned there.
	 */
	public void unmarkTapeLine() {
		this.scrollingTapeUI.unmarkTapeLine();
	}

	@Override
	public void updateAds() {
		adDisplayWrapperUI.updateAds();
	}
}
