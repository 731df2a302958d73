/*
 * Controls audio playback for a yubl element through the media player mediator of the enclosing
 * YublView and reports progress to media listeners. start registers this view as the audio
 * listener and starts playback. It is guarded by mStarting, so repeated calls do nothing until
 * pause, an error or completion clears the flag. Once tracking starts, a scheduled task polls the
 * playback position every 250 ms. The view itself has no visible content and is laid out at one
 * pixel square.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.mediators.MediaPlayerMediator;
import com.dorvania.framework.views.YublView;
import com.dorvania.model.RemoteEvent;

import java.util.concurrent.TimeUnit;

/**
 * An audio element on a Yubl
 */
public class YublElementAudioView extends YublElementMediaView {

    @SuppressWarnings("unused")
    private final String TAG = YublElementAudioView.class.getSimpleName();

    private ConversationObjectWrapper wrapper;

    public YublElementAudioView(Context pContext, ConversationObjectWrapper wrapper) {
        super(pContext);
        this.wrapper = wrapper;
    }

    @Override
    public ElementWrapper getElementWrapper() {
        return elementWrapper;
    }

    @Override
    public void setElementWrapper(ElementWrapper pElementWrapper) {
    }

    @Override
    public IYublElementView.Message getPostingErrorMessage() {
        return null;
    }

    @Override
    public boolean handleRemoteEvent(RemoteEvent pRemoteEvent) {
        return false;
    }

    /**
     * Clearing mStarting first lets a later start() begin playback again; the mediator is only
     * paused while this view is attached to a YublView.
     */
    @Override
    public void pause() {
        mStarting = false;
        if (yublView != null) {
            MediaPlayerMediator mMediaPlayerMediator = yublView.getMediaPlayerMediator();
            mMediaPlayerMediator.pauseAudio();
        }
    }

    @Override
    public void start() {
        // The flag is set before any mediator call, so a second start() made while playback is
        // starting does nothing.
        if (!mStarting) {
            mStarting = true;
            if (yublView != null) {
                MediaPlayerMediator mMediaPlayerMediator = yublView.getMediaPlayerMediator();

                // Registering here routes the mediator's prepared, error and completion callbacks
                // back to this view.
                mMediaPlayerMediator.setAudioPlayerListener(this);

                int savedPosition = getSavedPlaybackPosition();

                // A saved position of zero skips the seek.
                if (savedPosition != 0){
                    mMediaPlayerMediator.seekAudioTo(savedPosition);
                }
                mMediaPlayerMediator.startAudio();
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Returning false leaves touches for other views to handle.
        return false;
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 while there is no YublView to ask.
        return
                yublView == null ? 0 :
                        yublView.getMediaPlayerMediator().getCurrentAudioPosition();
    }

    @Override
    public Uri getAudioUri() {
        return null;
    }

    @Override
    public void onAudioError(int framework_err, int impl_err) {
        stopTrackingPlayback();
        // Allows start() to try playback again after an error.
        mStarting = false;
    }

    @Override
    public void onAudioPrepared() {
        if (yublView != null) {
            MediaPlayerMediator mMediaPlayerMediator = yublView.getMediaPlayerMediator();
            // Caches the duration that bounds the reported progress and the positions accepted by
            // setSavedPlaybackPosition.
            mDuration = mMediaPlayerMediator.getAudioDuration();
        }
    }

    @Override
    public void onAudioCompletion() {
        // Listeners are told about completion even when no YublView is attached.
        notifyAllMediaListenersOnPlaybackComplete();

        if (yublView == null) {
            return;
        }

        MediaPlayerMediator mMediaPlayerMediator = yublView.getMediaPlayerMediator();

        // The rewind to 0 happens only when the mediator reports a non-zero duration; position,
        // tracking and mStarting are reset either way, so the next start() plays again.
        if (mMediaPlayerMediator != null && mMediaPlayerMediator.getAudioDuration() != 0){
            mMediaPlayerMediator.seekAudioTo(0);
        }

        mCurrentPosition = 0;
        stopTrackingPlayback();
        mStarting = false;
    }

    @Override
    public void onVideoBuffer(boolean buffering) {

    }

    @Override
    protected void init(Context pContext) {

        // A 1x1 size with a -1 top margin keeps the view effectively out of sight; these
        // parameters assume a FrameLayout parent.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1);
        lp.topMargin = -1;
        this.setLayoutParams(lp);

    }

    protected int getSavedPlaybackPosition(){
        int saved = 0;
        YublView yublView = getYublView();

        if (yublView != null){
            ConversationObjectWrapper cow = yublView.getYublWrapper();
            if (cow != null){
                cow.getYubl();
            }
        }

        return saved;
    }

    @Override
    protected void setSavedPlaybackPosition(int pPosition) {
        // Positions at or beyond the known duration are ignored.
        if (pPosition < mDuration){
            try {
                YublView yublView = getYublView();

                if (yublView != null){
                    ConversationObjectWrapper cow = yublView.getYublWrapper();
                    if (cow != null){
                        cow.getYubl();
                    }
                }
            } catch (NullPointerException npe){
                npe.printStackTrace();
            }

        }
    }

    @Override
    protected void startTrackingPlayback() {

        // Cancelling the previous task keeps a single poller running, so progress is not reported
        // twice.
        if (mFuture != null && !mFuture.isCancelled()) {
            mFuture.cancel(true);
        }
        mFuture = mTimer.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                if (yublView != null) {
                    MediaPlayerMediator mMediaPlayerMediator = yublView.getMediaPlayerMediator();
                    int newPosition = mMediaPlayerMediator.getCurrentAudioPosition();
                    // Positions beyond mDuration are not stored or reported. Example: with a
                    // duration of 30000, a reading of 1250 notifies (1250, 30000).
                    if (newPosition <= mDuration) {
                        mCurrentPosition = newPosition;
                        notifyAllMediaListenersOnPlaybackProgress(mCurrentPosition, mDuration);
                    }
                }
            }
        }, 0, 250, TimeUnit.MILLISECONDS);

    }
}
