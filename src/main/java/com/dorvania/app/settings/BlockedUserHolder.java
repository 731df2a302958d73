/*
 * Holds the views of one blocked-user row. bind fills in the full name, username and profile image
 * from a User and remembers that user. The row's unblock button hands the remembered user to the
 * UnblockListener given at construction.
 */
package com.dorvania.app.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.DataUtils;
import com.dorvania.yubl.R;

public class BlockedUserHolder extends RecyclerView.ViewHolder {

    private static final String TAG = BlockedUserHolder.class.getSimpleName();

    private ImageView profileView;
    private TextView userNameView;
    private TextView userUsernameView;
    private User user;
    private UnblockListener unblockListener;

    public BlockedUserHolder(View itemView, @NonNull UnblockListener unblockListener) {
        super(itemView);

        profileView = (ImageView) itemView.findViewById(R.id.user_icon);
        userNameView = (TextView) itemView.findViewById(R.id.user_name);
        userUsernameView = (TextView) itemView.findViewById(R.id.user_username);
        View btnUnblock = itemView.findViewById(R.id.btn_unblock);
        btnUnblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads the user field at click time, so it reports whichever user was
                // bound last. Before any bind, that value is null.
                BlockedUserHolder.this.unblockListener.unblockUser(user);
            }
        });

        // The listener is assigned after the click handler is installed. This order works because
        // the handler reads the field only when a click happens.
        this.unblockListener = unblockListener;
    }

    public void bind(User user) {

        this.user = user;
        Context context = profileView.getContext();
        userNameView.setText(DataUtils.getUserFullName(user));
        userUsernameView.setText(user.getUsername());
        // The image is requested at the header icon size, with the dimension resource converted to
        // pixels for the current display.
        ImageLoader.loadUserProfileImage(user,
                context.getResources().getDimensionPixelSize(R.dimen.conversation_extended_header_icon_size), profileView);
    }

    public interface UnblockListener {
        void unblockUser(User user);
    }
}
