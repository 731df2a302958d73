package com.dorvania.framework.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

/**
 * Resolves theme attributes to resource ids.
 */
public class StyleUtils
{
    private StyleUtils ()
    {
    }

    /**
     * Get a res drawable for a given theme and attr. Used for adaptable icons depending on
     * the theme.
     */
    @DrawableRes
    public static int getDrawable (@NonNull Context context, @StyleRes int theme, @AttrRes int attr,
                                   int fallback)
    {
        return getResource (context, theme, attr, fallback);
    }

    /**
     * Get a color res for a given theme and attr. Used for adaptable colours depending on
     * the theme.
     */
    @ColorRes
    public static int getColour (@NonNull Context context, @StyleRes int theme, @AttrRes int attr,
                                 int fallback)
    {
        return getResource (context, theme, attr, fallback);
    }

    /**
     * Reads a single attribute from the given style. Returns the fallback when the style does not
     * set it to a resource.
     */
    private static int getResource (@NonNull Context context, @StyleRes int theme, @AttrRes int attr, int fallback)
    {
        int[] attrs = new int[] {attr};
        TypedArray ta = context.obtainStyledAttributes (theme, attrs);
        // Index 0 because attrs holds exactly one attribute.
        int resId = ta.getResourceId (0, fallback);
        // TypedArrays are pooled, so this one is recycled once the id has been read.
        ta.recycle ();
        return resId;
    }
}
