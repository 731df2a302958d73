/*
 * Last step of the conversation-users chain: fetches the conversation by id, removes from the
 * given crowd each user whose id already appears in that conversation's crowd, then publishes the
 * trimmed crowd to the subscription URI. The crowd passed in is edited in place, so subscribers
 * receive the same instance the earlier task built. Fetch errors are reported to the same
 * subscription URI.
 */
package com.dorvania.model.internal.tasks.conversationusers;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.User;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.tasks.Task;

import java.util.Iterator;

class GetConversationTask extends Task<Conversation> {
    private final SharedModelConfig config;
    private final String conversationId;
    private final Crowd crowd;
    private final Uri subscriptionUri;

    public GetConversationTask(@NonNull SharedModelConfig config, @Nullable String conversationId, @NonNull Crowd crowd, @NonNull Uri subscriptionUri) {
        super();
        // Uses the tag of the task that starts the chain rather than one of its own, so every step
        // in the sequence carries the same tag.
        setTag(GetFollowingUsersTask.TASK_TAG);

        this.config = config;
        this.conversationId = conversationId;
        this.crowd = crowd;
        this.subscriptionUri = subscriptionUri;
    }

    @Override
    public void run() {
        Model.conversations().getConversation(conversationId, new GetConversationSubscriber());
    }

    /*
        NESTED
     */

    private final class GetConversationSubscriber extends CallbackSubscriber<Conversation> {
        /**
         * Holds the crowd between onUpdate and onComplete; it stays null if completion arrives
         * without any update.
         */
        private Crowd result;

        @Override
        public void onUpdate(Uri uri, Conversation resource) {

            // Filter out the people that are already in this conversation

            Crowd conversationCrowd = resource.getCrowd();
            // If the conversation has no crowd, nothing is removed and the full crowd is
            // published.
            if (conversationCrowd != null) {
                Iterator<User> iterator = crowd.iterator();
                while (iterator.hasNext()) {
                    User user = iterator.next();
                    if (isUserInCrowd(user, conversationCrowd)) {
                        // Removing through the iterator keeps the loop valid while the crowd
                        // shrinks.
                        iterator.remove();
                    }
                }
            }

            result = crowd;
        }

        @Override
        public void onComplete() {
            super.onComplete();

            // Notify subscriptions of the result

            if (!isCancelled()) {
                // Publication happens here, after completion, and is skipped entirely when the
                // task was cancelled.
                config.subscriptions().notifyUpdate(subscriptionUri, result);
                config.subscriptions().notifyComplete(subscriptionUri);
            }
        }

        @Override
        public void onError(Uri uri, Throwable throwable) {
            super.onError(uri, throwable);

            config.subscriptions().notifyError(subscriptionUri, throwable);
        }

        /**
         * Linear scan comparing ids with equals; each outer user rescans the whole conversation
         * crowd, so 10 users against 5 members is up to 50 comparisons.
         */
        private boolean isUserInCrowd(@NonNull User user, @NonNull Crowd crowd) {
            for (User crowdUser : crowd) {
                if (user.getId().equals(crowdUser.getId())) {
                    return true;
                }
            }

            return false;
        }
    }
}
