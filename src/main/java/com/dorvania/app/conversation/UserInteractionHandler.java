package com.dorvania.app.conversation;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.iab.ui.InAppBrowserActivity;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.views.YublView;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.State;
import com.dorvania.model.Yubl;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.Map;

/**
 * Handles taps on the elements of a posted yubl in a conversation: web links open in the in-app
 * browser, location buttons open the map, vote buttons vote or take the vote back and stickers
 * report the tap. Unlike the composer's handler, nothing here edits the element.
 */
public class UserInteractionHandler {

    private UserInteractionHandler() {
    }

    /**
     * Taps with no view, no data or no "action" entry are ignored, as are actions not listed in
     * the switch. Votes and sticker taps need the network; offline they only show a toast.
     */
    public static void handleTap(final Activity activity, final IYublElementView elementView,
                                 final Map<String, Property> touchData, boolean networkAvailable,
                                 Analytics analytics) {
        if (elementView == null || touchData == null || touchData.get("action") == null) {
            return;
        }
        ElementWrapper elementWrapper = elementView.getElementWrapper();
        if (elementWrapper == null) {
            return;
        }

        switch (touchData.get("action").asString()) {
            case "open_url":
                handleOpenUrl(activity, elementWrapper.getElement());
                break;
            case "open_map":
                handleOpenMap(activity, elementView, elementWrapper.getElement());
                break;
            case "vote":
                if (networkAvailable) {
                    handleVote(elementWrapper, touchData);
                } else {
                    ToastManager.raiseToast(R.string.no_internet_connection);
                }
                break;
            case "interact":
                if (networkAvailable) {
                    handleStickerTap(elementView, elementWrapper.getElement());
                }
                break;
        }
    }

    /**
     * The address is the one the composer stored in the element's extras.
     */
    private static void handleOpenUrl(Activity activity, Element element) {
        Property extrasProperty = element.properties().get("extras");
        String url = extrasProperty != null ? PropertyUtils.asString(extrasProperty.asMap().get("address"), "") : "";
        if (!TextUtils.isEmpty(url)) {
            activity.startActivity(InAppBrowserActivity.getIntent(activity, url));
        }
    }

    private static void handleOpenMap(Activity activity, IYublElementView elementView, Element element) {
        Yubl yubl = getYubl(elementView);
        if (yubl != null) {
            activity.startActivity(IntentUtils.newLocationIntent(activity, yubl.getConversationId(), yubl.getId(),
                    element.getId(), element.getType()));
        }
    }

    /**
     * The tapped view is the option's group; the tap names the option as its child element. A tap
     * on the option voted for takes the vote back; any other option gets the vote.
     */
    private static void handleVote(ElementWrapper groupWrapper, Map<String, Property> touchData) {
        String optionId = ((Element) touchData.get("child_element").asObject()).getId();
        if (optionId.equals(PropertyUtils.asString(groupWrapper.getStateData().properties().get("voted_by_me"), ""))) {
            Model.interactions().voteButton().unvote(groupWrapper.getId(), new CallbackSubscriber<State>());
        } else {
            Model.interactions().voteButton().vote(groupWrapper.getId(), optionId, new CallbackSubscriber<State>());
        }
    }

    private static void handleStickerTap(IYublElementView elementView, Element element) {
        Yubl yubl = getYubl(elementView);
        if (yubl != null) {
            Model.interactions().sticker().tapOnSticker(yubl.getConversationId(), yubl.getId(), element.getId(),
                    new CallbackSubscriber<State>());
        }
    }

    private static Yubl getYubl(IYublElementView elementView) {
        YublView yublView = elementView.getYublView();
        if (yublView == null) {
            return null;
        }
        ConversationObjectWrapper wrapper = yublView.getYublWrapper();
        return wrapper != null ? wrapper.getYubl() : null;
    }
}
