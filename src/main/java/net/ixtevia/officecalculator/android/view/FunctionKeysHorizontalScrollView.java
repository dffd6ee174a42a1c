/*
 * A horizontal scroller for a row of function keys that sets each ButtonWithFixedWidth in its
 * single content group to one fifth of its measured width. Depending on whether it is scrolled to
 * either end, it hides or shows two arrow views that it looks up by id in its parent. onMeasure
 * sets the button widths before the superclass measures. onLayout applies any pending ScrollState
 * once and refreshes the arrows, and onScrollChanged refreshes them too. The scroll position is
 * saved and restored as a percentage of one button width.
 */
package net.ixtevia.officecalculator.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import net.ixtevia.officecalculator.android.R;

public class FunctionKeysHorizontalScrollView
    extends HorizontalScrollView
{
    /**
     * Integer division by this count drops the remainder, e.g. a width of 1083 px gives buttons of
     * 216 px.
     */
    private static final int NR_BUTTONS = 5;
    
    private int buttonWidthPx;
    private int currentWidthPx;
    /**
     * Both flags start false and the setters act only on a change, so the first layout at scroll 0
     * flips mostLeft and hides the left arrow.
     */
    private boolean mostLeft = false;
    private boolean mostRight = false;
    private ScrollState initialScrollState;
    
    /**
     * Position measured in percent of one button width, so 150 means one and a half buttons
     * scrolled; values above 100 are normal.
     */
    public static class ScrollState {
        private int posPercentage;
        
        public ScrollState(int posPercentage) {
            this.posPercentage = posPercentage;
        }

        public ScrollState() {
        }

        public int getPos() {
            return posPercentage;
        }

        public void setPos(int posPercentage) {
            this.posPercentage = posPercentage;
        }
    }
    
    public FunctionKeysHorizontalScrollView(Context context)
    {
        super(context);
    }
    
    public FunctionKeysHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public FunctionKeysHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    private void calculateAndSetButtonSize(int widthMeasureSpecPx)
    {
        // An unchanged width returns early, so repeated measure passes do not reset every button.
        if (widthMeasureSpecPx == currentWidthPx) {
            return;
        }
        
        currentWidthPx = widthMeasureSpecPx;
        
        buttonWidthPx = widthMeasureSpecPx / NR_BUTTONS;
        
        /* Adjust width of all function keys.
         */
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        
        // The first child is cast to ViewGroup, so the content must be a single container holding
        // the keys.
        int nrChildren = viewGroup.getChildCount();
        
        for (int i = 0; i < nrChildren; i++) {
            View view = viewGroup.getChildAt(i);
            
            // Children that are not ButtonWithFixedWidth keep their own width.
            if (view !=null && view instanceof ButtonWithFixedWidth) {
                ((ButtonWithFixedWidth)view).setFixedWidthPx(buttonWidthPx);
            }
        }
    }
    
    /* Get parent view, if the parent is a view.
     */
    private View getParentView()
    {
        ViewParent parent = getParent();
        
        if (parent == null || !(parent instanceof View)) {
            return null;
        }
        else {
            return (View)parent;
        }
    }
    
    private void hideLeftArrow(boolean visible)
    {
        hideViewInParent(visible, R.id.functionkeys_lefttriangle);
    }

    private void hideRightArrow(boolean visible)
    {
        hideViewInParent(visible, R.id.functionkeys_righttriangle);
    }
    
    /**
     * The arrows are searched in the parent's subtree, so they can sit beside this scroller; a
     * missing parent or id is ignored.
     */
    private void hideViewInParent(boolean visible, int viewId)
    {
        View parent = getParentView();
        
        if (parent == null) {
            return;
        }
        
        View view = parent.findViewById(viewId);
        
        if (view == null) {
            return;
        }
        
        // true makes the view INVISIBLE, which keeps its space in the layout; false makes it
        // VISIBLE.
        int visibility = visible ? View.INVISIBLE : View.VISIBLE;
        
        view.setVisibility(visibility);
    }

    private void initHideArrows()
    {
        int scrollViewWidth = getWidth();
        int scrollContentWidth = getChildAt(0).getWidth();
        
        if (getScrollX() == 0) {
            setMostLeft(true);
        }
        else {
            setMostLeft(false);
        }
        
        // The right end is reached when scrollX is at least the content width minus the view
        // width, e.g. 1080 - 540 = 540; content narrower than the view makes this always true.
        if (getScrollX() >= scrollContentWidth - scrollViewWidth) {
            setMostRight(true);
        }
        else {
            setMostRight(false);
        }
    }

    private void setMostLeft(final boolean newValue)
    {
        if (mostLeft != newValue) {
            hideLeftArrow(newValue);
            mostLeft = newValue;
        }
    }

    private void setMostRight(final boolean newValue)
    {
        if (mostRight != newValue) {
            hideRightArrow(newValue);
            mostRight = newValue;
        }
    }
    
    public ScrollState getScrollState()
    {
        // Converts pixels to percent of a button, e.g. scrollX 324 with 216 px buttons gives 150.
        int posPercentage = Math.round((float)getScrollX() / buttonWidthPx * 100.0f);
        
        return new ScrollState(posPercentage);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        
        // The restore runs after super.onLayout so the content already has its size; 150 with 216
        // px buttons scrolls to 324. Clearing it keeps later layouts from jumping back.
        if (initialScrollState != null) {
            scrollTo(
                Math.round(buttonWidthPx * initialScrollState.getPos() / 100.0f),
                0);
            
            initialScrollState = null;
        }
        
        initHideArrows();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Widths are set before super.onMeasure so the buttons are measured with their new fixed
        // width in this pass.
        calculateAndSetButtonSize(MeasureSpec.getSize(widthMeasureSpec));
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /** Updates the arrow visibility whenever the scroll position changes. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        
        initHideArrows();
    }
    
    /**
     * Kept until the next onLayout, which applies it once.
     */
    public void setInitialScrollState(ScrollState initialScrollState)
    {
        this.initialScrollState = initialScrollState;
    }
}
