/*
 * Backs a RecyclerView of user relationships. setUserRelationships replaces the held list and
 * redraws, and onBindViewHolder hands each row's entry to its ViewHolder. Taps go into one of six
 * PublishSubjects, which callers read through the on...Stream methods. Each ViewHolder keeps the
 * entry it last bound, so a tap reports the row's current entry. The relationship button's label
 * and its tap both switch on the same relationship value, so a new relationship kind needs both
 * switches changed. A PublishSubject passes on only the events that come after a subscription, so
 * taps made before a caller subscribes are lost.
 */
package com.dorvania.app.feature.relations.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.feature.feed.ui.ProfileImageView;
import com.dorvania.app.feature.relations.api.UserRelationship;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * One row per user relationship: picture, name, username, accept and reject for a user asking to
 * follow, and a button whose tap depends on the relationship. Taps come out as streams.
 */
class RelationsAdapter extends RecyclerView.Adapter<RelationsAdapter.ViewHolder> {
    /**
     * Built once from the constructor's context and reused for every row.
     */
    private final LayoutInflater inflater;
    /**
     * The adapter owns this list. Callers' lists are copied into it, so later changes to their
     * lists do not reach the rows until setUserRelationships runs again.
     */
    private final List<UserRelationship> userRelationships = new ArrayList<>();

    /**
     * The subjects live as long as the adapter and are never completed here. Every stream except
     * unfollow carries only the user id; unfollow carries the whole relationship entry.
     */
    private final PublishSubject<String> showProfileSubject = PublishSubject.create();
    private final PublishSubject<String> followUserSubject = PublishSubject.create();
    private final PublishSubject<String> cancelPendingFollowSubject = PublishSubject.create();
    private final PublishSubject<UserRelationship> unfollowUserSubject = PublishSubject.create();
    private final PublishSubject<String> rejectUserSubject = PublishSubject.create();
    private final PublishSubject<String> acceptUserSubject = PublishSubject.create();

    RelationsAdapter(@NonNull Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows with this list.
     */
    void setUserRelationships(@NonNull List<UserRelationship> userRelationships) {
        // Clearing first means an empty argument empties the view. notifyDataSetChanged redraws
        // every row because no per-item diff is made.
        this.userRelationships.clear();
        this.userRelationships.addAll(userRelationships);
        notifyDataSetChanged();
    }

    @NonNull
    Observable<String> onShowProfileStream() {
        // Each stream method returns its subject typed as Observable, so callers subscribe to it
        // rather than emit into it.
        return showProfileSubject;
    }

    @NonNull
    Observable<String> onFollowUserStream() {
        return followUserSubject;
    }

    @NonNull
    Observable<String> onCancelPendingFollowStream() {
        return cancelPendingFollowSubject;
    }

    @NonNull
    Observable<UserRelationship> onUnfollowUserStream() {
        return unfollowUserSubject;
    }

    @NonNull
    Observable<String> onRejectUserStream() {
        return rejectUserSubject;
    }

    @NonNull
    Observable<String> onAcceptUserStream() {
        return acceptUserSubject;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row gets its layout params.
        return new ViewHolder(inflater.inflate(R.layout.relations_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the list from the last setUserRelationships call; getItemCount
        // reports that list's size.
        holder.bind(userRelationships.get(position));
    }

    @Override
    public int getItemCount() {
        return userRelationships.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ProfileImageView profileImage;
        private final TextView nameText;
        private final TextView usernameText;
        private final ImageView acceptButton;
        private final ImageView rejectButton;
        private final RelationshipButton relationshipButton;

        private UserRelationship userRelationship;

        /**
         * Listeners are set once per holder, not on each bind. Each one reads the userRelationship
         * field at tap time, so a recycled holder reports whatever entry was bound last.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = (ProfileImageView) itemView.findViewById(R.id.relations_item_profileimageview);
            nameText = (TextView) itemView.findViewById(R.id.relations_item_name);
            usernameText = (TextView) itemView.findViewById(R.id.relations_item_username);
            acceptButton = (ImageView) itemView.findViewById(R.id.relations_item_accept);
            rejectButton = (ImageView) itemView.findViewById(R.id.relations_item_reject);
            relationshipButton = (RelationshipButton) itemView.findViewById(R.id.relations_item_relationshipbutton);

            // A tap on the row itself, outside the buttons, sends the user id to the profile
            // stream.
            itemView.setOnClickListener(view -> showProfileSubject.onNext(userRelationship.userId()));
            acceptButton.setOnClickListener(view -> acceptUserSubject.onNext(userRelationship.userId()));
            rejectButton.setOnClickListener(view -> rejectUserSubject.onNext(userRelationship.userId()));
            relationshipButton.setOnClickListener(view -> {
                // Mirrors the switch in bind: none emits a follow, following emits the whole entry
                // for unfollow, and pending emits a cancel. Any other relationship emits nothing,
                // and bind hides the button in that case.
                switch (userRelationship.relationship()) {
                    case UserRelationship.RELATIONSHIP_NONE:
                        followUserSubject.onNext(userRelationship.userId());
                        break;
                    case UserRelationship.RELATIONSHIP_FOLLOWING:
                        unfollowUserSubject.onNext(userRelationship);
                        break;
                    case UserRelationship.RELATIONSHIP_PENDING:
                        cancelPendingFollowSubject.onNext(userRelationship.userId());
                        break;
                }
            });
        }

        /**
         * The entry is stored before the views are filled, so the click listeners see this row's
         * entry.
         */
        void bind(@NonNull UserRelationship userRelationship) {
            this.userRelationship = userRelationship;

            profileImage.setUi(userRelationship.firstName(), userRelationship.lastName(),
                    userRelationship.profileImage(), null);
            // The two name parts are joined with one space, so "Ann" and "Lee" give "Ann Lee".
            nameText.setText(userRelationship.firstName() + " " + userRelationship.lastName());
            usernameText.setText(userRelationship.username());

            // Accept and reject share one visibility: both show only when this user asked to
            // follow you, and GONE removes both from the layout otherwise.
            final int requestVisibility = userRelationship.hasRequestToFollowYou() ? View.VISIBLE : View.GONE;
            acceptButton.setVisibility(requestVisibility);
            rejectButton.setVisibility(requestVisibility);

            // Blocked users and the current user (both 3) get no button. While a request is on its
            // way the button stays shown but takes no taps.
            switch (userRelationship.relationship()) {
                case UserRelationship.RELATIONSHIP_NONE:
                    showRelationshipButton(R.string.relations_button_follow, false);
                    break;
                case UserRelationship.RELATIONSHIP_FOLLOWING:
                    // The second argument chooses the secondary style: the follow label is the
                    // only one shown without it.
                    showRelationshipButton(R.string.relations_button_following, true);
                    break;
                case UserRelationship.RELATIONSHIP_PENDING:
                    showRelationshipButton(R.string.relations_button_pending, true);
                    break;
                default:
                    relationshipButton.setVisibility(View.GONE);
                    break;
            }
            // This runs after the switch in every case, hidden button included, because a recycled
            // holder may still have the enabled state of its previous entry.
            relationshipButton.setEnabled(!userRelationship.hasPendingRequest());
        }

        /**
         * Visibility is set on each call because a recycled holder may have been hidden by the
         * default case in bind.
         */
        private void showRelationshipButton(int text, boolean secondary) {
            relationshipButton.setVisibility(View.VISIBLE);
            relationshipButton.setText(text);
            relationshipButton.setSecondary(secondary);
        }
    }
}
