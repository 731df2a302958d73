/*
 * Feeds a RecyclerView from a private copy of a conversation stream, inflating one layout for the
 * leading row and another for each conversation row. getItemViewType, onBindViewHolder and
 * getItemCount share the FIXED_LIST_ITEMS offset: adapter position p shows stream item p - 1, and
 * the count is the stream size plus one. updateConversations swaps in the new copy and asks for a
 * full rebind.
 */
package com.dorvania.app.home.recents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.app.conversation.ConversationViewHolder;
import com.dorvania.model.Conversation;
import com.dorvania.model.Stream;
import com.dorvania.yubl.R;

/**
 * Row 0 is always the fixed "new conversation" row, and conversation rows follow it. A tap on a
 * row and a long press are passed to the presenter.
 */
public class RecentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Offset between adapter positions and stream indices. getItemViewType only treats position 0
     * as fixed, so this value and that check must agree.
     */
    private static final int FIXED_LIST_ITEMS = 1;
    private static final int VIEW_TYPE_CONVERSATION = 0;
    private static final int VIEW_TYPE_NEW_CONVERSATION = 1;

    private final Context context;
    private final RecentsPresenter presenter;

    /**
     * Starts empty so getItemCount returns 1 (only the fixed row) before the first update.
     */
    private Stream conversations = new Stream();

    public RecentsAdapter(Context context, RecentsPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Must be called on the UI thread. The stream is copied, so later changes to it show only on
     * the next update.
     */
    public void updateConversations(Stream stream) {
        conversations = new Stream(stream);
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 3 gets the conversation type and is bound to stream item 2.
        return position == 0 ? VIEW_TYPE_NEW_CONVERSATION : VIEW_TYPE_CONVERSATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // viewType is the value returned by getItemViewType for the position being created.
        if (viewType == VIEW_TYPE_NEW_CONVERSATION) {
            View itemView = layoutInflater.inflate(R.layout.view_holder_export_new_conversation, parent, false);
            return new NewConversationViewHolder(itemView);
        }
        View itemView = layoutInflater.inflate(R.layout.view_holder_recents_conversation, parent, false);
        return new RecentViewHolder(context, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Position 0 is the fixed row and needs no binding.
        if (position > 0) {
            ((RecentViewHolder) viewHolder).bind(conversations.get(position - FIXED_LIST_ITEMS));
        }
    }

    @Override
    public int getItemCount() {
        // For example, 4 conversations give 5 rows, and an empty stream gives 1.
        return conversations.size() + FIXED_LIST_ITEMS;
    }

    /**
     * Inner, not static, so it can reach presenter. It uses the conversation and container members
     * it inherits from ConversationViewHolder.
     */
    private class RecentViewHolder extends ConversationViewHolder implements View.OnLongClickListener {

        public RecentViewHolder(Context context, View view) {
            super(context, view);
            container.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            presenter.conversationClicked(conversation);
        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            presenter.conversationLongClicked(conversation, v);
            // Returning true consumes the long press.
            return true;
        }
    }

    private class NewConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public NewConversationViewHolder(View itemView) {
            super(itemView);
            // The fixed row has no bound data; its only behaviour is this click listener.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            presenter.newConversationClicked();
        }
    }
}
