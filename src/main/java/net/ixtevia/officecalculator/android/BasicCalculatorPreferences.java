/*
 * Keeps the calculator's preferences in two places. Purely visual or interaction settings live in
 * this object's own fields. Calculation settings (decimal places, arithmetic, rounding,
 * separators, order of operations, interim result display, tax labels and rates, tape clear
 * interval) are read from and written to the calculator fetched through the holder on every call,
 * so no copy of them is kept here. Most settings have a one-argument setter that delegates with
 * doUpdateChanges set to true and a two-argument setter that does the work. Field-backed setters
 * first notify the Observable observers and then, if asked, forward to the holder's notification
 * dispatchers through updateChanges.
 */
package net.ixtevia.officecalculator.android;

import java.util.Date;
import java.util.Observable;

import net.ixtevia.calculator.CalculatorModeManager;
import net.ixtevia.calculator.InputOutputMode;
import net.ixtevia.calculator.OperationsMode;
import net.ixtevia.calculator.ScrollingTapeMode;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;

/**
 * User preferences which are set when the calculator is used. Observers are notified when a display related preference changes.
 */
public class BasicCalculatorPreferences extends Observable {

    /**
     * The holder is only stored here; the calculator is looked up through it at call time. Any
     * calculator-backed getter or setter throws a NullPointerException if the holder is null.
     */
    public BasicCalculatorPreferences(BaseCalculatorHolder calculatorHolder) {
        super();
        this.calculatorHolder = calculatorHolder;
    }

    /**
     * Only recorded in tapeClickInteraction and reported to observers; nothing in this class acts
     * on the chosen value.
     */
    public enum TapeClickInteraction {
        CLICK2EDIT, CLICK2FULLTAPE
    }

    /**
     * Held in showFooterBar, whose default is SHOW_FOOTER_BAR_AUTO; changing it notifies observers
     * like the other display settings.
     */
    public enum ShowFooterBar {
        /** The bottom bar is shown automatically. */ 
        SHOW_FOOTER_BAR_AUTO, 
        /** The bottom bar is hidden. */
        SHOW_FOOTER_BAR_HIDE, 
        /** The bottom bar is visible. */
        SHOW_FOOTER_BAR_VISIBLE
    }

    public enum DoubleClickClearAction {
        DOUBLE_CLICK_DISABLED, DOUBLE_CLICK_CONFIRMATION, DOUBLE_CLICK_WITHOUT_CONFIRMATION
    }

    public enum NumericButtonsPosition {
        LEFT, RIGHT
    }

    public enum KeypadLayoutPortrait {
        COMPACT, LARGE_BUTTONS, BIG_PLUS
    }

    public enum SpecialButtonsDisplay {
        AUTO, OFF, ONE_LINE
    }

    public enum ButtonColors {
        FRESH, TENDER, GRAY
    }

    /**
     * No field holds this value: getArithmetic and setArithmetic map it to and from the calculator
     * mode's fixed-point flag, with FIXED_POINT meaning true.
     */
    public enum Arithmetic {
        FIXED_POINT, FLOATING_POINT
    }

    public enum NegativeNumberDisplay {
        MINUS_SIGN, RED_NUMBERS, MINUS_SIGN_RED_NUMBERS
    }

    public enum NumberingTapeMode {
        NO_NUMBERING, LINE_NUMBER, CALCULATION_LINE_NUMBER
    }

    public enum PercentageTapeMode {
        PRINT_PERCENTAGE, PRINT_AMOUNT, PRINT_PERCENTAGE_AMOUNT
    }

    /**
     * Also not stored: AUTO_DECIMAL_POINT maps to the mode's auto-insert-decimal-point flag being
     * true, and MANUAL_INPUT maps to false.
     */
    public enum DecimalPointMode {
        MANUAL_INPUT, AUTO_DECIMAL_POINT
    }

    /**
     * Stored in hapticFeedback, but its setter neither notifies observers nor calls updateChanges,
     * so a change is seen only by code that reads the getter later.
     */
    public enum HapticFeedback {
        SYSTEM, OFF, LIGHT, SOFT, MILD, STRONG
    }

