/*
 * Contract for playing a sound file by path, with a release call and a check for whether it has
 * been released.
 */
package com.dorvania.app.feature.sound;

import android.support.annotation.NonNull;

public interface SoundPlayer
{
    void play(@NonNull String path);

    void release();

    boolean isReleased();
}
