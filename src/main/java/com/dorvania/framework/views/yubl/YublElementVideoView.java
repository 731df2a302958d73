/*
 * Shows a video element inside a yubl view by giving a TextureView to the yubl view's
 * MediaPlayerMediator and handling its video callbacks. setYublView creates the TextureView and
 * registers this view as the mediator's video listener, so it must run before getTextureView
 * returns anything and before start or pause reach the mediator. Start records an analytics
 * interaction and asks the mediator to play. A timer polls the mediator's position and pushes
 * progress to the media listeners. Completion rewinds the video and clears the start guard, so the
 * next start plays and records again.
 */
package com.dorvania.framework.views.yubl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsUtils;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.mediators.MediaPlayerMediator;
import com.dorvania.framework.views.YublView;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Yubl;
import com.dorvania.model.assets.Event;
import com.dorvania.model.toolbox.YublUtils;

import java.util.concurrent.TimeUnit;

public class YublElementVideoView extends YublElementMediaView implements ITouchEventHandler
{
    private static final String TAG = YublElementVideoView.class.getSimpleName();
    /**
     * Used only by recordInteraction when playback is started.
     */
    private Analytics analytics;
    /**
     * Stays null until setYublView finds a yubl view, wrapper and yubl, and each call that passes
     * those checks adds a new TextureView.
     */
    private TextureView mTextureView;
    //------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------


    public YublElementVideoView(@NonNull Context pContext, @NonNull ConversationObjectWrapper wrapper, @NonNull Analytics analytics)
    {
        super(pContext);
        this.wrapper = wrapper;
        this.analytics = analytics;
    }



    @Override
    public int getCurrentPosition()
    {
        // Reports 0 when not yet attached to a yubl view; otherwise it returns whatever the shared
        // mediator says, so it reflects the mediator's current video rather than this element
        // alone.
        int result = 0;

        if (yublView == null)
        {
            result = 0;
        }
        else
        {
            MediaPlayerMediator mediator = yublView.getMediaPlayerMediator();
            result = mediator.getCurrentVideoPosition();
        }

        return result;
    }



    @Override
    public void setYublView(YublView pView)
    {
        super.setYublView(pView);

        // MATCH_PARENT in both directions so the texture fills this view; scaleTextureView later
        // crops it to the video's aspect ratio.
        RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if(yublView != null) {
            ConversationObjectWrapper yublWrapper = yublView.getYublWrapper();
            if (yublWrapper != null) {
                Yubl yubl = yublWrapper.getYubl();

                if (yubl != null) {
                    initTextureView(textureParams);
                    initVideoPlayerListener();
                }
            }
        }
    }
    //------------------------------------------------------------------
    // Accessor
    //------------------------------------------------------------------


    @Override
    public ElementWrapper getElementWrapper()
    {
        return elementWrapper;
    }



    @Override
    public void setElementWrapper(ElementWrapper elementWrapper)
    {
        this.elementWrapper = elementWrapper;

        // The posted task runs after the current UI message finishes, so the layout pass, the
        // redraw and the state reset all happen after prepareMedia has returned.
        prepareMedia();

        post(new Runnable()
        {
            @Override
            public void run()
            {
                requestLayout();
                invalidate();

                // Forces the element back to the DEFAULT event state each time a new wrapper is
                // set.
                if (elementWrapper.getState() != Event.Type.DEFAULT)
                {
                    elementWrapper.setState(Event.Type.DEFAULT);
                }
            }
        });
    }



    //------------------------------------------------------------------
    // IYublElementView Interface
    //------------------------------------------------------------------


    @Override
    public IYublElementView.Message getPostingErrorMessage()
    {
        return null;
    }



    @Override
    public boolean handleRemoteEvent(RemoteEvent pEvent)
    {
        return false;
    }



    @Override
    public void start()
    {
        // The mStarting guard makes repeated start calls record analytics and start the mediator
        // only once; pause and onVideoCompletion clear it.
        if(!mStarting) {
            mStarting = true;

            if (yublView != null) {
                recordInteraction(yublView.getConversationId(), yublView.getYublWrapper().getId(), elementWrapper.getId(), analytics);
                MediaPlayerMediator mediator = yublView.getMediaPlayerMediator();
                mediator.startVideo(getSavedPlaybackPosition());
            }
        }
    }



