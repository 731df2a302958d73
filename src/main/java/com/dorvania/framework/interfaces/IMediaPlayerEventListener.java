/*
 * Two-way contract between a media player and its host: the host supplies the context, texture
 * view, audio and video URIs, request headers and a yubl ID, and receives prepare, start, pause,
 * completion, buffering and error callbacks.
 */
package com.dorvania.framework.interfaces;

import android.content.Context;
import android.net.Uri;
import android.view.TextureView;

import java.util.Map;

public interface IMediaPlayerEventListener {

    void onAudioPrepared();
    void onVideoPrepared();
    void onAudioStarting();
    void onVideoStarting();
    void onAudioPaused();
    void onVideoPaused();
    void onAudioError(int what, int extra);
    void onVideoError(int what, int extra);
    Map<String,String> getVideoHeaders();
    Map<String,String> getAudioHeaders();
    void onVideoCompletion();
    Context getContext();
    TextureView getTextureView();
    Uri getVideoUri();
    Uri getAudioUri();
    void onVideoBuffer(boolean flag);
    void onAudioCompletion();
    String getYublID();

}
