/*
 * Static string helpers with no state: a null-to-empty guard, two joins (with and without a
 * separator) and locale-aware integer formatting.
 */
package com.dorvania.app.toolbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StringUtils
{
    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private StringUtils()
    {
        throw new IllegalStateException("Non instantiable");
    }
    
    public static String valueOrEmpty(@Nullable String s)
    {
        if (s == null)
        {
            return "";
        }
        return s;
    }

    @NonNull
    public static String join(@NonNull String separator, @NonNull List<String> strings)
    {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iterator = strings.iterator();

        // The separator is appended only when another element follows, so ["a","b","c"] with ","
        // gives "a,b,c" and an empty list gives "".
        while (iterator.hasNext())
        {
            String string = iterator.next();
            stringBuilder.append(string);
            if (iterator.hasNext())
            {
                stringBuilder.append(separator);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Concatenates with no separator: ("a","b") gives "ab".
     */
    public static String join(@NonNull String... s)
    {
        StringBuilder building = new StringBuilder(s.length);
        for (String string : s)
        {
            building.append(string);
        }
        return building.toString();
    }

    /**
     * Digits follow the device's default locale, so they are not ASCII in every locale.
     */
    @NonNull
    public static String formatInt(int integer)
    {
        return String.format(Locale.getDefault(), "%d", integer);
    }
}