    @Override
    public void pause()
    {
        // Clearing the guard first lets the next start call go through even when no yubl view is
        // attached.
        mStarting = false;

        if (yublView != null)
         {
            MediaPlayerMediator mediator = yublView.getMediaPlayerMediator();
            mediator.pauseVideo();
        }
    }



    @Override
    public Uri getVideoUri()
    {
        Uri result = null;

        // Requires yublView to be set, because it is dereferenced without a check; the result is
        // null only when the yubl has no current video element.
        Element videoElement = YublUtils.getCurrentVideoElement(yublView.getYublWrapper().getYubl());

        if(videoElement != null)
        {
            // The URI comes from the element's "asset_url" property, read as a string.
            result = Uri.parse(((Property) videoElement.properties().get("asset_url")).asString());
        }

        return result;
    }



    @Override
    public TextureView getTextureView()
    {
        return mTextureView;
    }



    //------------------------------------------------------------------
    // IVideoPlayerListener Interface
    //------------------------------------------------------------------


    @Override
    public void onVideoPrepared()
    {

        if (yublView != null)
        {
            MediaPlayerMediator mediator = yublView.getMediaPlayerMediator();
            // The cached duration is what the progress poll and setSavedPlaybackPosition compare
            // positions against.
            mDuration = mediator.getVideoDuration();

            // The video size is known only once the video is prepared, so the crop transform is
            // computed here rather than at layout time.
            scaleTextureView();
            mediator.setCurrentVideoState(MediaPlayerMediator.MediaPlayerState.PLAYING);
        }
    }



    @Override
    public void onVideoStarting()
    {
        super.onVideoStarting();
    }
    @Override
    public void onVideoCompletion()
    {
        // Listeners are told first, before the rewind and before the position is reset below.
        notifyAllMediaListenersOnPlaybackComplete();
        if (yublView != null)
        {
            MediaPlayerMediator mediator = yublView.getMediaPlayerMediator();

            // The seek back to the start is skipped when the mediator reports a zero duration.
            if (mediator != null && mediator.getVideoDuration() != 0)
            {
                mediator.seekVideoTo(0);
            }

            mCurrentPosition = 0;

            // Passing false keeps the final frame from being saved, and the saved frame is cleared
            // just after.
            stopTrackingPlayback(false);
            setSavedPlaybackFrame(null);
            mStarting = false;
        }
    }



    @Override
    public void onVideoBuffer(boolean pBusy)
    {
        notifyAllMediaListenersOnPlaybackBuffering(pBusy);
    }



    //------------------------------------------------------------------
    // ITouchEventHandler Interface
    //------------------------------------------------------------------


    @Override
    public TouchData handleTouchEvent(float pX, float pY)
    {
        // Any touch is claimed as an "interact" event, whatever the coordinates.
        return new TouchData(this, "interact");
    }



    @Override
    public TouchData handleTapEvent(float pX, float pY)
    {

        // A tap publishes the element through Model under its element URI, so observers of that
        // URI get the element, and then it is claimed like a touch.
        Uri uri = Model.elements().getUriForElement(elementWrapper.getId());
        Model.notify(uri, elementWrapper.getElement());

        return new TouchData(this, "interact");
    }



    @Override
    public TouchData handleLongTapEvent(float pX, float pY)
    {
        // Returning null leaves long taps unclaimed by this view.
        return null;
    }



    //------------------------------------------------------------------
    // Custom
    //------------------------------------------------------------------

    @Override
    protected void init(Context pContext)
    {
        // Fills the parent in both directions before onMeasure rescales it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }



    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if(mTextureView != null)
        {
            // If the surface already exists, the saved frame is drawn at once; otherwise drawing
            // waits for onSurfaceTextureAvailable in mSurfaceListener.
            if (mTextureView.isAvailable())
            {
                drawPlaybackFrame();
            }
            else
            {
                mTextureView.setSurfaceTextureListener(mSurfaceListener);
            }
        }
    }



