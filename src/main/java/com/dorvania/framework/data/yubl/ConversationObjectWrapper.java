/*
 * Wraps one Yubl for display or editing and keeps a list of ElementWrappers in the same order as
 * the yubl's own element list. When elements are rebuilt, added or removed, the old wrappers are
 * reset, but their State objects are kept in a map keyed by Element, so a wrapper built again for
 * the same element gets its earlier state back. updateYubl fetches the yubl from the model, merges
 * it in through updateFromYubl, and then requests interaction state, which is forwarded to each
 * matching element's state Uri. onDestroy drops both model subscriptions and resets every wrapper.
 */
package com.dorvania.framework.data.yubl;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.app.toolbox.ComposerUtils;
import com.dorvania.model.Background;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.ElementState;
import com.dorvania.model.Model;
import com.dorvania.model.State;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationObjectWrapper
{
	private static final String TAG = ConversationObjectWrapper.class.getSimpleName();
	/**
	 * Sentinel index that tells the private addElement to append instead of inserting.
	 */
	private static final int ADD_AT_END = -1;
	/**
	 * Holds State taken from reset wrappers, keyed by Element. An entry is removed when a new
	 * wrapper for that element takes it, so each stored state is handed out only once.
	 */
	private Map<Element, State> elementStateMap = new HashMap<>();
	private String conversationId;
	private Yubl yubl;
	private boolean yublUpdated = false;
	/**
	 * Wrapped as a synchronized list so that single calls such as add, get and remove are atomic.
	 */
	private List<ElementWrapper> elementWrappers = Collections.synchronizedList(new ArrayList<ElementWrapper>());
	private YublContext yublContext;
	private float heightPercent = 100.0F;
	private String objectType;
	private Subscriber<List<ElementState>> stateSubscriber = new BaseSubscriber<List<ElementState>>()
	{
		@Override
		public void onUpdate(Uri uri, List<ElementState> data)
		{
			// Only states whose element has a wrapper here are forwarded, each to that element's
			// own state Uri; the others are dropped.
			for(ElementState state : data)
			{
				String elementId = state.getId();

				ElementWrapper wrapper = getElementWrapperWithId(elementId);

				if(wrapper != null)
				{
					Uri stateUri = Model.interactions().getUriForElementState(elementId);
					Model.notify(stateUri, state);
				}
			}
		}

		@Override
		public void onError(Uri uri, Throwable e)
		{
			Log.e(TAG, "Yubl state failed to load", e);
		}
	};
	private Subscriber<Yubl> yublSubscriber = new CallbackSubscriber<Yubl>()
	{

		@Override
		public void onUpdate(Uri uri, Yubl data)
		{
			// The order is: merge first, then request state for the refreshed elements, then
			// unsubscribe so this one-shot fetch applies no later updates. Finally the Uri is
			// re-notified with the merged local yubl, not the fetched object.
			updateFromYubl(data);

			String conversationId = getConversationId();

			if(conversationId != null)
			{
				getStatus();
			}

			Model.unsubscribe(this);

			Model.notify(uri, yubl);
		}

		@Override
		public void onError(Uri uri, Throwable error)
		{
			super.onError(uri, error);

			// Clearing the flag lets a later updateYubl call try the fetch again. After a
			// successful load the flag stays set.
			yublUpdated = false;
			Log.e(TAG, "Yubl failed to load", error);
		}
	};

	public ConversationObjectWrapper(final String conversationId,
									 @NonNull final Yubl yubl,
									 final YublContext yublContext)
	{
		this.conversationId = conversationId;
		this.yubl = yubl;

		if(this.yubl.getBackground() == null)
		{
			this.yubl.setBackground(new Background());
		}

		// The source is copied because setElementWrappers clears the destination, and here the
		// destination is the same yubl.elements() list.
		final List<Element> srcElements = new ArrayList<>(yubl.elements());

		setElementWrappers(srcElements, yubl.elements());

		this.yublContext = yublContext;

		objectType = yubl.getType();

		if(objectType != null && objectType.equals("element"))
		{
			// Element based Yubls only use half of the screen height
			heightPercent = 50.0F;
		}
	}

	public String getObjectType()
	{
		return objectType;
	}

	@Nullable
	public User getSharingUser()
	{
		return yubl.getSharedBy();
	}

	/**
	 * Falls back to the current time when no sharing user is set.
	 */
	public Date getSharingTime()
	{
		if(yubl.getSharedBy() != null)
		{
			return yubl.getSharedAt();
		}

		return new Date();
	}

	public boolean isSharedByMe()
	{
		if(yubl != null)
		{
			Boolean sharedByMe = yubl.getSharedByMe();
			return sharedByMe != null && sharedByMe;
		}

		return false;
	}

	public void updateYubl(String conversationId)
	{
		// Only the first call sends a request; later calls do nothing unless a load error has
		// cleared the flag.
		if(!yublUpdated)
		{
			yublUpdated = true;
			Model.yubls().getYubl(conversationId, getYubl().getId(), yublSubscriber);
		}
	}

	public void updateFromYubl(@NonNull Yubl newData)
	{
		// Only objects of type "yubl" or "element" may be refreshed; any other type throws.
		if(!objectType.equals("yubl") &&
		   !objectType.equals("element"))
		{
			throw new IllegalStateException("Tried updating a non-yubl conversation object.");
		}

		// New data is merged into the existing Yubl instance, so code that holds that object sees
		// the changes.
		final Yubl data = this.yubl;

		if(newData.getType().equals("text"))
		{
			// A "text" type is stored as "element".
			data.setType("element");
		}
		else
		{
			data.setType(newData.getType());
		}

		Background background = newData.getBackground();

		if(background == null)
		{
			background = new Background();
		}

		// The background is copied only when a different Yubl is merged in; merging this.yubl into
		// itself leaves its background alone.
		if(newData != data)
		{
			data.setBackground(background);
		}

		List<Element> originalElements = newData.elements();

		// An empty incoming element list leaves the current elements and wrappers as they are,
		// instead of clearing them.
		if(originalElements.size() > 0)
		{
			// A copy is needed because newData may be this.yubl itself, and setElementWrappers
			// clears data.elements() before it reads the source.
			List<Element> elements = new ArrayList<>(newData.elements());
			setElementWrappers(elements, data.elements());
		}

		if(newData.getShareCount() != null)
		{
			data.setShareCount(newData.getShareCount());
		}

		if(newData.getSharedByMe() != null)
		{
			data.setSharedByMe(newData.getSharedByMe());
		}
	}

	public Yubl getYubl()
	{
		return yubl;
	}

	public List<ElementWrapper> getElementWrappers()
	{
		return elementWrappers;
	}

	public void updateElementWrappers()
	{
		List<Element> elements = new ArrayList<>(yubl.elements());
		setElementWrappers(elements, yubl.elements());
	}

	public YublContext getYublContext()
	{
		return yublContext;
	}

	public boolean isEditing()
	{
		return YublContext.YUBL_CONTEXT_COMPOSER.equals(yublContext);
	}

	public float getHeightPercent()
	{
		return heightPercent;
	}

	public void setHeightPercent(float heightPercent)
	{
		this.heightPercent = heightPercent;
	}

	public String getId()
	{
		String id = null;

		// A null type is mapped to "" so the switch does not throw; types other than "element" and
		// "yubl" give a null id.
		switch(objectType == null ? "" : objectType)
		{
			case "element":
			case "yubl":
				id = yubl.getId();
				break;
		}

		return id;
	}

	public void addElement(final @NonNull Element element)
	{
		addElement(ADD_AT_END, element, yubl.elements());
	}

	public void addElement(final int index, final @NonNull Element element)
	{
		addElement(index, element, yubl.elements());
	}

	public void removeElement(final String elementId)
	{
		List<Element> dstElements = yubl.elements();

		// Only the first wrapper with a matching id is removed. Its Element is also removed from
		// the yubl, and its state is kept in elementStateMap for reuse.
		for(int i = elementWrappers.size() - 1; i >= 0; --i)
		{
			ElementWrapper wrapper = elementWrappers.get(i);

			if(wrapper.getId().equals(elementId))
			{
				dstElements.remove(wrapper.getElement());
				resetElementWrapperAndRetainState(wrapper);
				elementWrappers.remove(i);
				break;
			}
		}
	}

	public void getStatus()
	{
		final String conversationId = getConversationId();
		final String rootId = getYubl().getId();

		// Unsubscribing first keeps stateSubscriber registered only for the latest state request.
		Model.unsubscribe(stateSubscriber);
		Model.interactions().yubl().getState(conversationId, rootId, stateSubscriber);
	}

	@Nullable
	public ElementWrapper getSingleElementWrapper()
	{
		return ComposerUtils.getSingleElementWrapper(elementWrappers);
	}

	public void onDestroy()
	{
		Model.unsubscribe(yublSubscriber);
		Model.unsubscribe(stateSubscriber);
		removeElementWrappers();
	}

	private void addElement(final int index,
							final @NonNull Element element,
							final @NonNull List<Element> dstElements)
	{
		ElementWrapper wrapper;

		// For example, an element that is removed and then added again gets back the same State
		// object it had before.
		if(elementStateMap.containsKey(element))
		{
			wrapper = new ElementWrapper(element, elementStateMap.remove(element));
		}
		else
		{
			wrapper = new ElementWrapper(element);
		}

		if(index == ADD_AT_END)
		{
			dstElements.add(element);
			elementWrappers.add(wrapper);
		}
		else
		{
			// The same index is used on both lists so they stay in the same order, which means the
			// index must be valid for both.
			dstElements.add(index, element);
			elementWrappers.add(index, wrapper);
		}
	}

	private void setElementWrappers(final List<Element> srcElements,
									final List<Element> dstElements)
	{
		// Old wrappers are reset and their state stored before the list is cleared. Then only
		// non-null source elements are appended, so null entries are dropped.
		removeElementWrappers();
		dstElements.clear();

		for(Element element : srcElements)
		{
			if(element != null)
			{
				addElement(ADD_AT_END, element, dstElements);
			}
		}
	}

	private void removeElementWrappers()
	{
		for(ElementWrapper w : elementWrappers)
		{
			resetElementWrapperAndRetainState(w);
		}

		elementWrappers.clear();
	}

	private ElementWrapper getElementWrapperWithId(final String elementId)
	{
		for(ElementWrapper wrapper : elementWrappers)
		{
			if(elementId.equals(wrapper.getId())) return wrapper;
		}

		return null;
	}

	private String getConversationId()
	{
		String conversationId = getYubl().getConversationId();

		// The yubl's own conversation id is used first; the id given to the constructor is used
		// when that one is null or empty.
		if(TextUtils.isEmpty(conversationId))
		{
			conversationId = this.conversationId;
		}

		return conversationId;
	}

	private void resetElementWrapperAndRetainState(ElementWrapper wrapper)
	{
		// The state is stored before reset, and reset leaves the State object untouched, so it can
		// be given to a new wrapper.
		elementStateMap.put(wrapper.getElement(), wrapper.getStateData());
		wrapper.reset();
	}

	public enum YublContext
	{
		YUBL_CONTEXT_COMPOSER,
		YUBL_CONTEXT_CONVERSATION,
	}
}
