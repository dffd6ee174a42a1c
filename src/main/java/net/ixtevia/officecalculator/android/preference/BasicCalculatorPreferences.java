/*
 * Holds the calculator app's user settings, which come in two kinds: display and interaction
 * choices kept in fields of this object, and calculation settings (decimal places, rounding,
 * separators, order of operations, tape interim display, taxes) that live in the calculator's mode
 * or configuration, fetched through the holder on every call. Most setters for fields kept here
 * mark the object changed and notify its Observable observers. Most setters have a shouldUpdate
 * flag; when it is true they then call updateChanges, which forwards to the holder's notification
 * dispatchers. Each one-argument overload passes true. Setters that touch the calculator mode do
 * not notify Observable observers, only the dispatchers.
 */
package net.ixtevia.officecalculator.android.preference;

import java.util.Date;
import java.util.Observable;

import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.InputOutputMode;
import net.ixtevia.calculator.OperationsMode;
import net.ixtevia.calculator.ScrollingTapeMode;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.officecalculator.android.BaseCalculatorHolder;

/**
 * Observers registered on this Observable receive notifyObservers() with no argument, so they get
 * no hint of which setting changed and must re-read the getters they care about.
 */
public class BasicCalculatorPreferences extends Observable {
	
	/**
	 * Multiplies the hour setting before it is handed to the scrolling tape, e.g. the default 10
	 * hours becomes 10 * 3600 = 36000; int arithmetic overflows for hour values above 596523.
	 */
	private static final int HOURS_TO_SECONDS_FACTOR = 3600;

	// Operands input options
	public enum DecimalPointMode { MANUAL_INPUT, AUTO_DECIMAL_POINT };
	
	/**
	 * Not cached per calculator: every delegating getter and setter asks the holder for its
	 * calculator again, so mode-backed values come from whichever calculator the holder returns at
	 * that moment.
	 */
	protected BaseCalculatorHolder calculatorHolder;
	/**
	 * setHapticFeedback only assigns this field; it neither notifies observers nor calls
	 * updateChanges.
	 */
	protected HapticFeedback hapticFeedback = HapticFeedback.SYSTEM;

	/**
	 * The current version of the app and the version it was migrated from.
	 */
	protected int currentVersionCode;
	protected String currentVersionName;
	/**
	 * Zero and null until their setters run; the version setters only assign and trigger no
	 * notification of any kind.
	 */
	protected int migratedFromVersionCode;
	protected String migratedFromVersionName;

	/**
	 * The tape formatting choices are kept here rather than in the calculator mode, so changing
	 * them notifies observers and dispatchers but never clears or alters the calculator's state.
	 */
	protected PercentageTapeMode percentageTapeMode = PercentageTapeMode.PRINT_PERCENTAGE_AMOUNT;
	protected NumberingTapeMode numberingTapeMode =	NumberingTapeMode.CALCULATION_LINE_NUMBER;
	// GUI related options
	protected NegativeNumberDisplay negativeNumberDisplay = NegativeNumberDisplay.MINUS_SIGN_RED_NUMBERS;
	protected ButtonColors buttonColors = ButtonColors.TENDER;
	protected KeypadLayoutPortrait keypadLayoutPortrait = KeypadLayoutPortrait.COMPACT;
	protected NumericButtonsPosition numericButtonsPositionPortrait = NumericButtonsPosition.LEFT;
	protected TapeClickInteraction tapeClickInteraction = TapeClickInteraction.CLICK2FULLTAPE;
	protected SpecialButtonsDisplay specialButtonsDisplay = SpecialButtonsDisplay.AUTO;
	/**
	 * The default of 10 is only stored here; the scrolling tape receives an interval only when
	 * setClearTapeIntervalHours is called.
	 */
	protected int clearTapeIntervalHours = 10;

	public enum HapticFeedback { SYSTEM, OFF, LIGHT, SOFT, MILD, STRONG }