    @Override
    protected void startTrackingPlayback()
    {
        // Any earlier poll is cancelled first, so only one progress task runs at a time.
        if(mFuture != null && !mFuture.isCancelled())
        {
            mFuture.cancel(true);
        }

        // Polls every 250 ms with no initial delay.
        mFuture = mTimer.scheduleAtFixedRate(new Runnable()
        {
            public void run()
            {
                if (yublView != null)
                {
                    MediaPlayerMediator mediator = yublView.getMediaPlayerMediator();

                    int position = mediator.getCurrentVideoPosition();

                    // Positions past the cached duration are dropped, so listeners never get
                    // progress beyond the end; while mDuration is still 0 only a position of 0
                    // passes.
                    if (position <= mDuration)
                    {
                        mCurrentPosition = position;
                        notifyAllMediaListenersOnPlaybackProgress(mCurrentPosition, mDuration);
                    }
                }
            }
        }, 0, 250, TimeUnit.MILLISECONDS);
    }



    @Override
    protected void stopTrackingPlayback()
    {
        // A normal stop saves the current texture bitmap so it can be redrawn later; the
        // completion path calls the overload with false instead.
        stopTrackingPlayback(true);
    }



    protected void stopTrackingPlayback(boolean pSaveFrame)
    {
        super.stopTrackingPlayback();
        if (pSaveFrame)
        {
            // Requires mTextureView to exist, which only setYublView guarantees.
            setSavedPlaybackFrame(mTextureView.getBitmap());
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int videoWidth = this.getMeasuredWidth();
        int videoHeight = this.getMeasuredHeight();
        // getDefaultSize with 0 gives the spec's size for EXACTLY or AT_MOST specs and 0 for
        // UNSPECIFIED ones.
        int viewWidth = getDefaultSize(0, widthMeasureSpec);
        int viewHeight = getDefaultSize(0, heightMeasureSpec);

        // Keeps the measured aspect ratio and fits one side to the spec. For example, measured
        // 1080x1920 with a spec of 1080x1800 gives width 1080/1920*1800 = 1012 and height 1800.
        if(videoWidth == viewWidth)
        {
            videoWidth = (int) ((float) videoWidth / videoHeight * viewHeight);
            videoHeight = viewHeight;
        }
        else
        {
            // Otherwise width takes the spec's width and height scales to match; for example,
            // measured 720x1280 with a spec width of 1080 gives 1920x1080.
            videoHeight = (int) ((float) videoHeight / videoWidth * viewWidth);
            videoWidth = viewWidth;
        }

        setMeasuredDimension(videoWidth, videoHeight);
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {

        // Requires yublView to be set; the current video element's transform is applied to this
        // view before children are laid out.
        Element element = YublUtils.getCurrentVideoElement(yublView.getYublWrapper().getYubl());

        if(element != null)
        {
            com.dorvania.framework.utils.YublUtils.applyTransform(this, element);
        }

        // Passes true for changed so that children are laid out again on every pass.
        super.onLayout(true, l, t, r, b);
    }



    protected int getSavedPlaybackPosition()
    {
        int position = 0;

        try
        {
            YublView yublView = YublElementVideoView.this.getYublView();

            if(yublView != null)
            {
                ConversationObjectWrapper yublWrapper = yublView.getYublWrapper();

                if(yublWrapper != null)
                {
                    yublWrapper.getYubl();
                }
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }

        return position;
    }



    @Override
    protected void setSavedPlaybackPosition(int pPosition)
    {

        if (pPosition < mDuration)
        {
            try
            {
                YublView yublView = YublElementVideoView.this.getYublView();

                if (yublView != null)
                {
                    ConversationObjectWrapper yublWrapper = yublView.getYublWrapper();

                    if (yublWrapper != null)
                    {
                        yublWrapper.getYubl();
                    }
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    }



    protected Bitmap getSavedPlaybackFrame()
    {
        Bitmap result = null;

        YublView yublView = getYublView();

        if (yublView != null)
        {
            ConversationObjectWrapper yublWrapper = yublView.getYublWrapper();

            if (yublWrapper != null)
            {
                yublWrapper.getYubl();
            }
        }

        return result;
    }



    protected void setSavedPlaybackFrame(Bitmap pBitmap)
    {
        try
        {
            YublView yublView = getYublView();

            if (yublView != null)
            {
                ConversationObjectWrapper yublWrapper = yublView.getYublWrapper();

                if (yublWrapper != null)
                {
                    yublWrapper.getYubl();
                }
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }



    private void initTextureView(@NonNull ViewGroup.LayoutParams pContentParams)
    {
        mTextureView = new TextureView(getContext());
        mTextureView.setLayoutParams(pContentParams);
        addView(mTextureView);
    }



    private void drawPlaybackFrame()
    {
        final Bitmap bitmap = getSavedPlaybackFrame();

        if (bitmap != null)
        {
            ((Activity) getContext()).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setImageBitmap(bitmap);
                    // The frame is shown twice: as an ImageView added to the yubl view, and drawn
                    // directly into the texture below.
                    getYublView().addView(imageView);


                    // lockCanvas gives null when the surface cannot be drawn on, so the frame is
                    // then drawn only in the ImageView.
                    Canvas canvas = mTextureView.lockCanvas(null);

                    if (canvas != null)
                    {
                        try
                        {
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                            canvas.drawBitmap(bitmap, 0f, 0f, null);
                        }
                        finally
                        {
                            // Unlocking in finally posts the canvas even if drawing throws, so the
                            // surface is not left locked.
                            mTextureView.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            });
        }
    }



    private void scaleTextureView()
    {
        if (yublView != null)
        {
            MediaPlayerMediator mediator = yublView.getMediaPlayerMediator();
            int videoWidth = mediator.getVideoWidth();
            int videoHeight = mediator.getVideoHeight();
            int viewWidth = getMeasuredWidth();
            int viewHeight = getMeasuredHeight();

            // A zero video or view height would divide by zero, so the transform is left unchanged
            // until both are known.
            if (videoHeight != 0 && viewHeight != 0)
            {
                float videoRatio = (videoWidth) / (videoHeight * 1f);
                float viewRatio = viewWidth / (viewHeight * 1f);

                float xScale = 1f;
                float yScale = 1f;

                // Only one axis is stretched to cancel the stretch-to-fill distortion and crop the
                // overflow. For example, a 1920x1080 video (ratio 1.78) in a 1080x1920 view (ratio
                // 0.5625) gives xScale = 1.78/0.5625 ≈ 3.16 and yScale 1.
                if (videoRatio < viewRatio)
                {
                    yScale = viewRatio / videoRatio;
                }
                else
                {
                    xScale = videoRatio / viewRatio;
                }

                Matrix matrix = new Matrix();
                // Scale about a pivot at half the view width on the top edge, so the crop trims
                // evenly left and right while keeping the top edge fixed.
                matrix.setScale(xScale, yScale, viewWidth / 2f, 0f);

                mTextureView.setTransform(matrix);
            }
        }
    }



    private void initVideoPlayerListener()
    {
        // Requires yublView to be set; after registration the mediator sends this view its
        // prepared, completion and buffering callbacks.
        MediaPlayerMediator mediator = yublView.getMediaPlayerMediator();

        if (mediator != null)
        {
            mediator.setVideoPlayerListener(this);
        }
    }

    private TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            // Fires when the surface is not ready at attach time, the deferred path from
            // onAttachedToWindow.
            drawPlaybackFrame();
        }



        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {
            // Ignore this event since we do not monitor the texture size
        }



        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }



        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {
            // Invoked every time there is a new Bitmap onscreen
        }
    };

    private static void recordInteraction(@NonNull String conversationId, @NonNull String yublId, @NonNull String elementId, @NonNull Analytics analytics)
    {
        // The feed type is derived from the conversation id, and the event is logged as a
        // "Video"/"Played" interaction for this element and yubl.
        String feedType = AnalyticsUtils.getFeedType(conversationId);

        analytics.interactionPosted("Video", "Played", feedType, elementId, yublId);
    }
}
