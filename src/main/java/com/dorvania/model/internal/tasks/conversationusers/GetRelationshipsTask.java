/*
 * Middle step of the chain: joins the crowd's user ids into one comma-separated string, asks for
 * relationships with those users, and removes each user who has a relationship whose getTo value
 * is "pendingRequest". When offline it skips the request and keeps the crowd unchanged. Then, with
 * no conversation id it publishes the crowd; with one, it submits GetConversationTask to trim
 * further. The crowd is edited in place and passed along as the same object.
 */
package com.dorvania.model.internal.tasks.conversationusers;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.Relationship;
import com.dorvania.model.User;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.tasks.Task;
import com.dorvania.model.toolbox.NetworkUtils;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("PackageVisibleField")
class GetRelationshipsTask extends Task<Crowd> {
    private final SharedModelConfig config;
    private final String conversationId;
    private final Crowd crowd;
    private final Uri subscriptionUri;

    public GetRelationshipsTask(@NonNull SharedModelConfig config, @Nullable String conversationId, @NonNull Crowd crowd, @NonNull Uri subscriptionUri) {
        super();
        setTag(GetFollowingUsersTask.TASK_TAG);

        this.config = config;
        this.conversationId = conversationId;
        this.crowd = crowd;
        this.subscriptionUri = subscriptionUri;
    }

    @Override
    public void run() {
        StringBuilder userIds = new StringBuilder();
        for (int i = 0; i < crowd.size(); i++) {
            User user = crowd.get(i);
            userIds.append(user.getId());

            // Separator goes only between ids: ids 7, 8, 9 give "7,8,9" with no trailing comma,
            // and a single user gives "7".
            if (i < crowd.size() - 1) {
                userIds.append(",");
            }
        }

        // The network check uses the config's context; offline, the relationship filter is skipped
        // rather than treated as a failure.
        if (NetworkUtils.isOnline(config.getContext())) {
            // Make the request for the pending relationships

            Model.users().relationships(userIds.toString(), new RelationshipListSubscriber());
        } else {

            // Offline, continue on

            onGotRelationships();
        }
    }

    /**
     * Shared continuation for the online path, after the subscriber completes, and the offline
     * path; decides between finishing here and handing off.
     */
    private void onGotRelationships() {
        // A null id means there is no conversation to compare against.
        if (conversationId == null) {
            // If there is no conversation then there is nothing else to do, notify success

            config.subscriptions().notifyUpdate(subscriptionUri, crowd);
            config.subscriptions().notifyComplete(subscriptionUri);
        } else {
            // If there is a conversation then submit the get conversation task now

            GetConversationTask task = new GetConversationTask(config, conversationId, crowd, subscriptionUri);
            config.tasks().submit(task);
        }
    }

    /*
        NESTED
     */

    private final class RelationshipListSubscriber extends CallbackSubscriber<List<Relationship>> {
        @Override
        public void onUpdate(Uri uri, List<Relationship> resource) {

            // First filter out the people that haven't accepted our following requests

            Iterator<User> iterator = crowd.iterator();
            // Users with a pending request are dropped; users with no relationship entry at all
            // are kept.
            while (iterator.hasNext()) {
                User user = iterator.next();
                if (isUserRelationshipPending(user, resource)) {
                    iterator.remove();
                }
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // A cancelled task neither publishes nor submits the next task.
            if (!isCancelled()) {
                onGotRelationships();
            }
        }

        @Override
        public void onError(Uri uri, Throwable throwable) {
            super.onError(uri, throwable);

            // The error is reported, and onGotRelationships is not called from this handler.
            config.subscriptions().notifyError(subscriptionUri, throwable);
        }

        private boolean isUserRelationshipPending(User user, List<Relationship> relationships) {
            for (Relationship relationship : relationships) {
                // Both conditions are needed: a relationship counts only for the user it names and
                // only when its getTo value is "pendingRequest"; the list is scanned once per
                // user.
                if ("pendingRequest".equals(relationship.getTo()) && (relationship.getUserId().equals(user.getId()))) {
                    return true;
                }
            }

            return false;
        }
    }
}
