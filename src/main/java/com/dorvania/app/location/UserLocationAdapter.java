/*
 * Feeds a RecyclerView a row of user avatars, led by one circular badge that shows how many users
 * there are. Position 0 is the count badge, and position n shows users.get(n - 1), so the item
 * count is the user count plus one. Each item is built in code as a padded RelativeLayout holding
 * a single centered ImageView or TextView that carries one shared id. ViewHolder finds that child
 * by the id. setUsers replaces the list only when it differs, and updateUser refreshes one avatar
 * in place.
 */
package com.dorvania.app.location;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

public class UserLocationAdapter extends android.support.v7.widget.RecyclerView.Adapter<UserLocationAdapter.ViewHolder>
{
    /**
     * USER_SIZE and USER_COUNT_SIZE are dp values converted with YublUtils.dpToPx. LAYOUT_PADDING
     * is applied as raw pixels.
     */
    private static final int USER_SIZE = 38;
    private static final int LAYOUT_PADDING = 20;
    private static final int TYPE_USER_COUNT = 0;
    private static final int TYPE_USER = 1;
    /**
     * Both child kinds get this id, so ViewHolder can find whichever child was added without
     * knowing its type.
     */
    private static final int ID_VIEW = R.id.placeholder;
    private final List<User> users = new ArrayList<>();
    private static final int USER_COUNT_SIZE = 30;

    public UserLocationAdapter()
    {
        // Posting to the main looper runs the first notifyDataSetChanged on the UI thread after
        // the constructor has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                notifyDataSetChanged();
            }
        });
    }

    public void setUsers(List<User> users, boolean forceUpdate)
    {
        // A forced update or a size change replaces the list outright. Otherwise the lists are
        // compared element by element with equals. Example: with forceUpdate false, [A, B] to [A,
        // C] differs at index 1 and is replaced and refreshed, while [A, B] to [A, B] does
        // nothing.
        boolean change = forceUpdate || users.size() != this.users.size();

        if (!change)
        {
            // Refresh the list if any user differs from the current one
            for (int i = users.size() - 1; i >= 0; i--)
            {
                if (!users.get(i).equals(this.users.get(i)))
                {
                    change = true;
                    break;
                }
            }
        }

        if (change)
        {
            this.users.clear();
            // The caller's elements are copied into the adapter's own list, so later changes to
            // the caller's list do not show.
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    public void updateUser(User user)
    {
        // The match uses User.equals, and a user not in the list is ignored. The stored entry is
        // replaced only when its profile image or first name is null or differs from the incoming
        // one.
        int position = users.indexOf(user);
        if (position != -1)
        {
            User currentUser = users.get(position);
            if (currentUser.getProfileImage() == null || !currentUser.getProfileImage().equals(user.getProfileImage())
                    || currentUser.getFirstName() == null || !currentUser.getFirstName().equals(user.getFirstName()))
            {
                users.set(position, user);
                notifyItemChanged(position + 1); // N.B this is the index in the users plus the first position which is count view
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewGroup layout = getLayoutContainer(parent);

        View v;
        if (viewType == TYPE_USER_COUNT)
        {
            v = getUserCountView(parent);
        }
        else
        {
            v = getUserView(parent);
        }

        layout.addView(v);

        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        int type = getItemViewType(position);
        if (type == TYPE_USER_COUNT)
        {
            TextView textView = (TextView) holder.view;
            // One less than the item count is the number of users. Example: three users give four
            // items and the badge reads "3".
            textView.setText(String.valueOf(getItemCount() - 1));
        }
        else
        {
            ImageView imageView = (ImageView) holder.view;
            // Offset by one because position 0 is the count badge.
            User user = users.get(position - 1);
            ImageLoader.loadUserProfileImage(user, imageView);
        }
    }

    @Override
    public int getItemCount()
    {
        return users == null ? 1 : users.size() + 1; // Add one for the count
    }

    @Override
    public int getItemViewType(int position)
    {
        return position == 0 ? TYPE_USER_COUNT : TYPE_USER;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private View view;

        public ViewHolder(View itemView)
        {
            super(itemView);

            // Finds the single child by the shared id. onBindViewHolder then casts it according to
            // the view type.
            view = itemView.findViewById(ID_VIEW);
        }
    }

    private ViewGroup getLayoutContainer(ViewGroup parent)
    {
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        relativeLayout.setLayoutParams(params);
        relativeLayout.setPadding(LAYOUT_PADDING, 0, LAYOUT_PADDING, 0);

        return relativeLayout;
    }

    private View getUserView(ViewGroup parent)
    {
        int size = YublUtils.dpToPx(parent.getContext(), USER_SIZE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView imageView = new ImageView(parent.getContext());
        imageView.setId(ID_VIEW);
        imageView.setLayoutParams(params);

        return imageView;
    }

    private View getUserCountView(ViewGroup parent)
    {
        Context context = parent.getContext();
        Resources res = context.getResources();

        int size = YublUtils.dpToPx(context, USER_COUNT_SIZE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView textView = new TextView(parent.getContext());
        textView.setId(ID_VIEW);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(res.getColor(android.R.color.white));

        // White text drawn over an oval filled with the count_me_in colour.
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        Paint paint = circle.getPaint();
        paint.setColor(res.getColor(R.color.count_me_in));

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
            textView.setBackgroundDrawable(circle);
        else
            textView.setBackground(circle);

        return textView;
    }
}
