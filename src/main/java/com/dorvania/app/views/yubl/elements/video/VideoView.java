/*
 * Operations a presenter uses to start a video at a resolved URI and switch its sound.
 */
package com.dorvania.app.views.yubl.elements.video;

import android.net.Uri;
import android.support.annotation.NonNull;

public interface VideoView {

    void play(@NonNull Uri fileUri);

    boolean isPlaying();

    void mute();

    void unmute();

    void setPresenter(@NonNull VideoPresenter presenter);
}