    /** Define how many seconds result the "Clear Tape Intervals in Hours" settings. */
    private static final int                                      HOURS_TO_SECONDS_FACTOR                         = 1 * 60 * 60;

    /** Specifies the application version code of the current installed calculator. */
    protected int                                              currentVersionCode;
    /** Specifies the application version name of the current installed calculator. */
    protected String                                              currentVersionName;
    /** Specifies the application version code of the calculator before the app data was migrated. */
    protected int                                              migratedFromVersionCode;
    /** Specifies the application version name of the calculator before the app data was migrated. */
    protected String                                              migratedFromVersionName;

    /**
     * These initial values apply until a setter runs. Unlike the calculator-backed settings, they
     * belong to this object alone and survive only as long as it does.
     */
    protected ButtonColors                                        buttonColors                                    = ButtonColors.TENDER;
    /**
     * Stays null until setCalculatorRecentSaveDate is called, so readers of the getter must handle
     * null.
     */
    protected Date                                                calculatorRecentSaveDate                        = null;
    /**
     * The constructor does not pass this default to the scrolling tape. The tape's interval is set
     * only when setClearTapeIntervalHours is called.
     */
    protected int                                                 clearTapeIntervalHours                          = 10;
    protected DoubleClickClearAction                              doubleClickClearAction                          = DoubleClickClearAction.DOUBLE_CLICK_CONFIRMATION;
    /** Specifies the scroll position of the function keys in percent. */
    protected int                                              functionKeysScrollPosPercentage                 = 0;
    /**
     * Kept as a float percentage, default 80. The setters store any value without checking its
     * range.
     */
    protected float                                            keypadButtonTextSizePercentage                  = 80f;
    protected KeypadLayoutPortrait                                keypadLayoutPortrait                            = KeypadLayoutPortrait.COMPACT;
    /**
     * Also a float percentage, default 50, stored without a range check, like
     * keypadButtonTextSizePercentage.
     */
    protected float                                            keypadSizePortraitPercentage                    = 50f;
    protected NegativeNumberDisplay                               negativeNumberDisplay                           = NegativeNumberDisplay.MINUS_SIGN_RED_NUMBERS;
    protected NumberingTapeMode                                   numberingTapeMode                               = NumberingTapeMode.CALCULATION_LINE_NUMBER;
    protected NumericButtonsPosition                              numericButtonsPositionPortrait                  = NumericButtonsPosition.LEFT;
    protected PercentageTapeMode                                  percentageTapeMode                              = PercentageTapeMode.PRINT_PERCENTAGE_AMOUNT;
    protected ShowFooterBar                                    showFooterBar                                   = ShowFooterBar.SHOW_FOOTER_BAR_AUTO;
    protected SpecialButtonsDisplay                               specialButtonsDisplay                           = SpecialButtonsDisplay.AUTO;
    protected TapeClickInteraction                                tapeClickInteraction                            = TapeClickInteraction.CLICK2FULLTAPE;
    protected HapticFeedback hapticFeedback = HapticFeedback.SYSTEM;
    /**
     * Every calculator-backed accessor goes through this reference, so replacing the holder's
     * calculator changes what those accessors read and write.
     */
    protected BaseCalculatorHolder calculatorHolder;