	public enum PercentageTapeMode { PRINT_PERCENTAGE, PRINT_AMOUNT, PRINT_PERCENTAGE_AMOUNT }
	public enum NumberingTapeMode { NO_NUMBERING, LINE_NUMBER, CALCULATION_LINE_NUMBER }
	public enum NegativeNumberDisplay { MINUS_SIGN, RED_NUMBERS, MINUS_SIGN_RED_NUMBERS }
	public enum ButtonColors { FRESH, TENDER, GRAY }
	public enum KeypadLayoutPortrait { COMPACT, LARGE_BUTTONS, BIG_PLUS }
	public enum NumericButtonsPosition { LEFT, RIGHT }
	public enum TapeClickInteraction { CLICK2EDIT, CLICK2FULLTAPE }
	public enum SpecialButtonsDisplay { AUTO, OFF, ONE_LINE }

	public enum DoubleClickClearAction { DOUBLE_CLICK_DISABLED, DOUBLE_CLICK_CONFIRMATION, DOUBLE_CLICK_WITHOUT_CONFIRMATION };
	public enum ShowFooterBar { SHOW_FOOTER_BAR_AUTO, SHOW_FOOTER_BAR_HIDE, SHOW_FOOTER_BAR_VISIBLE };

	/**
	 * No field holds an Arithmetic value; getArithmetic and setArithmetic translate it to and from
	 * the mode's boolean fixed-point flag.
	 */
	public enum Arithmetic { FIXED_POINT, FLOATING_POINT };
	
	protected DoubleClickClearAction doubleClickClearAction = DoubleClickClearAction.DOUBLE_CLICK_CONFIRMATION;
	protected ShowFooterBar showFooterBar = ShowFooterBar.SHOW_FOOTER_BAR_AUTO;
	
	/**
	 * Starts at 0 and is changed only by its plain setter, which notifies nobody.
	 */
	protected int functionKeysScrollPosPercentage = 0;

	/**
	 * The consent flag and its date are set independently; nothing here requires the date to be
	 * non-null when consent is true.
	 */
	protected boolean euGdprConsent = false;
	protected Date euGdprConsentDate = null;
	/**
	 * Both percentages are floats whose setters store any value without clamping to a range.
	 */
	protected float keypadSizePortraitPercentage = 50.0f;
	protected float keypadButtonTextSizePercentage = 80.0f;
	
	/**
	 * Null until setCalculatorRecentSaveDate runs; its setter does not notify observers or
	 * dispatchers.
	 */
	protected Date calculatorRecentSaveDate = null;

	public BasicCalculatorPreferences(BaseCalculatorHolder calculatorHolder) {
		this.calculatorHolder = calculatorHolder;
	}
	
	public Arithmetic getArithmetic() {
		// FIXED_POINT when the mode's fixed-point flag is true, FLOATING_POINT otherwise.
		return isFixedPointArithmetic() ?
			Arithmetic.FIXED_POINT :
			Arithmetic.FLOATING_POINT;
	}
	
	public ButtonColors getButtonColors() {
		return buttonColors;
	}

	public Date getCalculatorRecentSaveDate() {
		return calculatorRecentSaveDate;
	}

	public int getClearTapeIntervalHours() {
		return clearTapeIntervalHours;
	}
	
	public int getCurrentVersionCode() {
		return currentVersionCode;
	}

	public String getCurrentVersionName() {
		return currentVersionName;
	}

	public int getDecimalPlaces() {
		// Reads the places count from the mode whether or not fixed-point arithmetic is on.
		return calculatorHolder.getCalculator().getMode().getDecimalPlaces();
	}
	
	public DecimalPointMode getDecimalPointMode() {
		// Derived from the mode's auto-insert flag, the same flag isAutoInsertDecimalPoint reads.
		return isAutoInsertDecimalPoint() ?
			DecimalPointMode.AUTO_DECIMAL_POINT :
			DecimalPointMode.MANUAL_INPUT;
	}

	public DoubleClickClearAction getDoubleClickClearAction() {
		return doubleClickClearAction;
	}

	public boolean getEuGdprConsent() {
		return euGdprConsent;
	}

	public Date getEuGdprConsentDate() {
		return euGdprConsentDate;
	}

