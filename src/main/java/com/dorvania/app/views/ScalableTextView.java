/*
 * Fits text to the view by binary-searching the largest paint text size at which the widest line
 * fits the measured width, up to a resource cap that differs for emoji and plain text. It then
 * scales the canvas by scaleBy so the whole text block fills the width or the height. setText
 * recomputes the cap and requests a layout; onMeasure splits the lines, fills baselinePositions
 * and dimensions and derives scaleBy and translateY, which onDraw reads, so drawing relies on a
 * prior measure. When the search ends within a pixel of the cap, text is rendered into an
 * offscreen bitmap that is scaled onto the canvas; otherwise it is drawn straight onto a scaled
 * canvas.
 */
package com.dorvania.app.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dorvania.app.utils.EmojiUtils;
import com.dorvania.yubl.R;

/**
 * A TextView that increases and decreases the text size in order to fill all the visible space in which it is displayed.
 */
public class ScalableTextView extends TextView {

    /**
     * Width (x, padded by 2%) and height (y) of the text block at the last size measured by
     * setDimensions, reused across calls.
     */
    private final PointF dimensions = new PointF();
    /**
     * Factor applied to the canvas: the smaller of measured width over block width and measured
     * height over block height, so the block fits both ways.
     */
    private float scaleBy = 1;
    private String[] lines = new String[0];  //The text split by lines
    private float currentTextSize;
    /**
     * Vertical offset added to every baseline, set by drawToCanvas: 0 when drawing directly, and
     * the centring offset inside the bitmap otherwise, which drawTextToBitmap subtracts again.
     */
    private float textYOffset;
    private Bitmap textBitmap;
    /**
     * Baseline y of each line measured from the top of the block, written by setDimensions into an
     * array sized to lines in onMeasure.
     */
    private float[] baselinePositions;
    private Canvas textBitmapCanvas;
    /**
     * Largest text size the search in onMeasure may try, either maxEmojiTextSize or
     * maxPlainTextSize depending on containsEmoji.
     */
    private float renderingUpperBounds;
    private int maxEmojiTextSize;
    private int maxPlainTextSize;
    private boolean containsEmoji;
    /**
     * Vertical shift that centres the scaled block, used only in the direct drawing path.
     */
    private float translateY;

    public ScalableTextView(@NonNull Context context) {
        super(context);
        // Reruns the cap calculation now that the cap resources are loaded, for whatever text the
        // view already holds.
        initialiseBounds();
    }

