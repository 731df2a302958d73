/*
 * Row that, when tapped, opens CreateConversationActivity with this conversation's id under the
 * extra "conversation_id", using the context given at construction.
 */
package com.dorvania.app.conversation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvania.app.createconversation.CreateConversationActivity;

public class ParticipantAddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;

    private String conversationId;

    public ParticipantAddViewHolder(Context context, String conversationId, View itemView) {
        super(itemView);

        this.context = context;
        this.conversationId = conversationId;

        // The listener is the holder itself and is set once here, since the id it sends stays
        // fixed for the holder's life.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, CreateConversationActivity.class);
        intent.putExtra("conversation_id", conversationId);
        context.startActivity(intent);
    }

}
