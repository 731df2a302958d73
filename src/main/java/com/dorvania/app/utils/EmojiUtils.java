package com.dorvania.app.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.vdurmont.emoji.EmojiParser;

/**
 * Util class for emoji
 */

public class EmojiUtils {

    public static final String SPOUTING_WHALE = "\uD83D\uDC33";

    private EmojiUtils() {
        throw new IllegalStateException("Non instantiable");
    }

    /**
     * True if any element contains an emoji. An empty array gives false.
     */
    public static boolean containsEmoji(@NonNull String[] text) {
        for (String line : text) {
            if (containsEmoji(line)) return true;
        }
        return false;
    }

    /**
     * @param text required to be non-null
     * @return false for null or empty strings
     */
    public static boolean containsEmoji(@NonNull String text) {

        if (!TextUtils.isEmpty(text)) {
            // Detection by stripping: if removing all emojis changes the string, at least one was
            // present.
            String strippedText = EmojiParser.removeAllEmojis(text);
            return !strippedText.equals(text);
        }

        // For null or empty strings
        return false;
    }
}
