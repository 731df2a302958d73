/*
 * A view group that shows an element's image in a single DelegateImageView. setElementWrapper
 * either refreshes the current element on the UI thread or subscribes to a new element and loads
 * its asset, falling back to the "asset_url" property. The element's width and height properties
 * are percentages of the parent's measured width. onMeasure turns them into pixels plus padding,
 * and onLayout places the image with YublUtils. setImageDrawable rewrites unset or default sizes
 * to match the bitmap's aspect ratio, then notifies the model off the main thread.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.framework.ElementSubscriber;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interfaces.IViewWithDrawable;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.YublView;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.toolbox.PropertyUtils;

import java.util.Map;

public class YublElementSpriteView extends ViewGroup implements IYublElementView, IViewWithDrawable, DelegateImageView.ImageViewParent
{
	private final String TAG = YublElementSpriteView.class.getSimpleName();
	
	/**
	 * Stored as a percentage of the parent's width, so the default of 50 makes a sticker half as
	 * wide as its parent.
	 */
	protected static final float DEFAULT_STICKER_SIZE = 50.0f;
	/**
	 * A fraction of the parent's width added on each side of the image, so 0.2 of the parent's
	 * width in total.
	 */
	protected static final float PADDING = 0.1f;

	protected DelegateImageView imageView;
	protected ConversationObjectWrapper wrapper;
	protected ElementWrapper elementWrapper;
	protected Subscriber<Element> elementSubscriber;
	private String loadedImageUri;

	/**
	 * Saved by onMeasure so that onLayout can size the image with the same parent width.
	 */
	protected float parentMeasuredSize;

	protected YublRenderCallback renderCallback;
	protected YublView yublView;

	public YublElementSpriteView(Context context, ConversationObjectWrapper wrapper)
	{
		super(context);
		// The subscriber is bound to this view before init, so any setElementWrapper call can
		// subscribe with it.
		this.elementSubscriber = new ElementSubscriber(this);
		init(context, wrapper);
	}

	@Override
	public void onFirstView()
	{
		// do nothing
	}

	@Override
	public Message getPostingErrorMessage()
	{
		// do nothing
		return null;
	}

	@Override
	public boolean handleRemoteEvent(RemoteEvent pEvent)
	{
		return false;
	}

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

	@Nullable
	@Override
	public YublView getYublView()
	{
		return yublView;
	}

	@Override
	public void setYublView(YublView pYublView)
	{
		this.yublView = pYublView;
	}

	@Override
	public ElementWrapper getElementWrapper()
	{
		return elementWrapper;
	}

	@Override
	public void setElementWrapper(final ElementWrapper pElementWrapper)
	{
		// Same id: only redraw and re-run the new wrapper's asset action for its state. The stored
		// wrapper is kept and the subscription is left alone. getId() must not be null.
		if (elementWrapper != null && elementWrapper.getId().equals(pElementWrapper.getId()))
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					invalidate();
					Asset asset = pElementWrapper.getAsset();
					if (asset != null)
					{
						YublUtils.doAction(YublElementSpriteView.this, asset, pElementWrapper.getState());
					}
				}
			});
		}
		else
		{
			// An asset that loads later reaches this view through the element's subscription.
			Model.unsubscribe(elementSubscriber);
			// Unsubscribing first keeps this view subscribed to one element at a time.
			Model.elements().subscribeToElement(pElementWrapper.getId(), elementSubscriber);
			Asset asset = pElementWrapper.getAsset();
			if (asset != null)
			{
				YublUtils.doAction(this, asset, pElementWrapper.getState());
			}
			else
			{
				// An empty default means that without an asset or a URL, no image is loaded.
				String urlProperty = PropertyUtils.asString(pElementWrapper.getElement().properties().get("asset_url"), "");
				if (!urlProperty.isEmpty())
				{
					ImageLoader.loadAndCenterCrop(getContext(), urlProperty, getImageView(), renderCallback);
				}
			}
			elementWrapper = pElementWrapper;
		}
	}

	@Override
	public void reset()
	{
		// After reset elementWrapper is null, so a new wrapper must be set before the next measure
		// or layout pass.
		yublView = null;
		Model.unsubscribe(elementSubscriber);
		elementWrapper.reset();
		elementWrapper = null;
	}

	@Override
	public ImageView getImageView()
	{
		return imageView;
	}

	@Override
	public void setLoadedUri(String pUri)
	{
		loadedImageUri = pUri;
	}

	@Override
	public String loadedUri()
	{
		return loadedImageUri;
	}

    @Override
    public Drawable setImageDrawable(Drawable pDrawable)
    {
        Bitmap bitmap = ImageLoader.getBitmapFromDrawable(pDrawable);
        // Sizes are adjusted only once a bitmap exists and the view is attached to a YublView.
        if (bitmap != null && yublView != null)
        {
            final Element element = elementWrapper.getElement();
            PointF wh = PropertyUtils.getWidthAndHeight(element.properties());
            // Only a missing size or the untouched 50×50 default is replaced, so sizes set
            // elsewhere are kept.
            if (wh == null || (wh.x == DEFAULT_STICKER_SIZE && wh.y == DEFAULT_STICKER_SIZE))
            {
                float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
                // Example: a 200×100 bitmap gives ratio 2, so w is 50 and h is 25. A 100×200
                // bitmap gives 0.5, so w is 25 and h is 50. A square bitmap with default size
                // needs no change.
                if (ratio != 1.0f || wh == null)
                {
                    float w, h;
                    if (ratio > 1)
                    {
                        // wider then tall
                        w = DEFAULT_STICKER_SIZE;
                        h = DEFAULT_STICKER_SIZE / ratio;
                    }
                    else
                    {
                        // taller then wide
                        w = DEFAULT_STICKER_SIZE * ratio;
                        h = DEFAULT_STICKER_SIZE;
                    }

                    final Map<String, Property> properties = element.properties();
                    // Both are written; listeners hear of it when either changed
                    boolean didWrite = PropertyUtils.setOrUpdate(properties, "width", w)
                            | PropertyUtils.setOrUpdate(properties, "height", h);

                    if (didWrite)
                    {
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
                        {
                            @Override
                            protected Void doInBackground(Void... voids)
                            {
                                // Model.notify runs on an AsyncTask worker thread.
                                Model.notify(Model.elements().getUriForElement(element.getId()), element);
                                return null;
                            }
                        };
                        task.execute();
                    }
                }
            }
        }
        // The drawable is returned unchanged; only the element's properties are adjusted.
        return pDrawable;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Element element = elementWrapper.getElement();
		PointF wh = PropertyUtils.getWidthAndHeight(element.properties());
		View parent = (View) getParent();

		// With no parent, or a parent not yet measured, the default ViewGroup measurement is used.
		final float parentMeasuredWidth = (parent != null && parent.getMeasuredWidth() != 0)
				? parent.getMeasuredWidth()
				: 0;

		if (parentMeasuredWidth != 0)
		{
			if (wh == null)
			{
				Map<String, Property> properties = element.properties();
				// Defaults are written into the properties, so later passes and setImageDrawable
				// read them.
				PropertyUtils.setOrUpdate(properties, "width", DEFAULT_STICKER_SIZE);
				PropertyUtils.setOrUpdate(properties, "height", DEFAULT_STICKER_SIZE);
				wh = new PointF(DEFAULT_STICKER_SIZE, DEFAULT_STICKER_SIZE);
			}
			parentMeasuredSize = parentMeasuredWidth;
			// Example: parent 1000 px and size 50×25 give a 500×250 image. Padding is 0.1×1000×2 =
			// 200, so the view measures 700×450.
			final int childWidth = (int) (wh.x * parentMeasuredWidth / 100);
			final int childHeight = (int) (wh.y * parentMeasuredWidth / 100);
			imageView.measure(childWidth, childHeight);

			final int paddSize = (int) (PADDING * parentMeasuredWidth * 2);

			int measuredWidth = childWidth + paddSize;
			int measuredHeight = childHeight + paddSize;

			setMeasuredDimension(measuredWidth, measuredHeight);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		Element element = elementWrapper.getElement();
		// Layout uses parentMeasuredSize from the last onMeasure that had a parent width, and is 0
		// before such a pass.
		YublUtils.applyLayout(imageView, element, parentMeasuredSize, PADDING);
		YublUtils.applyTransform(this, element);
	}

	private void init(Context context, ConversationObjectWrapper wrapper)
	{
		this.wrapper = wrapper;
		// ViewGroup skips drawing by default; clearing that flag lets invalidate redraw this view.
		setWillNotDraw(false);
		
		imageView = new DelegateImageView(context, this);
		imageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(imageView);
		// CENTER_INSIDE shrinks the image to fit inside the view without cropping and never
		// enlarges it.
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}
}
