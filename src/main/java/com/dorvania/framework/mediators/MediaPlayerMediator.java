/*
 * Runs two separate MediaPlayer instances: one plays audio and the other plays video onto a
 * TextureView surface. Both serve listener objects that supply the context, URI and headers and
 * receive playback callbacks. Each channel keeps a current state and a target state. Start, pause
 * and seek calls made before a player is ready only record what was asked, and the prepared
 * callbacks apply the pending seek and start once asynchronous preparation finishes. Installing a
 * listener whose id differs from the active one pauses and drops both listeners and releases both
 * players. If other music was active when a player opened, broadcasts pause it during playback and
 * resume it on pause or completion.
 */
package com.dorvania.framework.mediators;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.dorvania.framework.interfaces.IMediaPlayerEventListener;

import java.io.IOException;

public class MediaPlayerMediator {


    /**
     * Log tag, used only when opening content fails.
     */
    private static final String TAG = MediaPlayerMediator.class.getSimpleName();

    /**
     * Broadcast action and extra key/values sent by the two helpers at the end of the class to ask
     * a music service to play or pause.
     */
    private static final String EXTERNAL_MUSIC_INTENT = "com.android.music.musicservicecommand";
    private static final String EXTERNAL_MUSIC_COMMAND = "command";
    private static final String EXTERNAL_MUSIC_COMMAND_PLAY = "play";
    private static final String EXTERNAL_MUSIC_COMMAND_PAUSE = "pause";

    private IMediaPlayerEventListener audioPlayerEventListener;
    private IMediaPlayerEventListener videoPlayerEventListener;

    /**
     * Pending audio seek in milliseconds; 0 means nothing is pending, so it is replayed only when
     * non-zero.
     */
    private int mSeekAudioWhenPrepared;  // recording the seek position while preparing

    /**
     * Pending video seek; seekVideoTo never stores a negative value here.
     */
    private int seekVideoWhenPrepared;  // recording the seek position while preparing


