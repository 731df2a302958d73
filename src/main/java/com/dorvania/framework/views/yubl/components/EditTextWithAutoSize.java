/*
 * An edit field that shrinks its text until it fits the height it is measured with, and goes back
 * to its base size whenever the text changes. afterTextChanged restores the base size and requests
 * layout. onMeasure then sees text that differs from the last fitted text, measures it at an
 * unbounded height and scales the size down step by step. Text with no spaces, or text that must
 * break inside a word, is also fitted to the width. Touches are claimed only on a down event, and
 * only after setYublView has supplied a reference view.
 */
package com.dorvania.framework.views.yubl.components;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Editable;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.dorvania.framework.views.YublView;

public class EditTextWithAutoSize extends YublEditText {

    /**
     * Floor in pixels; the fit loop stops once the size is at or below it.
     */
    private final static float MINIMUM_AUTO_TEXT_SIZE_PX = 5f;

    /**
     * Pixel size to return to before each refit; only the one-argument setTextSize updates it,
     * while the fit loop calls the overload that takes a unit, so shrinking never changes it.
     */
    private float baseTextSize = getTextSize();

    /**
     * Text at the last finished fit; it starts null, so the first measure that has a layout always
     * fits.
     */
    private CharSequence textMeasured;

    private YublView yublView;

    // ---------------------------------------------------------------------------------------------

    public EditTextWithAutoSize(Context context) {
        super(context);
    }

    public EditTextWithAutoSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithAutoSize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        baseTextSize = getTextSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true only if the superclass handled the event, a reference view is set and the
        // action is ACTION_DOWN; moves and the up are reported as unhandled.
        boolean ret = super.onTouchEvent(event);

        Point pointOnParentView = getPointFromEventOnParentView(event);
        if (pointOnParentView == null) {
            ret = false;
        } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
            ret = false;
        }

        return ret;
    }

    // ---------------------------------------------------------------------------------------------

    public void setYublView(YublView yublView) {
        this.yublView = yublView;
    }

    /**
     * Sums each character's advance and rounds up, e.g. widths 3.2 and 4.1 give 8; empty text
     * gives 0.
     */
    public int getTextWidth(CharSequence text) {
        Paint paint = getPaint();

        float[] widths = new float[text.length()];

        paint.getTextWidths(text, 0, text.length(), widths);

        float totalWidth = 0;
        for (float width : widths) {
            totalWidth += width;
        }

        return (int) Math.ceil(totalWidth);
    }

    @Override
    protected void afterTextChanged(Editable text) {
        // Resetting here is what lets text grow back after deletions, because the fit loop in
        // onMeasure only ever shrinks from the size it starts at.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The nested measure call inside the fit loop passes an unspecified height of size 0,
        // which lands here and measures normally instead of refitting again.
        if (desiredHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            Layout layout = getLayout();

            if (layout == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                if (!getText().toString().equals(textMeasured)) {
                    // Text has changed since the last fit, so fitting starts again from the base
                    // size.
                    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
                }
                float textSize = getTextSize();

                float lastScale = Float.NEGATIVE_INFINITY;

                if (heightMeasureSpec == 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    if (!getText().toString().equals(textMeasured)) {
                        String text = getText().toString();
                        boolean hasSpaces = text.contains(" ") || text.contains("\n");

                        int unspecifiedHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                        // Each pass measures at unbounded height and takes scale = desired /
                        // measured height, then moves the size halfway toward it, e.g. size 40
                        // with desired 100 and measured 200 gives scale 0.5 and size 40 * 0.75 =
                        // 30.
                        while (textSize > MINIMUM_AUTO_TEXT_SIZE_PX) {
                            measure(widthMeasureSpec, unspecifiedHeight);
                            float measuredHeight = getMeasuredHeight();

                            float scale = (desiredHeight / measuredHeight);
                            // Height fits, or the scale got worse than on the last pass; the loop
                            // stops here unless the text has no spaces or breaks inside a word and
                            // is wider than the inner width, in which case inner width / text
                            // width drives the next step.
                            if (scale >= 1 || scale < lastScale) {
                                if (!hasSpaces || isWordWrapping()) {
                                    // while word wrapping, width doesn't change (a letter is added on next line)
                                    float desiredWidth = getTextWidth(layout.getText());
                                    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec) -
                                            (getPaddingLeft() + getPaddingRight());

                                    if (desiredWidth > measuredWidth) {
                                        scale = measuredWidth / desiredWidth;
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }

                            textSize *= (1 + scale) / 2;
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            lastScale = scale;
                        }

                        // Recorded after the loop, including any newlines isWordWrapping wrote
                        // into the text, so measuring unchanged text later skips the fit.
                        textMeasured = getText().toString();

                        if (textSize <= MINIMUM_AUTO_TEXT_SIZE_PX) {
                            // At the floor the text may still overflow, so the scroll goes back to
                            // the top-left.
                            scrollTo(0, 0);
                        }
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    } else {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        }
    }

    /**
     * Replays greedy line breaking using per-character widths and returns true when a run with no
     * whitespace is wider than the inner width, or when text ending in whitespace runs past the
     * edge. At each overflowing line the last whitespace is replaced by a newline in the field's
     * own text and the scan starts over. Returns false while the view has no width.
     */
    private boolean isWordWrapping() {
        boolean retVal = false;

        // Get the input text field
        Editable body = getEditableText();
        if (body != null) {

            // Get the width of the text area
            int width = getWidth() - getPaddingLeft() - getPaddingRight();

            if (width != 0) {

                float curWidth = 0f;
                int lastWSPos = -1;

                // Get the width, in pixels, of all the characters in the string
                Paint paint = getPaint();
                float[] widths = new float[body.length()];
                paint.getTextWidths(body.toString(), widths);

                // For each character pos
                int strPos;
                for (strPos = 0; strPos < body.length(); strPos++) {

                    curWidth += widths[strPos];      // Add each character's width
                    char curChar = body.charAt(strPos);
                    if (curChar == '\n') {     // reset on a newline
                        curWidth = 0.0f;
                        lastWSPos = -1;
                    } else if (Character.isWhitespace(curChar)) {  // remember the last whitespace position
                        lastWSPos = strPos;
                    } else {  // not a newline or whitespace
                        if (curWidth > width) {
                            if (lastWSPos == -1) {   // If there was no previous whitespace
                                retVal = true;
                                break;
                            }

                            // Replace the whitespace with a newline and start over from the beginning
                            body.replace(lastWSPos, lastWSPos + 1, "\n");
                            curWidth = 0.0f;
                            lastWSPos = -1;
                            // Sets the index to -1 so the loop increment restarts the scan at 0.
                            strPos = lastWSPos;
                        }
                    }
                }

                if (lastWSPos == body.length() - 1) {
                    //	Check if trailing whitespace goes over the edge
                    if (curWidth > width) retVal = true;
                }
            }
        }

        return retVal;
    }

    /**
     * Converts the event's raw screen position into coordinates relative to the reference view;
     * null when none has been set.
     */
    private Point getPointFromEventOnParentView(MotionEvent event) {
        Point point = null;

        if (yublView != null) {
            int[] location = new int[2];
            yublView.getLocationOnScreen(location);

            int x = (int) event.getRawX() - location[0], y = (int) event.getRawY() - location[1];
            point = new Point(x, y);
        }

        return point;
    }
}
