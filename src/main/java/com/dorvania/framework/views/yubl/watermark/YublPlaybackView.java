/*
 * Shows a pull-out watermark for a yubl's audio or video: a round play/pause icon that slides open
 * into a red bar filling with playback progress beside a timestamp. A tap on the icon fetches the
 * yubl's current video element and starts it when the bar is closed or pauses it when open. That
 * element reports back through the media listener methods: start opens the bar, pause or
 * completion closes and fades it, and progress and buffering updates drive the timestamp, the bar
 * clip and the spinner. mProgress holds the latest reported fraction, while mVisibleProgress is
 * what the clip currently shows and can be animated toward it.
 */
package com.dorvania.framework.views.yubl.watermark;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.framework.interfaces.IElementWithMedia;
import com.dorvania.framework.interfaces.IMediaListener;
import com.dorvania.framework.utils.FormattingUtils;
import com.dorvania.framework.views.MaskView;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.YublElementVideoView;
import com.dorvania.yubl.R;

/**
 * View for displaying audio/video playback of a yubl
 */
public class YublPlaybackView extends YublPullableIconView implements IMediaListener {
    /**
     * Playback types passed to the constructor; they only choose which icon setMediaIcon shows,
     * video for PLAYBACK_TYPE_VIDEO and sound for anything else.
     */
    public static final int PLAYBACK_TYPE_AUDIO = 0;
    public static final int PLAYBACK_TYPE_VIDEO = 1;
    private static final String TAG = YublPlaybackView.class.getSimpleName();
    /**
     * Pixel length of the pull and of the progress bar at full progress; init copies it into
     * maxPull, and the timestamp width is built from it.
     */
    private static final int  SIZE = 200;

    private int               mPlaybackType;
    private Paint             mPaint = new Paint();
    private Path              mPath = new Path();
    private RectF             mRect = new RectF();
    /**
     * Latest playback fraction, 0 to 1, reported by the media element; the open animation ends on
     * this value.
     */
    private float             mProgress = 0;
    /**
     * Fraction the progress clip currently shows; setVisibleProgress is also the target of the
     * "visibleProgress" ObjectAnimator, so renaming that setter breaks the open animation.
     */
    private float             mVisibleProgress = 0;
    private ImageView         mPlayPauseView;
    private TextView          mTimestampView;
    private MaskView          mProgressMaskView;
    private ProgressBar       mProgressSpinner;
    private YublView          yublView;

    private IElementWithMedia mMediaElementView;


    public YublPlaybackView(Context pContext, YublView yublView, PullType pPullType, int pPlaybackType) {
        super(pContext, pPullType);
        this.yublView = yublView;
        init(pContext, pPlaybackType);
    }

    /**
     * Stores the real progress and shows it straight away, with no animation.
     */
    public void setProgress(final float pProgress) {
        mProgress = pProgress;
        setVisibleProgress(pProgress);
    }

    /**
     * Takes whole seconds and passes milliseconds to the formatter, so 15 becomes 15000.
     */
    public void setTime(final int seconds) {
        mTimestampView.setText(FormattingUtils.videoDurationFormat(seconds * 1000));
    }

    /**
     * The first change from 0 to a positive value counts as playback having begun, so the spinner
     * is hidden and the icon shown again.
     */
    public void setVisibleProgress(float pVisibleProgress) {
        if (mVisibleProgress == 0 && pVisibleProgress > 0) {
            updateBufferingState(false);
        }
        mVisibleProgress = pVisibleProgress;
        updateProgressMask();
    }

    /**
     * Toggles playback from the icon tap: pullLength 0 means the bar is closed, so the video
     * starts; any other value pauses it. The open and close animations follow from the element's
     * listener callbacks, not from here.
     */
    private void playVideo() {
        // Pauses and drops any old element, then binds the yubl's current video view, so the lines
        // below act on that fresh element.
        resetYublMediaElement();
        if (pullLength == 0) {
            if (null != mMediaElementView) {
                mMediaElementView.setVisibility(View.VISIBLE);
                updateBufferingState(true);
                mMediaElementView.start();
                final int position = mMediaElementView.getCurrentPosition();
                final int duration = mMediaElementView.getDuration();
                // Seeds the bar from the element's current position; for example 15000 of 60000 ms
                // gives 0.25, and a zero duration gives 0 so there is no division by zero.
                final float progress = duration != 0
                    ? (float) position / duration
                    : 0;

                setProgress(progress);
            }
        } else {
            if (null != mMediaElementView) {
                mMediaElementView.pause();
            }
        }
    }


    /**
     * Moves listener registration from the old element to the new one, so only one element reports
     * to this view; null is allowed and simply unbinds.
     */
    public void setMediaElementView(IElementWithMedia pView) {
        if (null != mMediaElementView) {
            mMediaElementView.removeMediaListener(this);
        }
        mMediaElementView = pView;
        if (null != mMediaElementView) {
            mMediaElementView.addMediaListener(this);
        }
    }


