package com.dorvania.app.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import com.dorvania.yubl.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for view operations
 */
public class ViewUtils {

    /**
     * Each colour channel is scaled to 90%, e.g. 200 becomes 180.
     */
    private static final float DARKEN_COLOR_RATIO = 0.9f;
    /**
     * Built lazily on the first darkenStandardColour call and never rebuilt afterwards.
     */
    private static Map<Integer, Integer> toolColorPressedMap;

    /**
     * The swipe trigger is at most 10% of the photo height.
     */
    private static final float MAX_SWIPE_DISTANCE_FACTOR = 0.1f;

    private ViewUtils() {
    }

    /**
     * Helper to set Tint to a drawable
     *
     * @param context
     * @param drawable  The drawable that you want to Tint
     * @param colour    The color that you want to Tint the drawable
     * @return
     */
    public static Drawable tintDrawable(@NonNull Context context, @DrawableRes int drawable, @ColorInt int colour) {
        // Loaded through the application context, so theme attributes resolve against the app
        // theme.
        Drawable originalDrawable = ContextCompat.getDrawable(context.getApplicationContext(), drawable);
        return tintDrawable(originalDrawable, colour);
    }

    /**
     * Helper to set Tint to a drawable
     *
     * @param drawable  The drawable that you want to Tint
     * @param colour    The color that you want to Tint the drawable
     * @return
     */
    public static Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int colour) {
        // Use the returned wrapper, not the argument, for the tint to apply on older platforms.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, colour);
        return wrappedDrawable;
    }

    /**
     * Helper to set Tint selector to a drawable based on selector states
     *
     * @param context
     * @param drawableRes  The drawable that you want to Tint
     * @param tintColour    The color that you want to Tint the drawable
     * @return
     */
    public static Drawable tintDrawableWithSelectorStates(@NonNull Context context, @DrawableRes int drawableRes, @ColorInt int tintColour) {
        Drawable drawable = tintDrawable(context.getApplicationContext(), drawableRes, tintColour);
        return tintDrawableWithSelectorStates(drawable, tintColour);
    }

    /**
     * Helper to set Tint selector to a drawable based on selector states
     *
     * @param drawable  The drawable that you want to Tint
     * @param tintColour    The color that you want to Tint the drawable
     * @return
     */
    public static Drawable tintDrawableWithSelectorStates(@NonNull Drawable drawable, @ColorInt int tintColour) {

        ColorStateList colorStateList = createColorStateList(tintColour);
        Drawable wrappedDrawable;

        // From Lollipop on, the state list colours a ripple over the drawable. Below that it tints
        // the drawable itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wrappedDrawable = new RippleDrawable(colorStateList, drawable, null);
        } else {
            wrappedDrawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        }

        return wrappedDrawable;
    }

    /**
     * Return resource color for pressed state for standard colours ( from tool_item_backgrounds )
     * Otherwise darkens non-standard colours
     * @param resources
     * @param color
     * @return
     */
    public static int darkenStandardColour(@NonNull Resources resources, @ColorInt int color) {
        if(toolColorPressedMap == null) {
            int[] colorsNormalArray = resources.getIntArray(R.array.tool_item_backgrounds);
            int[] colorsPressedArray = resources.getIntArray(R.array.tool_item_backgrounds_pressed);

            toolColorPressedMap = new HashMap<>();

            // Pairs by index and stops at the shorter array, so extra entries in either are
            // ignored.
            for(int i = 0; i < colorsNormalArray.length && i < colorsPressedArray.length; i++) {
                toolColorPressedMap.put(colorsNormalArray[i], colorsPressedArray[i]);
            }
        }

        Integer pressedColor = toolColorPressedMap.get(color);
        // Colours outside the standard list fall back to the computed 90% darkening.
        return pressedColor != null ? pressedColor : darkenColour(color);
    }

    /**
     * Helper to darken a color
     *
     * @param color    The color that you want darken
     * @return The darken colour
     */
    public static int darkenColour(@ColorInt int color) {

        int red = (int) (Color.red(color) * DARKEN_COLOR_RATIO);
        int green = (int) (Color.green(color) * DARKEN_COLOR_RATIO);
        int blue = (int) (Color.blue(color) * DARKEN_COLOR_RATIO);

        // Alpha is kept and channels truncate, e.g. 255 becomes 229.
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Applies the same value to every view. Passing no views does nothing.
     */
    public static void setVisibility(@Visibility int visibility, View... views) {
        for (View view : views) view.setVisibility(visibility);
    }

    public static int getSwipeToRefreshDistanceToSync(@NonNull Context context, int photoHeight)
    {

        Resources resources = context.getResources();

        // The smaller of 10% of the photo and the configured distance, e.g. a 1000 px photo gives
        // 100 px unless the dimen is smaller.
        int shortestObjectDistance = (int) Math.min(photoHeight * MAX_SWIPE_DISTANCE_FACTOR,
                resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_trigger_distance));

        return shortestObjectDistance;
    }

    /**
     * Helper to lighten color
     *
     * @param color    The color that you want lighten
     * @return the lighten colour
     */
    private static int lightenColour(@ColorInt int color) {
        // Clamp to 255 so channels do not overflow into neighbouring bits
        int red = Math.min(255, (int) (Color.red(color) * 1.1f));
        int green = Math.min(255, (int) (Color.green(color) * 1.1f));
        int blue = Math.min(255, (int) (Color.blue(color) * 1.1f));


        // Alpha is kept, e.g. 100 becomes 110 and 240 would be 264, so it is clamped to 255.
        return Color.argb(Color.alpha(color), red, green, blue);
    }


    private static ColorStateList createColorStateList(@ColorInt int tintColour)
    {
        // ColorStateList takes the first matching set, so the empty default must stay last or it
        // would also match pressed.
        int[][] states = new int[][] {
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{} // default
        };

        // Matches states by index: lighter when pressed, the given colour otherwise.
        int[] colors = new int[] {
                lightenColour(tintColour),
                tintColour
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Source retention, so only lint checks that setVisibility gets one of these three values.
     */
    @IntDef({
            View.VISIBLE,
            View.INVISIBLE,
            View.GONE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility{}

}