    // Reports buffering and rendering start to the video listener
    final MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            boolean handled;
            // Returns true only for the three codes below; rendering start and buffering end both
            // report buffering as finished.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (videoPlayerEventListener != null) {
                        videoPlayerEventListener.onVideoBuffer(true);
                    }
                    handled = true;
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (videoPlayerEventListener != null) {
                        videoPlayerEventListener.onVideoBuffer(false);
                    }
                    handled = true;
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (videoPlayerEventListener != null) {
                        videoPlayerEventListener.onVideoBuffer(false);
                    }
                    handled = true;
                    break;
                default:
                    handled = false;
            }
            return handled;
        }
    };

    // all possible internal states
    public enum MediaPlayerState {
        /**
         * ERROR, IDLE and PREPARING are the states the readiness checks treat as not ready.
         */
        ERROR, IDLE, PREPARING, PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED
    }

    /**
     * The current state is what the player is in; the target state is what callers asked for, and
     * the prepared callbacks read it to decide whether to start.
     */
    private MediaPlayerState currentAudioState = MediaPlayerState.IDLE;
    private MediaPlayerState targetAudioState  = MediaPlayerState.IDLE;
    private MediaPlayerState currentVideoState = MediaPlayerState.IDLE;
    private MediaPlayerState targetVideoState  = MediaPlayerState.IDLE;

    /**
     * Audio session ids, where 0 means none yet: the first player created stores its id and later
     * players are given the same one.
     */
    private int mAudioSession;
    private int mAudioVideoSession;
    private MediaPlayer mMediaPlayerAudio = null;
    private MediaPlayer mMediaPlayerVideo = null;

    /**
     * mSurface comes from the TextureView; mVideoSurface wraps it for the player and is released
     * together with the video player.
     */
    private SurfaceTexture mSurface = null;
    private Surface mVideoSurface = null;


    /**
     * Refreshed from AudioManager.isMusicActive on every open, before this class requests focus.
     */
    private boolean externalMusicPlaying = false;

    /**
     * Filled by the prepared and size-changed callbacks and reset to 0 by initVideoView.
     */
    private int mVideoWidth;
    private int mVideoHeight;


    public void setAudioPlayerListener(IMediaPlayerEventListener pListener) {
        // Re-setting the same listener does nothing, so an existing player is not recreated.
        if (audioPlayerEventListener != pListener) {

            String newYublID = pListener == null ? null : pListener.getYublID();
            // A non-null id is compared with the active listeners' ids, while a null listener or
            // null id pauses the old listener and releases only the audio player.
            if (newYublID != null) {
                resetPlayersIfDifferentYublID(newYublID);
            } else {
                if (audioPlayerEventListener != null) {
                    audioPlayerEventListener.onAudioPaused();
                }
                releaseAudio(false);
            }

            // Assigned only after the reset so that the comparison above used the previous
            // listener's id.
            audioPlayerEventListener = pListener;



            // Opening starts from IDLE states, so any earlier start or pause request is dropped.
            if (pListener != null) {
                initAudioView();
            }
        }
    }

    public void setUpVideo() {
        final IMediaPlayerEventListener videoListener = videoPlayerEventListener;
        final String newYublID = videoPlayerEventListener == null ? null : videoPlayerEventListener.getYublID();
        // The current id is taken from the audio listener first, so the reset fires only when an
        // audio listener with a different id exists. If there is no audio listener, the video
        // listener is compared with itself.
        if (newYublID != null) {
            resetPlayersIfDifferentYublID(newYublID);
            videoPlayerEventListener = videoListener;
        } else {
            if (videoPlayerEventListener != null) {
                videoPlayerEventListener.onVideoPaused();
            }
            releaseVideo(false);
        }

        if (videoPlayerEventListener != null) {
            initVideoView();
        }
    }


    /**
     * Only stores the listener; setUpVideo, usually reached through startVideo, is what opens the
     * player.
     */
    public void setVideoPlayerListener(IMediaPlayerEventListener pVideoPlayerEventListener) {
        videoPlayerEventListener = pVideoPlayerEventListener;
    }

    /**
     * Overrides the state directly; startVideo uses it to decide whether to rebuild the player.
     */
    public void setCurrentVideoState(MediaPlayerState pCurrentVideoState) {
        currentVideoState = pCurrentVideoState;
    }

    public void seekAudioTo(int msec) {
        // When ready it seeks at once and clears the pending value; otherwise onPrepared replays
        // the value later.
        if (isAudioInPlaybackState()) {
            mMediaPlayerAudio.seekTo(msec);
            mSeekAudioWhenPrepared = 0;
        } else {
            mSeekAudioWhenPrepared = msec;
        }
    }

    public void seekVideoTo(int msec) {
        // Negative positions are ignored and leave any pending seek unchanged.
        if (msec >= 0) {
            if (isVideoInPlaybackState()) {
                mMediaPlayerVideo.seekTo(msec);
                seekVideoWhenPrepared = 0;
            } else {
                seekVideoWhenPrepared = msec;
            }
        }
    }

    public int getCurrentAudioPosition() {
        // Reports 0 until the player has been prepared.
        return isAudioInPlaybackState() ? mMediaPlayerAudio.getCurrentPosition() : 0;
    }

    public int getCurrentVideoPosition() {
        return isVideoInPlaybackState() ? mMediaPlayerVideo.getCurrentPosition() : 0;
    }

    public int getAudioDuration() {
        // Returns -1 rather than 0 while not ready, so callers can tell that no duration is known
        // yet.
        return isAudioInPlaybackState() ? mMediaPlayerAudio.getDuration() : -1;
    }

    public int getVideoDuration() {
        return isVideoInPlaybackState() ? mMediaPlayerVideo.getDuration() : -1;
    }

    public void startAudio() {
        // When called during preparation this only sets the target below; onPrepared sees PLAYING
        // and calls startAudio again, which then passes this check.
        if (isAudioInPlaybackState()) {
            if (externalMusicPlaying) {
                broadcastExternalMusicPause(audioPlayerEventListener.getContext());
            }

            mMediaPlayerAudio.start();
            currentAudioState = MediaPlayerState.PLAYING;
            audioPlayerEventListener.onAudioStarting();
        }
        // Set even when not ready, so a start request made early is honoured after preparation.
        targetAudioState = MediaPlayerState.PLAYING;
    }


    public void startVideo(int seekPosition) {

        if (currentVideoState != MediaPlayerState.PLAYING) {
            setUpVideo();
            seekVideoTo(seekPosition);
        }


        if (isVideoInPlaybackState()) {
            if (externalMusicPlaying) {
                broadcastExternalMusicPause(videoPlayerEventListener.getContext());
            }

            mMediaPlayerVideo.start();
            currentVideoState = MediaPlayerState.PLAYING;
            videoPlayerEventListener.onVideoStarting();
        }
        // prepareAsync returns before preparation completes, so this target is in place before the
        // prepared callback reads it.
        targetVideoState = MediaPlayerState.PLAYING;
    }

    public void pauseAudio() {
        if (isAudioInPlaybackState()) {
            // The pause happens only if the player is actually playing, but the target still
            // becomes PAUSED, which cancels a start still waiting on preparation.
            if (mMediaPlayerAudio.isPlaying()) {
                mMediaPlayerAudio.pause();
                currentAudioState = MediaPlayerState.PAUSED;
                audioPlayerEventListener.onAudioPaused();

                // Resumes music that was active before this player opened.
                if (externalMusicPlaying) {
                    broadcastExternalMusicPlay(audioPlayerEventListener.getContext());
                }
            }
        }
        targetAudioState = MediaPlayerState.PAUSED;
    }

    public void pauseVideo() {
        if (isVideoInPlaybackState()) {
            if (mMediaPlayerVideo.isPlaying()) {
                mMediaPlayerVideo.pause();
                currentVideoState = MediaPlayerState.PAUSED;
                videoPlayerEventListener.onVideoPaused();

                if (externalMusicPlaying) {
                    broadcastExternalMusicPlay(videoPlayerEventListener.getContext());
                }
            }
        }
        targetVideoState = MediaPlayerState.PAUSED;
    }

    public void completedAudio() {
        // Both states are set so that nothing restarts playback automatically afterwards.
        currentAudioState = MediaPlayerState.PLAYBACK_COMPLETED;
        targetAudioState = MediaPlayerState.PLAYBACK_COMPLETED;
        audioPlayerEventListener.onAudioCompletion();

        if (externalMusicPlaying) {
            broadcastExternalMusicPlay(audioPlayerEventListener.getContext());
        }
    }

    public void completedVideo() {
        currentVideoState = MediaPlayerState.PLAYBACK_COMPLETED;
        targetVideoState = MediaPlayerState.PLAYBACK_COMPLETED;
        if (videoPlayerEventListener != null) {
            videoPlayerEventListener.onVideoCompletion();
        }

        if (externalMusicPlaying && videoPlayerEventListener != null) {
            broadcastExternalMusicPlay(this.videoPlayerEventListener.getContext());
        }
    }


    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }




    private void resetPlayersIfDifferentYublID(@NonNull String pYublID) {

        String currentYublID = null;
        if (audioPlayerEventListener != null) {
            currentYublID = audioPlayerEventListener.getYublID();
        }
        if (currentYublID == null && videoPlayerEventListener != null) {
            currentYublID = videoPlayerEventListener.getYublID();
        }

         if (!pYublID.equals(currentYublID)) {

            if (audioPlayerEventListener != null) {
                audioPlayerEventListener.onAudioPaused();
                audioPlayerEventListener = null;
            }

             if (videoPlayerEventListener != null) {
                 videoPlayerEventListener.onVideoPaused();
                 videoPlayerEventListener = null;
             }

            releaseAudio(false);
            releaseVideo(false);
        }
    }

    /**
     * States are reset before opening, so onPrepared will not start audio unless startAudio is
     * called again.
     */
    private void initAudioView() {
        currentAudioState = MediaPlayerState.IDLE;
        targetAudioState = MediaPlayerState.IDLE;
        openAudio();
    }

    /**
     * Old dimensions are cleared so that onSurfaceTextureSizeChanged cannot match sizes from a
     * previous video.
     */
    private void initVideoView() {
        mVideoWidth = 0;
        mVideoHeight = 0;

        currentVideoState = MediaPlayerState.IDLE;
        targetVideoState = MediaPlayerState.IDLE;


        TextureView tv;

        if (videoPlayerEventListener != null) {
            tv = videoPlayerEventListener.getTextureView();
            if (tv != null) {
                // The callback is registered before the availability check. If the texture is not
                // ready yet, onSurfaceTextureAvailable calls openVideo later.
                tv.setSurfaceTextureListener(mTVCallback);
                if (tv.isAvailable()) {
                    mSurface = tv.getSurfaceTexture();
                    openVideo();
                }
            }
        }
    }

    /**
     * Ready means a player exists and is prepared, playing, paused or completed.
     */
    private boolean isAudioInPlaybackState() {
        return (mMediaPlayerAudio != null &&
                currentAudioState != MediaPlayerState.ERROR &&
                currentAudioState != MediaPlayerState.IDLE &&
                currentAudioState != MediaPlayerState.PREPARING);
    }

    private boolean isVideoInPlaybackState() {
        return (mMediaPlayerVideo != null &&
                currentVideoState != MediaPlayerState.ERROR &&
                currentVideoState != MediaPlayerState.IDLE &&
                currentVideoState != MediaPlayerState.PREPARING);
    }


    // Closing mMediaPlayerAudio
    private void releaseAudio(boolean cleartargetstate) {
        // Reset is called before release. The target state is kept unless cleartargetstate is
        // true, so a start request survives a reopen.
        if (mMediaPlayerAudio != null) {
            mMediaPlayerAudio.reset();
            mMediaPlayerAudio.release();
            mMediaPlayerAudio = null;
            currentAudioState = MediaPlayerState.IDLE;
            if (cleartargetstate) {
                targetAudioState = MediaPlayerState.IDLE;
            }
        }
    }

    // Closing mMediaPlayerVideo
    private void releaseVideo(boolean cleartargetstate) {
        if (mMediaPlayerVideo != null) {
            mMediaPlayerVideo.reset();
            mMediaPlayerVideo.release();
            mMediaPlayerVideo = null;
            // Only the Surface wrapper is released here; mSurface stays set for the next
            // openVideo.
            if (mVideoSurface != null) {
                mVideoSurface.release();
                mVideoSurface = null;
            }
            currentVideoState = MediaPlayerState.IDLE;
            if (cleartargetstate) {
                targetVideoState = MediaPlayerState.IDLE;
            }
        }
    }

    private void openAudio() {
        // Without a URI no player is created, and the state stays as initAudioView left it.
        if (audioPlayerEventListener.getAudioUri() == null) {
            // not ready for playback yet
            return;
        }

        // check whether external Music is Playing
        AudioManager am = (AudioManager) audioPlayerEventListener.getContext().
                getSystemService(Context.AUDIO_SERVICE);
        // Sampled before the focus request below, so it reflects whether other music was active
        // before this player took focus.
        externalMusicPlaying = am.isMusicActive();
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // we shouldn't clear the target state, because somebody might have called start() previously
        releaseAudio(false);

        try {
            mMediaPlayerAudio = new MediaPlayer();

            // Reuses the first session id so that successive audio players share one session.
            if (mAudioSession != 0) {
                mMediaPlayerAudio.setAudioSessionId(mAudioSession);
            } else {
                mAudioSession = mMediaPlayerAudio.getAudioSessionId();
            }
            mMediaPlayerAudio.setOnPreparedListener(mPreparedAudioListener);
            mMediaPlayerAudio.setOnCompletionListener(mCompletionAudioListener);
            mMediaPlayerAudio.setOnErrorListener(mErrorAudioListener);
            // setDataSource and prepareAsync throw the exceptions caught below. In that case
            // mMediaPlayerAudio stays non-null, but its ERROR state keeps it out of the ready
            // checks.
            mMediaPlayerAudio.setDataSource(audioPlayerEventListener.getContext(),
                    audioPlayerEventListener.getAudioUri(), audioPlayerEventListener.getAudioHeaders());

            mMediaPlayerAudio.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Preparation completes later in mPreparedAudioListener, or in mErrorAudioListener if
            // it fails.
            mMediaPlayerAudio.prepareAsync();
            // we don't set the target state here either, but preserve the
            // target state that was there before.
            currentAudioState = MediaPlayerState.PREPARING;

        } catch (IOException | IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + audioPlayerEventListener.getAudioUri(), ex);
            currentAudioState = MediaPlayerState.ERROR;
            targetAudioState = MediaPlayerState.ERROR;
            // Calls the error listener directly so that failures to open and failures during
            // playback both reach onAudioError the same way.
            mErrorAudioListener.onError(mMediaPlayerAudio, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }


    private void openVideo() {

        // Returns quietly until a listener and a URI exist. A missing surface also defers opening
        // until onSurfaceTextureAvailable.
        if (this.videoPlayerEventListener == null
                || this.videoPlayerEventListener.getVideoUri() == null) {
            return;
        }

        // not ready for playback yet
        if (mSurface == null) {
            return;
        }

        // check whether external Music is Playing
        AudioManager am = (AudioManager) this.videoPlayerEventListener.getContext().
                getSystemService(Context.AUDIO_SERVICE);
        // Same snapshot as in openAudio, so this flag follows the player opened most recently.
        externalMusicPlaying = am.isMusicActive();
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // we shouldn't clear the target state, because somebody might have called start() previously
        releaseVideo(false);

        try {
            mMediaPlayerVideo = new MediaPlayer();

            // Uses its own session id, kept separately from the audio player's.
            if (mAudioVideoSession != 0) {
                mMediaPlayerVideo.setAudioSessionId(mAudioVideoSession);
            } else {
                mAudioVideoSession = mMediaPlayerVideo.getAudioSessionId();
            }
            mMediaPlayerVideo.setOnPreparedListener(mPreparedVideoListener);
            mMediaPlayerVideo.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayerVideo.setOnCompletionListener(mCompletionVideoListener);
            mMediaPlayerVideo.setOnErrorListener(mErrorVideoListener);
            mMediaPlayerVideo.setOnInfoListener(onInfoListener);

            mMediaPlayerVideo.setDataSource(videoPlayerEventListener.getContext(),
                    videoPlayerEventListener.getVideoUri(), videoPlayerEventListener.getVideoHeaders());

            // The wrapper is created for each player and released in releaseVideo.
            mVideoSurface = new Surface(mSurface);
            mMediaPlayerVideo.setSurface(mVideoSurface);
            mMediaPlayerVideo.setAudioStreamType(AudioManager.STREAM_MUSIC);


            // Keeps the screen on while the video plays.
            mMediaPlayerVideo.setScreenOnWhilePlaying(true);

            mMediaPlayerVideo.prepareAsync();
            // we don't set the target state here either, but preserve the
            // target state that was there before.
            currentVideoState = MediaPlayerState.PREPARING;

        } catch (IOException | IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + videoPlayerEventListener.getVideoUri(), ex);
            currentVideoState = MediaPlayerState.ERROR;
            targetVideoState = MediaPlayerState.ERROR;
            // Reports open failures through the normal error path, so onVideoError sees
            // MEDIA_ERROR_UNKNOWN.
            mErrorVideoListener.onError(mMediaPlayerVideo, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }


    private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // Reads the size from the player rather than from the callback arguments.
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();
                }
            };

    private MediaPlayer.OnPreparedListener mPreparedAudioListener =
            new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {

                    // Set first so that seekAudioTo and startAudio below see a ready player.
                    currentAudioState = MediaPlayerState.PREPARED;
                    audioPlayerEventListener.onAudioPrepared();

                    int seekToPosition = mSeekAudioWhenPrepared;
                    if (seekToPosition != 0) {
                        // seekAudioTo seeks right away and clears the pending value.
                        seekAudioTo(seekToPosition);
                    }

                    // Starts only if a start request arrived earlier and no later pause,
                    // completion or error replaced it.
                    if (targetAudioState == MediaPlayerState.PLAYING) {
                        startAudio();
                    }
                }
            };

    private MediaPlayer.OnPreparedListener mPreparedVideoListener =
            new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    currentVideoState = MediaPlayerState.PREPARED;
                    if (videoPlayerEventListener != null) {
                        videoPlayerEventListener.onVideoPrepared();
                    }

                    // The size is stored here so that onSurfaceTextureSizeChanged can compare it
                    // with the view size.
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();

                    int seekToPosition = seekVideoWhenPrepared;
                    if (seekToPosition != 0) {
                        seekVideoTo(seekToPosition);
                    }

                    if (targetVideoState == MediaPlayerState.PLAYING) {

                        if (externalMusicPlaying && videoPlayerEventListener != null) {
                            broadcastExternalMusicPause(videoPlayerEventListener.getContext());
                        }
                        // Starts directly rather than through startVideo. With the state PREPARED,
                        // startVideo would call setUpVideo and rebuild the player it is currently
                        // handling.
                        mp.start();
                        currentVideoState = MediaPlayerState.PLAYING;
                        if (videoPlayerEventListener != null) {
                            videoPlayerEventListener.onVideoStarting();
                        }
                    }
                }
            };

    private MediaPlayer.OnErrorListener mErrorAudioListener =
            new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
                    /* Error codes sent by the framework:
                    MEDIA_ERROR_SERVER_DIED         Media server died.
                    MEDIA_ERROR_UNKNOWN             Unspecified media player error.
                    MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK   The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.
                    MEDIA_ERROR_UNSUPPORTED         Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.
                    MEDIA_ERROR_IO                  File or network related operation errors.
                    MEDIA_ERROR_MALFORMED           Bitstream is not conforming to the related coding standard or file spec.
                    MEDIA_ERROR_TIMED_OUT           Some operation takes too long to complete, usually more than 3-5 seconds.
                    */
                    currentAudioState = MediaPlayerState.ERROR;
                    // The ERROR target stops the prepared callback from starting playback.
                    targetAudioState = MediaPlayerState.ERROR;

                    audioPlayerEventListener.onAudioError(framework_err, impl_err);

                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            };

    private MediaPlayer.OnErrorListener mErrorVideoListener =
            new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
                    /* Error codes sent by the framework:
                    MEDIA_ERROR_SERVER_DIED         Media server died.
                    MEDIA_ERROR_UNKNOWN             Unspecified media player error.
                    MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK   The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.
                    MEDIA_ERROR_UNSUPPORTED         Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.
                    MEDIA_ERROR_IO                  File or network related operation errors.
                     MEDIA_ERROR_MALFORMED           Bitstream is not conforming to the related coding standard or file spec.
                     MEDIA_ERROR_TIMED_OUT           Some operation takes too long to complete, usually more than 3-5 seconds.
                     */
                    currentVideoState = MediaPlayerState.ERROR;
                    targetVideoState = MediaPlayerState.ERROR;

                    // Unlike the other video paths, this one calls the listener without a null
                    // check.
                    videoPlayerEventListener.onVideoError(framework_err, impl_err);

                    return true;
                }
            };

    private MediaPlayer.OnCompletionListener mCompletionAudioListener =
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Completion is routed through the public method so that the state and the
                    // external-music handling stay in one place.
                    completedAudio();
                }
            };

    private MediaPlayer.OnCompletionListener mCompletionVideoListener =
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    completedVideo();
                }
            };


    TextureView.SurfaceTextureListener mTVCallback
            = new TextureView.SurfaceTextureListener() {
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                              int width, int height) {
            // Stores the texture and opens the player, which openVideo deferred while no surface
            // existed.
            mSurface = surfaceTexture;
            openVideo();
        }

        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                int width, int height) {
            // Restarts only when a start is wanted and the view size equals the video size. For
            // example, a 1280x720 video, a view resized to 1280x720 and a target of PLAYING apply
            // the pending seek and then call startVideo. If the view reports 1280x600 instead,
            // nothing happens.
            boolean isValidState = (targetVideoState == MediaPlayerState.PLAYING);
            boolean hasValidSize = (mVideoWidth == width && mVideoHeight == height);
            if (mMediaPlayerVideo != null && isValidState && hasValidSize) {
                if (seekVideoWhenPrepared != 0) {
                    seekVideoTo(seekVideoWhenPrepared);
                }
                // If the state is not PLAYING, this rebuilds the player and records the pending
                // seek for onPrepared.
                startVideo(seekVideoWhenPrepared);
            }
        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clearing the surface makes any later openVideo return until a new texture arrives.
            mSurface = null;
            // true clears the target as well, so a start request does not carry over to the next
            // surface.
            releaseVideo(true);
            // Returning true tells TextureView it may release the SurfaceTexture itself.
            return true;
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // empty
        }
    };


    private void broadcastExternalMusicPlay(Context context) {
        // Asks a music service to resume playback; it is sent only when music was active at open
        // time.
        Intent i = new Intent(EXTERNAL_MUSIC_INTENT);
        i.putExtra(EXTERNAL_MUSIC_COMMAND, EXTERNAL_MUSIC_COMMAND_PLAY);
        context.sendBroadcast(i);
    }

    private void broadcastExternalMusicPause(Context context) {
        // Asks a music service to pause, before this class starts playing its own audio or video.
        Intent i = new Intent(EXTERNAL_MUSIC_INTENT);
        i.putExtra(EXTERNAL_MUSIC_COMMAND, EXTERNAL_MUSIC_COMMAND_PAUSE);
        context.sendBroadcast(i);
    }

}
