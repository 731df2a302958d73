package com.dorvania.framework.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yubl.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YublTextUtils
{
    private final static String TAG = YublTextUtils.class.getSimpleName ();

    private final static String FONT_FOLDER = "fonts";

    /**
     * Caches code point to drawable id; -1 records that no drawable exists, so the resource lookup
     * is not repeated.
     */
    private static ArrayMap<Integer, Integer> mEmojiRes = new ArrayMap<> ();

    /**
     * Matches one non-ASCII code point per find, including supplementary ones made of two chars.
     */
    private static Pattern mEmojiPattern = buildEmojiPattern ();

    private static Map<String, Typeface> mTypefaces = new TreeMap<> ();

    /**
     * Built lazily on the first call of getTextColorForBackground.
     */
    private static Map<Integer, Integer> backgroundToTextColors;

    public static String makeEmojiSafe (@NonNull String text)
    {
        // Encodes with the platform default charset and decodes as UTF-8, so text is unchanged
        // only when the default is UTF-8.
        return new String (text.getBytes (), Charset.forName ("UTF-8"));
    }

    /**
     * Turn a string with non-ASCII characters into a Spannable with images for the characters
     * that have a matching emoji drawable.
     *
     * @param pText    the text to convert
     * @param pContext used to get the images
     * @return the Spannable with images in place of the matched characters
     */
    public static Spannable insertEmoji (@NonNull String pText, Context pContext)
    {
        SpannableStringBuilder ret = new SpannableStringBuilder (pText);

        // Empty text is returned as an empty builder without touching resources.
        if (!pText.isEmpty ())
        {
            Resources res = pContext.getResources ();

            Matcher matcher = mEmojiPattern.matcher (pText);

            while (matcher.find ())
            {
                // The group holds the whole code point, so U+1F600 gives the resource name
                // "em_1f600"; toHexString is lower-case.
                int curChar = Character.codePointAt (matcher.group (), 0);
                Integer resID = mEmojiRes.get (curChar);
                if (resID == null)
                {
                    resID = res.getIdentifier ("drawable/em_" + Integer.toHexString (curChar), null, pContext.getPackageName ());
                    // getIdentifier returns 0 when no such drawable exists.
                    if (resID == 0)
                    {
                        resID = -1;
                    }

                    mEmojiRes.put (curChar, resID);
                }

                if (resID != -1)
                {
                    Drawable drawable = pContext.getResources ().getDrawable (resID);
                    if (drawable != null)
                    {
                        // Fixed 15x15 px bounds, regardless of the text size.
                        drawable.setBounds (0, 0, 15, 15);
                        ImageSpan imageSpan = new ImageSpan (drawable, ImageSpan.ALIGN_BASELINE);
                        // The span covers the matched code point, one or two chars.
                        ret.setSpan (imageSpan, matcher.start (), matcher.end (), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        return ret;
    }

    public static Typeface getTypeface (Context pContext, String pFontName)
    {
        Typeface tf = null;
        // Only fonts that loaded are cached, so a missing font is looked up again on every call.
        if (mTypefaces.containsKey (pFontName))
        {
            tf = mTypefaces.get (pFontName);
        }
        else
        {
            // cached typeface not found, so let's try and create it
            AssetManager assets = pContext.getAssets ();

            try
            {
                // For font "Foo", "fonts/Foo.ttf" is tried first and "fonts/Foo.otf" only if that
                // fails.
                tf = Typeface.createFromAsset (assets, FONT_FOLDER + File.separator + pFontName + ".ttf");
            }
            catch (Exception e)
            {
                // handled below
            }

            if (tf != null)
            {
                mTypefaces.put (pFontName, tf);
                return tf;
            }

            // look for OTF directly
            try
            {
                tf = Typeface.createFromAsset (assets, FONT_FOLDER + File.separator + pFontName + ".otf");
            }
            catch (Exception e)
            {
                Log.w (TAG, "Typeface not found: " + pFontName);
            }

            if (tf != null)
            {
                mTypefaces.put (pFontName, tf);
            }

            // we may return null if no such font exists
        }

        return tf;
    }

    /**
     * Font names are asset file names without their last extension. Files with no dot and
     * BlogScript.otf are left out. On an IOException the names collected so far are returned.
     */
    public static String[] getAllFonts (Context pContext)
    {
        List<String> fontList = new ArrayList<> ();
        try
        {
            String[] allFontAssets = pContext.getAssets ().list (FONT_FOLDER);
            for (int c = 0; c < allFontAssets.length; c++)
            {
                String fontFile = allFontAssets[c];
                if ("BlogScript.otf".equalsIgnoreCase (fontFile))
                {
                    continue; // skip
                }

                int dot = fontFile.lastIndexOf ('.');
                if (dot > -1)
                {
                    String fontName = fontFile.substring (0, dot); //trim off the extension
                    fontList.add (fontName);
                }
            }
        }
        catch (IOException ex)
        {
            Log.e (TAG, Log.getStackTraceString (ex));
        }

        return fontList.toArray (new String[fontList.size ()]);
    }

    /**
     * Returns a text colour for a given background.
     *
     * @param context         used to access resources.
     * @param backgroundColor to use as the background.
     * @return the text colour.
     */
    public static int getTextColorForBackground (Context context, int backgroundColor)
    {
        // Built once from the first caller's context. The two arrays must be the same length and
        // index-aligned; a colour that cannot be read maps as 0.
        if (backgroundToTextColors == null)
        {
            TypedArray taBackgrounds = context.getResources ().obtainTypedArray (R.array.yubl_backgrounds);
            TypedArray taText = context.getResources ().obtainTypedArray (R.array.yubl_backgrounds_text_colors);

            backgroundToTextColors = new HashMap<> (taBackgrounds.length ());
            for (int i = 0; i < taBackgrounds.length (); i++)
            {
                backgroundToTextColors.put (taBackgrounds.getColor (i, 0), taText.getColor (i, 0));
            }

            taBackgrounds.recycle ();
            taText.recycle ();
        }

        Integer textColor = backgroundToTextColors.get (backgroundColor);
        // A background not in the array gives white text.
        return textColor != null ? textColor : Color.WHITE;
    }

    /**
     * Make text clickable and perform some action when it is clicked.
     *
     * @param text              containing the text to make clickable.
     * @param clickableText     part of the text that should be clickable.
     * @param listener          to be used when the clickableSpan is clicked.
     * @param replaceWithText   to replace the {@code clickableText} with.
     * @return the new text with the clickable text.
     */
    public static CharSequence clickify (CharSequence text, String clickableText, OnClickListener listener, @Nullable String replaceWithText)
    {
        // Only the first occurrence of clickableText becomes clickable.
        String str = text.toString ();
        ClickSpan span = new ClickSpan (listener);

        int start = str.indexOf (clickableText);
        int end = start + clickableText.length ();

        // When clickableText is not found, the input is returned unchanged and unwrapped.
        if (start == -1)
        {
            return text;
        }
        else
        {
            Spannable spannable;
            // A Spannable input with no replacement gets the span added to the caller's own
            // object; otherwise a new SpannableString is made.
            if (!(text instanceof Spannable) || replaceWithText != null)
            {
                if (replaceWithText != null)
                {
                    // replace() changes every occurrence, but the span covers only the first.
                    // start stays valid because the text before it is unchanged. "Tap here" with
                    // "here" replaced by "now" gives span 4..7.
                    text = str.replace (clickableText, replaceWithText);
                    end = start + replaceWithText.length ();
                }
                spannable = SpannableString.valueOf (text);
            }
            else
            {
                spannable = (Spannable) text;
            }

            spannable.setSpan (span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannable;
        }
    }

    /**
     * Make all text in a TextView clickable and perform some action when clicked.
     *
     * @param textView     containing the text to make clickable.
     * @param clickListener that will work like an onClickListener.
     */
    public static void linkify (@NonNull TextView textView, @NonNull final View.OnClickListener clickListener)
    {
        SpannableString spannableString = new SpannableString (textView.getText ());

        // Create a ClickableSpan that forwards clicks to the listener.
        ClickableSpan clickableSpan = new ClickableSpan ()
        {
            @Override
            public void onClick (View widget)
            {
                clickListener.onClick (widget);
            }
        };
        // Set the span to the entire length of the text and view.
        spannableString.setSpan (clickableSpan, 0, spannableString.length (), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText (spannableString);
        // This is required to make links functional.
        textView.setMovementMethod (LinkMovementMethod.getInstance ());
    }

    private static Pattern buildEmojiPattern ()
    {
        String regExp = "[^\\x00-\\x7F]";
        return Pattern.compile (regExp);
    }

    /**
     * Click callback that receives no view.
     */
    public interface OnClickListener
    {
        void onClick ();
    }

    public static class ClickSpan extends ClickableSpan
    {
        private OnClickListener mListener;

        public ClickSpan (OnClickListener listener)
        {
            mListener = listener;
        }

        @Override
        public void onClick (View widget)
        {
            // A null listener makes the click do nothing.
            if (mListener != null)
            {
                mListener.onClick ();
            }
        }
    }
}
