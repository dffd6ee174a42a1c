/*
 * Fits the text of every direct TextView child to the width this layout is measured at. The
 * constructor reads three XML attributes: a dimen resource name for the largest text size, a
 * character aspect ratio and a text length. Each onMeasure passes the width to
 * calculateAndSetTextSize before the normal measure, so children are measured with the new size.
 * That method asks calculateTextSizeDip for a size in pixels, converts it to dip and sets it on
 * each TextView child.
 */
package net.ixtevia.officecalculator.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixtevia.officecalculator.android.helper.TextSizeHelper;
import net.ixtevia.officecalculator.android.helper.WindowSizeHelper;

public class AutoChildTextViewSizingLinearLayout
    extends LinearLayout
{
    /**
     * Last width a size was computed for; it starts at 0, so a measured width of 0 never triggers
     * sizing.
     */
    private int currentWidthPx;
    protected float characterAspectRatio;
    protected int maxTextSizePx;
    protected int textLength;
    
    /**
     * Assigned only when the context is an Activity; calculateTextSizeDip reads it.
     */
    protected WindowSizeHelper windowSizeHelper;
    
    public AutoChildTextViewSizingLinearLayout(final Context context)
    {
        super(context);
        
        if (context instanceof Activity) {
            windowSizeHelper = new WindowSizeHelper((Activity)context);
        }
    }

    public AutoChildTextViewSizingLinearLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        if (context instanceof Activity) {
            windowSizeHelper = new WindowSizeHelper((Activity)context);
        }
        
        if (attrs != null) {
            String attrValue;
            
            /* MAX TEXT SIZE RESOURCE NAME
             */
            attrValue = attrs.getAttributeValue(null, "maxTextSizeResourceName");

            if (attrValue == null) {
                throw new InternalError("Attribute maxTextSizeResourceName not set for AutoChildTextViewSizingLinearLayout.");
            }
            
            String packageName = context.getPackageName();
            
            if (packageName != null) {
                // Resolves the attribute value as the name of a dimen resource, for example "foo"
                // to @dimen/foo; getIdentifier returns 0 when there is none.
                final int resId = context.getResources().getIdentifier(attrValue, "dimen", packageName);
                
                if (resId == 0) {
                    throw new InternalError("Resource @dimen/" + attrValue + " not found in package " + packageName);
                }
                
                maxTextSizePx = (int)context.getResources().getDimension(resId);

                /* CHARACTER ASPECT RATIO
                 */
                characterAspectRatio =
                    attrs.getAttributeFloatValue(null, "characterAspectRatio", -1f);

                if (characterAspectRatio < 0f) {
                    throw new InternalError("Attribute characterAspectRatio not set for AutoChildTextViewSizingLinearLayout.");
                }
                
                /* TEXT LENGTH
                 */
                textLength = attrs.getAttributeIntValue(null, "textLength", 0);
                
                if (textLength < 0) {
                    throw new InternalError("Attribute textLength not set for AutoChildTextViewSizingLinearLayout.");
                }
            }
        }
    }
    
    private void calculateAndSetTextSize(int widthMeasureSpecPx)
    {
        // Skips the loop over the children when the width has not changed since the last measure.
        if (widthMeasureSpecPx == currentWidthPx) {
            return;
        }
        
        currentWidthPx = widthMeasureSpecPx;
        
        float textSizeDip = calculateTextSizeDip(widthMeasureSpecPx);        
        
        /* Adjust all TextView child elements.
         */
        int nrChildren = getChildCount();
        
        for (int i = 0; i < nrChildren; i++) {
            View view = getChildAt(i);
            
            // Only direct children are adjusted; TextViews nested in child groups keep their size.
            if (view !=null && view instanceof TextView) {
                ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDip);
            }
        }
    }
    
    /**
     * Protected so subclasses can supply their own sizing. The result is in dip because the caller
     * sets sizes with COMPLEX_UNIT_DIP.
     */
    protected float calculateTextSizeDip(int widthMeasureSpecPx)
    {
        TextSizeHelper textSizeHelper = new TextSizeHelper();
        int textSizePx =
            textSizeHelper.scaleTextVerticallyPx(
                textLength, characterAspectRatio, widthMeasureSpecPx, maxTextSizePx);

        float textSizeDip = windowSizeHelper.convertPx2Dip(textSizePx);
        
        return textSizeDip;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Runs before super.onMeasure so the children are measured with their new text size.
        calculateAndSetTextSize(MeasureSpec.getSize(widthMeasureSpec));
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
