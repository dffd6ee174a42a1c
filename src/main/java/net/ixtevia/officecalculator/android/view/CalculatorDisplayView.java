/*
 * Shows the calculator display as two TextViews, parentheses first and the number second, that
 * always share one text size. The size comes from a weighted length of both texts together and the
 * current width, converted through the size helpers and bounded by a pixel value read from a dimen
 * resource named in the XML attributes. Each setter stores its text, resizes both views from the
 * current width, and then sets the text. onLayout resizes again when the bounds change, which
 * covers setters called while the width is still zero.
 */
package net.ixtevia.officecalculator.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixtevia.officecalculator.android.R;
import net.ixtevia.officecalculator.android.SizeHelper;
import net.ixtevia.officecalculator.android.helper.TextSizeHelper;
import net.ixtevia.officecalculator.android.helper.WindowSizeHelper;

public class CalculatorDisplayView
    extends LinearLayout
{
    /* relative TextView length based on 0.64 aspect ratio
     * for parentheses and comma
     */
    private static final float BRACE_WIDTH = 0.6f;
    private static final float COMMA_WIDTH = 0.5f;
    private static final float DEFAULT_WIDTH = 1.0f;
    
    /**
     * Passed unchanged to TextSizeHelper.scaleTextVerticallyPx together with the weighted text
     * length.
     */
    private static final float CHARACTER_ASPECT_RATIO = 0.64f;
    
    /**
     * Both texts are kept here so setTextSize can measure their concatenation even when only one
     * of them changes.
     */
    private String parenthesesText;
    private String numberText;
    
    private TextView parenthesesView;
    private TextView numberView;
    
    /**
     * Stays 0 when the view is built without attributes or the package name is null. It is the
     * fixed height of both TextViews and the last argument to scaleTextVerticallyPx.
     */
    protected int maxTextSizePx;
    private SizeHelper windowSizeHelper;
    private TextSizeHelper textSizeHelper;
    
    public CalculatorDisplayView(final Context context)
    {
        super(context);
        
        init(context, null);
    }

    public CalculatorDisplayView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        
        init(context, attrs);
    }

    /**
     * Gets a pixel size from the weighted length, width and maxTextSizePx, then converts it to dip
     * because setTextSize applies it with COMPLEX_UNIT_DIP.
     */
    private float calculateDisplayTextSizeDip(final CharSequence calculatorInput, int widthPx)
    {
        float relativeTextLength = getRelativeTextLength(calculatorInput);
        
        int textSizePx =
            textSizeHelper.scaleTextVerticallyPx(
                relativeTextLength, 
                CHARACTER_ASPECT_RATIO, 
                widthPx, 
                maxTextSizePx);

        float textSizeDip = windowSizeHelper.convertPx2Dip(textSizePx);
        
        return textSizeDip;
    }

    /**
     * Sums a weight per character, for example "(12.5" gives 0.6 + 1 + 1 + 0.5 + 1 = 4.1; an empty
     * text gives 0.
     */
    private float getRelativeTextLength(CharSequence text)
    {
        float textLength = 0;
        
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            
            switch (ch) {
                // Only the opening parenthesis is weighted narrower; ')' falls through to
                // DEFAULT_WIDTH.
                case '(':
                    textLength += BRACE_WIDTH;
                    break;
                case ',':
                case '.':
                    textLength += COMMA_WIDTH;
                    break;
                default:
                    textLength += DEFAULT_WIDTH;
                    break;
            }
        }
        
        return textLength;
    }

    private void init(final Context context, final AttributeSet attrs)
    {
        // An Activity context gets a WindowSizeHelper; any other context falls back to a plain
        // SizeHelper, and both are stored in the same SizeHelper field.
        if (context instanceof Activity) {
            this.textSizeHelper = new TextSizeHelper();
            this.windowSizeHelper = new WindowSizeHelper((Activity)context);
        } 
        else {
            this.textSizeHelper = new TextSizeHelper();
            this.windowSizeHelper = new SizeHelper(context);
        } 
 
        if (attrs != null) {
            String attrValue;

            /* MAX TEXT SIZE RESOURCE NAME
             */
            attrValue = attrs.getAttributeValue(null, "maxTextSizeResourceName");

            // The attribute is required whenever attributes are given, so a missing one stops
            // construction with an InternalError.
            if (attrValue == null) {
                throw new InternalError("Attribute maxTextSizeResourceName not set for CalculatorDisplayView.");
            }

            String packageName = context.getPackageName();

            if (packageName != null) {
                // getIdentifier returns 0 when no dimen of that name exists, which the next check
                // turns into an error.
                final int resId = context.getResources().getIdentifier(attrValue, "dimen", packageName);
                
                if (resId == 0) {
                    throw new InternalError("Resource @dimen/" + attrValue + " not found in package " + packageName);
                }

                // getDimension returns pixels as a float; the cast truncates the fraction.
                maxTextSizePx = (int)context.getResources().getDimension(resId);
            }
        }
        
        parenthesesView = new TextView(context);
        parenthesesView.setTextAppearance(context, R.style.DisplayText);
        parenthesesView.setGravity(Gravity.LEFT|Gravity.BOTTOM);
        parenthesesView.setLayoutParams(    
            new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, maxTextSizePx));
        // Font padding is turned off so the text is not pushed away from the bottom edge of the
        // fixed-height view.
        parenthesesView.setIncludeFontPadding(false);
        
        numberView = new TextView(context);
        numberView.setTextAppearance(context, R.style.DisplayText);
        numberView.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
        numberView.setLayoutParams(    
            new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, maxTextSizePx));
        numberView.setIncludeFontPadding(false);
        
        // Adding order sets the on-screen order: parentheses before the number.
        addView(parenthesesView);
        addView(numberView);
    }

    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Sizing runs only when the bounds changed, using the new width right - left.
        if (changed) {
            setTextSize(right - left);
        }
        
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setNumberText(String numberText)
    {
        this.numberText = numberText;
        // Sizing runs before setText; getWidth() is 0 before the first layout, so setTextSize then
        // does nothing and onLayout does the sizing later.
        setTextSize(getWidth());
        this.numberView.setText(numberText);
    }
    
    public void setParenthesesText(String parenthesesText)
    {
        this.parenthesesText = parenthesesText;
        setTextSize(getWidth());
        this.parenthesesView.setText(parenthesesText);
    }

    public void setTextColor(int color)
    {
        parenthesesView.setTextColor(color);
        numberView.setTextColor(color);
    }
    
    public void setTextSize(int width)
    {
        // A width of zero or less leaves the current sizes untouched.
        if (width > 0) {
            // Null texts become empty so the concatenation below does not measure the literal
            // "null".
            if (parenthesesText == null) {
                parenthesesText = "";
            }

            if (numberText == null) {
                numberText = "";
            }
            
            // Both views get one size from the joined text, e.g. "((" and "123" weigh 0.6 + 0.6 +
            // 3 = 4.2.
            float textSizeDip = 
                calculateDisplayTextSizeDip(parenthesesText.toString() + numberText.toString(), width);

            parenthesesView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDip);
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDip);
        }
    }
}
