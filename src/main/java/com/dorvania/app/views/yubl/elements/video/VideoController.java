/*
 * Calls a video overlay uses to show mute, unmute, loading or retry controls.
 */
package com.dorvania.app.views.yubl.elements.video;

public interface VideoController {

    void showUnMute();

    void showMute();

    void showLoading();

    void showRetry();

    void show();
}
