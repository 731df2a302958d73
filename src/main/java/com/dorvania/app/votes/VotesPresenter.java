/*
 * Loads vote interactions for one child element page by page, keeps them in one growing list that
 * the adapter reads, and reports inserted or changed ranges through Callbacks. Each response is
 * sorted newest first and appended, then a relationship fetch reports the same range as updated.
 * Paging uses the oldest loaded interaction's timestamp as the before bound, with PagingInfo and a
 * success counter preventing repeat requests. Follow actions go through a FollowManager whose
 * callbacks locate the user's row and report it as changed.
 */
package com.dorvania.app.votes;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.crowd.FollowManager;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Interaction;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.internal.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class VotesPresenter {
    /**
     * Both the request size and the threshold for a full page: a response with fewer items ends
     * paging.
     */
    private static final int PAGE_SIZE = 20;

    private final Context context;
    private final Callbacks callbacks;
    private final FollowManager followManager;
    private final String parentElementId;
    private final String childElementId;

    /**
     * The single list shared with the adapter; items are only appended, so existing positions stay
     * stable.
     */
    private final List<Interaction> interactions;
    private final PagingInfo pagingInfo;

    /**
     * Counts responses delivered through onUpdate, null ones included but not errors; used to skip
     * duplicate page requests.
     */
    private int successfulPagesRequested;
    /**
     * Set before each request and cleared by either subscriber callback, so at most one load runs
     * at a time.
     */
    private boolean requestInProgress;

    private final Subscriber<List<Interaction>> interactionSubscriber = new CallbackSubscriber<List<Interaction>>() {
        @Override
        public void onUpdate(Uri uri, List<Interaction> interactions) {
            successfulPagesRequested++;
            requestInProgress = false;
            if (interactions != null) {
                // Sorting is by update time, descending, so the batch's last element is its oldest
                // and serves as the next page bound.
                Collections.sort(interactions, new InteractionComparator());
                updatePagingInfo(interactions);
                deliverInteractions(interactions);
            } else {
                // A null response stops paging but still counts as a successful page.
                pagingInfo.setHasMorePages(false);
            }
        }

        @Override
        public void onError(Uri uri, Throwable error) {
            super.onError(uri, error);
            requestInProgress = false;
            // After an error paging stays open and the boundary is cleared, so a later scroll can
            // retry without the end-of-data check.
            pagingInfo.setHasMorePages(true);
            pagingInfo.setLastRequestedInteraction(null);
        }

        // Example: a full page of 20 whose oldest item has the same update time as the interaction
        // the request was bounded by is taken as nothing older, so paging stops; a different time
        // keeps it open, as does a full page with no boundary.
        private void updatePagingInfo(List<Interaction> interactions) {
            if (interactions.size() < PAGE_SIZE) {
                pagingInfo.setHasMorePages(false);
            } else {
                Interaction requestedInteraction = pagingInfo.getLastRequestedInteraction();
                pagingInfo.setLastRequestedInteraction(null);
                if (requestedInteraction == null) {
                    pagingInfo.setHasMorePages(true);
                } else {
                    Interaction oldestInteraction = interactions.get(interactions.size() - 1);
                    pagingInfo.setHasMorePages(
                            !oldestInteraction.getUpdateAt().equals(requestedInteraction.getUpdateAt()));
                }
            }
        }
    };

    public VotesPresenter(@NonNull  Context context,
                          @NonNull Callbacks callbacks,
                          @NonNull String parentElementId,
                          @NonNull String childElementId,
                          @NonNull Analytics analytics) {
        this.context = context;
        this.callbacks = callbacks;
        // The presenter receives follow results through its own FollowHandler.
        followManager = new FollowManager(new FollowHandler(), analytics);
        this.parentElementId = parentElementId;
        this.childElementId = childElementId;

        interactions = new ArrayList<Interaction>();
        pagingInfo = new PagingInfo();
    }

    @NonNull
    public List<Interaction> getInteractions() {
        return interactions;
    }

    public void requestFirstPage() {
        // Only one successful first page is ever loaded; repeat calls from onStart do nothing
        // after that.
        if (!requestInProgress && successfulPagesRequested < 1) {
            requestInProgress = true;

            // Page for first N interactions.
            final Request.Pagination pagination = new Request.Pagination();
            pagination.setPageSize(PAGE_SIZE);

            Model.interactions().voteButton().getInteractions(
                    parentElementId,
                    childElementId,
                    pagination,
                    interactionSubscriber);
        }
    }

    public void requestNextPage(int totalItemCount) {
        // Three gates: no load running, PagingInfo allows more, and the visible count does not map
        // to a page already received.
        if (!requestInProgress
                && pagingInfo.hasMorePages()
                && !isPageAlreadyRequested(totalItemCount)) {
            final Request.Pagination pagination = getNextRequestPage();
            if (pagination != null) {
                requestInProgress = true;
                // Unsubscribes the shared subscriber before reusing it for the next request.
                Model.unsubscribe(interactionSubscriber);
                Model.interactions().voteButton().getInteractions(
                        parentElementId,
                        childElementId,
                        pagination,
                        interactionSubscriber);
            }
        }
    }

    public void onProfileImageClick(User user) {
        callbacks.onProfileImageClick(user);
    }

    public void onFollowClick(final User user, final String existingState) {
        // Unfollowing from a following or pending state is confirmed through a dialog first; any
        // other state updates at once.
        if ("following".equals(existingState) ||
                "pendingRequest".equals(existingState)) {
            // Show a 'remove follow' dialog to check if the user really wants to unfollow.
            followManager.showUnfollowConfirmDialog(context, new Runnable() {
                @Override
                public void run() {
                    followManager.updateFollowStatus(user, existingState);
                }
            });
        } else {
            followManager.updateFollowStatus(user, existingState);
        }
    }

    public void onAcceptFollowClick(User user) {
        followManager.acceptFollow(user);
    }

    /**
     * Refreshes one user's relationship; a user not in the list is ignored, and only that row is
     * reported as changed.
     */
    public void getRelationship(@NonNull String userId) {
        final Pair<Interaction, Integer> pair = getUserPosition(userId);
        if (pair != null) {
            final List<Interaction> interactions = new ArrayList<>();
            interactions.add(pair.first);

            new RelationshipManager(pair.second, 1).fetchRelationships(interactions, new RelationshipManager.Listener() {
                @Override
                public void onRelationshipsApplied(int positionStart, int itemCount) {
                    callbacks.onInteractionsUpdated(positionStart, itemCount);
                }
            });
        }
    }

    private boolean isPageAlreadyRequested(int totalItems) {
        // Ceiling of totalItems / PAGE_SIZE: 40 items give 2 and 45 give 3, so with 2 successful
        // pages 40 items allows a request while 20 items (index 1) counts as already requested.
        int pageIndex = (totalItems / PAGE_SIZE) + ((totalItems % PAGE_SIZE) != 0 ? 1 : 0);
        return pageIndex < successfulPagesRequested;
    }

    private Request.Pagination getNextRequestPage() {
        // The last item in the list is taken as the oldest; each batch is sorted newest first
        // before being appended.
        final Interaction oldestInteraction = interactions.get(interactions.size() - 1);
        final Request.Pagination pagination = new Request.Pagination();
        pagination.setBefore(oldestInteraction.getUpdateAt().getTime());
        pagination.setPageSize(PAGE_SIZE);
        // Remembered so updatePagingInfo can compare it with the oldest item of the response.
        pagingInfo.setLastRequestedInteraction(oldestInteraction);
        return pagination;
    }

    private Pair<Interaction, Integer> getUserPosition(@NonNull String userId) {
        for (int i = 0; i < interactions.size(); i++) {
            Interaction interaction = interactions.get(i);
            if (userId.equals(interaction.getUser().getId())) {
                return new Pair<>(interaction, i);
            }
        }
        return null;
    }

    private void deliverInteractions(@NonNull final List<Interaction> interactions) {
        // The start position is the list size before appending: with 20 loaded and 20 new, rows 20
        // to 39 are inserted.
        final int positionStart = this.interactions.size();
        final int itemCount = interactions.size();
        this.interactions.addAll(interactions);
        callbacks.onInteractionsInserted(positionStart, itemCount);
        // Relationships for just this batch are fetched after insertion and reported as an update
        // of the same range.
        new RelationshipManager(positionStart, itemCount).fetchRelationships(interactions, new RelationshipManager.Listener() {
            @Override
            public void onRelationshipsApplied(int positionStart, int itemCount) {
                callbacks.onInteractionsUpdated(positionStart, itemCount);
            }
        });
    }

    private final class InteractionComparator implements Comparator<Interaction> {
        @Override
        public int compare(Interaction lhs, Interaction rhs) {
            // Negating compareTo gives newest first.
            return lhs.getUpdateAt().compareTo(rhs.getUpdateAt()) * -1;
        }
    }

    private final class FollowHandler implements FollowManager.FollowManagerCallback {
        @Override
        public void onUserUpdated(User user) {
            if (user != null) {
                updateUser(user);
            }
        }

        @Override
        public void onFollowRejected(User user) {
            if (user != null) {
                // A rejected follow resets the outgoing relationship before the row is redrawn.
                user.setRelationshipFrom("notFollowing");
                updateUser(user);
            }
        }

        @Override
        public void onError() {
            callbacks.onFollowError();
        }

        /**
         * Only the first row for this user is reported, and only if the user is in the list.
         */
        private void updateUser(@NonNull User user) {
            final String userId = user.getId();
            int position = -1;
            for (int i = 0; i < interactions.size(); i++) {
                Interaction interaction = interactions.get(i);
                if (userId.equals(interaction.getUser().getId())) {
                    position = i;
                    break;
                }
            }
            if (position > -1) {
                callbacks.onInteractionsUpdated(position, 1);
            }
        }
    }

    interface Callbacks {
        void onInteractionsInserted(int positionStart, int itemCount);

        void onInteractionsUpdated(int positionStart, int itemCount);

        void onFollowError();

        void onProfileImageClick(@NonNull User user);
    }
}