    @Override
    public void reset() {
        super.reset();
        setMediaIcon();
        setVisibleProgress(0);
    }

    @Override
    public void onDownloadProgress(IElementWithMedia pElementMediaView, int pDownloaded, int pTotalSize) {

    }

    @Override
    public void onDownloadComplete(IElementWithMedia pElementMediaView) {

    }

    @Override
    public void onDownloadError(IElementWithMedia pElementMediaView) {

    }

    @Override
    public void onPlaybackStart(IElementWithMedia pElementMediaView) {
        animateToOpen();
    }

    @Override
    public void onPlaybackProgress(final IElementWithMedia pElementMediaView, final int pPosition, final int pDuration) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, pPosition + "/" + pDuration);
                // A zero or negative duration, for example before the media is ready, shows 0:00
                // and an empty bar instead of dividing by it.
                if (pDuration <= 0) {
                    setTime(0);
                    setProgress(0);
                } else {
                    // For example position 15000 and duration 60000 show 15 seconds and a progress
                    // of 0.25.
                    setTime(pPosition / 1000);
                    setProgress((float) pPosition / pDuration);
                }
            }
        });
    }

    @Override
    public void onPlaybackComplete(IElementWithMedia pElementMediaView) {
        animateToClose();
    }

    @Override
    public void onPlaybackPause(IElementWithMedia pElementMediaView) {
        animateToClose();
    }

    @Override
    public void onPlaybackBuffering(IElementWithMedia pElementMediaView, boolean isBuffering) {
        updateBufferingState(isBuffering);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int size = b - t;
        foreView.layout(0, 0,
            0 + size,
            0 + size);
        mPlayPauseView.layout(0, 0,
            0 + size,
            0 + size);
        mProgressMaskView.layout(0, 0,
            0 + r - l,
            0 + size);
    }


    @Override
    protected void handleClick() {

    }


    @Override
    protected void onDetachedFromWindow() {
        animateToClose();
        pauseVideo();
        super.onDetachedFromWindow();
    }


    private void init(Context pContext, int pPlaybackType) {
        // The bar opens by SIZE pixels, which is also the length of the progress bar at full
        // progress.
        maxPull = SIZE;
        mPlaybackType = pPlaybackType;

        // Replaces the inherited layout change listener with one that does nothing.
        mLayoutChangeListener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        };

        mPaint.setStyle(Paint.Style.FILL);

        RelativeLayout foreIconView = new RelativeLayout(pContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                // Diameter is the view height less one pixel, so the circle stays inside the
                // bounds.
                int size = YublPlaybackView.this.getMeasuredHeight() - 1;
                float cx = size / 2f;
                float cy = cx;
                float radius = cx;

                mPaint.setColor(0x803D3D3D);
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
        };

        mPlayPauseView = new ImageView(pContext);
        mPlayPauseView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPlayPauseView.setScaleType(ImageView.ScaleType.CENTER);
        setMediaIcon();

        mProgressSpinner = new ProgressBar(pContext);
        mProgressSpinner.setIndeterminate(true);
        mProgressSpinner.setVisibility(View.GONE);

        foreIconView.setWillNotDraw(false);
        foreIconView.addView(mPlayPauseView);
        foreIconView.addView(mProgressSpinner);

        setForeView(foreIconView);
        // Consumes every touch event so the whole gesture stays with the icon, and acts only on
        // the lift.
        foreIconView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    playVideo();
                }
                return true;
            }
        });

        // Draws the red pill behind the timestamp: a left half circle, a straight run of
        // pullLength, a right half circle and the run back. The path is rebuilt only when
        // pullLength differs from the offset it was last built for.
        View progressView = new View(pContext) {
            int                    mLastOffset = 0;
            private Path mPath = new Path();

            @Override
            protected void onDraw(Canvas canvas) {
                int size = YublPlaybackView.this.getMeasuredHeight() - 1;
                float radius = size / 2f;
                int offset = pullLength;

                if (offset != mLastOffset) {
                    //Create path from the pullLength
                    mPath.reset();
                    mPath.moveTo(radius, size);

                    mRect.set(0, 0, size, size);
                    // Sweeps 180 degrees from the bottom (90) through the left side to the top,
                    // giving the left cap.
                    mPath.addArc(mRect, 90, 180);
                    mPath.rLineTo(offset, 0);

                    mRect.set(offset, 0, offset + size, size);
                    // Right cap: the same square moved right by offset, swept from the top (270)
                    // round to the bottom.
                    mPath.addArc(mRect, 270, 180);
                    mPath.rLineTo(-offset, 0);

                    mLastOffset = offset;
                }

                //Draw path
                mPaint.setColor(0xFFF74653);
                canvas.drawPath(mPath, mPaint);
            }
        };
        progressView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //Add the childviews
        mProgressMaskView = new MaskView(pContext, progressView);

        mTimestampView = new TextView(pContext) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Sizes itself from the parent: height equals the parent's height and width is
                // half of it plus SIZE, so a height of 80 gives a width of 240 with the text
                // right-aligned.
                View parent = (View) getParent();

                int height = parent.getMeasuredHeight();
                int width = height / 2 + SIZE;

                int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

                super.onMeasure(wSpec, hSpec);
            }
        };
        mTimestampView.setTextSize(12.5f);
        mTimestampView.setSingleLine(true);
        mTimestampView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mTimestampView.setTextColor(pContext.getResources().getColor(android.R.color.white));

        MaskView underlyingMaskView = new MaskView(pContext);
        underlyingMaskView.addView(mProgressMaskView);
        underlyingMaskView.addView(mTimestampView);

        setUnderlyingView(underlyingMaskView);

        useDefaultMask = false;
        // Dragging is turned off; in this class the bar opens through onPlaybackStart and closes
        // through pause, completion or detach.
        setPullable(false);

        // Starts with an empty progress clip and the icon showing.
        setVisibleProgress(0);
    }

    private void resetYublMediaElement() {
        //Videos on the yublView
        pauseVideo();
        YublElementVideoView yublElementVideoView = yublView.getVideoElementView();
        if (null != yublElementVideoView) {
            setMediaElementView(yublElementVideoView);
            yublElementVideoView.setYublView(yublView);
        }
    }

    private void pauseVideo() {
        if (!(null == mMediaElementView)) {
            mMediaElementView.pause();
            mMediaElementView = null;
        }
    }

    private void animateToOpen() {
        // Both views' animations are cleared first; clearing the underlying view also removes the
        // earlier fade-out, which was kept by fill-after, so the bar can be seen again.
        clearAnimation();
        underlyingView.clearAnimation();

        // Empties the clip so the progress grows from zero once the view has snapped open.
        setVisibleProgress(0);

        ObjectAnimator animator = snapToOpen();
        animator.addListener(new Animator.AnimatorListener() {
                                 @Override
                                 public void onAnimationStart(Animator animation) {
                                 }

                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     //Animate from the current visible progress to the final progress
                                     ObjectAnimator animator = ObjectAnimator.ofFloat(YublPlaybackView.this, "visibleProgress", mVisibleProgress, mProgress);
                                     animator.setDuration(300);
                                     animator.start();
                                 }

                                 @Override
                                 public void onAnimationCancel(Animator animation) {
                                 }

                                 @Override
                                 public void onAnimationRepeat(Animator animation) {
                                 }
                             }
        );

        mPlayPauseView.setImageResource(R.drawable.ic_yu_ge_watermark_pause);
    }

    private void animateToClose() {
        clearAnimation();
        underlyingView.clearAnimation();

        // Once the snap closed ends, the underlying view fades to transparent over 300 ms and
        // stays hidden through fill-after until animateToOpen clears it.
        ObjectAnimator animator = snapToClose();
        animator.addListener(new Animator.AnimatorListener() {
                                 @Override
                                 public void onAnimationStart(Animator animation) {
                                 }

                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     AlphaAnimation animator = new AlphaAnimation(1f, 0f);
                                     animator.setDuration(300);
                                     animator.setFillBefore(true);
                                     animator.setFillAfter(true);
                                     underlyingView.startAnimation(animator);
                                 }

                                 @Override
                                 public void onAnimationCancel(Animator animation) {
                                 }

                                 @Override
                                 public void onAnimationRepeat(Animator animation) {
                                 }
                             }
        );

        setMediaIcon();
    }

    private void updateProgressMask() {
        //Apply clip to the maskview
        int size = getMeasuredHeight();
        // Clip width is SIZE times the shown fraction, for example 200 * 0.25 = 50 pixels, capped
        // at one pixel less than the view's width.
        int remainingWidth = (int) (maxPull * mVisibleProgress);

        if (remainingWidth >= getMeasuredWidth()) {
            remainingWidth = getMeasuredWidth() - 1; //Keep the clip inside the view width
        }

        mPath.reset();

        if (remainingWidth >= 0) {
            // Clips a rectangle of the full height that starts where the icon ends (x equals the
            // height) and runs remainingWidth to the right; at zero progress it has no width.
            mPath.moveTo(size, 0);
            mPath.rLineTo(remainingWidth, 0);
            mPath.rLineTo(0, size);
            mPath.rLineTo(-remainingWidth, 0);
            mPath.rLineTo(0, -size);
        }

        mProgressMaskView.setPath(mPath);
        mProgressMaskView.invalidate();
    }

    /**
     * The spinner and the play/pause icon take turns, so exactly one of them shows.
     */
    private void updateBufferingState(boolean isBuffering) {
        mProgressSpinner.setVisibility(isBuffering
            ? View.VISIBLE
            : View.GONE);

        mPlayPauseView.setVisibility(!isBuffering
            ? View.VISIBLE
            : View.GONE);
    }

    private void setMediaIcon() {
        mPlayPauseView.setImageResource(mPlaybackType == PLAYBACK_TYPE_VIDEO
            ? R.drawable.ic_yu_ge_watermark_video
            : R.drawable.ic_yu_ge_watermark_sound);
    }

}
