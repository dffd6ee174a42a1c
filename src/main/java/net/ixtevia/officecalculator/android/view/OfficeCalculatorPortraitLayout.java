/*
 * Root portrait layout that, on each measure and before measuring its children, sets the keypad
 * height and shows or hides the footer bar from the height it is offered. The hosting context must
 * be an Activity that implements CalculatorBlueprint.WithCalculatorBlueprint. The blueprint gives
 * the keypad size manager, and its calculator holder gives the preferences for the footer bar. The
 * views with ids keypad and footerBar are looked up in the activity.
 */
package net.ixtevia.officecalculator.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.KeypadSizeManager;
import net.ixtevia.officecalculator.android.R;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;

public class OfficeCalculatorPortraitLayout extends LinearLayout
{
    private CalculatorBlueprint calculatorBlueprint;
    private CalculatorHolder calculatorHolder;
    private final Activity activity;

    public OfficeCalculatorPortraitLayout(Context context)
    {
        super(context);
        // The cast throws ClassCastException when the layout is not created with an Activity
        // context.
        this.activity = (Activity) context;

        init(activity);
    }

    public OfficeCalculatorPortraitLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.activity = (Activity) context;
        
        init(activity);
    }

    private void init(Activity activity)
    {
        calculatorBlueprint = 
            ((CalculatorBlueprint.WithCalculatorBlueprint)activity).getCalculatorBlueprint();
        
        calculatorHolder = calculatorBlueprint.getCalculatorHolder();
    }

    private void optimizeFooterbarLayout(int heightPx)
    {
        LinearLayout footerBar = (LinearLayout)activity.findViewById(R.id.footerBar);
        BasicCalculatorPreferences.ShowFooterBar showFooterbar = calculatorHolder
            .getPreferences()
            .getShowFooterBarHandlingAuto(heightPx);

        // Only SHOW_FOOTER_BAR_HIDE removes the bar with GONE, so it takes no space; every other
        // value shows it.
        footerBar.setVisibility(
            showFooterbar == BasicCalculatorPreferences.ShowFooterBar.SHOW_FOOTER_BAR_HIDE
                ? View.GONE 
                : View.VISIBLE);
    }

    private void optimizeKeypadSize(int heightPx)
    {
        LinearLayout keypad = (LinearLayout)activity.findViewById(R.id.keypad);
        KeypadSizeManager keypadSizeManager = calculatorBlueprint.getKeypadSizeManager();
        ViewGroup.LayoutParams layoutParams = keypad.getLayoutParams();

        // The layout params are changed in place and no new layout is requested, because
        // super.onMeasure runs next in the same pass and reads the new height.
        layoutParams.height = 
            keypadSizeManager.getKeypadHeightPx(heightPx);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height is taken from the spec without regard to its mode.
        int heightPx = MeasureSpec.getSize(heightMeasureSpec);

        optimizeKeypadSize(heightPx);
        optimizeFooterbarLayout(heightPx);
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }    
}
