package com.dorvania.app.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.model.Crowd;
import com.dorvania.yubl.R;

/**
 * Participants of the conversation header. The participant rows come first and the last row is
 * always the "add people" row for this conversation.
 */
public class ParticipantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int FIXED_LIST_ITEMS = 1;
    private static final int VIEW_TYPE_PARTICIPANT = 0;
    private static final int VIEW_TYPE_ADD = 1;

    private final Context context;
    private final Handler handler;

    private Crowd crowd = new Crowd();
    private String conversationId;

    public ParticipantsAdapter(Context context) {
        this.context = context;
        // setCrowd may be called from a model callback thread, so the refresh is posted to the
        // main looper.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must be set before the add row is created, because that row keeps the id it was built with.
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setCrowd(final Crowd crowd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ParticipantsAdapter.this.crowd = crowd;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return position == crowd.size() ? VIEW_TYPE_ADD : VIEW_TYPE_PARTICIPANT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (viewType == VIEW_TYPE_ADD) {
            View itemView = layoutInflater.inflate(R.layout.view_holder_participant_add, parent, false);
            return new ParticipantAddViewHolder(context, conversationId, itemView);
        }
        View itemView = layoutInflater.inflate(R.layout.view_holder_participant, parent, false);
        return new ParticipantViewHolder(context, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position < crowd.size()) {
            ((ParticipantViewHolder) viewHolder).bind(crowd.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return crowd.size() + FIXED_LIST_ITEMS;
    }
}
