/*
 * Row showing one participant's profile image and first name; tapping it opens ProfileActivity
 * with that user's id under the extra "user_id".
 */
package com.dorvania.app.conversation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

public class ParticipantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View view;

    private ImageView imageView;

    private TextView textView;

    private User user;

    public ParticipantViewHolder(Context context, View itemView) {
        super(itemView);

        view = itemView;

        imageView = (ImageView) itemView.findViewById(R.id.user_icon);
        textView = (TextView) itemView.findViewById(R.id.user_name);

        view.setOnClickListener(this);
    }

    /**
     * Must run before any click, since onClick reads the stored user; the icon size is looked up
     * from resources on every bind.
     */
    public void bind(User user) {
        this.user = user;

        int iconSize = view.getResources().getDimensionPixelSize(R.dimen.conversation_extended_header_icon_size);

        ImageLoader.loadUserProfileImage(user, iconSize, imageView);

        textView.setText(user.getFirstName());
    }

    @Override
    public void onClick(View v) {
        // The context comes from the clicked view, not from the constructor argument, which the
        // holder does not keep.
        Context context = v.getContext();
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("user_id", user.getId());
        context.startActivity(intent);
    }

}
