/*
 * Abstract base for a layout that plays an element's audio or video and reports playback to
 * registered media listeners. Player start, pause and error callbacks notify the listeners and
 * then start or stop progress tracking. Subclasses supply init, startTrackingPlayback and
 * setSavedPlaybackPosition. stopTrackingPlayback cancels whatever task mFuture holds, then hands
 * mCurrentPosition to setSavedPlaybackPosition. The media URI, header and texture getters return
 * null in this class.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.net.Uri;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interfaces.IElementWithMedia;
import com.dorvania.framework.interfaces.IMediaListener;
import com.dorvania.framework.interfaces.IMediaPlayerEventListener;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.views.YublView;
import com.dorvania.model.Yubl;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public abstract class YublElementMediaView extends RelativeLayout implements IYublElementView, IElementWithMedia, IMediaPlayerEventListener
{
	// data
	protected ConversationObjectWrapper wrapper;
	protected ElementWrapper elementWrapper;
	protected YublRenderCallback renderCallback;
	protected int mDuration;
	protected int mCurrentPosition;
	protected final int UPDATE_INTERVAL = 250;
	/**
	 * Each view gets its own single-thread scheduler, and mFuture keeps the scheduled task so that
	 * stopTrackingPlayback can cancel it.
	 */
	protected ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
	protected Future<?> mFuture;
	/**
	 * Cleared on pause and on video error; nothing in this class sets it to true.
	 */
	protected boolean mStarting = false;
	protected ArrayList<IMediaListener> mMediaListeners = new ArrayList<>();
	protected YublView yublView;
	private final String TAG = YublElementMediaView.class.getSimpleName();

	public YublElementMediaView(Context pContext)
	{
		super(pContext);
		// init runs inside this constructor, before a subclass's own field initializers have run,
		// so fields a subclass assigns in their declarations are still unset inside init.
		init(pContext);
	}

	@Override
	public ElementWrapper getElementWrapper()
	{
		return elementWrapper;
	}

	@Override
	public void setElementWrapper(ElementWrapper elementWrapper)
	{

	}

	@Override
	public String getYublID()
	{
		// Walks from yublView to its wrapper to the Yubl, returning null as soon as any link is
		// missing.
		YublView yublView = getYublView();
		if (yublView != null)
		{
			ConversationObjectWrapper yublWrapper = yublView.getYublWrapper();
			if (yublWrapper != null)
			{
				Yubl yubl = yublWrapper.getYubl();
				return (yubl != null)
						? yubl.getId()
						: null;
			}
		}

		return null;
	}

	@Override
	public void onFirstView()
	{
	}

	@Override
	public int getDuration()
	{
		return mDuration;
	}

	protected abstract void init(Context pContext);

	@Override
	public void addMediaListener(IMediaListener pListener)
	{
		// contains compares with equals, so registering the same listener twice leaves one entry.
		if (!mMediaListeners.contains(pListener))
		{
			mMediaListeners.add(pListener);
		}
	}

	@Override
	public void removeMediaListener(IMediaListener pListener)
	{
		mMediaListeners.remove(pListener);
	}

	@Override
	public YublView getYublView()
	{
		return yublView;
	}

	@Override
	public void setYublView(YublView pView)
	{
		yublView = pView;
	}

	@Override
	public void reset()
	{
		mMediaListeners.clear();
		// elementWrapper must already be set, because it is dereferenced without a null check.
		elementWrapper.reset();
	}

	// region Media
	@Override
	public Uri getAudioUri()
	{
		return null;
	}

	@Override
	public Uri getVideoUri()
	{
		return null;
	}

	@Override
	public Map<String, String> getAudioHeaders()
	{
		return null;
	}

	@Override
	public Map<String, String> getVideoHeaders()
	{
		return null;
	}

	@Override
	public TextureView getTextureView()
	{
		return null;
	}

	@Override
	public void onAudioPrepared()
	{
	}

	@Override
	public void onVideoPrepared()
	{
	}

	@Override
	public void onAudioStarting()
	{
		// Listeners hear of the start before tracking begins, on both the audio path and the video
		// path.
		notifyAllMediaListenersOnPlaybackStart();
		startTrackingPlayback();
	}

	@Override
	public void onVideoStarting()
	{
		notifyAllMediaListenersOnPlaybackStart();
		startTrackingPlayback();
	}

	@Override
	public void onAudioPaused()
	{
		notifyAllMediaListenersOnPlaybackPause();
		stopTrackingPlayback();
		mStarting = false;
	}

	@Override
	public void onVideoPaused()
	{
		notifyAllMediaListenersOnPlaybackPause();
		stopTrackingPlayback();
		mStarting = false;
	}

	@Override
	public void onAudioCompletion()
	{
	}

	@Override
	public void onVideoCompletion()
	{
	}

	@Override
	public void onAudioError(int framework_err, int impl_err)
	{
		stopTrackingPlayback();
	}

	@Override
	public void onVideoError(int framework_err, int impl_err)
	{
		stopTrackingPlayback();
		mStarting = false;
	}

	protected void prepareMedia()
	{
		// Duration reads 0 until a subclass stores the real value after preparing.
		mDuration = 0;
	}

	protected abstract void startTrackingPlayback();

	protected void stopTrackingPlayback()
	{
		// cancel(true) may interrupt a running update. The check skips a missing or
		// already-cancelled task, but the position is still saved below.
		if (mFuture != null && !mFuture.isCancelled())
		{
			mFuture.cancel(true);
		}

		setSavedPlaybackPosition(mCurrentPosition);
	}

	protected abstract void setSavedPlaybackPosition(int pPosition);

	protected void notifyAllMediaListenersOnPlaybackStart()
	{
		// Walking backwards means a listener that removes itself during its callback does not
		// shift the entries still to be visited. Null entries are skipped.
		for (int i = mMediaListeners.size() - 1; i >= 0; i--)
		{
			IMediaListener listener = mMediaListeners.get(i);
			if (listener != null)
			{
				listener.onPlaybackStart(this);
			}
		}
	}

	protected void notifyAllMediaListenersOnPlaybackPause()
	{
		for (int i = mMediaListeners.size() - 1; i >= 0; i--)
		{
			IMediaListener listener = mMediaListeners.get(i);
			if (listener != null)
			{
				listener.onPlaybackPause(this);
			}
		}
	}

	protected void notifyAllMediaListenersOnPlaybackProgress(int pPosition, int pDuration)
	{
		for (int i = mMediaListeners.size() - 1; i >= 0; i--)
		{
			IMediaListener listener = mMediaListeners.get(i);
			// Progress beyond the duration is dropped. For example, position 5100 with duration
			// 5000 reaches no listener.
			if (listener != null && pPosition <= pDuration)
			{
				listener.onPlaybackProgress(this, pPosition, pDuration);
			}
		}
	}

	protected void notifyAllMediaListenersOnPlaybackComplete()
	{
		for (int i = mMediaListeners.size() - 1; i >= 0; i--)
		{
			IMediaListener listener = mMediaListeners.get(i);
			if (listener != null)
			{
				listener.onPlaybackComplete(this);
			}
		}
	}

	protected void notifyAllMediaListenersOnPlaybackBuffering(boolean buffering)
	{
		for (int i = mMediaListeners.size() - 1; i >= 0; i--)
		{
			IMediaListener listener = mMediaListeners.get(i);
			if (listener != null)
			{
				listener.onPlaybackBuffering(this, buffering);
			}
		}
	}

	// endregion
	@Override
	public YublRenderCallback getRenderCallback()
	{
		return renderCallback;
	}

	@Override
	public void setRenderCallback(YublRenderCallback pCallback)
	{
		renderCallback = pCallback;
	}
}
