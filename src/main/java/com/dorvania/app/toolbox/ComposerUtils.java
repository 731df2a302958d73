/*
 * Posts a composed yubl to a conversation and tracks its upload through YublUploadService, and
 * also decides whether a conversation holds a single element. postYubl rewrites labels, remembers
 * colour-only backgrounds and marks the upload as started. It then posts through the model layer
 * with a subscriber that records completion or error, notifies observers of the conversation and
 * forwards results to an optional caller subscriber.
 */
package com.dorvania.app.toolbox;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.model.Background;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.Elements;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.Subscriber;
import com.dorvania.model.Yubl;
import com.dorvania.model.exception.ServerException;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComposerUtils
{
	private static final String TAG = ComposerUtils.class.getSimpleName();

	public static void postYubl(final Context context, final String conversationId, final Yubl yubl, @NonNull Analytics analytics)
	{
		// Overload for callers that need no result callbacks.
		postYubl(context, conversationId, yubl, null, analytics);
	}

	public static void postYubl(final Context context, final String conversationId, final Yubl yubl, @Nullable final Subscriber<Yubl> subscriber, @NonNull Analytics analytics)
	{
		// Must run before posting so that the server receives the wrapped label text.
		setLabelToWrappedLabel(yubl);
		final Background background = yubl.getBackground();
		// Only backgrounds without an image URL, which are colour-only, are remembered.
		if (background != null && TextUtils.isEmpty(background.getUrl())) {
			YublUtils.setUserLastBackground(context, background.getColor()); // save last background used in text yubls.
		}

		// Registered before posting, so the entry exists when uploadingComplete or uploadingError
		// arrives.
		YublUploadService.INSTANCE.startedUploading(conversationId, yubl);
		final Subscriber<Yubl> postSubscriber = new CallbackSubscriber<Yubl>()
		{
			@Override
			public void onUpdate(Uri uri, Yubl yublRef)
			{
				// Completion is keyed by the id of the yubl returned by the post, while the error
				// path uses the id of the yubl passed in.
				YublUploadService.INSTANCE.uploadingComplete(conversationId, yublRef.getId());

				Uri conversationUri = Model.conversations().getUriForConversation(conversationId);
				Model.notifyEvent(conversationUri, "yubl_posted");
				if (subscriber != null) {
					subscriber.onUpdate(uri, yublRef);
				}
			}

			@Override
			public void onError(Uri uri, Throwable exception)
			{
				// The upload service hears about every error before the filtering below, so 404
				// and 502 still end the upload state.
				super.onError(uri, exception);

				YublUploadService.INSTANCE.uploadingError(conversationId, yubl.getId(), exception);
				if (exception instanceof ServerException) {
					final int statusCode = ((ServerException)exception).getStatusCode();
					if (statusCode == HttpURLConnection.HTTP_NOT_FOUND ||
					    statusCode == HttpURLConnection.HTTP_BAD_GATEWAY)
					{
						// Not found and bad gateway errors are neither shown, logged nor passed on.
						return;
					}
				}

				ToastManager.raiseToast(R.string.toast_yubl_send_error);
				Log.e(TAG, "Error sending Yubl:", exception);
				if (subscriber != null) {
					subscriber.onError(uri, exception);
				}
			}

			@Override
			public void onComplete()
			{
				super.onComplete();
				if (subscriber != null) {
					subscriber.onComplete();
				}
			}
		};
		Model.yubls().postYubl(conversationId, yubl, postSubscriber);
		// Recorded as soon as the post is requested, not on success.
		analytics.yublPostedFromConversation(conversationId, yubl.getId());
	}

	/**
	 * Counts the elements of the given wrappers. A leading text wrapper counts only when its
	 * label is not empty; any other wrapper counts as its number of linked elements, at least 1.
	 * @param elementWrappers - elementWrapper in conversation
	 * @return the last wrapper if fewer than two elements are counted, null otherwise
	 */
	public static ElementWrapper getSingleElementWrapper(@Nullable List<ElementWrapper> elementWrappers)
	{
		// A null or empty list gives null.
		if (elementWrappers != null && !elementWrappers.isEmpty()) {
			ElementWrapper wrapper = null;
			int count = 0;
			final int totalWrappers = elementWrappers.size();

			List<ElementWrapper> unannotatedWrappers = new ArrayList<>(totalWrappers);
			unannotatedWrappers.addAll(elementWrappers);
			for (int n = 0; n < unannotatedWrappers.size(); n++) {
				wrapper = unannotatedWrappers.get(n);
				// Example: [text labelled "hi", image without linked elements] counts 1 and then
				// 2, giving null. With [text with empty label, image] the count reaches only 1, so
				// the image wrapper is returned.
				if (n == 0 && "text".equals(wrapper.getType())) {
					Property labelProperty = wrapper.getElement().properties().get("label");
					String label = PropertyUtils.asString(labelProperty, "");
					if (!TextUtils.isEmpty(label)) {
						count++;
					}
				} else {
					List<ElementWrapper> linkedElements = wrapper.getLinkedElements();
					if (linkedElements != null) {
						// An empty linked list still counts as one element, and three linked
						// elements count as 3, which alone returns null.
						count += Math.max(1, linkedElements.size());
					} else {
						count++;
					}
				}

				if (count >= 2) {
					return null;
				}
			}
			// Returns the last wrapper seen, even when it added nothing to the count. A lone text
			// wrapper with an empty label is returned this way.
			return wrapper;
		}
		return null;
	}

	public static boolean isSingleTextElementYubl(ConversationObjectWrapper conversation) {
		ElementWrapper singleElementWrapper = conversation.getSingleElementWrapper();
		// True only when the conversation's single wrapper exists and its element type is "text".
		return singleElementWrapper != null && singleElementWrapper.getElement().getType().equals("text");
	}

	public static boolean isOfflineDisabled() {
		return !Model.isOfflineEnabled();
	}

	/**
	 * Sets the value of 'label_with_wrapping' on the 'label' property of each element,
	 * then removes 'label_with_wrapping'.
	 * @param yubl to be sent to server
	 */
	private static void setLabelToWrappedLabel(Yubl yubl) {
		Elements elements = yubl.elements();
		int totalElements = elements.size();
		for (int i = 0; i < totalElements; i++) {
			Element element = elements.get(i);
			Map<String, Property> properties = element.properties();
			Property wrappingProperty = properties.get("label_with_wrapping");
			// Elements without 'label_with_wrapping' are left as they are.
			if (wrappingProperty != null) {
				Property labelProperty = properties.get("label");
				labelProperty.set(wrappingProperty.asString());
				properties.remove("label_with_wrapping");
			}
		}
	}
}