	public int getFunctionKeysScrollPosPercentage() {
		return functionKeysScrollPosPercentage;
	}

	public InputOutputMode.GroupingAndDecimalSeparator getGroupingAndDecimalSeparator() {
		return calculatorHolder.getCalculator().getMode().getGroupingAndDecimalSeparator();
	}

	public HapticFeedback getHapticFeedback() {
		return hapticFeedback;
	}

	public ScrollingTapeMode.InterimResultOpPrecedenceDisplay getInterimResultOpPrecedenceDisplay() {
		return calculatorHolder.getCalculator().getMode().getScrollingTapeMode().getInterimResultOpPrecedenceDisplay();
	}

	public float getKeypadButtonTextSizePercentage() {
		return keypadButtonTextSizePercentage;
	}

	public KeypadLayoutPortrait getKeypadLayoutPortrait() {
		return keypadLayoutPortrait;
	}

	public float getKeypadSizePortraitPercentage() {
		return keypadSizePortraitPercentage;
	}

	public int getMigratedFromVersionCode() {
		return migratedFromVersionCode;
	}

	public String getMigratedFromVersionName() {
		return migratedFromVersionName;
	}

	public NegativeNumberDisplay getNegativeNumberDisplay() {
		return negativeNumberDisplay;
	}

	public NumberingTapeMode getNumberingTapeMode() {
		return numberingTapeMode;
	}
	
	public NumericButtonsPosition getNumericButtonsPositionPortrait() {
		return numericButtonsPositionPortrait;
	}

	public OperationsMode.OrderOfOperations getOrderOfOperations() {
		return calculatorHolder.getCalculator().getMode().getOperationsMode().getOrderOfOperations();
	}

	public PercentageTapeMode getPercentageTapeMode() {
		return percentageTapeMode;
	}

	public CalculationMode.Rounding getRounding() {
		return calculatorHolder.getCalculator().getMode().getRounding();
	}

	public ShowFooterBar getShowFooterBar() {
		return showFooterBar;
	}

	public SpecialButtonsDisplay getSpecialButtonsDisplay() {
		return specialButtonsDisplay;
	}
	
	public TapeClickInteraction getTapeClickInteraction() {
		return tapeClickInteraction;
	}
	
	public String getTaxLabel(int taxIndex) {
		// The tax index is passed through to the configuration unchecked; the same holds for
		// getTaxRate and both tax setters.
		return calculatorHolder.getCalculator().getConfiguration().getTaxLabel(taxIndex);
	}

	public CalculatorNumber getTaxRate(int taxIndex) {
		return calculatorHolder.getCalculator().getConfiguration().getTaxRate(taxIndex);
	}
	
	public boolean isAutoInsertDecimalPoint() {
		return calculatorHolder.getCalculator().getMode().isAutoInsertDecimalPoint();
	}
	
	public boolean isFixedPointArithmetic() {
		return calculatorHolder.getCalculator().getMode().isFixedPointArithmetic();

	}
	
	public void setArithmetic(Arithmetic arithmetic, boolean shouldUpdate) {
		// Any value other than FIXED_POINT, null included, is passed on as false and so selects
		// floating point.
		setFixedPointArithmetic(arithmetic == Arithmetic.FIXED_POINT, shouldUpdate);
	}
	
	public void setAutoInsertDecimalPoint(boolean autoInsertDecimalPoint) {
		setAutoInsertDecimalPoint(autoInsertDecimalPoint, true /*shouldUpdate*/);
	}
	
