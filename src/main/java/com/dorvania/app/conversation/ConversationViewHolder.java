/*
 * Base for a list row that summarises one Conversation: binding shows its name, its update date
 * formatted through FormattingUtils, a thumbnail, and a read or unread look with its own
 * background and a normal or bold title. Subclasses supply the click handling; the constructor
 * makes the whole row clickable, and the conversation field stays null until bind runs.
 */
package com.dorvania.app.conversation;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.framework.utils.FormattingUtils;
import com.dorvania.model.Conversation;
import com.dorvania.yubl.R;

import java.util.Date;

public abstract class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected View container;

    protected ImageView imageView;

    protected TextView titleText;

    protected TextView dateText;

    protected Context context;

    /**
     * Set by bind; subclasses can read it in onClick.
     */
    protected Conversation conversation;

    private int iconSize;

    public ConversationViewHolder(Context context, View view) {
        super(view);

        this.context = context;

        container = view;
        container.setClickable(true);
        container.setOnClickListener(this);

        imageView = (ImageView) view.findViewById(R.id.image_view);
        titleText = (TextView) view.findViewById(R.id.conversation_item_title);
        dateText = (TextView) view.findViewById(R.id.conversation_item_date);

        // Thumbnail size in pixels, read once here from resources and reused on every bind.
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.conversation_icon_size);
    }

    public abstract void onClick(View v);

    public void bind(@NonNull Conversation conversation) {
        this.conversation = conversation;

        updateStyle(conversation.isRead());
        updateConversationTitle(conversation);
        updateConversationDate(conversation);

        ImageLoader.loadConversationThumbnail(conversation, iconSize, imageView);
    }

    /**
     * Rows are reused, so both branches set the background and the typeface; a recycled row never
     * keeps the previous conversation's look.
     */
    private void updateStyle(boolean isRead) {
        if (isRead) {
            container.setBackgroundResource(R.drawable.background_chats_listitem_read);
            titleText.setTypeface(null, Typeface.NORMAL);
        } else {
            container.setBackgroundResource(R.drawable.background_chats_listitem_unread);
            titleText.setTypeface(null, Typeface.BOLD);
        }
    }

    private void updateConversationTitle(@NonNull Conversation conversation) {
        titleText.setText(conversation.getName());
    }

    private void updateConversationDate(Conversation conversation) {
        Date date = conversation.getUpdatedAt();
        dateText.setText(FormattingUtils.recentDateFormat(date));
    }

}
