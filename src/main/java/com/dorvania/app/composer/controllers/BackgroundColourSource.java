/*
 * Lets the user swipe the background between colours from a palette. The palette is the colour
 * array resource, with the Yubl's own colour appended if it is not already there, and a current
 * index tracks the colour in use. Two full-size views showing the previous and next colours wait
 * one width to the left and right. startSource adds them to the parent's first child, scroll drags
 * them with the finger, and endScroll animates a snap. When the snap lands on a new colour, the
 * index is updated, the template listener is told, and the side views are recoloured and parked
 * again. Expected order: construct, startSource after layout, scroll calls, endScroll, and finally
 * removeSource.
 */
package com.dorvania.app.composer.controllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.dorvania.app.composer.interfaces.IComposerSourceView;
import com.dorvania.model.Background;
import com.dorvania.model.Yubl;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundColourSource implements IComposerSourceView {

    private static final String TAG = BackgroundColourSource.class.getSimpleName();
    private View mBackgroundViewRight;
    private View mBackgroundViewLeft;
    private FrameLayout parent;
    private List<Integer> arrayBackgrounds;
    /**
     * Index into arrayBackgrounds of the colour in use. It is -1 only until setBackgroundColours
     * has run.
     */
    private int currentColourIndex = -1;
    private BackgroundColourSourceListener listener;

    public BackgroundColourSource(Context context, FrameLayout parent, View templateLayout, Yubl yubl)
    {
        this.parent = parent;
        // templateLayout must implement BackgroundColourSourceListener, or this cast throws
        // ClassCastException.
        listener = ((BackgroundColourSourceListener) templateLayout);
        // The palette and current index must exist before the side views below are coloured from
        // them.
        setBackgroundColours(context, yubl);

        mBackgroundViewRight = new View(context);
        FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mBackgroundViewRight.setLayoutParams(paramsRight);
        mBackgroundViewRight.setBackgroundColor(arrayBackgrounds.get(getNextColourIndex()));

        mBackgroundViewLeft = new View(context);
        FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mBackgroundViewLeft.setLayoutParams(paramsLeft);
        mBackgroundViewLeft.setBackgroundColor(arrayBackgrounds.get(getPrevColourIndex()));
    }

    @Override
    public void startSource(){
        ViewGroup rootTemplateView = (ViewGroup) ((ViewGroup) parent.getChildAt(0));
        if (rootTemplateView!= null){
            // Both views are inserted at the same index, the current end, so each is drawn above
            // the template's existing children. Adding the left view second pushes the right view
            // one place later.
            int index = rootTemplateView.getChildCount();
            rootTemplateView.addView(mBackgroundViewRight, index);
            rootTemplateView.addView(mBackgroundViewLeft, index);
        }
        // Uses the measured width, so this must run after the parent has been measured. With a
        // width of 0, both views would sit at x 0 over the content.
        int backgroundWidth = parent.getMeasuredWidth();
        mBackgroundViewLeft.setX(-backgroundWidth);
        mBackgroundViewRight.setX(backgroundWidth);
    }

    @Override
    public void removeSource(){
        ((ViewGroup) parent.getChildAt(0)).removeView(mBackgroundViewLeft);
        ((ViewGroup) parent.getChildAt(0)).removeView(mBackgroundViewRight);
    }

    @Override
    public boolean consumeBackButton(){
        return false;
    }

    public void scroll(float dx)
    {
        // Both views move by the same amount, so they keep their gap of two widths.
        mBackgroundViewRight.setX(mBackgroundViewRight.getX() - dx);
        mBackgroundViewLeft.setX(mBackgroundViewLeft.getX() - dx);
    }

    public void endScroll()
    {
        final int width = parent.getMeasuredWidth();
        // Example with width 1000: halfway is 500 and the views rest at -1000 and +1000. Dragging
        // 600 to the right puts the left view at -400, which is past -500, so the previous colour
        // is chosen and the left view animates to 0. Dragging 600 to the left puts the right view
        // at 400, so the next colour is chosen and the left view animates to -2000, which brings
        // the right view to 0.
        final int halfway = width / 2;
        final int startx = (int) mBackgroundViewLeft.getX();
        int endx;
        final int nextColourIndex;

        // Snap to the previous or next colour once a side view is past halfway, otherwise settle back
        if (mBackgroundViewLeft.getX() > -halfway)
        {
            nextColourIndex = getPrevColourIndex();
            endx = 0;
        }
        else if (mBackgroundViewRight.getX() < halfway)
        {
            nextColourIndex = getNextColourIndex();
            endx = -width * 2;
        }
        else
        {
            // The index stays the same, so onAnimationEnd neither notifies nor recolours. Here the
            // left view starts at or below -halfway, so the pair normally slides back to -width
            // and +width.
            nextColourIndex = currentColourIndex;
            endx = startx > -halfway ? 0 : -width;
        }

        // Example: startx -400 and endx 0 give delta 400. At the animation's midpoint the left
        // view is at -200 and the right view at 1800, because the right view is always kept two
        // widths to the right of the left one.
        final int delta = endx - startx;
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime,
                    Transformation t)
            {
                int x = startx + (int)(delta * interpolatedTime);
                mBackgroundViewLeft.setX(x);
                mBackgroundViewRight.setX(width * 2 + x);
            }
        };
        animation.setDuration(250);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Recolouring the two side views around the new index and parking them again at
                // minus and plus width readies the pair for the next swipe.
                if (currentColourIndex != nextColourIndex) {
                    currentColourIndex = nextColourIndex;
                    int selectedColour = arrayBackgrounds.get(currentColourIndex);
                    if (listener != null)
                        listener.onBackgroundColour(selectedColour);
                    mBackgroundViewLeft.setBackgroundColor(arrayBackgrounds.get(getPrevColourIndex()));
                    mBackgroundViewRight.setBackgroundColor(arrayBackgrounds.get(getNextColourIndex()));
                    mBackgroundViewLeft.setX(-width);
                    mBackgroundViewRight.setX(width);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The animation runs on the parent only as a timer. applyTransformation never touches t,
        // so the parent itself is drawn unmoved while the side views are repositioned directly.
        parent.startAnimation(animation);
    }

    private void setBackgroundColours(Context context, Yubl yubl)
    {
        // Assumes the Yubl has a background, since its colour is read without a null check.
        Background background = yubl.getBackground();
        int yublColour = background.getColor();

        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.yubl_backgrounds);
        arrayBackgrounds = new ArrayList<>();
        for (int i = 0; i < backgrounds.length(); i++)
        {
            // An entry that holds no colour is read as 0.
            arrayBackgrounds.add(backgrounds.getColor(i, 0));
            // The loop does not stop at a match, so if the Yubl's colour appears more than once,
            // the last match becomes current.
            if (arrayBackgrounds.get(i) == yublColour)
                currentColourIndex = i;
        }
        backgrounds.recycle();

        // A colour outside the palette is appended so it can still be selected
        if (currentColourIndex == -1)
        {
            arrayBackgrounds.add(yublColour);
            currentColourIndex = arrayBackgrounds.size() - 1;
        }
    }

    private int getNextColourIndex()
    {
        // Wraps around. With 5 colours, the next index after 4 is 0. With a single colour, next
        // and previous are both 0, so both side views show the current colour.
        return currentColourIndex < arrayBackgrounds.size() - 1 ? currentColourIndex + 1 : 0;
    }

    private int getPrevColourIndex()
    {
        return currentColourIndex > 0 ? currentColourIndex - 1 : arrayBackgrounds.size() - 1;
    }

    public interface BackgroundColourSourceListener {
        public void onBackgroundColour(int colour);
    }
}
