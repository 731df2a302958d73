/*
 * Pages through the users who picked one option of a vote and turns each one into a
 * UserRelationship for the relations feature. Each page fetches interactions, then fetches
 * relationships for those interactions' users in one call, then matches the two lists by user id
 * and maps the follow states to a numeric type. The mutable fields beforeTime and hasNextPage hold
 * the paging cursor and are updated as each page emits. firstPage must have emitted a non-empty
 * page before nextPage is called. The option text, total and percentage are stored only to be read
 * back.
 */
package com.dorvania.app.feature.interactions.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.Pair;

import com.dorvania.app.common.DateTimeUtils;
import com.dorvania.app.feature.interactions.api.model.Interaction;
import com.dorvania.app.feature.interactions.api.model.Relationship;
import com.dorvania.app.feature.relations.api.RelationsServiceAdapter;
import com.dorvania.app.feature.relations.api.UserRelationship;
import com.dorvania.app.feature.yubl.api.model.User;
import com.dorvania.app.toolbox.StringUtils;
import com.dorvania.app.user.UserSettings;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class InteractionsRelationsAdapter implements RelationsServiceAdapter {

    /**
     * Page size, sent as the max query parameter on every request.
     */
    @VisibleForTesting
    static final int MAX_ITEMS = 30;

    private final String groupId;
    private final String optionId;
    private final int totalItems;
    private final int percentage;
    private final InteractionsApi api;
    private final UserSettings userSettings;
    /**
     * Stores the timestamp string of the last item on the most recent non-empty page. It is null
     * before the first page and after an empty page.
     */
    private String beforeTime;
    /**
     * Starts false. It becomes true after any non-empty page, even a short one, so paging ends
     * only when a request returns an empty page or fails.
     */
    private boolean hasNextPage;
    private final String optionText;

    public InteractionsRelationsAdapter(@NonNull String groupId,
                                        @NonNull String optionId,
                                        @Nullable String optionText,
                                        int totalItems,
                                        int percentage,
                                        @NonNull InteractionsApi api,
                                        @NonNull UserSettings userSettings) {
        this.groupId = groupId;
        this.optionId = optionId;
        this.optionText = optionText;
        this.totalItems = totalItems;
        this.percentage = percentage;
        this.userSettings = userSettings;
        this.api = api;
    }

    @Nullable
    public String getOptionText() {
        return optionText;
    }

    public int getTotal() {
        return totalItems;
    }

    public int getPercentage() {
        return percentage;
    }

    @Override
    @NonNull
    public Observable<List<UserRelationship>> firstPage() {
        // Clears the cursor so that a restart does not resume from an older position.
        beforeTime = null;
        return getPageAndUpdateCursor(null);
    }

    @Override
    public boolean hasNextPage() {
        return hasNextPage;
    }

    @Override
    @NonNull
    public Observable<List<UserRelationship>> nextPage() {
        // The cursor is null if no page has emitted yet or if the last page was empty.
        if (beforeTime == null) throw new IllegalStateException("beforeTime is null.");
        // Converts the stored timestamp string into the Long that the before parameter takes.
        Long beforeTime = DateTimeUtils.parseToEpochTime(this.beforeTime);
        return getPageAndUpdateCursor(beforeTime);
    }

    @NonNull
    private Observable<List<UserRelationship>> getPageAndUpdateCursor(@Nullable Long before) {
        // Nothing runs and the cursor does not move until the returned Observable is subscribed.
        // The first flatMap pairs each interactions list with its relationships, which the mapping
        // step needs together.
        return api
            .getVoteInteractions(groupId, optionId, MAX_ITEMS, before, null)
            .flatMap(
                interactions -> getRelationships(interactions),
                (interactions, relationships) -> Pair.create(interactions, relationships))
            .flatMap(mapToUserRelationships())
            .doOnError(throwable -> hasNextPage = false)
            .doOnNext(listOfUserRelations -> {
                // The last item's timestamp, which is the interaction's updatedAt, becomes the
                // next cursor. For example, a page whose last item has updatedAt T makes nextPage
                // request before set to the epoch value of T.
                int size = listOfUserRelations.size();
                if (size == 0) {
                    this.beforeTime = null;
                    this.hasNextPage = false;
                } else {
                    UserRelationship lastItem = listOfUserRelations.get(size - 1);
                    this.beforeTime = lastItem.timestamp();
                    this.hasNextPage = true;
                }
            });
    }

    @NonNull
    private Func1<Pair<List<Interaction>, List<Relationship>>, Observable<? extends List<UserRelationship>>> mapToUserRelationships() {
        return interactionRelationshipPairs -> {
            List<Interaction> interactions = interactionRelationshipPairs.first;
            List<Relationship> relationships = interactionRelationshipPairs.second;

            // When no relationships come back, the page maps to an empty list, and doOnNext then
            // ends paging even if interactions were present.
            if (relationships.isEmpty()) {
                return Observable.just(Collections.emptyList());
            }

            // Each interaction takes the first relationship whose id equals its user's id. If none
            // matches, first() emits NoSuchElementException, which fails the whole page and clears
            // hasNextPage through doOnError.
            return Observable
                .from(interactions)
                .flatMap(
                    interaction -> Observable
                        .from(relationships)
                        .filter(
                            relationship -> relationship.id().equals(interaction.user().id()))
                        .first(),
                    (interaction, relationship) ->
                        createUserRelationship(
                            interaction.user(),
                            interaction.updatedAt(),
                            relationship.from(),
                            relationship.to()))
                .toList();
        };
    }

    @NonNull
    private UserRelationship createUserRelationship(
        @NonNull User user,
        @NonNull String updatedAt,
        @NonNull String from,
        @NonNull String to) {
        // Type 3 is used for the current user, for a from state of "blocked" and for any
        // unrecognised to state. Otherwise the to state picks the type.
        int userRelationship;
        boolean hasRequestToFollowYou;

        if (user.id().equals(userSettings.userId())) {
        	userRelationship = 3;
        	hasRequestToFollowYou = false;
        } else {
	    switch (from) {
	        // The from state sets only the request flag here. For example, from "pendingApproval"
	        // with to "notFollowing" gives type 0 with the flag true.
	        case "pendingApproval":
	        	hasRequestToFollowYou = true;
			userRelationship = RelationshipStatusToType(to);
			break;
	        case "blocked":
	        	userRelationship = 3;
	        	hasRequestToFollowYou = false;
			break;
	        default:
	        	hasRequestToFollowYou = false;
			userRelationship = RelationshipStatusToType(to);
			break;
	    }
	}

        return UserRelationship.newInstance(
                user.id(), user.username(), user.first_name(), user.last_name(),
        	user.profile_image(), updatedAt, userRelationship, hasRequestToFollowYou);
    }

    /**
     * Maps to "following" to 1, "pendingRequest" to 2 and "notFollowing" to 0, and any other value
     * to 3.
     */
    private int RelationshipStatusToType(@NonNull String to) {
	int userRelationship;
	switch (to) {
            case "following":
                userRelationship = 1;
                break;
            case "pendingRequest":
                userRelationship = 2;
                break;
            case "notFollowing":
                userRelationship = 0;
                break;
            default: // Ignore other states
                userRelationship = 3;
        }
	return userRelationship;
    }

    @NonNull
    private Observable<List<Relationship>> getRelationships(
        @NonNull List<Interaction> interactions) {
        // An empty page returns an empty list without making a network call.
        if (interactions.isEmpty()) {
            return Observable.just(Collections.emptyList());
        }

        // Gathers the ids of the interactions' users into one comma-joined string, so each page
        // makes one relationships request.
        return Observable
            .from(interactions)
            .map(interaction -> interaction.user().id())
            .toList()
            .map(userIds -> StringUtils.join(",", userIds))
            .flatMap(userIds -> api.getRelationships(userIds));
    }
}
