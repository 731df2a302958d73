/*
 * Row view for one voting user: binds profile image, full name, formatted update time and follow
 * controls from an Interaction, and forwards clicks to the presenter. bind stores the interaction
 * and the relationship state it derived, which onClick later passes on, so clicks act on whatever
 * was last bound. The follow button's image comes from that state, and the accept button shows
 * only for a pending approval.
 */
package com.dorvania.app.votes;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.crowd.FollowManager;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.framework.utils.FormattingUtils;
import com.dorvania.model.Interaction;
import com.dorvania.model.Model;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.DataUtils;
import com.dorvania.yubl.R;

class VotesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView profileImageView;
    private final TextView nameTextView;
    private final TextView eventTimeTextView;
    private final ImageView followButton;
    private final ImageView acceptFollow;

    /**
     * State passed to onFollowClick; set in bind from the outgoing relationship, or from the
     * incoming one when it is pendingApproval.
     */
    private String relationship;
    private Interaction interaction;

    private final VotesPresenter presenter;
    private final int imageSize;

    public VotesViewHolder(View itemView, @NonNull VotesPresenter presenter, int imageSize) {
        super(itemView);
        profileImageView = (ImageView) itemView.findViewById(R.id.contact_profile_picture);
        nameTextView = (TextView) itemView.findViewById(R.id.text_view_name);
        eventTimeTextView = (TextView) itemView.findViewById(R.id.text_view_event_time);
        followButton = (ImageView) itemView.findViewById(R.id.follow_user_button);
        acceptFollow = (ImageView) itemView.findViewById(R.id.follow_accept_button);

        this.presenter = presenter;
        this.imageSize = imageSize;

        // One listener handles all three views, told apart by view ID in onClick.
        itemView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        acceptFollow.setOnClickListener(this);
    }

    public void bind(Interaction interaction) {
        this.interaction = interaction;

        // The image loader receives the thumbnail size computed once by the adapter.
        ImageLoader.loadUserProfileImage(interaction.getUser(), imageSize, profileImageView);

        final String fullName = DataUtils.getUserFullName(interaction.getUser());
        nameTextView.setText(fullName);

        final String date = FormattingUtils.recentDateFormat(interaction.getUpdateAt());
        eventTimeTextView.setText(date);

        final User user = interaction.getUser();
        if (user != null)  {
            relationship = user.getRelationshipTo();
            boolean isMe = Model.account().isCurrentUser(user.getId());
            // Follow controls are hidden for the current user and when no outgoing relationship is
            // known.
            if (!isMe && !TextUtils.isEmpty(relationship)) {
                int imageId;
                // An incoming pending approval takes precedence: its state drives the button image
                // and the accept button appears.
                if ("pendingApproval".equals(user.getRelationshipFrom())) {
                    relationship = user.getRelationshipFrom();
                    imageId = FollowManager.getFollowingImageId(relationship);
                    acceptFollow.setVisibility(View.VISIBLE);
                } else {
                    relationship = user.getRelationshipTo();
                    imageId = FollowManager.getFollowingImageId(relationship);
                    acceptFollow.setVisibility(View.GONE);
                }
                // A zero image ID hides the follow button instead of setting an empty image.
                if (imageId != 0) {
                    followButton.setImageResource(imageId);
                    followButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.GONE);
                }
            } else {
                followButton.setVisibility(View.GONE);
                acceptFollow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.follow_user_button) {
            presenter.onFollowClick(interaction.getUser(), relationship);
        } else if (view.getId() == R.id.follow_accept_button) {
            presenter.onAcceptFollowClick(interaction.getUser());
        } else {
            // Any other click, including on the row itself, goes to the presenter as a profile
            // click for this user.
            presenter.onProfileImageClick(interaction.getUser());
        }
    }
}
