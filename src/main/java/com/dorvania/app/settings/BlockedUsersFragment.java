/*
 * Settings screen that lists blocked users. While the fragment is started, it subscribes to the
 * "@blocked" crowd through Model.users(). Each update switches between the list-plus-hint views
 * and the empty view, then pushes the users into a BlockedUsersAdapter. A row's unblock tap calls
 * back here and opens a confirmation dialog. On confirmation it asks the model to unblock, removes
 * the row, and shows the empty view if no rows remain.
 */
package com.dorvania.app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.SuccessResult;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.DataUtils;
import com.dorvania.yubl.R;

import java.text.MessageFormat;

public class BlockedUsersFragment extends Fragment implements BlockedUserHolder.UnblockListener, FragmentWithTitle {


    private BlockedUsersAdapter adapter;
    private View emptyView;
    private View hintView;
    private RecyclerView blockedUsersList;
    /**
     * Kept in a field so that onStop unsubscribes the same instance that onStart subscribed.
     */
    private Subscriber<Crowd> crowdSubscriber = new BaseSubscriber<Crowd>() {
        @Override
        public void onUpdate(Uri id, Crowd blocked) {

            // Visibility is chosen from this update before the adapter's posted copy lands, so the
            // views can switch slightly before the rows change.
            if (blocked.isEmpty()) {
                setEmptyMessage();
            } else {
                showList();
            }
            adapter.setUsers(blocked);
        }
    };

    public BlockedUsersFragment() {
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_blocked_users, container, false);

        emptyView = root.findViewById(R.id.empty_view);
        hintView = root.findViewById(R.id.hint_view);
        blockedUsersList = (RecyclerView) root.findViewById(R.id.blocked_users_list);
        // The adapter is created even when the layout lacks the list view, because the subscriber
        // and the unblock flow call it directly.
        adapter = new BlockedUsersAdapter(getActivity(), this);

        if (blockedUsersList != null) {
            RecyclerView.LayoutManager listLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            blockedUsersList.setLayoutManager(listLayout);
            blockedUsersList.setAdapter(adapter);
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairing the subscribe here with the unsubscribe in onStop limits updates to the time the
        // fragment is started.
        Model.users().getCrowd("@blocked", null, crowdSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        Model.unsubscribe(crowdSubscriber);
    }

    @Override
    public void unblockUser(User user) {

        showUnblockUserDialog(user);

    }

    @Override
    public String getTitle() {
        return getString(R.string.opt_privacy_searching_blocked);
    }

    private void showList() {
        Activity activity = getActivity();
        // Nothing happens while the fragment is detached. runOnUiThread lets the toggle work
        // whichever thread delivered the update.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blockedUsersList.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setEmptyMessage() {

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blockedUsersList.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showUnblockUserDialog(final User user) {

        // MessageFormat inserts the user's full name as argument 0 into each resource pattern.
        String title = MessageFormat.format(getResources().getString(R.string.opt_blocked_users_unblock_user_title), DataUtils.getUserFullName(user));
        String message = MessageFormat.format(getResources().getString(R.string.opt_blocked_users_unblock_user_msg), DataUtils.getUserFullName(user));

        // Cancel has no listener, so it only dismisses the dialog. Only the positive button goes
        // on to the model call.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.opt_blocked_users_unblock,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                performUnblockUser(user);
                            }
                        }
                )
                .setNegativeButton(R.string.opt_blocked_users_cancel, null)
                .show();
    }

    private void performUnblockUser(final User user) {
        Model.users().unblock(user.getId(), new CallbackSubscriber<SuccessResult>() {
            @Override
            public void onUpdate(Uri id, SuccessResult successResult) {
                // Runs only when the model reports success. On failure the row stays and no empty
                // state is shown.
                adapter.removeUser(user);
                if (adapter.isEmpty()) {
                    setEmptyMessage();
                }
            }
        });

    }
}
