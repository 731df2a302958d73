/*
 * Shows one icon in a RecyclerView row and reports a tap on the row or its image as the icon's id.
 * bind loads the image from the icon's user or conversation through ImageLoader, or sets its
 * bitmap directly, then routes both views' clicks to this holder. clear undoes all of that so a
 * reused holder carries no old image or listener, and onClick reads the icon stored by the last
 * bind.
 */
package com.dorvania.app.views.searchwithicons;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.model.Conversation;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

public class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    interface OnClickListener {
        void onIconClick(String iconID);
    }

    private static final String TAG = IconViewHolder.class.getSimpleName();

    private final View itemView;
    private final ImageView imageView;
    private final int iconSize;
    private IconAdapter.Icon icon;
    private OnClickListener onClickListener;

    public IconViewHolder(View itemView, int iconSize) {
        super(itemView);
        this.itemView = itemView;
        this.itemView.setClickable(true);
        imageView = (ImageView) itemView.findViewById(R.id.image_view);
        // Both the row and the image are clickable, so a tap on either one reaches onClick.
        imageView.setClickable(true);
        this.iconSize = iconSize;
    }

    public void bind(@NonNull IconAdapter.Icon icon, OnClickListener onClickListener) {
        this.icon = icon;
        User user = icon.getUser();
        // A user takes priority over a conversation, then a bitmap. With none, the image is
        // blanked and the method returns before the listeners are wired.
        if (user == null) {
            Conversation conversation = icon.getConversation();
            if (conversation == null) {
                imageView.setImageBitmap(icon.getBitmap());
                if (icon.getBitmap() == null) {
                    return;
                }
            }
            else {
                ImageLoader.loadConversationThumbnail(conversation, iconSize, imageView);
            }
        } else {
            ImageLoader.loadUserProfileImage(user, iconSize, imageView);
        }
        // Both views send taps to this holder, which forwards the icon id to the listener passed
        // in.
        this.itemView.setOnClickListener(this);
        this.imageView.setOnClickListener(this);
        this.onClickListener = onClickListener;
    }

    public void clear() {
        this.icon = null;
        this.imageView.setImageBitmap(null);
        this.itemView.setOnClickListener(null);
        this.imageView.setOnClickListener(null);
        // With the listener gone, onClick ignores taps on a cleared holder, even though icon is
        // now null.
        this.onClickListener = null;
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            String id = icon.getId();
            onClickListener.onIconClick(id);
        }
    }
}