    public ScalableTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialiseBounds();
    }

    public ScalableTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialiseBounds();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScalableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialiseBounds();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Text is drawn with canvas.drawText using getPaint() rather than through the TextView
        // layout, so the colour must be set on the paint itself.
        getPaint().setColor(color);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);

        // Horizontal gravity is mapped onto the paint's alignment, which both drawing paths use to
        // place each line.
        initialiseTextAlignment();
        requestLayout();
    }

    @Override
    public void setText(@NonNull CharSequence text, @NonNull BufferType type) {
        super.setText(text, type);
        // The cap depends on whether the new text contains emoji, so it is recomputed before the
        // layout pass that searches up to it.
        initialiseRenderUpperBound(text.toString());
        requestLayout();
        invalidate();
    }

    /**
     * Returns if it is using a bitmap to render the view, or it is drawing directly to the canvas.
     */
    public boolean usingBitmap() {
        return textBitmap != null;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        String text = getText().toString();
        if (TextUtils.isEmpty(text)) {
            textBitmap = null;
            lines = new String[0];
        } else {
            // The -1 limit keeps trailing empty strings, so "a\n" gives two lines and the blank
            // line still takes height.
            lines = text.split("\n", -1);
            baselinePositions = new float[lines.length];

            float lowerBounds = 0;
            float upperBounds = renderingUpperBounds;
            float test = 0;

            final int measuredWidth = getMeasuredWidth();
            final int measuredHeight = getMeasuredHeight();

            // Binary search for the largest text size that fits the width
            while (upperBounds - lowerBounds >= 1) {
                // Each iteration halves the range; with a cap of 64 the tries run 32, then 48 or
                // 16, and so on until the bounds are under 1 apart, seven measurements in all.
                test = lowerBounds + (upperBounds - lowerBounds) / 2;
                setDimensions(test, dimensions);
                if (dimensions.x > measuredWidth) {
                    upperBounds = test;
                } else {
                    lowerBounds = test;
                }
            }

            // The last midpoint tried, not necessarily the lower bound; dimensions and the paint's
            // text size also still hold that try's values.
            currentTextSize = test;

            // Example: a 300x200 view with a 150x50 block gives min(2, 4) = 2, and translateY =
            // (200 - 2 * 50) / 2 = 50.
            scaleBy = Math.min(measuredWidth / dimensions.x, measuredHeight / dimensions.y);
            translateY = (measuredHeight - scaleBy * dimensions.y) / 2;

            // Cleared so a bitmap from an earlier measure is not reused when the new size falls
            // below the cap.
            textBitmap = null;

            // Reaching the cap means the text fits the width even at the largest allowed size,
            // e.g. cap 64 and a final try of 63.5; only then is the bitmap made and scaled up.
            if (currentTextSize + 1 >= renderingUpperBounds) {
                createTextBitmap(measuredWidth, measuredHeight);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int canvasWidth = Math.max((int) dimensions.x, canvas.getWidth());
        final int scaledWidth = (int) (canvasWidth * scaleBy);

        if (textBitmap != null) {
            drawTextToBitmap(canvas, canvasWidth, scaledWidth);
        } else {
            drawToCanvas(canvas, true, scaledWidth);
        }
    }

    private void createTextBitmap(final int measuredWidth, final int measuredHeight) {
        int bitmapWidth = Math.max((int) dimensions.x, measuredWidth);
        int bitmapHeight = Math.max((int) dimensions.y, measuredHeight);

        // ALPHA_8 stores coverage only and takes its colour from the paint when drawn, whereas
        // emoji need ARGB_8888 to keep their own colours.
        textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                containsEmoji ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
        textBitmapCanvas = new Canvas(textBitmap);
    }

    private void initialiseBounds() {
        Resources res = getResources();
        maxEmojiTextSize = res.getDimensionPixelSize(R.dimen.yubl_text_rendering_max_emoji_size);
        maxPlainTextSize = res.getDimensionPixelSize(R.dimen.yubl_text_rendering_max_plain_text_size);
        initialiseRenderUpperBound(getText().toString());
    }

    private void initialiseRenderUpperBound(@NonNull final String text) {
        // In the layout editor emoji detection is skipped and containsEmoji keeps its last value,
        // false at first.
        if (!isInEditMode()) {
            containsEmoji = EmojiUtils.containsEmoji(text);
        }
        renderingUpperBounds = containsEmoji ? maxEmojiTextSize : maxPlainTextSize;
    }

    private void drawTextToBitmap(@NonNull Canvas canvas, float canvasWidth, float scaledWidth) {
        // The bitmap is reused across draws, so old glyphs are wiped before redrawing.
        textBitmap.eraseColor(Color.TRANSPARENT);
        drawToCanvas(textBitmapCanvas, false, scaledWidth);

        // May need to adjust for text gravity
        TextPaint textPaint = getPaint();
        Paint.Align textAlign = textPaint.getTextAlign();
        float translateX = 0;
        switch (textAlign) {
            case CENTER:
                // Divided by scaleBy because it is applied inside the scaled canvas; with
                // canvasWidth 300 and scaleBy 1.5, scaledWidth is 450 and CENTER shifts by (300 -
                // 450) / 2 / 1.5 = -50. LEFT keeps 0.
                translateX = (canvasWidth - scaledWidth) / 2 / scaleBy;
                break;
            case RIGHT:
                translateX = (canvasWidth - scaledWidth) / scaleBy;
                break;
        }

        canvas.save();

        canvas.scale(scaleBy, scaleBy);
        // Shifted up by the textYOffset that drawToCanvas just used inside the bitmap.
        canvas.drawBitmap(textBitmap, translateX, -textYOffset, getPaint());

        canvas.restore();
    }

    private void drawToCanvas(@NonNull Canvas canvas, boolean translateCanvas, float scaledWidth) {
        TextPaint textPaint = getPaint();

        // Horizontal position depends on the text alignment
        float translateX = 0;
        float textX = 0;
        Paint.Align textAlign = textPaint.getTextAlign();

        final float canvasWidth = getMeasuredWidth();

        switch (textAlign) {
            case CENTER:
                translateX = (canvasWidth - scaledWidth) / 2 / scaleBy;
                // The x passed to drawText is the anchor for the paint's alignment: 0 for LEFT,
                // the middle for CENTER, the right edge for RIGHT.
                textX = canvasWidth / 2;
                break;
            case RIGHT:
                translateX = (canvasWidth - scaledWidth) / scaleBy;
                textX = canvasWidth;
                break;
        }

        canvas.save();

        if (translateCanvas) {
            textYOffset = 0;
            canvas.scale(scaleBy, scaleBy);
            canvas.translate(translateX, translateY);
        } else {
            // Example: height 200, block 50 and scaleBy 2 give (200 - 50) / 2 / 2 = 37.5; a block
            // taller than the view gives a negative value, clamped to 0.
            textYOffset = (getMeasuredHeight() - dimensions.y) / 2 / scaleBy;
            if (textYOffset < 0) {
                textYOffset = 0;
            }
        }

        for (int i = lines.length; --i >= 0; ) {
            canvas.drawText(lines[i], textX, textYOffset + baselinePositions[i], textPaint);
        }

        canvas.restore();
    }

    @SuppressLint("RtlHardcoded")
    private void initialiseTextAlignment() {
        TextPaint textPaint = getPaint();
        // Only absolute LEFT and RIGHT are kept; any other horizontal gravity, including
        // CENTER_HORIZONTAL or none, becomes CENTER.
        int textAlignment = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        Paint.Align align;
        if (textAlignment == Gravity.LEFT) {
            align = Paint.Align.LEFT;
        } else if (textAlignment == Gravity.RIGHT) {
            align = Paint.Align.RIGHT;
        } else {
            align = Paint.Align.CENTER;
        }
        textPaint.setTextAlign(align);
    }

    private void setDimensions(float textSize, @NonNull PointF dimensions) {
        TextPaint textPaint = getPaint();
        // Sets the size on the shared paint, so after the search the paint keeps the last tried
        // size, which drawing then uses.
        textPaint.setTextSize(textSize);
        dimensions.x = 0;
        dimensions.y = 0;
        float textYSpacing = getPaint().getFontSpacing();
        Rect bounds = new Rect();

        // Calculate dimensions
        int yPos = 0;
        for (int i = 0; i < lines.length; i++) {
            String text = lines[i];
            if (text.length() == 0) {
                // An empty string has no glyph bounds, so a bar stands in to give a blank first or
                // last line its height.
                text = "|";
            }
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            if (i == 0) {
                // The first baseline sits -bounds.top below the block top; later ones add the font
                // spacing. yPos is an int, so each compound addition truncates, e.g. 30 + 36.6
                // gives 66.
                yPos = -bounds.top;
            } else {
                yPos += textYSpacing;
            }
            baselinePositions[i] = yPos;
            dimensions.x = Math.max(bounds.width(), dimensions.x);
        }
        // The block ends at the last line's glyph bottom below its baseline; with baselines 30 and
        // 66 and a bottom of 8 the height is 74.
        dimensions.y = bounds.bottom + yPos;

        // Add a little extra width
        dimensions.x *= 1.02f;
    }

}
