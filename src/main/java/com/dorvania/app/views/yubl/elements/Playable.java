/*
 * Contract for element views that can start and stop playback and report their kind. The @IntDef
 * limits getType to the three constants below, and it is checked at source level only.
 */
package com.dorvania.app.views.yubl.elements;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Playable {
    @IntDef({
            PLAYABLE_TYPE_YUBL,
            PLAYABLE_TYPE_STICKER,
            PLAYABLE_TYPE_VIDEO
    })
    @Retention (RetentionPolicy.SOURCE)
    public static @interface Type {
    }

    void play();

    void stop();

    @Type
    int getType();

    public static final int PLAYABLE_TYPE_YUBL = 0;
    public static final int PLAYABLE_TYPE_STICKER = 1;
    public static final int PLAYABLE_TYPE_VIDEO = 2;
}
