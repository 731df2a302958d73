/*
 * Keeps its own copy of a user list, which setUsers replaces, and turns each entry into a row
 * showing the username and profile image. getView reuses a recycled row when one is passed in,
 * fills it through updateView, and wires a click that opens ProfileActivity for that user.
 */
package com.dorvania.framework.views.yubl.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BadgeUserListAdapter extends BaseAdapter {

    private final static String TAG = BadgeUserListAdapter.class.getSimpleName();

    private WeakReference<Context> mContext;

    private final ArrayList<User> mListItems = new ArrayList<>();

    public BadgeUserListAdapter(Context pContext) {
        mContext = new WeakReference<Context>(pContext);
    }

    /**
     * Replaces the list contents in place and tells the list.
     */
    public void setUsers(List<User> pListItems) {
        // Clearing and copying into the adapter's own list means later changes to the caller's
        // list don't show until setUsers runs again; a null argument makes addAll throw.
        mListItems.clear();
        mListItems.addAll(pListItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so the same id can belong to a different user after setUsers.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final User user = mListItems.get(position);
        View result;

        // Only a null convertView inflates a new row; otherwise the recycled row is refilled, so
        // updateView must overwrite every field the row shows.
        if (convertView == null) {
            View view = View.inflate(parent.getContext(), R.layout.badge_user_list_item, null);
            result = view;
        } else {
            result = convertView;
        }

        updateView(result, user);

        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click takes its context from the parent and passes the id under the
                // "user_id" extra.
                Context context = parent.getContext();
                Intent i = new Intent(context, ProfileActivity.class);
                i.putExtra("user_id", user.getId());
                context.startActivity(i);
            }
        });
        // The tag is overwritten on every bind, so a recycled row never keeps its previous user's
        // id.
        result.setTag(user.getId());

        return result;
    }

    private void updateView(View convertView, User user) {
        // For a null user the row keeps whatever an earlier binding left in it.
        if (user != null) {
            ImageView image = (ImageView) convertView.findViewById(R.id.profile_image);
            TextView name = (TextView) convertView.findViewById(R.id.user_item_title);

            name.setText(user.getUsername());

            ImageLoader.loadUserProfileImage(user, image);
        }
    }
}
