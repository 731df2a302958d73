/*
 * Entry point of the conversation-users chain: requests the "@following" crowd for user "me",
 * drops users whose type name is "celebrity" or "brand", and hands the rest to
 * GetRelationshipsTask, which may in turn submit GetConversationTask. Each step passes on the same
 * config, conversation id and subscription URI, so whichever step finishes reports to the
 * subscriber who asked. An empty result short-circuits the chain and is published right here.
 */
package com.dorvania.model.internal.tasks.conversationusers;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.User;
import com.dorvania.model.UserType;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class GetFollowingUsersTask extends Task<Crowd> {
    /**
     * Tag set on this task and also on both later tasks in the chain.
     */
    public static final String TASK_TAG = "get_conversation_users";

    private final SharedModelConfig config;
    private final String conversationId;
    private final Uri subscriptionUri;

    public GetFollowingUsersTask(@NonNull SharedModelConfig config, @Nullable String conversationId, @NonNull Uri subscriptionUri) {
        super();
        setTag(TASK_TAG);

        this.config = config;
        this.conversationId = conversationId;
        this.subscriptionUri = subscriptionUri;
    }

    @Override
    public void run() {
        Map<String, String> properties = new HashMap<String, String>();
        // The properties map carries request parameters; "me" and "@following" are passed to the
        // users model as given.
        properties.put("user_id", "me");
        Model.users().getCrowd("@following", properties, new CrowdSubscriber());
    }

    /*
        NESTED
     */

    private final class CrowdSubscriber extends CallbackSubscriber<Crowd> {
        /**
         * Filtered crowd from the latest update; each update replaces it rather than adding to it,
         * so the last one is what gets passed on.
         */
        private Crowd crowd;

        @Override
        public void onUpdate(Uri uri, Crowd crowd) {
            this.crowd = filterUndesirables(crowd);
        }

        @Override
        public void onComplete() {
            super.onComplete();

            if (!isCancelled()) {
                // Make sure the crowd is not null before we use it

                if (crowd == null) {
                    // A completion with no update still yields a result: an empty crowd, which
                    // then takes the branch below that publishes an empty update.
                    crowd = new Crowd();
                }

                // A non-empty crowd goes on to the relationship check, and nothing is published
                // here in that case; the next task does it.
                if (crowd.size() > 0) {
                    GetRelationshipsTask task = new GetRelationshipsTask(config, conversationId, crowd, subscriptionUri);
                    config.tasks().submit(task);
                } else {
                    // Update the result with no data and notify completion

                    config.subscriptions().notifyUpdate(subscriptionUri, crowd);
                    config.subscriptions().notifyComplete(subscriptionUri);
                }
            }
        }

        @Override
        public void onError(Uri uri, Throwable throwable) {
            super.onError(uri, throwable);

            // This handler submits no next task; it only reports the error to the subscriber.
            config.subscriptions().notifyError(subscriptionUri, throwable);
        }

        @NonNull
        private Crowd filterUndesirables(@NonNull Crowd crowd) {
            // Builds a new crowd instead of editing the input; for example [user, brand, user]
            // gives a crowd of 2 users.
            Crowd result = new Crowd();

            for (User user : crowd) {
                if (!isUserCelebrityOrBrand(user)) {
                    result.add(user);
                }
            }

            return result;
        }

        private boolean isUserCelebrityOrBrand(User user) {
            UserType userType = user.getType();
            // Users with no type are kept.
            if (userType != null) {
                String type = userType.getName();
                return "celebrity".equals(type) || "brand".equals(type);
            }

            return false;
        }
    }
}
