/*
 * A text view that shrinks its text to fit the height it is measured with. A text watcher marks
 * the text as changed and records whether it contains spaces or newlines. The next onMeasure with
 * a non-zero height then scales the current size down in steps, and also checks the width for text
 * without spaces. Unchanged text is measured normally at whatever size the last fit left.
 */
package com.dorvania.framework.views.yubl.components;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewWithAutoSize extends TextView {

    @SuppressWarnings("unused")
    private final static String TAG = TextViewWithAutoSize.class.getSimpleName();

    private final static float MINIMUM_AUTO_TEXT_SIZE_PX = 5f;

    /**
     * Set in init and by the one-argument setTextSize; the fit loop works from the current size
     * instead.
     */
    private float baseTextSize;

    /**
     * Set by the watcher added in init and cleared once onMeasure has fitted the text.
     */
    private boolean changedSinceMeasured;

    private boolean hasSpaces;

    // ---------------------------------------------------------------------------------------------

    public TextViewWithAutoSize(Context context) {
        super(context);
        init();
    }

    public TextViewWithAutoSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewWithAutoSize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        baseTextSize = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The nested measure call in the fit loop passes an unspecified height of size 0, which
        // lands here and measures normally.
        if (desiredHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            float textSize = getTextSize();
            float lastScale = Float.NEGATIVE_INFINITY;

            if (heightMeasureSpec == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // The fit starts from the current size, so each pass can only go down from where
                // the last fit ended.
                if (changedSinceMeasured) {
                    int unspecifiedHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    while (textSize > MINIMUM_AUTO_TEXT_SIZE_PX) {
                        measure(widthMeasureSpec, unspecifiedHeight);
                        int measuredHeight = getMeasuredHeight();

                        // Same halfway step as the edit field: desired 120 and measured 160 give
                        // scale 0.75, so size 20 becomes 20 * 0.875 = 17.5.
                        float scale = desiredHeight / measuredHeight;
                        if (scale >= 1 || scale < lastScale) {
                            // Text without spaces cannot wrap, so meeting the height alone can
                            // leave it wider than the view; while Layout.getDesiredWidth exceeds
                            // the inner width, the width ratio drives the next step.
                            if (!hasSpaces) {
                                // while word wrapping, width doesn't change (a letter is added on next line)
                                Layout layout = getLayout();
                                float desiredWidth = Layout.getDesiredWidth(layout.getText(), layout.getPaint());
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

                    // Cleared before the final measure so later passes keep the fitted size until
                    // the text changes.
                    changedSinceMeasured = false;

                    if (textSize <= MINIMUM_AUTO_TEXT_SIZE_PX) {
                        scrollTo(0, 0);
                    }
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void init() {
        // Pixel size taken from attributes or style during construction.
        baseTextSize = getTextSize();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = getText().toString();
                // A newline counts as a break point just as a space does.
                hasSpaces = text.contains(" ") || text.contains("\n");

                changedSinceMeasured = true;
            }
        });
    }
}