	/**
	 * The mode is changed before updateChanges so the dispatchers see the new value; no Observable
	 * observers are notified for this mode-backed setting.
	 */
	public void setAutoInsertDecimalPoint(boolean autoInsertDecimalPoint, boolean shouldUpdate) {
		calculatorHolder.getCalculator().getMode().setAutoInsertDecimalPoint(autoInsertDecimalPoint);
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setButtonColors(ButtonColors buttonColors) {
		setButtonColors(buttonColors, true /*shouldUpdate*/);
	}
	
	/**
	 * setChanged must come before notifyObservers, because java.util.Observable skips notification
	 * when the changed flag is not set. Observers are notified regardless of shouldUpdate; the
	 * flag only controls the dispatcher call.
	 */
	public void setButtonColors(ButtonColors buttonColors, boolean shouldUpdate) {
		this.buttonColors = buttonColors;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setCalculatorRecentSaveDate(Date calculatorRecentSaveDate) {
		this.calculatorRecentSaveDate = calculatorRecentSaveDate;
	}

	/**
	 * Keeps the field and the scrolling tape in step, e.g. 2 hours stores 2 and passes 7200 to the
	 * tape. Neither observers nor dispatchers are told of the change.
	 */
	public void setClearTapeIntervalHours(int clearTapeIntervalHours) {
		this.clearTapeIntervalHours = clearTapeIntervalHours;
		calculatorHolder.getCalculator().getScrollingTape().setClearTapeInterval(clearTapeIntervalHours * HOURS_TO_SECONDS_FACTOR);
	}

	public void setCurrentVersionCode(int currentVersionCode) {
		this.currentVersionCode = currentVersionCode;
	}

	public void setCurrentVersionName(String currentVersionName) {
		this.currentVersionName = currentVersionName;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		setDecimalPlaces(decimalPlaces, true /*shouldUpdate*/);
	}

	/**
	 * Setting decimal places also switches the mode to fixed-point arithmetic, so choosing 2
	 * places on a floating-point calculator turns fixed point on; one updateChanges covers both
	 * mode changes.
	 */
	public void setDecimalPlaces(int decimalPlaces, boolean shouldUpdate) {
		CalculatorModeManager mode = calculatorHolder.getCalculator().getMode();
		mode.setDecimalPlaces(decimalPlaces);
		mode.setFixedPointArithmetic(true);
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setDecimalPointMode(DecimalPointMode decimalPointMode) {
		setDecimalPointMode(decimalPointMode, true /*shouldUpdate*/);
	}

	public void setDecimalPointMode(DecimalPointMode decimalPointMode, boolean shouldUpdate) {
		// Only AUTO_DECIMAL_POINT turns auto insertion on; MANUAL_INPUT and null both turn it off.
		boolean autoInsertDecimalPoint = decimalPointMode == DecimalPointMode.AUTO_DECIMAL_POINT;
		setAutoInsertDecimalPoint(autoInsertDecimalPoint, shouldUpdate);
	}

	public void setDoubleClickClearAction(DoubleClickClearAction doubleClickClearAction) {
		setDoubleClickClearAction(doubleClickClearAction, true /*shouldUpdate*/);
	}

	public void setDoubleClickClearAction(DoubleClickClearAction doubleClickClearAction, boolean shouldUpdate) {
		this.doubleClickClearAction = doubleClickClearAction;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}
	
	public void setEuGdprConsent(boolean euGdprConsent) {
		this.euGdprConsent = euGdprConsent;
	}
	
	public void setEuGdprConsentDate(Date euGdprConsentDate) {
		this.euGdprConsentDate = euGdprConsentDate;
	}

	public void setFixedPointArithmetic(boolean fixedPointArithmetic) {
		setFixedPointArithmetic(fixedPointArithmetic, true /*shouldUpdate*/);
	}
	
	public void setFixedPointArithmetic(boolean fixedPointArithmetic, boolean shouldUpdate) {
		// Changes only the arithmetic flag; the stored decimal places stay as they are and apply
		// again when fixed point is turned back on.
		calculatorHolder.getCalculator().getMode().setFixedPointArithmetic(fixedPointArithmetic);
		if (shouldUpdate) {
			updateChanges();
		}
	}
	
	public void setFunctionKeysScrollPosPercentage(int functionKeysScrollPosPercentage) {
		this.functionKeysScrollPosPercentage = functionKeysScrollPosPercentage;
	}

	public void setGroupingAndDecimalSeparator(InputOutputMode.GroupingAndDecimalSeparator groupingAndDecimalSeparator) {
		setGroupingAndDecimalSeparator(groupingAndDecimalSeparator, true /*shouldUpdate*/);
	}
	
	public void setGroupingAndDecimalSeparator(InputOutputMode.GroupingAndDecimalSeparator groupingAndDecimalSeparator, boolean shouldUpdate) {
		calculatorHolder.getCalculator().getMode().setGroupingAndDecimalSeparator(groupingAndDecimalSeparator);
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setHapticFeedback(HapticFeedback hapticFeedback) {
		this.hapticFeedback = hapticFeedback;
	}
	
	public void setInterimResultOpPrecedenceDisplay(ScrollingTapeMode.InterimResultOpPrecedenceDisplay setting) {
		setInterimResultOpPrecedenceDisplay(setting, true /*shouldUpdate*/);
	}

	public void setInterimResultOpPrecedenceDisplay(ScrollingTapeMode.InterimResultOpPrecedenceDisplay setting,
			boolean shouldUpdate) {
		// When the setting matches the current one, nothing happens at all, not even updateChanges
		// with shouldUpdate true. Otherwise a new ScrollingTapeMode built from the setting
		// replaces the old one and clearAll discards the calculator's current state before
		// dispatchers are told.
		CalculatorModeManager mode = calculatorHolder.getCalculator().getMode();
		if (mode.getScrollingTapeMode().getInterimResultOpPrecedenceDisplay() != setting) {
			mode.setScrollingTapeMode(new ScrollingTapeMode(setting));
			calculatorHolder.getCalculator().clearAll();
			if (shouldUpdate) {
				updateChanges();
			}
		}
	}
	
	public void setKeypadButtonTextSizePercentage(float keypadButtonTextSizePercentage) {
		setKeypadButtonTextSizePercentage(keypadButtonTextSizePercentage, true /*shouldUpdate*/);
	}

	public void setKeypadButtonTextSizePercentage(float keypadButtonTextSizePercentage,
			boolean shouldUpdate) {
		this.keypadButtonTextSizePercentage = keypadButtonTextSizePercentage;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}
	
	public void setKeypadLayoutPortrait(KeypadLayoutPortrait keypadLayoutPortrait) {
		setKeypadLayoutPortrait(keypadLayoutPortrait, true /*shouldUpdate*/);
	}

	public void setKeypadLayoutPortrait(KeypadLayoutPortrait keypadLayoutPortrait, boolean shouldUpdate) {
		this.keypadLayoutPortrait = keypadLayoutPortrait;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setKeypadSizePortraitPercentage(float keypadSizePortraitPercentage) {
		setKeypadSizePortraitPercentage(keypadSizePortraitPercentage, true /*shouldUpdate*/);
	}

	public void setKeypadSizePortraitPercentage(float keypadSizePortraitPercentage, boolean shouldUpdate) {
		// Any float is accepted and stored before observers are notified, so observers read the
		// new size through the getter.
		this.keypadSizePortraitPercentage = keypadSizePortraitPercentage;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setMigratedFromVersionCode(int migratedFromVersionCode) {
		this.migratedFromVersionCode = migratedFromVersionCode;
	}

	public void setMigratedFromVersionName(String migratedFromVersionName) {
		this.migratedFromVersionName = migratedFromVersionName;
	}

	public void setNegativeNumberDisplay(NegativeNumberDisplay negativeNumberDisplay) {
		setNegativeNumberDisplay(negativeNumberDisplay, true /*shouldUpdate*/);
	}

	public void setNegativeNumberDisplay(NegativeNumberDisplay negativeNumberDisplay, boolean shouldUpdate) {
		this.negativeNumberDisplay = negativeNumberDisplay;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setNumberingTapeMode(NumberingTapeMode numberingTapeMode) {
		setNumberingTapeMode(numberingTapeMode, true /*shouldUpdate*/);
	}

	public void setNumberingTapeMode(NumberingTapeMode numberingTapeMode, boolean shouldUpdate) {
		this.numberingTapeMode = numberingTapeMode;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setNumericButtonsPositionPortrait(NumericButtonsPosition numericButtonsPositionPortrait) {
		setNumericButtonsPositionPortrait(numericButtonsPositionPortrait, true /*shouldUpdate*/);
	}
		
	public void setNumericButtonsPositionPortrait(NumericButtonsPosition numericButtonsPositionPortrait,
			boolean shouldUpdate) {
		this.numericButtonsPositionPortrait = numericButtonsPositionPortrait;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}
	
	public void setOrderOfOperations(OperationsMode.OrderOfOperations orderOfOperations) {
		setOrderOfOperations(orderOfOperations, true /*shouldUpdate*/);
	}

	public void setOrderOfOperations(OperationsMode.OrderOfOperations orderOfOperations, boolean shouldUpdate) {
		// Same guard as the interim display setter: an unchanged order is a no-op; a different one
		// installs a fresh OperationsMode built from it and clears the calculator, so no
		// calculation begun under one order continues under the other.
		CalculatorModeManager mode = calculatorHolder.getCalculator().getMode();
		if (mode.getOperationsMode().getOrderOfOperations() != orderOfOperations) {
			mode.setOperationsMode(new OperationsMode(orderOfOperations));
			calculatorHolder.getCalculator().clearAll();
			if (shouldUpdate) {
				updateChanges();
			}
		}
	}

	public void setPercentageTapeMode(PercentageTapeMode percentageTapeMode) {
		setPercentageTapeMode(percentageTapeMode, true /*shouldUpdate*/);
	}

	public void setPercentageTapeMode(PercentageTapeMode percentageTapeMode, boolean shouldUpdate) {
		this.percentageTapeMode = percentageTapeMode;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setRounding(CalculationMode.Rounding rounding) {
		setRounding(rounding, true /*shouldUpdate*/);
	}

	public void setRounding(CalculationMode.Rounding rounding, boolean shouldUpdate) {
		// Unlike the order and interim display setters, there is no equality check and no
		// clearAll, so the dispatchers are called even when the rounding value is unchanged.
		calculatorHolder.getCalculator().getMode().setRounding(rounding);
		if (shouldUpdate) {
			updateChanges();
		}
	}
	
	public void setShowFooterBar(ShowFooterBar showFooterBar) {
		setShowFooterBar(showFooterBar, true /*shouldUpdate*/);
	}
	
	public void setShowFooterBar(ShowFooterBar showFooterBar, boolean shouldUpdate) {
		this.showFooterBar = showFooterBar;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setSpecialButtonsDisplay(SpecialButtonsDisplay specialButtonsDisplay) {
		setSpecialButtonsDisplay(specialButtonsDisplay, true /*shouldUpdate*/);
	}

	public void setSpecialButtonsDisplay(SpecialButtonsDisplay specialButtonsDisplay,
			boolean shouldUpdate) {
		this.specialButtonsDisplay = specialButtonsDisplay;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setTapeClickInteraction(TapeClickInteraction tapeClickInteraction) {
		setTapeClickInteraction(tapeClickInteraction, true /*shouldUpdate*/);
	}
		
	public void setTapeClickInteraction(TapeClickInteraction tapeClickInteraction,
			boolean shouldUpdate) {
		this.tapeClickInteraction = tapeClickInteraction;
		setChanged();
		notifyObservers();
		if (shouldUpdate) {
			updateChanges();
		}
	}

	public void setTaxLabel(int taxIndex, String taxLabel) {
		// Tax label and rate setters notify neither observers nor dispatchers; callers that need
		// the change shown must call updateChanges themselves.
		calculatorHolder.getCalculator().getConfiguration().setTaxLabel(taxIndex, taxLabel);
	}

	public void setTaxRate(int taxIndex, CalculatorNumber taxRate) {
		calculatorHolder.getCalculator().getConfiguration().setTaxRate(taxIndex, taxRate);
	}	
	
	/**
	 * Callers that pass shouldUpdate false to several setters can finish with one call here to
	 * dispatch once; it does not notify Observable observers.
	 */
	public void updateChanges() {
		calculatorHolder.updateChanges4NotificationDispatchers();
	}
}
