/*
 * A TextView that, during layout, searches for the largest pixel text size at which its text fits
 * inside its compound padding, applies that size and reports the old and new sizes to an optional
 * listener. Text changes and size changes set needsResize. onLayout then measures the free width
 * and height and calls resizeText, which lays the text out again and again with StaticLayout on a
 * copy of the paint. textSize tracks the last size set through setTextSize; it seeds the search
 * and is restored before each new resize.
 */
package com.dorvania.app.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView
        extends TextView
{
    // CONST
    // ----------------------------------------------
    private static final float DEFAULT_STARTING_TEXT_SIZE_PX    = 100;
    /**
     * The search always starts with bounds of 1 and 500 px; maxTextSize only caps the result and
     * minTextSize only stops the loop.
     */
    private static final float DEFAULT_MAX_TEXT_SIZE_PX         = 500;
    private static final float DEFAULT_MIN_TEXT_SIZE_PX         = 1;
    /**
     * The search ends once the high and low bounds are within 3 px, unless a single-word text
     * still spans more than one line.
     */
    private static final float TEXT_SIZE_THRESHOLD_PX           = 3;

    // INSTANCE VARIABLE
    // ----------------------------------------------
    private boolean             needsResize                 = false;
    private float               maxTextSize                 = DEFAULT_MAX_TEXT_SIZE_PX;
    private float               minTextSize                 = DEFAULT_MIN_TEXT_SIZE_PX;
    private float               spacingMultiplier           = 1.f;
    private float               spacingAdd                  = 0.f;
    private boolean             addEllipsis                 = true;
    /**
     * Last size set through setTextSize, in pixels as getTextSize reports it; zero makes
     * resizeText do nothing.
     */
    private float               textSize;
    private OnTextResizeListener textResizeListener;

    // CONSTRUCTOR
    // ----------------------------------------------
    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Captures the size from XML or the theme so the first resize starts from it.
        textSize = getTextSize();
    }

    public AutoResizeTextView(Context context)
    {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    // PUBLIC METHODS
    // ----------------------------------------------
    public void resetTextSize(String pText)
    {
        // Restores the 500 px cap and a 100 px starting size before the new text arrives, so the
        // next layout fits from scratch; unit 0 is TypedValue.COMPLEX_UNIT_PX.
        setMaxTextSize(DEFAULT_MAX_TEXT_SIZE_PX);
        setTextSize(0, DEFAULT_STARTING_TEXT_SIZE_PX);
        setText(pText);
    }


    public void setOnResizeListener(OnTextResizeListener listener)
    {
        textResizeListener = listener;
    }


    @Override
    public void setTextSize(float size)
    {
        super.setTextSize(size);
        // Read back from getTextSize so textSize is always in pixels, whatever unit the caller
        // passed.
        textSize = getTextSize();
    }


    @Override
    public void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);
        textSize = getTextSize();
    }


    @Override
    public void setLineSpacing(float add, float mult)
    {
        super.setLineSpacing(add, mult);
        // Kept so the measuring StaticLayout uses the same spacing as the view's own layout.
        spacingMultiplier = mult;
        spacingAdd = add;
    }


    public float getMaxTextSize()
    {
        return maxTextSize;
    }


    private void setMaxTextSize(float maxTextSize)
    {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }


    public float getMinTextSize()
    {
        return minTextSize;
    }


    public void setMinTextSize(float minTextSize)
    {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }


    public boolean getAddEllipsis()
    {
        return addEllipsis;
    }


    public void setAddEllipsis(boolean addEllipsis)
    {
        this.addEllipsis = addEllipsis;
    }


    // PRIVATE METHODS
    // ----------------------------------------------
    private void resetTextSize()
    {
        // Calls super so the restore does not pass through the override; a zero textSize means no
        // size was ever recorded, so the current size is left.
        if (textSize > 0)
        {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }


    private void resizeText(int width, int height)
    {
        CharSequence text = getText();
        // Returns when there is no text, no room or no base size; needsResize then stays set for a
        // later layout.
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || textSize == 0)
            return;

        // Measures the text as it is displayed, for example after a password mask.
        if (getTransformationMethod() != null)
            text = getTransformationMethod().getTransformation(text, this);

        // Get the text view's paint object
        TextPaint textPaint = getPaint();

        // Store the current text size
        float oldTextSize = textPaint.getTextSize();
        int targetTextSize = (int) textSize;

        // Get the required text height
        boolean singleLineOnly;
        String textString = text.toString();
        // Text with no newline and no space counts as one word that must fit on one line; "a b"
        // splits into 2 parts and may wrap.
        if (!textString.contains("\n") && textString.split(" ").length == 1) {
            singleLineOnly = true;
        } else {
            singleLineOnly = false;
        }
        // Only this copy changes size during the search, so the view's own paint keeps its size
        // until setTextSize.
        TextPaint paintCopy = new TextPaint(getPaint());
        StaticLayout textLayout = getTextHeight(text, paintCopy, width, targetTextSize);
        int textHeight = textLayout.getHeight();
        int totalLines = textLayout.getLineCount();

        // Binary search for the largest text size that fits, until the bounds
        // are close enough or the min text size is reached
        float optimalHeightThatFits = minTextSize;
        int textSizeLow = (int) DEFAULT_MIN_TEXT_SIZE_PX;
        int textSizeHigh = (int) DEFAULT_MAX_TEXT_SIZE_PX;
        // Runs while the bounds differ by more than 3 px, or a single word still wraps, and the
        // current guess is above minTextSize.
        while (
                (!(!singleLineOnly || totalLines <= 1) || (textSizeHigh - textSizeLow) > TEXT_SIZE_THRESHOLD_PX) &&
                targetTextSize > minTextSize
            ) {
            // A guess fits when its layout is no taller than the view and, for a single word,
            // stays on one line.
            if (textHeight <= height && (!singleLineOnly || totalLines <= 1)) {
                if (textHeight == height) {
                    optimalHeightThatFits = targetTextSize;
                    break;
                } else if (targetTextSize >= maxTextSize) {
                    optimalHeightThatFits = maxTextSize;
                    break;
                } else {
                    optimalHeightThatFits = targetTextSize;
                    textSizeLow = targetTextSize;
                    // Example: start at 100 with bounds 1..500; if 100 fits, low becomes 100 and
                    // the guess becomes (500-100)/2+100 = 300; if 300 overflows, high becomes 300
                    // and the guess becomes (300-100)/2+100 = 200.
                    targetTextSize = ((textSizeHigh - targetTextSize) / 2) + targetTextSize;
                }
            } else {
                textSizeHigh = targetTextSize;
                targetTextSize = ((targetTextSize - textSizeLow) / 2) + textSizeLow;
            }
            textLayout = getTextHeight(text, paintCopy, width, targetTextSize);
            totalLines = textLayout.getLineCount();
            textHeight = textLayout.getHeight();
        }

        // Properly sets the text size for the TextView
        setTextSize(TypedValue.COMPLEX_UNIT_PX, optimalHeightThatFits);

        // The listener gets the paint size from before the search and the size just applied;
        // because setTextSize goes through the override, textSize now holds the fitted size and
        // seeds the next search.
        if (textResizeListener != null)
        {
            textResizeListener.onTextResize(this, oldTextSize, optimalHeightThatFits);
        }

        needsResize = false;
    }


    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after)
    {
        // Only flags the next layout to refit.
        needsResize = true;

        // Restore the last set text size before the next resize
        resetTextSize();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Only a real size change forces a refit; onLayout does the work.
        if (w != oldw || h != oldh)
        {
            needsResize = true;
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom)
    {
        if (changed || needsResize)
        {
            // The free area excludes compound padding, which includes any drawables beside the
            // text.
            int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        // The resize runs before super.onLayout, so TextView lays out with the new size.
        super.onLayout(changed, left, top, right, bottom);
    }



    /**
     * Set the text size of the text paint object and lay out the text.
     *
     * @param source the text to lay out
     * @param paint the text paint object
     * @param desiredWidth the view's desired width
     * @param textSize the text size to apply
     * @return the resulting layout
     */
    private StaticLayout getTextHeight(CharSequence source, TextPaint paint,
                                       int desiredWidth, float textSize) {
        // Update the text paint object
        paint.setTextSize(textSize);
        // Measure using a static layout
        StaticLayout layout = new StaticLayout(source, paint, desiredWidth, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, true);
        return layout;
    }

    // INNER CLASS
    // ----------------------------------------------
    public interface OnTextResizeListener
    {
        /**
         * Called after each finished resize, with both sizes in pixels.
         */
        void onTextResize(@NonNull TextView textView, float oldSize, float newSize);
    }
}
