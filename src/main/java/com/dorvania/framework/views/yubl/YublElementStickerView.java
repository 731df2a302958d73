/*
 * A sprite that responds to touch and plays state-driven asset actions. setElementWrapper does
 * nothing until a YublView is set. On a new element it subscribes and sets the state to DEFAULT.
 * In every case it posts a step that runs the asset action for the current state, applies the
 * transform, and returns the state to DEFAULT. onFirstView sets START, and a remote sticker
 * interaction sets REMOTE and re-runs setElementWrapper, so that state's action plays on the next
 * posted run. Touch, tap and long tap are accepted only near a non-transparent pixel.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.assets.Event;
import com.dorvania.model.toolbox.PropertyUtils;

import java.util.Map;

public class YublElementStickerView extends YublElementSpriteView implements ITouchEventHandler
{
	private final static boolean IS_DEBUG = false;
	/**
	 * Measured in bitmap pixels; the window scanned reaches from x-10 to x+9 on each axis.
	 */
	private final static int TAP_RANGE_PX = 10;
	private final String TAG = YublElementStickerView.class.getSimpleName();

	public YublElementStickerView(Context context, ConversationObjectWrapper wrapper)
	{
		super(context, wrapper);
	}

	@Override
	public void setElementWrapper(final ElementWrapper elementWrapper)
	{
		// While no YublView is set, the wrapper is not stored and no subscription is made.
		if (yublView != null)
		{
			if (this.elementWrapper == null || !elementWrapper.getId().equals(this.elementWrapper.getId()))
			{
				if (this.elementWrapper != null)
				{
					Model.unsubscribe(elementSubscriber);
				}
				Model.elements().subscribeToElement(elementWrapper.getId(), elementSubscriber);
				this.elementWrapper = elementWrapper;
				elementWrapper.setState(Event.Type.DEFAULT);
			}

			// Posted for the same element too, so a state set by onFirstView or a remote event
			// gets played.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					Asset asset = elementWrapper.getAsset();
					if (asset != null)
					{
						YublUtils.doAction(YublElementStickerView.this, asset, elementWrapper.getState());
					}

					YublUtils.applyTransform(YublElementStickerView.this, elementWrapper.getElement());
					requestLayout();
					invalidate();
					// Returning to DEFAULT keeps later refreshes from replaying a one-off action.
					if (elementWrapper.getState() != Event.Type.DEFAULT)
					{
						elementWrapper.setState(Event.Type.DEFAULT);
					}
				}
			});
		}
	}

	@Override
	public void reset()
	{
		super.reset();
		// Stops animations that a state action may have started.
		clearAnimation();
		animate().cancel();
	}

	@Override
	public TouchData handleTouchEvent(float pX, float pY)
	{
		final boolean pointInBitmap = pointOnSticker(pX, pY);
		// A plain touch carries an empty action; taps and long taps carry "interact".
		return (pointInBitmap)
				? new TouchData(this, "")
				: null;
	}

	@Override
	public TouchData handleTapEvent(float pX, float pY)
	{
		final boolean pointInBitmap = pointOnSticker(pX, pY);
		return (pointInBitmap)
				? new TouchData(this, "interact")
				: null;
	}

	@Override
	public TouchData handleLongTapEvent(float pX, float pY)
	{
		final boolean pointInBitmap = pointOnSticker(pX, pY);
		return (pointInBitmap)
				? new TouchData(this, "interact")
				: null;
	}

	@Override
	public void onFirstView()
	{
		elementWrapper.setState(Event.Type.START);
	}

	@Override
	public boolean handleRemoteEvent(RemoteEvent pEvent)
	{
		boolean isEventHandled = false;

		if (RemoteEvent.Type.STICKER_INTERACTION.equals(RemoteEvent.Type.from(pEvent.getType())))
		{
			isEventHandled = true;

			elementWrapper.setState(Event.Type.REMOTE);
			// Passing the same wrapper skips resubscribing and only posts the step that plays the
			// REMOTE action.
			setElementWrapper(elementWrapper);
		}
		return isEventHandled;
	}

	// true when a non-transparent pixel lies within TAP_RANGE_PX of the touched point
	protected boolean pointOnSticker(float pX, float pY)
	{
		final Drawable selected = imageView.getDrawable();
		final Bitmap bmp = ImageLoader.getBitmapFromDrawable(selected);
		if (bmp == null)
		{
			return false;
		}
		// The touch is mapped into this view's coordinates, undoing its transform.
		final PointF point = YublUtils.getTransformedCoords(this, pX, pY);

		// One ratio from the widths is used for both axes. Example: a 300 px image view over a 150
		// px bitmap gives 2, so a local x of 100 with the image at x 20 maps to bitmap x 40.
		final float ratio = ((float) imageView.getWidth()) / bmp.getWidth();
		final int x = (int) ((point.x - imageView.getX()) / ratio);
		final int y = (int) ((point.y - imageView.getY()) / ratio);

		if (x >= 0 && y >= 0 && x < bmp.getWidth() && y < bmp.getHeight())
		{
			int ra = TAP_RANGE_PX;
			// The window is clipped at the bitmap's edges; x = 3 scans columns 0 to 12.
			int resX = Math.min(bmp.getWidth(), x + ra);
			int resY = Math.min(bmp.getHeight(), y + ra);
			int startY = Math.max(0, y - ra);
			int startX = Math.max(0, x - ra);

			for (int pixelX = startX; pixelX < resX; pixelX++)
			{
				for (int pixelY = startY; pixelY < resY; pixelY++)
				{
					int pixel = bmp.getPixel(pixelX, pixelY);
					// Color.TRANSPARENT is 0, so any pixel whose ARGB value is not all zero counts
					// as a hit.
					if (pixel != Color.TRANSPARENT)
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Element element = elementWrapper.getElement();

		PointF wh = PropertyUtils.getWidthAndHeight(element.properties());
		// Size defaults are written here, even when the parent has no width yet; the superclass
		// then reads them and skips its own defaults.
		if (wh == null)
		{
			Map<String, Property> properties = element.properties();
			PropertyUtils.setOrUpdate(properties, "width", 50.0);
			PropertyUtils.setOrUpdate(properties, "height", 50.0);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
