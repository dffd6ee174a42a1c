/*
 * A ScalingTextButton whose measured width is always the value last given to setFixedWidthPx,
 * whatever width the parent offers. The width is 0 until it is set.
 */
package net.ixtevia.officecalculator.android.view;

import android.content.Context;
import android.util.AttributeSet;

import net.ixtevia.officecalculator.android.widget.ScalingTextButton;

public class ButtonWithFixedWidth
    extends ScalingTextButton
{
    private int fixedWidthPx;
    
    public ButtonWithFixedWidth(Context context)
    {
        super(context);
    }
    
    public ButtonWithFixedWidth(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public ButtonWithFixedWidth(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @SuppressWarnings("unused")
    public int getFixedWidthPx()
    {
        return fixedWidthPx;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width spec is replaced with an EXACTLY spec for fixedWidthPx; the parent's height
        // spec is passed through unchanged.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(fixedWidthPx, MeasureSpec.EXACTLY), 
            heightMeasureSpec);
    }
    
    public void setFixedWidthPx(int fixedWidthPx)
    {
        this.fixedWidthPx = fixedWidthPx;
    }
}
