/*
 * Compiles once per instance a regex that accepts one or more ASCII letters, digits, dots or
 * underscores, rejecting "a..b" but accepting "a.b_c".
 */
package com.dorvania.app.entry.common;

import android.support.annotation.NonNull;

import java.util.regex.Pattern;

public final class UsernamePattern {

    public static final String USERNAME_ACCEPTED_CHARS = "^(?!.*?[.]{2})[a-zA-Z0-9._]+$";

    private final Pattern pattern = Pattern.compile(USERNAME_ACCEPTED_CHARS);

    @NonNull
    public Pattern get() {
        return pattern;
    }
}
