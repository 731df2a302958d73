/*
 * Fills one user row with profile image, full name, a second line and follow/accept buttons, and
 * reports clicks to an OnItemClickListener. bind stores the user and relationship state that
 * onClick later hands to the listener, so a click always reports the most recently bound user. The
 * crowdId given to bind chooses the second line (distance for "@nearby", otherwise the username)
 * and decides whether the accept button may appear.
 */
package com.dorvania.app.findpeople;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.crowd.FollowManager;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.framework.utils.FormattingUtils;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.DataUtils;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private User user;
	private UserListAdapter.OnItemClickListener listener;
	private View rootView;
	private ImageView imageView;
	private TextView textViewName;
	private TextView textViewUsername;
	private ImageView buttonFollow;
	private ImageView buttonAccept;
	private String relationship;

	public UserViewHolder(final View itemView, UserListAdapter.OnItemClickListener listener) {
		super(itemView);
		this.rootView = itemView;
		this.imageView = (ImageView) itemView.findViewById(R.id.contact_profile_picture);
		this.textViewName = (TextView) itemView.findViewById(R.id.text_view_name);
		this.textViewUsername = (TextView) itemView.findViewById(R.id.text_view_username);
		this.buttonFollow = (ImageView) itemView.findViewById(R.id.follow_user_button);
		this.buttonAccept = (ImageView) itemView.findViewById(R.id.follow_accept_button);
		this.listener = listener;

		// The row and both buttons share one handler, and onClick tells them apart by view id.
		itemView.setOnClickListener(this);
		buttonFollow.setOnClickListener(this);
		buttonAccept.setOnClickListener(this);
	}

	public void bind(final User user, int thumbSize, String crowdId) {
		this.user = user;

		// A null user hides the whole row instead of showing stale content.
		if (this.user == null) {
			this.rootView.setVisibility(View.GONE);
		} else {
			int relationshipImage;
			this.rootView.setVisibility(View.VISIBLE);

			ImageLoader.loadUserProfileImage(user, thumbSize, this.imageView);
			String fullName = DataUtils.getUserFullName(user);
			this.textViewName.setText(fullName);

			if ("@nearby".equals(crowdId)) {
				// Reads the user's "distance" property as an int and formats it through
				// metresToMileTenths and the nearby_text string.
				int distance = PropertyUtils.asInt((Property) user.getProperties().get("distance"), 0);
				double miles = FormattingUtils.metresToMileTenths(distance);
				this.textViewUsername.setText(textViewUsername.getContext().getString(R.string.nearby_text, miles));
			} else {
				this.textViewUsername.setText(user.getUsername());
			}

			// A pendingApproval state from the other user shows the accept button and uses the
			// from-state, except in the "@following" crowd; otherwise the to-state drives the
			// follow button.
			if ("pendingApproval".equals(user.getRelationshipFrom()) && !"@following".equals(crowdId)) {
				relationship = user.getRelationshipFrom();
				relationshipImage = FollowManager.getFollowingImageId(relationship);
				this.buttonAccept.setVisibility(View.VISIBLE);
			} else {
				relationship = user.getRelationshipTo();
				relationshipImage = FollowManager.getFollowingImageId(relationship);
				this.buttonAccept.setVisibility(View.GONE);
			}

			// The follow button is hidden when the state has no image (id 0) or when the row is
			// the signed-in account's own user.
			if (relationshipImage != 0 && !Model.account().isCurrentUser(user.getId())) {
				this.buttonFollow.setImageResource(relationshipImage);
				this.buttonFollow.setVisibility(View.VISIBLE);
			} else {
				this.buttonFollow.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener, clicks are ignored.
		if (listener != null) {
			if (v.getId() == R.id.follow_user_button) {
				listener.onFollowClick(user, relationship);
			} else if (v.getId() == R.id.follow_accept_button) {
				listener.onAcceptFollowClick(user);
			} else {
				listener.onProfileImageClick(user);
			}
		}
	}
}
