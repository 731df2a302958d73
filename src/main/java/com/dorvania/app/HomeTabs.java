/*
 * Defines the home screen's tab indices and their count, and maps feed names to tabs. getFeedIndex
 * accepts only "public" and "explore"; any other string, including "recents", throws
 * IllegalArgumentException.
 */
package com.dorvania.app;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HomeTabs {
    public static final int PAGE_RECENTS  = 0;
    public static final int PAGE_PUBLIC   = 1;
    public static final int PAGE_EXPLORE  = 2;

    public static final int PAGE_COUNT = 3;

    @IntDef({HomeTabs.PAGE_RECENTS, HomeTabs.PAGE_PUBLIC, PAGE_EXPLORE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Tabs {}

    public static int getFeedIndex(@NonNull String feed) {
        switch (feed) {
            case "public":
                return PAGE_PUBLIC;
            case "explore":
                return PAGE_EXPLORE;
            default:
                throw new IllegalArgumentException("Unknown feed type: " + feed);
        }
    }
}
