/*
 * Caps an editable's length at maxChars by trimming or dropping inserted text, and tells an
 * optional listener whenever it does so.
 */
package com.dorvania.app.views.validation;

import android.text.InputFilter;
import android.text.Spanned;

public class LengthInputFilter implements InputFilter {
    private final int maxChars;
    private final FilterListener filterListener;

    public LengthInputFilter(int maxChars, FilterListener filterListener) {
        this.maxChars = maxChars;
        this.filterListener = filterListener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left once the replaced range is removed: with maxChars 10, dest length 8 and
        // nothing replaced, keep is 2, so pasting 'hello' returns 'he'.
        int keep = maxChars - (dest.length() - (dend - dstart));

        if (keep <= 0) {
            if (filterListener != null) {
                filterListener.onLengthExceeded();
            }
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            keep += start;
            // Backs off one char so a surrogate pair is never split; if nothing is left, the
            // insertion is dropped.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    if (filterListener != null) {
                        filterListener.onLengthExceeded();
                    }
                    return "";
                }
            }
            if (filterListener != null) {
                filterListener.onLengthExceeded();
            }
            return source.subSequence(start, keep);
        }
    }
}
