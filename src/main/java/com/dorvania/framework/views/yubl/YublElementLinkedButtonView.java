/*
 * Hosts a group of linked vote buttons and keeps their selection and counts in step with the
 * element's state data. A remote radio interaction writes the new count for the voted option into
 * the state's metadata votes list, reapplies the wrapper and shows a notification on the matching
 * button. Each layout pass reads voted_by_me and the votes list, marks the chosen button DOWN and
 * the others DEFAULT, copies each count into the child's metadata, and records the counts used
 * when a badge click opens the voters screen. Taps go through the parent class and are tagged with
 * the action vote.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interaction.TouchData;
import com.dorvania.framework.interfaces.ElementWithNotifications;
import com.dorvania.framework.interfaces.INotificationBadgeListener;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.State;
import com.dorvania.model.assets.Event;
import com.dorvania.model.toolbox.PropertyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container of linked vote buttons
 */
public class YublElementLinkedButtonView extends YublElementLinkedView implements IYublElementView, ITouchEventHandler, ElementWithNotifications {

    @SuppressWarnings("unused")
    private final String TAG = YublElementLinkedButtonView.class.getSimpleName();

    /**
     * Sum of child counts, recomputed on each layout; it stays 0 when there is exactly one child
     * view.
     */
    private int totalVotes;
    /**
     * Latest count per child element id, filled by updateSelection and read by goToVotedUsers;
     * entries are overwritten but never removed.
     */
    private HashMap<String, Integer> voteCounts;
    private Analytics analytics;


    public YublElementLinkedButtonView(@NonNull Context pContext,
                                       @NonNull ConversationObjectWrapper wrapper,
                                       @NonNull Analytics analytics) {

        super(pContext, wrapper, analytics);
        this.voteCounts = new HashMap<>();
        this.wrapper = wrapper;
        this.analytics = analytics;
    }

    @Override
    public void setElementWrapper(ElementWrapper elementWrapper) {
        // The size and centre values are written before the parent class applies the wrapper, so
        // it always lays this element out at 100 by 100 centred at 50,50, whatever the stored
        // values were.
        Map<String, Property> props = elementWrapper.getElement().properties();
        PropertyUtils.setOrUpdate(props, "width", 100.0);
        PropertyUtils.setOrUpdate(props, "height", 100.0);
        PropertyUtils.setOrUpdate(props, "center_x", 50.0);
        PropertyUtils.setOrUpdate(props, "center_y", 50.0);

        super.setElementWrapper(elementWrapper);

    }

    @Override
    public TouchData handleTapEvent(float pX, float pY) {
        TouchData tap = super.handleTapEvent(pX, pY);

        // A null result, where the parent class found no tap target, is returned unchanged.
        if (tap != null) {
            PropertyUtils.setOrUpdate(tap, "action", "vote");
        }

        return tap;
    }


    @Override
    public Message getPostingErrorMessage() {
        return null;
    }

    @Override
    public boolean handleRemoteEvent(RemoteEvent pRemoteEvent) {
        RemoteEvent.Type remoteEventType = RemoteEvent.Type.from(pRemoteEvent.getType());

        boolean handledEvent;
        // Only new or deleted radio interactions are handled; any other type returns false with no
        // change.
        if (RemoteEvent.Type.NEW_RADIO_INTERACTION.equals(remoteEventType)
                || RemoteEvent.Type.DELETE_RADIO_INTERACTION.equals(remoteEventType)) {

            String votedId = pRemoteEvent.getOptionId();

            List<ElementWrapper> linkedElements = elementWrapper.getLinkedElements();
            int numLinkedElements = linkedElements.size();

            if (votedId != null) {
                //get elements State
                int index = indexOfLinkedElement(votedId);
                // The option id must match a linked element; unknown ids skip the count update but
                // still trigger the reapply and the notification below.
                if (index != -1 && index < numLinkedElements) {
                    State state = elementWrapper.getStateData();
                    Map<String, Property> stateProperties = state.properties();
                    Map<String, Property> metadata = PropertyUtils.getOrCreate(stateProperties, "metadata", 1);

                    Property votesProp = metadata.get("votes");

                    // A missing votes list is created with one entry per linked element before any
                    // count is written.
                    if (votesProp == null) {
                        List<Property> cntList = new ArrayList<>(numLinkedElements);
                        for (int i=0; i < numLinkedElements; i++) {
                            Property countMap = new Property(new HashMap());
                            cntList.add(new Property(countMap));
                        }
                        votesProp = new Property(cntList);
                        metadata.put("votes", votesProp);
                    }

                    List<Property> votes = votesProp.asList();

                    Map<String, Property> selectedEntry = PropertyUtils.asMap(votes.get(index));
                    // The event's count replaces the stored value rather than adding to it.
                    // Example: an option matching the third linked element sets the count of votes
                    // entry 2 to the event's count.
                    PropertyUtils.setOrUpdate(selectedEntry, "count", pRemoteEvent.getCount());
                }
            }

            // Reapplying the wrapper pushes the updated state to the view; the next layout then
            // shows the new count through updateSelection.
            setElementWrapper(elementWrapper);

            handledEvent = true;

            Map<String, Property> notification = new HashMap<>(2);
            notification.put("user_id", new Property(pRemoteEvent.getUserId()));
            notification.put("voted_id", new Property(votedId));
            showNotification(notification, true);
            yublView.getYublWrapper().getStatus();
        } else {
            handledEvent = false;
        }

        return handledEvent;
    }

