/*
 * Binds one picker row to a user, showing the photo, full name, username and a checkbox that
 * mirrors the shared SelectionModel. Tapping the row toggles the selection, and ticking the box
 * sets it; both paths go through handleSelected. That method writes to the model and re-checks the
 * box while the checkbox listener is detached, so programmatic checks never loop back in. bind
 * must run before any click, since it supplies userID and the model.
 */
package com.dorvania.app.createconversation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.app.toolbox.SelectionModel;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

public class UserViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ImageView imageView;
    private TextView textViewName;
    private TextView textViewUsername;
    private CheckBox checkBox;

    /**
     * Both are set by bind and replaced each time the holder is recycled for another user.
     */
    private String userID;
    private SelectionModel selectionModel;

    public UserViewHolder(View itemView) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.contact_profile_picture);
        textViewName = (TextView) itemView.findViewById(R.id.text_view_name);
        textViewUsername = (TextView) itemView.findViewById(R.id.text_view_username);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

        // The whole row is made clickable so a tap anywhere toggles the selection, not only a tap
        // on the checkbox.
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
    }

    public void bind(User user, SelectionModel selectionModel, int maxThumbSize) {
        userID = user.getId();
        this.selectionModel = selectionModel;

        ImageLoader.loadUserProfileImage(user, maxThumbSize, imageView);
        StringBuilder sb = new StringBuilder();

        // A first name gets a trailing space: "Ann" and "Lee" give "Ann Lee", "Ann" alone gives
        // "Ann ", and no names give an empty string.
        String firstName = user.getFirstName();
        if (firstName != null) {
            sb.append(firstName);
            sb.append(' ');
        }
        String lastName = user.getLastName();
        if (lastName != null) {
            sb.append(lastName);
        }
        textViewName.setText(sb.toString());
        textViewUsername.setText(user.getUsername());

        boolean selected = selectionModel.isItemSelected(user.getId());
        // The listener is removed first so restoring a recycled checkbox's state does not fire
        // onCheckedChanged and change the selection for this user.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selected);
        checkBox.setOnCheckedChangeListener(this);
    }

    // region - View.OnClickListener

    @Override
    public void onClick(View v) {
        // The new state is the opposite of the one in the model, not the checkbox's current state.
        boolean selected = selectionModel.isItemSelected(userID);
        handleSelected(!selected);
    }

    // endregion

    // region - CompoundButton.OnCheckedChangeListener

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        handleSelected(isChecked);
    }

    // endregion

    private void handleSelected(boolean selected) {
        // Detaching the listener stops the setChecked call below from re-entering onCheckedChanged
        // and writing to the model twice.
        checkBox.setOnCheckedChangeListener(null);
        selectionModel.setItemSelected(userID, selected);
        checkBox.setChecked(selected);
        checkBox.setOnCheckedChangeListener(this);
    }
}
