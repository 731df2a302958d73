/*
 * Wraps a YublView that fills this RelativeLayout and draws watermark overlays on top of it: a
 * profile icon and a timestamp along the top edge, and a right-aligned vertical stack at the
 * bottom holding audio and video playback icons and two download progress views. Most IYublView
 * calls are forwarded to the inner YublView. setYublWrapper resets and refills the profile and
 * timestamp watermarks from the new Yubl before handing the wrapper on. The audio and video icons
 * stay hidden until the inner view reports a finished render; then they are shown for whichever
 * media element views exist, and the outer render callback is notified.
 */
package com.dorvania.framework.views.yubl.wrappers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.exceptions.YublRenderException;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.IYublView;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.mediators.MediaPlayerMediator;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.YublElementAudioView;
import com.dorvania.framework.views.yubl.YublElementVideoView;
import com.dorvania.framework.views.yubl.watermark.YublPlaybackView;
import com.dorvania.framework.views.yubl.watermark.YublProfileView;
import com.dorvania.framework.views.yubl.watermark.YublProgressView;
import com.dorvania.framework.views.yubl.watermark.YublPullableIconView;
import com.dorvania.framework.views.yubl.watermark.YublTimestampView;
import com.dorvania.model.Model;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.yubl.R;

import java.util.Date;
import java.util.List;

public class YublWrapperView extends RelativeLayout implements IYublView, ITouchEventHandler
{
	private static final String TAG = YublWrapperView.class.getSimpleName();

    /**
     * Passed to the inner YublView when it is built in initYublView.
     */
    private final MediaPlayerMediator mediaPlayerMediator;
    private final Analytics analytics;

	/**
	 * Created in initYublView; every delegated IYublView call and both playback watermarks depend
	 * on it.
	 */
	protected YublView yublView;
	
	/**
	 * Receives render results forwarded by the inner view's listener, which calls it with no null
	 * check, so it must be set before any render completes.
	 */
	private YublRenderCallback renderCallback;
	
	private YublPlaybackView audioWatermarkView;
	private YublPlaybackView videoWatermarkView;
	private YublProgressView audioDownloadProgressView;
	private YublProgressView videoDownloadProgressView;
	private YublProfileView profileWatermarkView;
    private YublTimestampView timestampWatermarkView;
    /**
     * Bottom-right vertical stack for the two playback icons and two progress views; its y is set
     * again on every layout.
     */
    private LinearLayout mediaWatermarkView;

	/**
	 * When true, onInterceptTouchEvent claims every touch, so the children of this view never
	 * receive it.
	 */
	private boolean readOnly;


	public YublWrapperView( Context pContext, MediaPlayerMediator pMediaPlayerMediator, Analytics analytics )
	{
		super(pContext);

        mediaPlayerMediator = pMediaPlayerMediator;
        this.analytics = analytics;

		// Runs after both fields are assigned, because initYublView passes them to the inner
		// YublView.
		init(pContext);
	}

	@Override
	public ConversationObjectWrapper getYublWrapper()
	{
		return yublView.getYublWrapper();
	}
	
	@Override
	public void setYublWrapper( String conversationId, @NonNull ConversationObjectWrapper yublWrapper )
	{
		// The old wrapper is not destroyed here: a list still holds it and may show it in another
		// row. Whoever holds a wrapper destroys it when dropping it.

		resetWatermarks();
        // The audio and video icons are reset here but are shown again only after the next render
        // completes.
        updateWatermarks(yublWrapper.getYubl());

        yublView.setYublWrapper(conversationId, yublWrapper);
	}

	@Override
	public void render()
	{
		yublView.render();
	}

	@Override
	public void reset()
	{
		yublView.reset();
	}

	/**
	 * The touch, tap and long-tap handlers all return null, so this wrapper produces no TouchData
	 * of its own.
	 */
	@Override
	public TouchData handleTouchEvent( float pX, float pY )
	{
		return null;
	}

