/*
 * RecyclerView adapter that lists blocked users held in a Crowd and creates BlockedUserHolder rows
 * wired to the given unblock listener. setUsers posts both the list replacement and the change
 * notification to the main looper. removeUser edits the list at once and posts only the
 * notification.
 */
package com.dorvania.app.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dorvania.model.Crowd;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

public class BlockedUsersAdapter extends RecyclerView.Adapter {

    private final Crowd users = new Crowd();
    private Context context;

    private BlockedUserHolder.UnblockListener unblockListener;
    private Handler handler;

    public BlockedUsersAdapter(Activity activity, BlockedUserHolder.UnblockListener unblockListener) {

        this.context = activity;
        this.unblockListener = unblockListener;
        // Bound to the main looper, so posted list swaps and notifications run on the UI thread
        // whichever thread calls setUsers or removeUser.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.view_blocked_user, null);
        // Full-width, wrap-content params are set explicitly because the row is inflated without a
        // parent to supply them.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return new BlockedUserHolder(view, unblockListener);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BlockedUserHolder targetHolder = (BlockedUserHolder) holder;
        targetHolder.bind(users.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when rows before it are removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public boolean isEmpty() {
        return users.isEmpty();
    }

    /**
     * The contents are replaced later on the main thread, together with the notification, so
     * the data may briefly lag the call.
     */
    public void setUsers(@NonNull List<User> users) {
        // The list is copied at call time, so later changes to the caller's list, such as the
        // Crowd the fragment passes, cannot alter what the posted task installs.
        final List<User> newUsers = new ArrayList<>(users);
        handler.post(new Runnable() {
            @Override
            public void run() {
                BlockedUsersAdapter.this.users.clear();
                BlockedUsersAdapter.this.users.addAll(newUsers);
                notifyDataSetChanged();
            }
        });
    }

    public void removeUser(User user) {
        // A notification is posted only when the removal changed the list. Because the list
        // shrinks immediately, isEmpty reflects the removal before the redraw happens.
        if (users.remove(user)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });

        }
    }
}
