/*
 * Renders a looping video onto a TextureView with a MediaPlayer and forwards playback requests and
 * taps to a presenter. play() asks the presenter to load, and the presenter answers with
 * play(Uri). That URI is kept in fileToPlay and played at once if the surface texture already
 * exists, or later when the texture listener reports it available. The surface, the surface
 * texture and the player are shared state: each new player draws onto the current surface, and
 * destroying the texture releases the player and then the surface. Every player starts muted and
 * loops until released.
 */
package com.dorvania.app.views.yubl.elements.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.percent.PercentFrameLayout;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.recycler.Recyclable;
import com.dorvania.app.views.yubl.elements.Playable;
import com.dorvania.app.views.yubl.elements.YublElementView;
import com.dorvania.app.views.yubl.model.CustomElementLayout;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.app.views.yubl.model.VideoElement;

import java.io.IOException;

public class VideoTextureView extends TextureView implements YublElementView, VideoView, Playable, CustomElementLayout,
        Recyclable {

    private static final String TAG = "VideoTextureView";
    private MediaPlayer mediaPlayer;
    private VideoPresenter videoPresenter;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private Uri fileToPlay;
    private final Logger logger;

    public VideoTextureView(@NonNull Context context,
                            @NonNull Logger logger) {
        super(context);
        this.logger = logger;
        // The listener ties playback to the texture lifecycle, so a URI given before the view is
        // on screen is not lost.
        SurfaceTextureListener textureListener = new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                logger.debug(TAG, "onSurfaceTextureAvailable");
                surfaceTexture = surface;
                VideoTextureView.this.surface = new Surface(surfaceTexture);
                // Covers play(Uri) arriving before the texture existed, and replays the last URI
                // when the texture is recreated after being destroyed.
                if (fileToPlay != null) {
                    playVideo(fileToPlay, true);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                logger.debug(TAG, "onSurfaceTextureDestroyed");
                // The player goes first because it still draws into the surface released next.
                releaseMediaPlayer();
                releaseSurface();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };
        setSurfaceTextureListener(textureListener);
    }

    @Override
    public void setElement(@NonNull Element element) {
        if (!(element instanceof VideoElement)) {
            throw new IllegalStateException("Expecting video element, found " + element.getClass().getSimpleName());
        }
        // A new element drops any player and URI from the previous one.
        releaseMediaPlayer();
        fileToPlay = null;
    }

    @Override
    public int getShape() {
        return 0;
    }

    @Override
    public void play() {
        // The presenter is what fetches the video, so setPresenter must run before play().
        if (videoPresenter == null) {
            throw new IllegalStateException("Presenter cannot be null");
        }

        // isPlaying is false while a player is still preparing, so a call at that point asks the
        // presenter for a new load.
        if (isPlaying()) {
            logger.debug(TAG, "Already playing.");
            return;
        }
        videoPresenter.onPlay();
    }

    @Override
    public void stop() {
        // A player that is still preparing is released here too.
        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP, which
            // counts as a tap however far the finger moved.
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                videoPresenter.onVideoViewClicked();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void play(@NonNull Uri fileUri) {
        logger.debug(TAG, "play fileUri = " + fileUri);
        if (isPlaying()) {
            logger.debug(TAG, "Already playing.");
            return;
        }

        // Stored even without a surface so the texture listener can start it later.
        fileToPlay = fileUri;
        if (surfaceTexture != null) {
            playVideo(fileUri, true);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void mute() {
        logger.debug(TAG, "mute");
        // A player still preparing is not playing yet, so a mute right after play(Uri) is only
        // logged and the player keeps the volume playVideo chose.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            logger.error(TAG, "Cannot mute when not playing");
            return;
        }
        mediaPlayer.setVolume(0, 0);
    }

    @Override
    public void unmute() {
        logger.debug(TAG, "unmute");
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            logger.error(TAG, "Cannot unmute when not playing");
            return;
        }
        mediaPlayer.setVolume(1.0f, 1.0f);
    }

    @Override
    public void setPresenter(@NonNull VideoPresenter presenter) {
        videoPresenter = presenter;
    }

    @Override
    public void setCustomLayout() {
        // Fills the parent in both directions instead of using percentage sizing.
        PercentFrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(
                PercentFrameLayout.LayoutParams.MATCH_PARENT, PercentFrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }

    @NonNull
    @Override
    public String type() {
        return "video";
    }

    /**
     * muted is captured by the prepared callback; both callers pass true, so every video starts
     * silent.
     */
    private void playVideo(@NonNull Uri fileUri, boolean muted) {
        logger.debug(TAG, "playVideo uri = " + fileUri);
        // Any earlier player is released first so only one player draws on the surface.
        releaseMediaPlayer();

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(getContext(), fileUri);
            // Both callers reach here only after the texture listener has built the surface, so it
            // is set by now.
            mediaPlayer.setSurface(surface);
            // Playback starts only in this callback, once asynchronous preparation finishes;
            // looping makes the video repeat until the player is released.
            mediaPlayer.setOnPreparedListener((mediaPlayer1) -> {
                logger.debug(TAG, "Media player onPrepared");
                mediaPlayer1.setLooping(true);
                mediaPlayer1.start();
                if (muted) {
                    mediaPlayer1.setVolume(0.0f, 0.0f);
                }
            });

            mediaPlayer.setOnErrorListener((mediaPlayer1, what, extra) -> {
                logger.error(TAG, "MediaPlayer error, what = " + what + ", extra = " + extra);
                // Returning false makes MediaPlayer also call the completion listener after an
                // error.
                return false;
            });

            mediaPlayer.setOnCompletionListener((mediaPlayer1) -> logger.debug(TAG, "Video play complete"));

            // prepareAsync returns at once; preparation failures arrive through the error
            // listener, while the catch below only sees setDataSource.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            logger.error(TAG, "Error initialising MediaPlayer", e);
        }
    }

    private void releaseMediaPlayer() {
        logger.debug(TAG, "releaseMediaPlayer");
        if (mediaPlayer != null) {
            // stop() is called only when playing, but reset and release follow in every case, and
            // nulling the field makes isPlaying, mute and unmute treat the view as idle.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.setSurface(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void releaseSurface() {
        logger.debug(TAG, "releaseSurface");
        // The surface is released before the texture it wraps, and both are nulled so a later
        // availability callback builds new ones.
        if (surface != null) {
            logger.debug(TAG, "Releasing surface");
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            logger.debug(TAG, "Releasing surfaceTexture");
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
