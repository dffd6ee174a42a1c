package net.ixtevia.officecalculator.android.numberinput;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.OrientationManager;
import net.ixtevia.officecalculator.android.R;

public abstract class NumberInputActivity extends Activity 
										  implements CalculatorBlueprint.WithCalculatorBlueprint  {
	
	protected NumberInputKeypadUI keypadUI;
	protected CalculatorHolder calculatorHolder;
	protected CalculatorInterface calculator;
	
	protected int numberInputDialogWidthPx;
	
	protected CalculatorBlueprint calculatorBlueprint;

	/**
	 * init kind of an abstract Constructor, the methods provides values by
	 * extending classes
	 * 
	 * @return if the instance could get instantiated
	 */
	protected boolean init() {
		
		readResourcesNumberInputActivity();
		return true;		
	}		
		
	abstract protected void setContentView();
	
	/**
	 * can be extended to change the edit text fields 
	 */
	protected void updateContent() {		
	}
	
	abstract protected String createTitle();
	
	protected NumberInputKeypadUI createKeypadUI() {
		
		// create the keyboard
		NumberInputKeypadUI keypad = new NumberInputKeypadUI(calculatorBlueprint,
				 										 calculator.getNumberInputRegister());
		
		return keypad;
	}
	
	abstract protected boolean handleOk();
	
	private void readResourcesNumberInputActivity() {
		
		Resources resources = getResources();
		numberInputDialogWidthPx = resources.getDimensionPixelSize(R.dimen.NumberInputDialogWidth);
	}		
	
	private void registerButtonEventListeners() {		
		// OK button
		Button okButton = (Button) findViewById(R.id.changetapeline_ok);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handleOk()) {
					// update display notification dispatchers
					calculatorHolder.updateChanges4NotificationDispatchers();
					NumberInputActivity.this.finish();
				}
			};
		});
		
		// Cancel button
		Button changeTapeLineCancel = (Button) findViewById(R.id.changetapeline_cancel);
		changeTapeLineCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NumberInputActivity.this.finish();
			};
		});
	}			
	
	@Override
	public void onCreate(Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// set blueprint items
		calculatorBlueprint = new CalculatorBlueprint(this);
		calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		calculator = calculatorHolder.getCalculator();
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		// turn off fixed percentage on the number input register
		calculator.getNumberInputRegister().setFixedPercentage(false);
		
		if (! init()) {
			finish();
			return;
		}
		
		setContentView();
		setTitle(createTitle());
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
											   R.drawable.ic_menu_edit);
		getWindow().setLayout(numberInputDialogWidthPx, LayoutParams.WRAP_CONTENT);
		updateContent();
		
		// create keypad
		keypadUI = createKeypadUI();
		
		// create display
		NumberInputDisplayUI displayUI = new NumberInputDisplayUI(calculatorBlueprint,
																  calculator.getNumberInputRegister());
		
		// Display UI is an observer of notification dispatcher
		calculatorHolder.getNotificationDispatcher().setChangeTapeLineDisplayUI(displayUI);
		
		// Button Event Handler
		registerButtonEventListeners();
	}
	
	 /**
     * Intercepts all key events and redirects them for processing 
     * 
     * @return true if this key event was consumed
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {

    	if (keypadUI != null) {    			
    		if (keypadUI.onKeyEvent(keyEvent)) {
    			return true;
    		}
    		return super.dispatchKeyEvent(keyEvent);
    	} else {
    		return false;
    	}
    }
	
	/**
	 * implementation of interface CalculatorBlueprint.WithCalculatorBlueprint
	 */
	@Override
	public CalculatorBlueprint getCalculatorBlueprint() {
		return calculatorBlueprint;
	}
	
	public WindowManager.LayoutParams getWindowsLayout() {
	
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
		layout.copyFrom(getWindow().getAttributes());
		
		// set width of input dialog according to orientation
		OrientationManager orientation = calculatorBlueprint.getOrientationManager(); 
		
		switch (orientation.getResOrientation()) {
		case LANDSCAPE:
			layout.width = LayoutParams.MATCH_PARENT;
			layout.height = LayoutParams.MATCH_PARENT;
			break;
		case PORTRAIT:
			layout.width = LayoutParams.MATCH_PARENT;
			layout.height = LayoutParams.WRAP_CONTENT;
			break;
		}
	
		return layout;
	}

}
