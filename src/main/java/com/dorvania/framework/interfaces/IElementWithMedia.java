/*
 * Element view with media: start, pause, position and duration queries, plus playback listener
 * registration.
 */
package com.dorvania.framework.interfaces;

public interface IElementWithMedia extends IYublElementView {
    void start();
    void pause();
    int getCurrentPosition();
    int getDuration();

    void addMediaListener(IMediaListener listener);
    void removeMediaListener(IMediaListener listener);
}
