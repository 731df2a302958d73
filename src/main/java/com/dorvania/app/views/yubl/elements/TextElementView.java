/*
 * Shows a text element model in a scalable text view. setElement stores the model and then applies
 * the background, the emoji-safe text, the font, the gravity and an optional text colour, in that
 * order. setCustomLayout turns the element's width, height and centre fractions into
 * PercentFrameLayout parameters, so it needs setElement to have run first. The drawBackground flag
 * is read only while an element is being applied.
 */
package com.dorvania.app.views.yubl.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.text.TextUtils;
import android.view.Gravity;

import com.dorvania.app.utils.Fonts;
import com.dorvania.app.views.ScalableTextView;
import com.dorvania.app.views.recycler.Recyclable;
import com.dorvania.app.views.yubl.YublViewUtils;
import com.dorvania.app.views.yubl.model.ColorElement;
import com.dorvania.app.views.yubl.model.CustomElementLayout;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.app.views.yubl.model.Text;
import com.dorvania.app.views.yubl.model.TextElement;
import com.dorvania.framework.utils.YublTextUtils;

public class TextElementView extends ScalableTextView implements YublElementView,
        CustomElementLayout, Recyclable {

    private static final String CENTER = "center";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";

    @SuppressWarnings("unused")
    private final Rect drawingRect = new Rect();

    /**
     * Must be a Text, because initialiseElement and setFont cast it. It may also be a ColorElement
     * or a TextElement.
     */
    private Element element;

    /**
     * Changing this after setElement does not clear a colour that is already applied. It only
     * affects the next setElement call.
     */
    private boolean drawBackground = true;

    public TextElementView(@NonNull Context context) {
        super(context);
    }

    /**
     * Whether the element's background colour is drawn.
     */
    public void drawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    @Override
    public void setElement(@NonNull Element element) {
        this.element = element;
        initialiseElement();
    }

    @Override
    public int getShape() {
        return 0;
    }

    @Override
    public void setCustomLayout() {
        PercentFrameLayout.LayoutParams params = new PercentFrameLayout.LayoutParams(0, 0);
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        info.widthPercent = element.width();
        info.heightPercent = element.height();
        // The margins are computed from the element's centre. For example, a width of 0.4 and a
        // centerX of 0.5 give a left margin of 0.5 - 0.2 = 0.3.
        info.leftMarginPercent = element.centerX() - info.widthPercent / 2F;
        info.topMarginPercent = element.centerY() - info.heightPercent / 2F;
        setLayoutParams(params);
    }

    @Override
    @NonNull
    public String type() {
        return "text";
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
    }

    private void initialiseElement() {
        if (drawBackground) {
            setBackground();
        }
        // The background goes first and the text after it. The cast throws for any element that is
        // not a Text.
        setText(YublTextUtils.makeEmojiSafe(((Text) element).text()));
        setFont();
        setTextJustification();
        if (element instanceof ColorElement) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as an empty string.
            setTextColor(Color.parseColor(((ColorElement) element).color()));
        }
    }

    @SuppressLint("RtlHardcoded")
    private void setTextJustification() {
        // Elements that have no justification field are always centred.
        if (!(element instanceof TextElement)) {
            setGravity(Gravity.CENTER);
        } else {
            String justification = ((TextElement) element).justification();
            // The guard also covers null, which would make the String switch throw. Unrecognised
            // values fall through to the default, so they are centred too.
            if (!TextUtils.isEmpty(justification)) {
                switch (justification) {
                    case LEFT:
                        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                    case RIGHT:
                        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    case CENTER:
                    default:
                        setGravity(Gravity.CENTER);
                        break;
                }
            } else {
                setGravity(Gravity.CENTER);
            }
        }
    }

    private void setFont() {
        String fontName = ((Text) element).fontName();
        // If the font name is null or empty, the current typeface is kept.
        if (!TextUtils.isEmpty(fontName)) {
            Typeface font = Fonts.INSTANCE.getFont(fontName);
            setTypeface(font);
        }
    }

    private void setBackground() {
        int backgroundColour = YublViewUtils.getBackgroundColour(element);
        setBackgroundColor(backgroundColour);
    }
}