	@Override
	public TouchData handleTapEvent( float pX, float pY )
	{
		return null;
	}

	@Override
	public TouchData handleLongTapEvent( float pX, float pY )
	{
		return null;
	}

	@Override
	public YublElementAudioView getAudioElementView()
	{
		return yublView.getAudioElementView();
	}

	@Override
	public YublElementVideoView getVideoElementView()
	{
		return yublView.getVideoElementView();
	}

	@Override
	public List<IYublElementView> getElementViews()
	{
		return yublView.getElementViews();
	}

    @Override
    public boolean handleRemoteEvent(RemoteEvent event) {
        return yublView.handleRemoteEvent(event);
    }

	@Override
	public void setReadOnly( boolean readOnly )
	{
		this.readOnly = readOnly;
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent ev )
	{
		// Returning true takes the gesture away from the children, including the inner YublView;
		// false lets touches pass down as usual.
		return readOnly;
	}

	@Override
	public YublRenderCallback getRenderCallback()
	{
		return renderCallback;
	}
	
	@Override
	public void setRenderCallback( YublRenderCallback callback )
	{
		renderCallback = callback;
	}

	/**
	 * Child order sets drawing order: the YublView is added first, so every watermark draws over
	 * it. It must also exist before the playback views, which take it as a constructor argument.
	 */
	protected void init( Context pContext )
	{	
		initYublView(pContext);

        int iconsMargin = getResources().getDimensionPixelSize(R.dimen.yubl_icon_margin);

        profileWatermarkView = new YublProfileView(pContext, YublPullableIconView.PullType.PULL_RIGHT);
        addView(profileWatermarkView);
        // addView without explicit params gives the child default RelativeLayout.LayoutParams, so
        // this cast holds; the profile view keeps the default top-left position, with margins on
        // three sides.
        RelativeLayout.LayoutParams params = (LayoutParams) profileWatermarkView.getLayoutParams();
        params.setMargins(iconsMargin, iconsMargin, iconsMargin, 0);
        profileWatermarkView.setLayoutParams(params);

        timestampWatermarkView = new YublTimestampView(pContext, YublPullableIconView.PullType.PULL_LEFT);
        addView(timestampWatermarkView);
        params = (LayoutParams) timestampWatermarkView.getLayoutParams();
        params.setMargins(iconsMargin, iconsMargin, iconsMargin, 0);
        // Aligned to the parent's right edge, which puts the timestamp at the top right.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timestampWatermarkView.setLayoutParams(params);

        mediaWatermarkView = new LinearLayout(pContext);
        mediaWatermarkView.setOrientation(LinearLayout.VERTICAL);
        // Dividers are drawn only between the visible children.
        mediaWatermarkView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.watermark_divider);
        mediaWatermarkView.setDividerDrawable(divider);
        mediaWatermarkView.setHorizontalGravity(Gravity.END);
        addView(mediaWatermarkView);

        // Both playback views start GONE; setUpVideoAndAudioWatermarks shows them after a render.
        audioWatermarkView = new YublPlaybackView(pContext, yublView, YublPullableIconView.PullType.PULL_LEFT, 0);
        audioWatermarkView.setVisibility(GONE);
        mediaWatermarkView.addView(audioWatermarkView);

        videoWatermarkView = new YublPlaybackView(pContext, yublView, YublPullableIconView.PullType.PULL_LEFT, 1);
        videoWatermarkView.setVisibility(GONE);
        mediaWatermarkView.addView(videoWatermarkView);

        audioDownloadProgressView = new YublProgressView(pContext);
        audioDownloadProgressView.setVisibility(GONE);
        mediaWatermarkView.addView(audioDownloadProgressView);

        videoDownloadProgressView = new YublProgressView(pContext);
        videoDownloadProgressView.setVisibility(GONE);
        mediaWatermarkView.addView(videoDownloadProgressView);

        params = (LayoutParams) mediaWatermarkView.getLayoutParams();
        // Only a right margin is set here, because onLayout overrides the vertical position.
        params.rightMargin = iconsMargin;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mediaWatermarkView.setLayoutParams(params);

