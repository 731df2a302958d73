/*
 * Receives playback and download events from an IElementWithMedia, each call naming its source
 * element so one listener can serve several. Progress calls carry position and duration, and
 * buffering calls carry a flag.
 */
package com.dorvania.framework.interfaces;

public interface IMediaListener {
    void onPlaybackStart(IElementWithMedia mediaElement);
    void onPlaybackComplete(IElementWithMedia mediaElement);
    void onPlaybackProgress(IElementWithMedia mediaElement, int position, int duration);
    void onPlaybackPause(IElementWithMedia mediaElement);
    void onPlaybackBuffering(IElementWithMedia mediaElement, boolean buffering);

    void onDownloadComplete(IElementWithMedia mediaElement);
    void onDownloadProgress(IElementWithMedia mediaElement, int position, int duration);
    void onDownloadError(IElementWithMedia mediaElement);
}
