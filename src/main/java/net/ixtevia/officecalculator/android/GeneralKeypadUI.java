/*
 * Base class for keypad screens that ties calculator buttons to commands and to hardware keys.
 * decorateButtons labels and colours every button found in a container and stores its ButtonData
 * as the view tag. registerEventListeners adds a click listener that reads that tag back and runs
 * the command, plus a touch listener for haptic feedback, so clicks rely on the tags set by
 * decorateButtons. Key events are mapped to the same ButtonData, flash the matching button and run
 * the same command path. As an Observer it calls the subclass's updateKeypad when the mode's
 * decimal separator changes.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.command.CalculatorCommandInterface;
import net.ixtevia.calculator.expression.InterimResultStackOverflowException;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

public abstract class GeneralKeypadUI implements Observer {
	/**
	 * Posted to a button's message queue to set or clear its pressed state, so a key press can
	 * flash the on-screen button.
	 */
	private static class ButtonAnimation implements Runnable {
		private final Button button;
		private final boolean pressed;

		ButtonAnimation(Button button, boolean pressed) {
			this.button = button;
			this.pressed = pressed;
		}

		public void run() {
			button.setPressed(pressed);
		}
	}

	private class PerformButtonPressFeedbackListener implements OnTouchListener {
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				performButtonPressFeedback(view);
			}
			// Returns false so the touch is not consumed and the click listener still runs.
			return false;
		}
	}

	protected Activity activity;
	protected CalculatorBlueprint calculatorBlueprint;
	protected CalculatorHolder calculatorHolder;

	protected CalculatorModeManager mode;
	protected CalculatorPreferences calculatorPreferences;
	protected ButtonDataMap buttonDataMap;

	/**
	 * The separator the keypad was last built with; compared in update and used to recognise the
	 * separator key.
	 */
	protected Character currentDecimalSeparator = null;

	/**
	 * Uptime at which the last key command finished; auto-repeat events stamped earlier are
	 * dropped.
	 */
	protected long keyEventHandlingFinishedTime = 0;

	protected abstract CalculatorCommandInterface createCommand(ButtonData buttonData);

	protected void decorateButtons(View container) {
		Collection<ButtonData> dataList = buttonDataMap.values();
		BasicCalculatorPreferences.ButtonColors colorScheme = calculatorPreferences.getButtonColors();
		for (ButtonData data : dataList) {
			Button button = (Button) container.findViewById(data.getButtonId());
			if (button != null) {
				if (data.getOperation() == CalculatorInterface.Operation.DECIMAL_POINT) {
					setDecimalPointButtonText(button);
				} else {
					button.setText(data.getButtonLabelString());
				}
				// The colour scheme's ordinal is the index into the button's colour list.
				setButtonColor(data.getColor(colorScheme.ordinal()), button);
				button.setTag(data);
			}
		}
	}

	private boolean doCommand4ButtonData(ButtonData buttonData) {
		CalculatorCommandInterface calculatorCommand = createCommand(buttonData);
		// A null command counts as not handled.
		if (calculatorCommand != null) {
			try {
				calculatorCommand.doIt();
				calculatorHolder.updateChanges4NotificationDispatchers();
				return true;
			} catch (InterimResultStackOverflowException e) {
				return false;
			}
		}
		return false;
	}

	public GeneralKeypadUI(CalculatorBlueprint calculatorBlueprint, ButtonDataMap buttonDataMap) {
		activity = calculatorBlueprint.getActivity();
		this.buttonDataMap = buttonDataMap;
		this.calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		this.mode = calculatorHolder.getCalculator().getMode();
		this.calculatorPreferences = calculatorHolder.getPreferences();
		currentDecimalSeparator = mode.getDecimalSeparator();
	}

	// Looks up the button for a key: decimal separator first, then keyboard character, then key code
	private ButtonData getButtonData(KeyEvent keyEvent) {
		char character = (char) keyEvent.getUnicodeChar();

		ButtonData buttonData = null;
		// The typed separator maps to DECIMAL_POINT, or to DECIMAL_POINT_INPUT_COMMAND if no
		// button has that operation, before the general keyboard and key code lookups.
		if (currentDecimalSeparator.equals(character)) {
			buttonData = buttonDataMap.get4Operation(CalculatorInterface.Operation.DECIMAL_POINT);
			if (buttonData == null) {
				buttonData = buttonDataMap.get4Operation(CalculatorInterface.Operation.DECIMAL_POINT_INPUT_COMMAND);
			}
		}
		if (buttonData == null) {
			buttonData = buttonDataMap.get4KeyboardInput(character);
		}
		if (buttonData == null) {
			int keyCode = keyEvent.getKeyCode();
			buttonData = buttonDataMap.get4Keycode(keyCode);
		}
		return buttonData;
	}

	private void performButtonPressFeedback(View soundedView) {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		BasicCalculatorPreferences.HapticFeedback hapticFeedback = calculatorPreferences.getHapticFeedback();
		long length = 0;
		// SYSTEM and MILD use the view's haptic feedback, MILD ignoring the view and global
		// settings; LIGHT, SOFT and STRONG vibrate for 5, 20 and 50 ms; any other value gives no
		// feedback.
		switch (hapticFeedback) {
		case SYSTEM:
			soundedView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			return;
		case LIGHT:
			length = 5L;
			break;
		case SOFT:
			length = 20L;
			break;
		case MILD:
			soundedView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
					| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			return;
		case STRONG:
			length = 50L;
			break;
		default:
			return;
		}
		vibrator.vibrate(length);
	}

	protected void registerEventListeners(View parentView) {
		PerformButtonPressFeedbackListener performButtonPressFeedbackListener = new PerformButtonPressFeedbackListener();
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				ButtonData buttonData = (ButtonData) view.getTag();
				doCommand4ButtonData(buttonData);
			}
		};

		Collection<ButtonData> dataList = buttonDataMap.values();
		for (ButtonData data : dataList) {
			View button = parentView.findViewById(data.getButtonId());
			if (button != null) {
				button.setOnClickListener(onClickListener);
				button.setOnTouchListener(performButtonPressFeedbackListener);
			}
		}
	}

	private void setButtonColor(int color, Button button) {
		// OR-ing 0xFF000000 forces the colour opaque, and MULTIPLY tints the existing background.
		button.getBackground().setColorFilter(0xFF000000 | color, PorterDuff.Mode.MULTIPLY);
	}

	private void setDecimalPointButtonText(Button button) {
		if (button != null) {
			char decimalPointSeparator = mode.getDecimalSeparator();
			String string = new String(new char[] { decimalPointSeparator });
			button.setText(string);
		}
	}

	protected void setDecimalPointButtonText(View parentView, int buttonId) {
		Button button = (Button) parentView.findViewById(buttonId);
		setDecimalPointButtonText(button);
	}

	public abstract void updateKeypad();

	public boolean onKeyEvent(KeyEvent keyEvent) {
		ButtonData buttonData = getButtonData(keyEvent);
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			// Repeat events stamped before the last command finished are consumed without running
			// it again, so repeats that queued up during a command do not pile up.
			if (keyEvent.getRepeatCount() > 0) {
				if (keyEvent.getEventTime() < keyEventHandlingFinishedTime) {
					return true;
				}
			}
			if (buttonData != null) {
				Button button = (Button) activity.findViewById(buttonData.getButtonId());
				if (button != null) {
					// Pressed state is shown at once and cleared 400 ms later.
					button.post(new ButtonAnimation(button, true));
					button.postDelayed(new ButtonAnimation(button, false), 400);
				}
				boolean handled = doCommand4ButtonData(buttonData);
				// Taken after the command ran, so the repeat filter covers the command's own
				// running time.
				keyEventHandlingFinishedTime = SystemClock.uptimeMillis();
				return handled;
			}
		}
		// Key-up events and unmapped keys are left unhandled.
		return false;
	}

	@Override
	public void update(Observable observable, Object source) {
		char decimalSeparator = mode.getDecimalSeparator();
		// The keypad is rebuilt only on the first update or when the separator has changed.
		if (currentDecimalSeparator == null || currentDecimalSeparator.charValue() != decimalSeparator) {
			updateKeypad();
			currentDecimalSeparator = decimalSeparator;
		}
	}
}
