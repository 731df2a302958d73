/*
 * Defines the four feed type strings and a Type annotation that limits annotated String values to
 * them through StringDef. Because the annotation has source retention, it leaves no trace at
 * runtime.
 */
package com.dorvania.app;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Feed {
    @StringDef({PUBLIC, CHAT, POST, EXPLORE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    public static final String PUBLIC = "public";
    public static final String CHAT = "chat";
    public static final String POST = "post";
    public static final String EXPLORE = "explore";
}
