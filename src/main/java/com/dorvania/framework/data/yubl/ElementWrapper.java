/*
 * Binds one model Element to its asset, its interaction State and any linked elements listed in
 * its "extras". The constructor subscribes to state updates and, for types other than text, video
 * and radioGroup that have an asset_identifier, requests the asset. It also gives each element
 * listed in extras "elements" its own wrapper plus a delete subscriber. State updates are copied
 * into the single State object passed in, so every holder shares them, and the element Uri is then
 * notified. reset tears down all subscriptions once, including those of linked wrappers. A linked
 * element that is deleted is removed from extras, and this element is deleted once none remain.
 */
package com.dorvania.framework.data.yubl;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.State;
import com.dorvania.model.Subscriber;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.assets.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElementWrapper
{
	private static final String TAG = ElementWrapper.class.getSimpleName();
	/**
	 * The reference never changes; updates replace its contents in place, because the same object
	 * may also sit in ConversationObjectWrapper's state map.
	 */
	private final State stateData;
	private Element element;
	private Event.Type elementState = Event.Type.DEFAULT;
	private List<ElementWrapper> linkedElements = new ArrayList<>();
	/**
	 * Keyed by linked element id, so a delete callback can be mapped back to the element it
	 * belongs to.
	 */
	private Map<String, Subscriber<Element>> linkedSubscribers = new HashMap<>();
	private Asset asset;
	/**
	 * Set by reset; once it is true, reset and notifyOnElementUpdate do nothing.
	 */
	private boolean destroyed;
	private Subscriber<Asset> assetSubscriber = new CallbackSubscriber<Asset>()
	{
		@Override
		public void onUpdate(Uri uri, Asset newAsset)
		{
			if(newAsset != asset)
			{
				asset = newAsset;
			}
		}

		@Override
		public void onError(Uri uri, Throwable error)
		{
			super.onError(uri, error);
			// A load failure is reported as "asset_error" on this element's Uri, which
			// ElementSubscriber turns into an onRenderFailed call.
			Model.notifyEvent(Model.elements().getUriForElement(element.getId()), "asset_error");
		}

		@Override
		public void onComplete()
		{
			super.onComplete();

			// We'll notify an event here so that any ElementViews which are initialized
			// with this wrapper, but not yet stored in it's asset can update their own
			// copies.
			final Uri elementUri = Model.elements().getUriForElement(element.getId());
			// The payload carries the current asset, which can still be null; ElementSubscriber
			// logs that case instead of applying it.
			final Map<String, Property> payload = new HashMap<>();
			payload.put("asset", new Property(asset));
			Model.notifyEvent(elementUri, "asset_updated", payload);
		}
	};
	private Subscriber<State> stateSubscriber = new BaseSubscriber<State>()
	{

		@Override
		public void onUpdate(Uri uri, State newState)
		{
			Uri elementUri = Model.elements().getUriForElement(element.getId());

			// Modify the original state object so that everyone holding it sees the changes.
			synchronized(stateData)
			{
				stateData.properties().clear();
				stateData.properties().putAll(newState.properties());
			}

			Model.notify(elementUri, element);
		}
	};

	public ElementWrapper(Element element, State state)
	{
		this.element = element;
		stateData = state;

		final String elementId = element.getId();
		Model.interactions().subscribeToElementState(elementId, stateSubscriber);

		Property extrasProperty = element.properties().get("extras");

		if(extrasProperty != null)
		{
			Map<String, Property> extras = extrasProperty.asMap();

			// Unsubscribing before getAsset keeps assetSubscriber registered only once.
			Model.unsubscribe(assetSubscriber);

			switch(element.getType())
			{
				case "text":
				case "video":
				case "radioGroup":
					break;
				default:
					Property assetIdProp = extras.get("asset_identifier");

					if(assetIdProp != null)
					{
						final String assetId = assetIdProp.asString();
						Model.resources().getAsset(assetId, assetSubscriber);
					}
					break;
			}

			Property elementsProperty = extras.get("elements");

			if(elementsProperty != null)
			{
				List<Property> list = elementsProperty.asList();

				updateLinkedElements(list);
			}
		}
	}

	public ElementWrapper(Element element)
	{
		this(element, new State(new HashMap<String, Property>()));
	}

	public void reset()
	{
		// Running reset twice is harmless. A reset wrapper is not subscribed again, so a new
		// wrapper must be built for the element.
		if(!destroyed)
		{
			// Guard against being reset more than once.
			destroyed = true;

			// Unsubscribe from asset updates
			Model.unsubscribe(assetSubscriber);
			Model.unsubscribe(stateSubscriber);

			// If there's any linked elements, remove them
			for(ElementWrapper ew : linkedElements)
			{
				ew.reset();
			}

			// Remove all subscribers for the linked elements
			for(Map.Entry<String, Subscriber<Element>> entry : linkedSubscribers.entrySet())
			{
				Model.unsubscribe(entry.getValue());
			}
		}
	}

	public String getId()
	{
		return element.getId();
	}

	public String getType()
	{
		return element.getType();
	}

	@Nullable
	public Asset getAsset()
	{
		return asset;
	}

	public void setAsset(Asset asset)
	{
		this.asset = asset;
	}

	public Element getElement()
	{
		return element;
	}

	public Event.Type getState()
	{
		return elementState;
	}

	public void setState(Event.Type state)
	{
		this.elementState = state;
	}

	public boolean supportsState(final Event.Type eventType)
	{
		// Returns false while the asset has not loaded yet.
		return asset != null && asset.getEvents().containsKey(eventType);
	}

	public List<ElementWrapper> getLinkedElements()
	{
		return linkedElements;
	}

	public State getStateData()
	{
		return stateData;
	}

	public void notifyOnElementUpdate()
	{
		if(!destroyed)
		{
			Uri uri = Model.elements().getUriForElement(getId());
			Model.notify(uri, getElement());
		}
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}

	/**
	 * Each non-null Element in the list gets a wrapper and a delete subscriber stored under its
	 * id. With duplicate ids, the later subscriber replaces the earlier one in the map, but both
	 * wrappers are kept.
	 */
	private void updateLinkedElements(List<Property> list)
	{
		if(list != null)
		{
			for(Property elemProp : list)
			{
				if(elemProp != null)
				{
					Element elem = (Element) elemProp.asObject();

					if(elem != null)
					{
						ElementWrapper ew = new ElementWrapper(elem);
						linkedElements.add(ew);

						final Subscriber<Element> subscriber = new BaseSubscriber<Element>()
						{
							@Override
							public void onDelete(Uri uri)
							{
								onLinkedElementDeleted(this);
							}
						};

						final String id = elem.getId();
						linkedSubscribers.put(id, subscriber);
						Model.elements().subscribeToElement(id, subscriber);
					}
				}
			}
		}
	}

	private void onLinkedElementDeleted(Subscriber<Element> subscriber)
	{
		Model.unsubscribe(subscriber);

		String elementId = null;

		// The id is found by comparing the subscriber's identity against the stored values.
		for(Map.Entry<String, Subscriber<Element>> entry : linkedSubscribers.entrySet())
		{
			if(subscriber == entry.getValue())
			{
				elementId = entry.getKey();
				break;
			}
		}

		if(elementId != null)
		{
			for(int i = linkedElements.size() - 1; i >= 0; --i)
			{
				ElementWrapper elementWrapper = linkedElements.get(i);

				if(elementId.equals(elementWrapper.getId()))
				{
					linkedElements.remove(i);
					elementWrapper.reset();
					break;
				}
			}

			final Subscriber<Element> elemSubscriber = linkedSubscribers.get(elementId);
			Model.unsubscribe(elemSubscriber);
			linkedSubscribers.remove(elementId);

			Property extrasProperty = element.properties().get("extras");

			if(extrasProperty != null)
			{
				Property elementsProperty = extrasProperty.asMap().get("elements");

				if(elementsProperty != null)
				{
					List<Property> list = elementsProperty.asList();

					if(list != null)
					{
						Element otherElem;

						for(Property elemProp : list)
						{
							if(elemProp == null) continue;

							otherElem = (Element) elemProp.asObject();

							// Only the first entry with the deleted id is removed from the extras
							// list.
							if(otherElem != null && otherElem.getId().equals(elementId))
							{
								list.remove(elemProp);
								break;
							}
						}

						final Uri elementUri = Model.elements().getUriForElement(element.getId());

						// Delete this element once it has no linked elements left
						if(list.isEmpty())
						{
							Model.delete(elementUri);
						}
						else
						{
							Model.notify(elementUri, element);
						}
					}
				}
			}
		}
	}
}
