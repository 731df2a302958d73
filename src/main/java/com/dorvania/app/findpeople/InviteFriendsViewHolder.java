package com.dorvania.app.findpeople;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The invite-friends row. The whole row acts as one button, reported as a custom item click.
 */
public class InviteFriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private UserListAdapter.OnItemClickListener listener;

	public InviteFriendsViewHolder(final View itemView, UserListAdapter.OnItemClickListener listener) {
		super(itemView);
		this.listener = listener;

		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onCustomItemClick(this, getAdapterPosition());
		}
	}
}
