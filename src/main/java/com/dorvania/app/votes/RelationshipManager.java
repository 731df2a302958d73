/*
 * Fetches follow relationships for the users of a batch of interactions with one request, copies
 * each result onto the matching interaction's user, then tells a listener which adapter range
 * changed. The range is fixed at construction and passed back unchanged, so one instance serves
 * one batch.
 */
package com.dorvania.app.votes;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Interaction;
import com.dorvania.model.Model;
import com.dorvania.model.Relationship;
import com.dorvania.model.User;

import java.util.List;

class RelationshipManager {
    private final int positionStart;
    private final int itemCount;

    public RelationshipManager(int positionStart, int itemCount) {
        this.positionStart = positionStart;
        this.itemCount = itemCount;
    }

    /**
     * Returns without calling the listener when the list is empty, when the joined ID string is
     * empty, or when the response list is null.
     */
    public void fetchRelationships(@NonNull final List<Interaction> interactions, @NonNull final Listener listener) {
        if (interactions.isEmpty()) {
            return;
        }

        // For users with IDs u1 and u2 this yields "u1,u2"; a separator follows every ID but the
        // last.
        final String userIDs = buildUserIDList(interactions);
        if (TextUtils.isEmpty(userIDs)) {
            return;
        }

        Model.users().relationships(userIDs, new CallbackSubscriber<List<Relationship>>() {
            @Override
            public void onUpdate(Uri uri, List<Relationship> relationships) {
                if (relationships != null) {
                    applyRelationships(relationships, interactions);
                    listener.onRelationshipsApplied(positionStart, itemCount);
                }
            }
        });
    }

    @NonNull
    private String buildUserIDList(@NonNull List<Interaction> interactions) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < interactions.size(); i++) {
            Interaction interaction = interactions.get(i);
            builder.append(interaction.getUser().getId());
            if (i < interactions.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    private void applyRelationships(@NonNull List<Relationship> relationships,
                                    @NonNull List<Interaction> interactions) {
        if (relationships.isEmpty()) {
            return;
        }

        // For each relationship, only the first interaction whose user ID matches gets both
        // directions set; later interactions with the same user stay unchanged because of the
        // break.
        for (Relationship relationship : relationships) {
            final String userId = relationship.getUserId();
            for (Interaction interaction : interactions) {
                User interactionUser = interaction.getUser();
                if (interactionUser.getId().equals(userId)) {
                    interactionUser.setRelationshipFrom(relationship.getFrom());
                    interactionUser.setRelationshipTo(relationship.getTo());
                    break;
                }
            }
        }
    }

    /**
     * Receives the range given to the constructor once relationships are applied.
     */
    interface Listener {
        void onRelationshipsApplied(int positionStart, int itemCount);
    }
}
