/*
 * Runs the main calculator screen. onCreate builds a CalculatorBlueprint and takes its
 * CalculatorHolder, then creates the ad, display, state, tape, keypad, footer and options-menu UI
 * objects and registers most of them with the holder's notification dispatcher. Key events reach
 * the keypad first, and menu events are forwarded to the display, tape and options-menu objects. A
 * shared TapeLineState records whether a marked tape line is being edited in another activity,
 * which decides when the mark is cleared. onStop saves the calculator, the function-key scroll
 * position and the tape's recent date, and onResume restores the scroll position.
 */
package net.ixtevia.officecalculator.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.officecalculator.android.ads.AdDisplayWrapperUI;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;
import net.ixtevia.officecalculator.android.privacy.PrivacyManager;
import net.ixtevia.officecalculator.android.view.FunctionKeysHorizontalScrollView;

public class CalculatorActivity extends Activity implements
		ActivityWithTapeLineState, ActivityWithAds, CalculatorBlueprint.WithCalculatorBlueprint {

	/**
	 * requestWindowFeature only takes effect before content is set, so onCreate calls this first.
	 * The home icon is always hidden, the up button is enabled only on request, and a null action
	 * bar is skipped.
	 */
	public static void initActionbar(Activity activity, boolean withHomeAsUpButton) {
		activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			if (withHomeAsUpButton) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	/**
	 * Request codes that onActivityResult compares against, so each value must stay distinct.
	 */
	public static final int				TAPE_VIEW_REQUEST = 1;
	public static final int				CHANGE_TAPE_LINE_REQUEST = 2;
	public static final int				ANNOTATE_TAPE_LINE_REQUEST = 3;
	public static final int				SET_TAX_RATE_REQUEST = 4;
	public static final int				SET_KEYPAD_LAYOUT_REQUEST = 6;
	public static final int				CLEAR_REQUEST = 5;

	private CalculatorBlueprint			calculatorBlueprint;
	private CalculatorActivityOptionsMenu calculatorActivityOptionsMenu;
	private CalculatorDisplayUI			calculatorDisplayUI;
	private ScrollingTapeUI				scrollingTapeUI;
	private KeypadUI					keypadUI;
	private AdDisplayWrapperUI			adDisplayWrapperUI;
	private CalculatorHolder			calculatorHolder;
	private final TapeLineState			tapeLineState = new TapeLineState();
	/**
	 * Set when the tape's context menu is built and cleared again when the window regains focus.
	 */
	private boolean						scrollingTapeContextMenuDisplayed = false;
	/**
	 * True only from onCreate until the end of the first onResume, so the first scroll to the
	 * bottom uses the delayed call.
	 */
	private boolean						justCreated = false;

	/**
	 * Reads the stored percentage and passes it to the keypad as the initial state of the function
	 * keys. It is called at the end of each onResume.
	 */
	private void restoreInitialFunctionKeysScrollPos() {
		int scrollPosPercentage = calculatorHolder.getPreferences()
				.getFunctionKeysScrollPosPercentage();
		keypadUI.setFunctionKeysInitialScrollState(new FunctionKeysHorizontalScrollView.ScrollState(
				scrollPosPercentage));
	}

	/**
	 * Writes preferences only when the position changed. A null scroll state keeps the stored
	 * value.
	 */
	private void saveFunctionKeysScrollPos() {
		CalculatorPreferences preferences = calculatorHolder.getPreferences();
		FunctionKeysHorizontalScrollView.ScrollState functionKeysScrollState = keypadUI
				.getFunctionKeysScrollState();
		if (functionKeysScrollState != null) {
			int pos = functionKeysScrollState.getPos();
			if (preferences.getFunctionKeysScrollPosPercentage() != pos) {
				preferences.setFunctionKeysScrollPosPercentage(pos);
				preferences.savePreferences();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Before onCreate creates the keypad, the event is reported as unhandled and super is not
		// called.
		if (keypadUI == null) {
			return false;
		}
		if (keypadUI.onKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public CalculatorBlueprint getCalculatorBlueprint() {
		return calculatorBlueprint;
	}

	public CalculatorHolder getCalculatorHolder() {
		return calculatorHolder;
	}

	public KeypadUI getKeypadUI() {
		return keypadUI;
	}

	@Override
	public TapeLineState getTapeLineState() {
		return tapeLineState;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch runs whatever the resultCode is. Stopping the marked-line activity lets
		// onWindowFocusChanged unmark lines again.
		if (requestCode == CHANGE_TAPE_LINE_REQUEST) {
			getTapeLineState().stopMarkedLineActivity();
			scrollingTapeUI.unmarkTapeLine();
		}
		if (requestCode == ANNOTATE_TAPE_LINE_REQUEST) {
			getTapeLineState().stopMarkedLineActivity();
			scrollingTapeUI.unmarkTapeLine();
		}
		if (requestCode == CLEAR_REQUEST) {
			scrollingTapeUI.unmarkTapeLine();
		}
		if (requestCode == TAPE_VIEW_REQUEST) {
			scrollingTapeUI.unmarkTapeLine();
		}
		// Runs the tax operation held back while the rate was being set. An overflow of the
		// interim-result stack is swallowed.
		if (requestCode == SET_TAX_RATE_REQUEST) {
			CalculatorCommandInterface pendingCommandInterface = calculatorHolder
					.getPendingTaxOperation();
			if (pendingCommandInterface != null) {
				try {
					pendingCommandInterface.doIt();
				} catch (InterimResultStackOverflowException e) {
					// ignored
				}
			}
		}
		// Refreshes all registered UI objects after any request code, including unknown ones.
		calculatorHolder.updateChanges4NotificationDispatchers();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both receivers see every item, and the item is always reported as consumed.
		scrollingTapeUI.contextItemSelected(item);
		calculatorDisplayUI.contextItemSelected(item);
		return true;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Comes before super.onCreate and setContentView, as the window feature requires.
		CalculatorActivity.initActionbar(this, false);
		super.onCreate(savedInstanceState);
		this.calculatorBlueprint = new CalculatorBlueprint(this);
		this.calculatorHolder = calculatorBlueprint.getCalculatorHolder();

		setContentView(R.layout.main);
		calculatorBlueprint.initDeviceData();

		justCreated = true;

		// Migration runs before any UI object exists. Its status is used only to choose the
		// upgrade dialog below.
		VersionManager.MigrationStatus migrationStatus = new VersionManager(calculatorBlueprint).migrate();

		CalculatorActivityNotificationDispatcher notificationDispatcher = calculatorHolder
				.getNotificationDispatcher();
		// The assignments inside the arguments keep the objects that later lifecycle methods use.
		// FooterBarUI is created without being stored.
		notificationDispatcher.setAdDisplayWrapperUI(adDisplayWrapperUI = new AdDisplayWrapperUI(
				calculatorBlueprint));
		notificationDispatcher.setCalculatorDisplayUI(calculatorDisplayUI = new CalculatorDisplayUI(
				calculatorBlueprint));
		notificationDispatcher.setStateDisplayUI(new StateDisplayUI(calculatorBlueprint));
		notificationDispatcher.setScrollingTapeUI(scrollingTapeUI = new ScrollingTapeUI(
				calculatorBlueprint));
		notificationDispatcher.setKeypadUI(keypadUI = new KeypadUI(calculatorBlueprint));
		new FooterBarUI(calculatorBlueprint);
		notificationDispatcher
				.setCalculatorActivityOptionsMenu(calculatorActivityOptionsMenu = new CalculatorActivityOptionsMenu(
						calculatorBlueprint));

		// Must follow the creation of scrollingTapeUI, because unmarkTapeLine uses it.
		unmarkTapeLine();
		// Only SUCCESS or FAILURE show a dialog. Any other status that is not UPTODATE shows
		// nothing.
		if (migrationStatus != VersionManager.MigrationStatus.UPTODATE) {
			if (migrationStatus == VersionManager.MigrationStatus.SUCCESS
					|| migrationStatus == VersionManager.MigrationStatus.FAILURE) {
				Dialog versionUpgradeDialog = calculatorBlueprint.getUpgradeDialogBuilder()
						.createUpgradeDialog(this, migrationStatus);
				versionUpgradeDialog.show();
			}
		}
		if (calculatorBlueprint.isFreeVariant()) {
			PrivacyManager.conditionallyShowPrivacyDialogOnStartup(calculatorBlueprint);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.display) {
			calculatorDisplayUI.createContextMenu(menu, v, menuInfo);
		} else if (v.getId() == R.id.scrolling_tape || v.getId() == R.id.scrolling_tape_filler) {
			scrollingTapeContextMenuDisplayed = true;
			scrollingTapeUI.createContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return calculatorActivityOptionsMenu.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Releases the ads, resets the holder's dispatcher and leaves the orientation manager's
		// list before super.onDestroy.
		adDisplayWrapperUI.destroy();
		calculatorHolder.resetNotificationDispatcher();
		calculatorBlueprint.getOrientationManager().removeOrientationAwareActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return calculatorActivityOptionsMenu.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		adDisplayWrapperUI.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Device data is read again on each resume.
		calculatorBlueprint.initDeviceData();

		adDisplayWrapperUI.resume();
		super.onResume();

		// The tape is cleared, if its manager decides to, before scrolling and refreshing, so the
		// UI shows the cleared state.
		calculatorHolder.getCalculator().getScrollingTape().getClearScrollingTapeManager()
				.clearIfNeeded();

		if (scrollingTapeUI != null) {
			if (justCreated) {
				scrollingTapeUI.scrollToButtomDelayed();
			} else {
				scrollingTapeUI.scrollToButtom();
			}
		}
		calculatorHolder.updateChanges4NotificationDispatchers();

		justCreated = false;

		restoreInitialFunctionKeysScrollPos();
	}

	@Override
	public void onStop() {
		saveFunctionKeysScrollPos();

		// The scroll position is saved first, then the calculator file is written, and only then
		// are the tape's recent date and the preferences stored.
		calculatorBlueprint.writeCalculatorToPrivateFile();
		CalculatorPreferences preferences = calculatorHolder.getPreferences();
		preferences.setCalculatorRecentSaveDate(calculatorHolder.getCalculator().getScrollingTape()
				.getRecentDate());
		preferences.savePreferences();
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On regaining focus the mark is cleared unless a marked-line activity is still running.
		if (hasFocus) {
			if (scrollingTapeContextMenuDisplayed) {
				scrollingTapeContextMenuDisplayed = false;
			}
			if (!tapeLineState.isMarkedLineActivityStarted()) {
				unmarkTapeLine();
			}
		}
	}

	/**
	 * Delegates to the tape UI, so it must not be called before onCreate has created it.
	 */
	public void unmarkTapeLine() {
		scrollingTapeUI.unmarkTapeLine();
	}

	@Override
	public void updateAds() {
		adDisplayWrapperUI.updateAds();
	}
}
