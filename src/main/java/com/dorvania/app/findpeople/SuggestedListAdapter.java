/*
 * Puts one invite-friends header row above the user rows of the "@suggested" list. Adapter
 * positions are one higher than indexes in the user collection. View type, item count, binding and
 * change notifications all shift by LIST_HEADER_SIZE, so the base adapter keeps working with plain
 * collection indexes.
 */
package com.dorvania.app.findpeople;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.yubl.R;

public class SuggestedListAdapter extends UserListAdapter {

    private static final int TYPE_INVITE_FRIENDS = 0;
    private static final int TYPE_USER = 1;

    private static final int LIST_HEADER_SIZE = 1;

    public SuggestedListAdapter(Context context, OnItemClickListener listener) {
        super(context, listener, "@suggested");
    }

    @Override
    public int getItemViewType(int position) {
        // Only adapter position 0 is the header, and every other position is a user row.
        return position == 0 ? TYPE_INVITE_FRIENDS : TYPE_USER;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + LIST_HEADER_SIZE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // User rows reuse the base holder, while the header gets its own holder wired to the same
        // click listener.
        if (viewType == TYPE_USER) {
            return super.onCreateViewHolder(parent, viewType);
        }
        else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_holder_invite_friends_list_item, parent, false);
            RecyclerView.ViewHolder viewHolder = new InviteFriendsViewHolder(view, getListener());
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header needs no data binding; adapter position 3, for example, binds user index 2.
        if (position >= LIST_HEADER_SIZE) {
            super.onBindViewHolder(holder, position - LIST_HEADER_SIZE);
        }
    }

    @Override
    protected void notifyUserItemChanged(int position) {
        // Reverse mapping for notifications: user index 2 is reported as adapter position 3.
        super.notifyUserItemChanged(position + LIST_HEADER_SIZE);
    }

    @Override
    protected void notifyUserItemRemoved(int position) {
        super.notifyUserItemRemoved(position + LIST_HEADER_SIZE);
    }
}
