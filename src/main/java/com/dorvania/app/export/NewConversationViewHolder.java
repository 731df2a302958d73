/*
 * A RecyclerView row that, when tapped, opens CreateConversationActivity with the post_yubl extra
 * set to true and waits for its result.
 */
package com.dorvania.app.export;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvania.app.createconversation.CreateConversationActivity;

public class NewConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Activity activity;

    public NewConversationViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, CreateConversationActivity.class);
        intent.putExtra("post_yubl", true);
        // The hosting activity's onActivityResult receives the outcome under request code 1.
        activity.startActivityForResult(intent, 1);
    }
}