    /**
     * The value is derived live on each call: if the mode reports fixed point the result is
     * FIXED_POINT, otherwise FLOATING_POINT.
     */
    public Arithmetic getArithmetic() {
        return isFixedPointArithmetic() ? Arithmetic.FIXED_POINT : Arithmetic.FLOATING_POINT;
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

    /**
     * Read straight from the current calculator mode. setDecimalPlaces writes to the same mode, so
     * no local value can get out of date.
     */
    public int getDecimalPlaces() {
        return this.calculatorHolder.getCalculator().getMode().getDecimalPlaces();
    }

    /**
     * Derived from isAutoInsertDecimalPoint on each call, the same way getArithmetic derives its
     * value from the fixed-point flag.
     */
    public DecimalPointMode getDecimalPointMode() {
        return isAutoInsertDecimalPoint() ? DecimalPointMode.AUTO_DECIMAL_POINT : DecimalPointMode.MANUAL_INPUT;
    }

    public DoubleClickClearAction getDoubleClickClearAction() {
        return doubleClickClearAction;
    }

    public int getFunctionKeysScrollPosPercentage() {
        return functionKeysScrollPosPercentage;
    }

    public InputOutputMode.GroupingAndDecimalSeparator getGroupingAndDecimalSeparator() {
        return this.calculatorHolder.getCalculator().getMode().getGroupingAndDecimalSeparator();
    }

    public HapticFeedback getHapticFeedback() {
        return this.hapticFeedback;
    }

    /**
     * Reads from the ScrollingTapeMode object in the mode manager.
     * setInterimResultOpPrecedenceDisplay replaces that object instead of changing it.
     */
    public ScrollingTapeMode.InterimResultOpPrecedenceDisplay getInterimResultOpPrecedenceDisplay() {
        return this.calculatorHolder.getCalculator().getMode().getScrollingTapeMode().getInterimResultOpPrecedenceDisplay();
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
        return this.calculatorHolder.getCalculator().getMode().getOperationsMode().getOrderOfOperations();
    }

    public PercentageTapeMode getPercentageTapeMode() {
        return percentageTapeMode;
    }

    public CalculationMode.Rounding getRounding() {
        return this.calculatorHolder.getCalculator().getMode().getRounding();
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

    /**
     * taxIndex is passed to the calculator configuration unchanged; this class keeps no tax state
     * and does no index checking of its own.
     */
    public String getTaxLabel(int taxIndex) {
        return calculatorHolder.getCalculator().getConfiguration().getTaxLabel(taxIndex);
    }

    /**
     * Returns whatever number object the configuration holds for taxIndex, with no conversion or
     * copy made here.
     */
    public CalculatorNumber getTaxRate(int taxIndex) {
        return calculatorHolder.getCalculator().getConfiguration().getTaxRate(taxIndex);
    }

    public boolean isAutoInsertDecimalPoint() {
        return this.calculatorHolder.getCalculator().getMode().isAutoInsertDecimalPoint();
    }

    public boolean isFixedPointArithmetic() {
        return this.calculatorHolder.getCalculator().getMode().isFixedPointArithmetic();
    }

    /**
     * Only a two-argument form exists. FIXED_POINT passes true and any other value passes false to
     * setFixedPointArithmetic, along with doUpdateChanges.
     */
    public void setArithmetic(Arithmetic arithmetic, boolean doUpdateChanges) {
        setFixedPointArithmetic(arithmetic == Arithmetic.FIXED_POINT, doUpdateChanges);

    }

    /**
     * Like the other one-argument setters, this always requests updateChanges; use the
     * two-argument form with false to group several changes.
     */
    public void setAutoInsertDecimalPoint(boolean newAutoInsertDecimalPoint) {
        setAutoInsertDecimalPoint(newAutoInsertDecimalPoint, true);
    }

    /**
     * Changes only the calculator mode and sends no Observable notification, so observers of this
     * object are not told about it. Only the holder's dispatchers are, and only when
     * doUpdateChanges is true.
     */
    public void setAutoInsertDecimalPoint(boolean newAutoInsertDecimalPoint, boolean doUpdateChanges) {
        calculatorHolder.getCalculator().getMode().setAutoInsertDecimalPoint(newAutoInsertDecimalPoint);
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setButtonColors(ButtonColors buttonColors) {
        setButtonColors(buttonColors, true);
    }

    /**
     * The order is field, then setChanged, then notifyObservers: Observable.notifyObservers does
     * nothing unless the changed flag is set, and it clears the flag afterwards. Observers run on
     * the calling thread with no argument, so they must re-read the getters. They are notified
     * even when the new value equals the old one, and even when doUpdateChanges is false.
     */
    public void setButtonColors(ButtonColors buttonColors, boolean doUpdateChanges) {
        this.buttonColors = buttonColors;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    /**
     * The Date reference is stored as given, so if the caller later changes that Date object, the
     * stored save date changes too.
     */
    public void setCalculatorRecentSaveDate(final Date currentDate) {
        this.calculatorRecentSaveDate = currentDate;
    }

    /**
     * The hours are kept here and also converted to seconds for the tape; for example, 10 hours
     * becomes 10 * 3600 = 36000. The product is int arithmetic, so any value above 596523 hours
     * overflows. No observer notification and no updateChanges follow.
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

    public void setDecimalPlaces(int newDecimalPlaces) {
        setDecimalPlaces(newDecimalPlaces, true);
    }

    /**
     * Decimal places are written before fixed-point arithmetic is forced on, so this call also
     * switches the calculator out of floating point. Afterwards getArithmetic returns FIXED_POINT
     * whatever it returned before.
     */
    public void setDecimalPlaces(int newDecimalPlaces, boolean doUpdateChanges) {
        CalculatorModeManager mode = calculatorHolder.getCalculator().getMode();
        mode.setDecimalPlaces(newDecimalPlaces);
        mode.setFixedPointArithmetic(true); /* will make a decimal place effective immediately if we are at floating point Arithmetic. */
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setDecimalPointMode(DecimalPointMode decimalPointMode) {
        setDecimalPointMode(decimalPointMode, true);
    }

    public void setDecimalPointMode(DecimalPointMode decimalPointMode, boolean doUpdateChanges) {
        // Maps AUTO_DECIMAL_POINT to true and anything else to false, and passes doUpdateChanges
        // through, so the notification behaviour matches setAutoInsertDecimalPoint.
        setAutoInsertDecimalPoint(decimalPointMode == DecimalPointMode.AUTO_DECIMAL_POINT, doUpdateChanges);
    }

    public void setDoubleClickClearAction(DoubleClickClearAction doubleClickClearAction) {
        setDoubleClickClearAction(doubleClickClearAction, true);
    }

    public void setDoubleClickClearAction(DoubleClickClearAction doubleClickClearAction, boolean doUpdateChanges) {
        this.doubleClickClearAction = doubleClickClearAction;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setFixedPointArithmetic(boolean fixedPointArithmetic) {
        setFixedPointArithmetic(fixedPointArithmetic, true);
    }

    /**
     * Writes only to the calculator mode. Like the other calculator-backed setters, it sends no
     * Observable notification.
     */
    public void setFixedPointArithmetic(boolean fixedPointArithmetic, boolean doUpdateChanges) {
        calculatorHolder.getCalculator().getMode().setFixedPointArithmetic(fixedPointArithmetic);
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    /**
     * Only stores the percentage: no observers are notified and updateChanges is not called, so
     * scrolling does not start a notification round.
     */
    public void setFunctionKeysScrollPosPercentage(int functionKeysScrollPosPercentage) {
        this.functionKeysScrollPosPercentage = functionKeysScrollPosPercentage;
    }

    public void setGroupingAndDecimalSeparator(InputOutputMode.GroupingAndDecimalSeparator groupingAndDecimalSeparator) {
        setGroupingAndDecimalSeparator(groupingAndDecimalSeparator, true);
    }

    /**
     * The separator setting lives in the calculator mode, and getGroupingAndDecimalSeparator reads
     * it back from there.
     */
    public void setGroupingAndDecimalSeparator(InputOutputMode.GroupingAndDecimalSeparator groupingAndDecimalSeparator, boolean doUpdateChanges) {
        this.calculatorHolder.getCalculator().getMode().setGroupingAndDecimalSeparator(groupingAndDecimalSeparator);
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    /**
     * Plain assignment with no notification of any kind, unlike most field-backed setters in this
     * class.
     */
    public void setHapticFeedback(HapticFeedback newHapticFeedback) {
        hapticFeedback = newHapticFeedback;
    }

    public void setInterimResultOpPrecedenceDisplay(ScrollingTapeMode.InterimResultOpPrecedenceDisplay interimResultOpPrecedenceDisplay) {
        setInterimResultOpPrecedenceDisplay(interimResultOpPrecedenceDisplay, true);
    }

    /**
     * Does nothing unless the new value differs from the current one; an equal value skips even
     * updateChanges when doUpdateChanges is true. On a change, the whole ScrollingTapeMode is
     * replaced by a new instance built only from this value, and then clearAll wipes the
     * calculator. The mode is set before the clear so that the cleared calculator already uses the
     * new display.
     */
    public void setInterimResultOpPrecedenceDisplay(ScrollingTapeMode.InterimResultOpPrecedenceDisplay interimResultOpPrecedenceDisplay,
            boolean doUpdateChanges) {
        CalculatorModeManager modeManager = calculatorHolder.getCalculator().getMode();
        if (modeManager.getScrollingTapeMode().getInterimResultOpPrecedenceDisplay() != interimResultOpPrecedenceDisplay) {
            modeManager.setScrollingTapeMode(new ScrollingTapeMode(interimResultOpPrecedenceDisplay));
            /* Clear calculator */
            calculatorHolder.getCalculator().clearAll();
            if (doUpdateChanges) {
                updateChanges();
            }
        }
    }

    /**
     * Delegates with doUpdateChanges true; the final modifier on the parameter has no effect on
     * the value that is passed on.
     */
    public void setKeypadButtonTextSizePercentage(final float keypadButtonTextSizePercentage) {
        setKeypadButtonTextSizePercentage(keypadButtonTextSizePercentage, true);
    }

    public void setKeypadButtonTextSizePercentage(float keypadButtonTextSizePercentage, boolean doUpdateChanges) {
        this.keypadButtonTextSizePercentage = keypadButtonTextSizePercentage;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setKeypadLayoutPortrait(KeypadLayoutPortrait keypadLayoutPortrait) {
        setKeypadLayoutPortrait(keypadLayoutPortrait, true);
    }

    /**
     * Follows the same sequence as setButtonColors: store the value, flag the change, notify
     * observers, then optionally update.
     */
    public void setKeypadLayoutPortrait(KeypadLayoutPortrait keypadLayoutPortrait, boolean doUpdateChanges) {
        this.keypadLayoutPortrait = keypadLayoutPortrait;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setKeypadSizePortraitPercentage(final float keypadSizePortraitPercentage) {
        setKeypadSizePortraitPercentage(keypadSizePortraitPercentage, true);
    }

    /**
     * No range check is made; any float, including a negative value, is stored and passed on to
     * observers.
     */
    public void setKeypadSizePortraitPercentage(float keypadSizePortraitPercentage, boolean doUpdateChanges) {
        this.keypadSizePortraitPercentage = keypadSizePortraitPercentage;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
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
        setNegativeNumberDisplay(negativeNumberDisplay, true);
    }

    /**
     * The choice is stored here and reported to observers; nothing in this class applies it to the
     * numbers themselves.
     */
    public void setNegativeNumberDisplay(NegativeNumberDisplay negativeNumberDisplay, boolean doUpdateChanges) {
        this.negativeNumberDisplay = negativeNumberDisplay;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setNumberingTapeMode(NumberingTapeMode numberingTapeMode) {
        setNumberingTapeMode(numberingTapeMode, true);
    }

    /**
     * Observers are notified with no argument, so they cannot tell from the notification which
     * setting changed.
     */
    public void setNumberingTapeMode(NumberingTapeMode numberingTapeMode, boolean doUpdateChanges) {
        this.numberingTapeMode = numberingTapeMode;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setNumericButtonsPositionPortrait(NumericButtonsPosition numericButtonsPositionPortrait) {
        setNumericButtonsPositionPortrait(numericButtonsPositionPortrait, true);
    }

    /**
     * Same pattern as the other field-backed display setters: observers are always notified, and
     * dispatchers only when requested.
     */
    public void setNumericButtonsPositionPortrait(NumericButtonsPosition numericButtonsPositionPortrait, boolean doUpdateChanges) {
        this.numericButtonsPositionPortrait = numericButtonsPositionPortrait;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setOrderOfOperations(OperationsMode.OrderOfOperations orderOfOperations) {
        setOrderOfOperations(orderOfOperations, true);
    }

    /**
     * Works like setInterimResultOpPrecedenceDisplay. The mode manager receives a new
     * OperationsMode built only from orderOfOperations, and the calculator is cleared only when
     * the value really changes. Setting the current order again keeps all calculator state and
     * sends no notification.
     */
    public void setOrderOfOperations(OperationsMode.OrderOfOperations orderOfOperations, boolean doUpdateChanges) {
        CalculatorModeManager modeManager = calculatorHolder.getCalculator().getMode();
        if (modeManager.getOperationsMode().getOrderOfOperations() != orderOfOperations) {
            modeManager.setOperationsMode(new OperationsMode(orderOfOperations));
            /* Clear calculator */
            calculatorHolder.getCalculator().clearAll();
            if (doUpdateChanges) {
                updateChanges();
            }
        }
    }

    public void setPercentageTapeMode(PercentageTapeMode percentageTapeMode) {
        setPercentageTapeMode(percentageTapeMode, true);
    }

    /**
     * Stored locally and reported to observers; the calculator mode is not touched by this
     * setting.
     */
    public void setPercentageTapeMode(PercentageTapeMode percentageTapeMode, boolean doUpdateChanges) {
        this.percentageTapeMode = percentageTapeMode;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setRounding(CalculationMode.Rounding rounding) {
        setRounding(rounding, true);
    }

    /**
     * Rounding is held in the calculator mode, so getRounding reflects this change at once without
     * any local copy.
     */
    public void setRounding(CalculationMode.Rounding rounding, boolean doUpdateChanges) {
        calculatorHolder.getCalculator().getMode().setRounding(rounding);
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setShowFooterBar(final ShowFooterBar showFooterBar) {
        setShowFooterBar(showFooterBar, true);
    }

    /**
     * The final modifier on the parameter does not change behaviour. The store, notify and update
     * order matches the other display setters.
     */
    public void setShowFooterBar(final ShowFooterBar showFooterBar, boolean doUpdateChanges) {
        this.showFooterBar = showFooterBar;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setSpecialButtonsDisplay(SpecialButtonsDisplay specialButtonsDisplay) {
        setSpecialButtonsDisplay(specialButtonsDisplay, true);
    }

    /**
     * Observers run synchronously inside notifyObservers, before updateChanges is reached.
     */
    public void setSpecialButtonsDisplay(SpecialButtonsDisplay specialButtonsDisplay, boolean doUpdateChanges) {
        this.specialButtonsDisplay = specialButtonsDisplay;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    public void setTapeClickInteraction(TapeClickInteraction tapeClickInteraction) {
        setTapeClickInteraction(tapeClickInteraction, true);
    }

    /**
     * Observers are told even if the interaction value did not change.
     */
    public void setTapeClickInteraction(TapeClickInteraction tapeClickInteraction, boolean doUpdateChanges) {
        this.tapeClickInteraction = tapeClickInteraction;
        setChanged();
        notifyObservers();
        if (doUpdateChanges) {
            updateChanges();
        }
    }

    /**
     * Writes the label into the calculator configuration and triggers no notification or
     * updateChanges, so callers must call updateChanges themselves if listeners need to know.
     */
    public void setTaxLabel(int taxIndex, String taxLabel) {
        calculatorHolder.getCalculator().getConfiguration().setTaxLabel(taxIndex, taxLabel);
    }

    /**
     * Like setTaxLabel, this only writes to the configuration; no observers or dispatchers are
     * told.
     */
    public void setTaxRate(int taxIndex, CalculatorNumber taxRate) {
        calculatorHolder.getCalculator().getConfiguration().setTaxRate(taxIndex, taxRate);
    }

    /**
     * Passes the changes on to the notification dispatchers of the calculator holder.
     */
    public void updateChanges() {
        // Every two-argument setter calls this when doUpdateChanges is true. A caller changing
        // several settings can pass false to each and call this once at the end, so the
        // dispatchers run only once.
        this.calculatorHolder.updateChanges4NotificationDispatchers();
    }
}