		// Render results pass through here, so the audio and video icons are updated before the
		// outer callback sees onRenderComplete.
		yublView.setRenderListener(new YublRenderCallback()
		{
			@Override
			public void onRenderFailed(YublRenderException exception)
			{
				renderCallback.onRenderFailed(exception);
			}
			
			@Override
			public void onRenderComplete()
			{
                setUpVideoAndAudioWatermarks();
				renderCallback.onRenderComplete();
			}
		});
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int iconsMargin = getResources().getDimensionPixelSize(R.dimen.yubl_icon_margin);

        // Puts the bottom of the stack iconsMargin above the bottom edge of the YublView: with a
        // 1000 px YublView, a 200 px stack and a 16 px margin, y is 1000 - 200 - 16 = 784.
        int y = yublView.getMeasuredHeight() - mediaWatermarkView.getMeasuredHeight() - iconsMargin;
        // A new layout is requested only when y actually changes, so a pass that finds the stack
        // already in place does not schedule another one.
        if (mediaWatermarkView.getY() != y) {
            mediaWatermarkView.setY(y);
            mediaWatermarkView.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The wrapper takes exactly the measured size of the YublView, whatever the incoming specs
        // and the other children would otherwise give.
        setMeasuredDimension(yublView.getMeasuredWidth(), yublView.getMeasuredHeight());
    }

    private void setUpVideoAndAudioWatermarks()
	{
		// When a media element is absent, its icon is hidden and handed a null element view.
		boolean audioPresent = yublView.getAudioElementView() != null;

        audioWatermarkView.setVisibility( audioPresent ? View.VISIBLE : View.GONE );
        audioWatermarkView.setMediaElementView( yublView.getAudioElementView() );

        boolean videoPresent = yublView.getVideoElementView() != null;

        videoWatermarkView.setVisibility( videoPresent ? View.VISIBLE : View.GONE );
        videoWatermarkView.setMediaElementView(yublView.getVideoElementView());
	}

	private void initYublView( Context pContext )
	{
		yublView = new YublView(pContext, mediaPlayerMediator, analytics);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		yublView.setLayoutParams(params);

		addView(yublView);
	}

	private void resetWatermarks()
	{	
		// Only the profile, timestamp and playback views are reset; visibility is left to
		// updateWatermarks and the render listener.
		profileWatermarkView.reset();
		timestampWatermarkView.reset();

		audioWatermarkView.reset();
		videoWatermarkView.reset();
	}

	private void updateWatermarks( Yubl yubl )
	{
		// A null Yubl hides the profile, the timestamp and the whole media stack.
		if ( yubl == null )
		{
			profileWatermarkView.setVisibility(GONE);
			timestampWatermarkView.setVisibility(GONE);
			mediaWatermarkView.setVisibility(GONE);
		}
		else
		{
			profileWatermarkView.setVisibility(VISIBLE);
			timestampWatermarkView.setVisibility(VISIBLE);
			mediaWatermarkView.setVisibility(VISIBLE);
			
			User user = yubl.getCreator();
			// Without a creator, the profile view keeps its reset state and layoutWatermarks is
			// not called.
			if ( user != null )
			{
				profileWatermarkView.setUser(user);

				String userId = user.getId();
				// The two watermarks are passed to layoutWatermarks in swapped order when the
				// creator is the current account.
				if ( userId != null && Model.account().isCurrentUser(userId) )
				{
					YublUtils.layoutWatermarks(timestampWatermarkView, profileWatermarkView);
				}
				else
				{
					YublUtils.layoutWatermarks(profileWatermarkView, timestampWatermarkView);
				}
			}

            Date timeCreated = yubl.getCreatedAt();
            // A null date leaves the timestamp as it was after the reset.
            if ( timeCreated != null )
            {
                timestampWatermarkView.setDate(timeCreated);
            }
		}
	}
}
