/*
 * Subscribes to one model Element and relays traffic between the model and the element view it was
 * built with. Updates push the view's current wrapper back into the view. The listed interaction
 * events and deletion are re-sent as events on the parent yubl's Uri, with the element as payload.
 * Asset events either attach the asset to the wrapper or report a render failure through the
 * view's render callback.
 */
package com.dorvania.framework;

import android.net.Uri;
import android.util.Log;

import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.exceptions.YublRenderException;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.views.YublView;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.assets.Asset;

import java.util.HashMap;
import java.util.Map;

public class ElementSubscriber extends BaseSubscriber<Element>
{
	private static final String TAG = ElementSubscriber.class.getSimpleName();

	IYublElementView elementView;

	public ElementSubscriber(IYublElementView iye)
	{
		elementView = iye;
	}

	@Override
	public void onUpdate(Uri uri, Element element)
	{
		ElementWrapper ew = elementView.getElementWrapper();
		// Setting the same wrapper again makes the view re-read data that has already changed in
		// the model. The element argument itself is not used.
		elementView.setElementWrapper(ew); // Pushes the info down
	}

	@Override
	public void onEvent(String type, Map<String, Property> payload)
	{
		if(type == null) return;

		switch(type)
		{
			// Pass the event back to the Yubl
			case "element_selected":
			case "element_deselected":
			case "resized":
			case "text_alignment_changed":
			case "text_color_changed":
			case "text_font_changed":
			case "text_edited":
			case "transformed":
			case "moved":
				notifyYublOnElementEvent(type);
				break;
			case "asset_updated":
				ElementWrapper ew = elementView.getElementWrapper();
				// The asset comes from the "asset" key that ElementWrapper's asset subscriber puts
				// into its "asset_updated" payload, and it may be null there.
				Asset asset = (Asset) payload.get("asset").asObject();

				if(asset != null)
				{
					if(ew != null)
					{
						ew.setAsset(asset);
						// Putting the wrapper back into the view after attaching the asset lets
						// the view pick up the new asset.
						elementView.setElementWrapper(ew);
					}
				}
				else
				{
					if(ew != null && ew.getElement() != null)
					{
						Log.e(TAG, "Asset is null for " + ew.getElement().getType());
					}
					else
					{
						Log.e(TAG, "Asset and element is null");
					}
				}
				break;
			case "asset_error":
				elementView.getRenderCallback().onRenderFailed(new YublRenderException());
				break;
		}
	}

	@Override
	public void onDelete(Uri uri)
	{
		// Unsubscribing before notifying means no further callbacks arrive for the deleted
		// element.
		Model.unsubscribe(this);
		// Winds back up to the parent Yubl

		notifyYublOnElementEvent("element_deleted");
	}

	private void notifyYublOnElementEvent(final String event)
	{
		YublView yublView = elementView.getYublView();

		// The element view may no longer be attached to a yubl view
		if(yublView != null)
		{
			// The event goes to the Uri of the whole yubl, built from the view's conversation id
			// and yubl id, so the yubl's subscribers receive events from all of its elements.
			final Uri yublUri = Model.yubls().getUriForYubl(yublView.getConversationId(), yublView.getYublWrapper().getId());
			final Map<String, Property> payload = new HashMap<>(1);
			payload.put("element", new Property(elementView.getElementWrapper().getElement()));

			Model.notifyEvent(yublUri, event, payload);
		}
	}
}