    @Override
    public void showNotification(Map<String, Property> notification, boolean networkAvailable) {
        // Children are scanned from last to first, and only the first vote button whose element id
        // equals voted_id receives the notification.
        String votedId = notification.get("voted_id").asString();
        if (votedId == null) return;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View childView = getChildAt(i);

            if (childView instanceof YublElementVoteButtonView) {
                YublElementVoteButtonView voteButtonView = (YublElementVoteButtonView) childView;

                ElementWrapper ew = voteButtonView.getElementWrapper();
                if (ew != null && votedId.equals(ew.getId())) {
                    voteButtonView.showNotification(notification, networkAvailable);

                    //break out of loop
                    return;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
        super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);

        // Runs after the children are laid out, so every layout re-syncs selection and counts from
        // the state data.
        updateSelection();
    }

    private void setContentDescriptions() {

    }

    /**
     * Child i is paired with votes entry i, so the order of child views is expected to match the
     * order of linked elements used in handleRemoteEvent.
     */
    private void updateSelection() {
        State childState = elementWrapper.getStateData();
        Map<String, Property> stateProperties = childState.properties();

        String votedByMe = PropertyUtils.asString(stateProperties.get("voted_by_me"), "");

        Map<String, Property> metadata = PropertyUtils.getOrCreate(stateProperties, "metadata");

        List<Property> votes = PropertyUtils.asList(metadata.get("votes"));

        totalVotes = 0;

        boolean isSingleButton = (getChildCount() == 1);

        //change the selected element state
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View childView = getChildAt(i);

            if (childView instanceof YublElementVoteButtonView) {
                final YublElementVoteButtonView elementView = (YublElementVoteButtonView) childView;

                // The listener is replaced on every pass and captures votedByMe as it was at that
                // pass.
                elementView.setBadgeDefaultListener(new INotificationBadgeListener() {
                    @Override
                    public void onBadgeClick() {
                        String parentElementId = elementWrapper.getId();
                        String childElementId = elementView.getElementWrapper().getId();

                        goToVotedUsers(parentElementId, childElementId, votedByMe);
                    }
                });
                final ElementWrapper ew = elementView.getElementWrapper();
                Event.Type state = ew.getState();
                Event.Type newState;
                boolean updateElement = false;

                // The child whose id equals voted_by_me is shown DOWN and every other child
                // DEFAULT.
                if (votedByMe.equals(ew.getId())) {
                    newState = Event.Type.DOWN;
                } else {
                    newState = Event.Type.DEFAULT;
                }

                if(!newState.equals(state)) {
                    ew.setState(newState);
                    updateElement = true;
                }

                Map<String, Property> ewProperties = ew.getStateData().properties();
                Map<String, Property> ewMetadata = PropertyUtils.getOrCreate(ewProperties, "metadata");

                Map<String, Property> votesMap = null;

                // Children beyond the end of the votes list keep their stored count and add
                // nothing to the total.
                if (votes.size() - 1 >= i) {
                    votesMap = votes.get(i).asMap();
                }

                if (votesMap != null) {

                    int newVotesCount = PropertyUtils.asInt(votesMap.get("count"), 0);
                    int oldVotesCount = PropertyUtils.asInt(ewMetadata.get("votes"), 0);

                    if(newVotesCount != oldVotesCount) {
                        PropertyUtils.setOrUpdate(ewMetadata, "votes", newVotesCount);
                        updateElement = true;
                    }
                    voteCounts.put(elementView.getElementWrapper().getId(), newVotesCount);
                    // Example: counts 3, 5 and 2 on three buttons give totalVotes 10, while a
                    // single button with 4 votes leaves totalVotes at 0 and stores 4 in
                    // voteCounts.
                    if (!isSingleButton) {
                        totalVotes += newVotesCount;
                    }
                }

                // A child is rebound only when its state or count changed, so a layout pass with
                // nothing new leaves the children as they are.
                if(updateElement) {
                    elementView.setElementWrapper(ew);
                }
            }
        }

    }



    /**
     * Linear search that returns the first linked element with a matching id, or -1 when none
     * matches.
     */
    private int indexOfLinkedElement(@NonNull String pElementId) {
        List<ElementWrapper> linkedElements = elementWrapper.getLinkedElements();

        int numLinkedElements = linkedElements.size();
        for (int i = 0; i < numLinkedElements; i++) {
            if (pElementId.equals(linkedElements.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private void goToVotedUsers(String parentElementId, String childElementId, String votedByMe) {
        // A child with no recorded count is passed as 0; totalVotes comes from the most recent
        // layout pass.
        Integer storedVotes = voteCounts.get(childElementId);
        int selectedChildVotes = storedVotes != null ? storedVotes : 0;
        Intent notifications = IntentUtils.newVotesIntent(getContext(), parentElementId, childElementId, votedByMe, totalVotes, selectedChildVotes);
        getContext().startActivity(notifications);
    }

}
