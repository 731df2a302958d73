/*
 * Feeds a RecyclerView with a fixed new-conversation row at position 0, followed by conversations
 * from a filterable Stream. The ListFilter holds the full stream and the current filtered
 * collection; binding, counting and lookup all read the filtered collection and shift indices by
 * FIXED_LIST_ITEMS. Both setStream and filter results post notifyDataSetChanged to the main
 * looper, so the data can be replaced from another thread. Selection state lives in the
 * SelectionModel handed to every bound conversation holder.
 */
package com.dorvania.app.export;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.dorvania.app.toolbox.ListFilter;
import com.dorvania.app.toolbox.SelectionModel;
import com.dorvania.model.Conversation;
import com.dorvania.model.Stream;
import com.dorvania.yubl.R;

public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String TAG = ConversationListAdapter.class.getSimpleName();

    /**
     * Rows shown before the conversations; adapter position equals stream index plus this value.
     */
    private static final int FIXED_LIST_ITEMS = 1;
    private static final int VIEW_TYPE_CONVERSATION = 0;
    private static final int VIEW_TYPE_NEW_CONVERSATION = 1;

    private Activity activity;
    private final Handler handler;

    private ListFilter<Stream, Conversation> filter;
    private SelectionModel selectionModel;

    public ConversationListAdapter(Activity activity, SelectionModel selectionModel) {
        this.activity = activity;
        this.selectionModel = selectionModel;
        // Main-looper handler so every refresh reaches the RecyclerView on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        filter = new ConversationFilter();
    }

    public void setStream(final Stream conversations) {
        filter.setOriginalCollection(conversations);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the new-conversation row, which agrees with FIXED_LIST_ITEMS only
        // while that value is 1.
        return position == 0 ? VIEW_TYPE_NEW_CONVERSATION : VIEW_TYPE_CONVERSATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type not listed below.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_CONVERSATION: {
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                View itemView = layoutInflater.inflate(R.layout.view_holder_export_conversation, parent, false);

                viewHolder = new ConversationViewHolder(activity, itemView);
                break;
            }
            case VIEW_TYPE_NEW_CONVERSATION: {
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                View itemView = layoutInflater.inflate(R.layout.view_holder_export_new_conversation, parent, false);

                viewHolder = new NewConversationViewHolder(activity, itemView);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Position 0 needs no binding; position 3, for example, reads stream index 2.
        if (position > 0) {
            Stream stream = filter.getCollection();
            Conversation conversation = stream.get(position - FIXED_LIST_ITEMS);
            if (conversation != null) {
                ConversationViewHolder conversationViewHolder = (ConversationViewHolder) viewHolder;
                conversationViewHolder.bind(conversation, selectionModel);
            }
        }
    }

    @Override
    public int getItemCount() {
        Stream stream = filter.getCollection();
        // With no stream yet the count is 1, so the fixed row still shows.
        return ((stream != null) ? stream.size() : 0) + FIXED_LIST_ITEMS;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Scans the filtered collection from the end and returns an adapter position, for example
     * stream index 4 gives 5; -1 when the id is absent or filtered out.
     */
    public int findConversationPosition(@NonNull final String conversationId) {
        Stream stream = filter.getCollection();
        if (stream != null) {
            for (int i = stream.size() - 1; i >= 0; i--) {
                Conversation conversation = stream.get(i);
                if (conversationId.equals(conversation.getId())) {
                    return i + FIXED_LIST_ITEMS;
                }
            }
        }
        return -1;
    }

    private class ConversationFilter extends ListFilter<Stream, Conversation> {

        public ConversationFilter() {
        }

        @Override
        protected Stream newCollection() {
            return new Stream();
        }

        @Override
        protected boolean accept(Conversation conversation, String constraint) {
            String name = conversation.getName();
            // Case-sensitive substring match; conversations without a name never pass a search.
            return (!TextUtils.isEmpty(name) && name.contains(constraint));
        }

        @Override
        protected void addFiltered(Stream collection, Conversation conversation) {
            collection.put(conversation);
        }

        @Override
        protected void onResult(Stream result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
