/*
 * Searches users as the query changes and shows a list, a spinner or an empty state. performSearch
 * cancels any pending request and live subscriptions. It clears the list for offline or too-short
 * queries; otherwise it sends the search after a delay. A non-empty result fills the adapter,
 * requests relationships for those user ids and shows the list, while an empty result shows the
 * no-results state. Follow taps go through FollowManager, whose callback refreshes the affected
 * user in the adapter. onCreateView must run first, since it binds the views and creates the
 * adapter and follow manager.
 */
package com.dorvania.app.home.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.crowd.FollowManager;
import com.dorvania.app.findpeople.InviteFriendsViewHolder;
import com.dorvania.app.findpeople.UserListAdapter;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.app.toolbox.ExportUtils;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.Relationship;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.NetworkUtils;
import com.dorvania.yubl.R;

import java.util.List;

public class SearchFragment extends Fragment implements UserListAdapter.OnItemClickListener {

    @BindView(R.id.list_users_search)
    RecyclerView searchUserList;

    @BindView(R.id.search_loading_progress)
    ProgressBar searchProgressBar;

    @BindView(R.id.empty_state_container)
    View emptyStateContainer;

    @BindView(R.id.empty_state_image)
    ImageView emptyStateImageView;

    @BindView(R.id.empty_state_title)
    TextView emptyStateTitleView;

    @BindView(R.id.empty_state_subtitle)
    TextView emptyStateSubtitleView;

    @BindView(R.id.empty_state_tap_to_retry)
    TextView emptyStateTapToRetryView;

    /**
     * Debounce delay in milliseconds; each performSearch call cancels the pending post and
     * restarts this wait.
     */
    private static final int SEARCH_DELAY = 500;

    private static final int REQUEST_PROFILE = 1;
    /**
     * Queries shorter than this, such as "a" with length 1, are never sent and only clear the
     * list.
     */
    private static final int MIN_SEARCH_LENGTH = 2;

    /**
     * Holds the last query given to performSearch, even a rejected one, so retry and reconnection
     * rerun the same text.
     */
    private String searchQuery;
    private UserListAdapter searchUserListAdapter;
    /**
     * Main-looper handler for both the delayed search and the error toast, so removing its
     * callbacks cancels a pending search.
     */
    private final Handler searchUIHandler = new Handler(Looper.getMainLooper());

    private FollowManager followManager;

    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    /**
     * Hands relationship data for the ids in the current result set to the adapter.
     */
    private final BaseSubscriber<List<Relationship>> relationshipSubscriber = new CallbackSubscriber<List<Relationship>>() {
        @Override public void onUpdate(Uri uri, List<Relationship> object) {
            searchUserListAdapter.setRelationships(object);
        }
    };

    /**
     * Result sink for Model.users().search, unsubscribed before each new search so results for an
     * older query cannot replace newer ones.
     */
    private final Subscriber<Crowd> crowdSubscriber = new CallbackSubscriber<Crowd>() {
        @Override public void onUpdate(Uri uri, Crowd crowd) {
            // The adapter gets the crowd before the relationship request goes out, so
            // relationships arrive for users already listed.
            if (crowd.size() > 0) {
                searchUserListAdapter.setCrowd(crowd);
                getRelationships(crowd);
                showSearchResults();
            } else {
                showNoResultsEmptyState();
            }
        }
    };

    /**
     * Both user events only refresh that one user in the adapter; failures become a toast.
     */
    private final FollowManager.FollowManagerCallback followManagerCallback = new FollowManager.FollowManagerCallback() {
        @Override public void onUserUpdated(User targetUser) {
            updateUserAdapter(targetUser);
        }

        @Override public void onFollowRejected(User targetUser) {
            updateUserAdapter(targetUser);
        }

        @Override public void onError() {
            showFollowError();
        }
    };

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container is read without a null check, so the fragment relies on being given a parent
        // view.
        Context context = container.getContext();

        View view = inflater.inflate(R.layout.fragment_user_search, container, false);
        ButterKnife.bind(this, view);

        // The adapter and follow manager only exist after this runs, which is why performSearch
        // returns early until then.
        searchUserListAdapter = new UserListAdapter(context, this, "@search");
        searchUserList.setAdapter(searchUserListAdapter);

        followManager = new FollowManager(followManagerCallback, analytics);

        // Online shows the list area; offline shows the no-connection state only while the adapter
        // holds no items.
        updateViewsForConnectionState(NetworkUtils.isOnline(context));

        return view;
    }

    @Override public void onDestroy() {
        // Dropping pending posts and both subscriptions stops a delayed search or a late result
        // from reaching this fragment after destruction.
        searchUIHandler.removeCallbacksAndMessages(null);
        Model.unsubscribe(crowdSubscriber);
        Model.unsubscribe(relationshipSubscriber);
        super.onDestroy();
    }

    public void initialiseSearch() {
        showSearchingState();
    }

    /**
     * Example: typing "jo" then "joe" within 500 ms removes the post for "jo", so only "joe" is
     * sent.
     */
    public void performSearch(String query) {
        Activity activity = getActivity();
        if (activity == null || searchUserListAdapter == null) return;

        searchQuery = query;
        searchUIHandler.removeCallbacksAndMessages(null);

        //cancel the previous subscription so it doesn't try to update results later
        Model.unsubscribe(crowdSubscriber);
        Model.unsubscribe(relationshipSubscriber);

        boolean isOnline = NetworkUtils.isOnline(activity);

        // An empty Crowd drops the adapter's item count to zero, so when offline
        // updateViewsForConnectionState shows the no-connection state instead of stale rows.
        if (!isOnline || query == null || query.length() < MIN_SEARCH_LENGTH) {
            searchUserListAdapter.setCrowd(new Crowd());
            updateViewsForConnectionState(isOnline);
            return;
        }

        //add delay to the search request so it doesn't trigger whilst typing
        searchUIHandler.postDelayed(() -> {
            showSearchingState();
            // The lambda uses the query argument of this call, not the searchQuery field.
            Model.users().search(query, crowdSubscriber);
        }, SEARCH_DELAY);
    }

    /**
     * Reconnecting reruns the stored query; losing connection only changes which views are
     * visible.
     */
    public void setNetworkAvailable(boolean connected) {
        updateViewsForConnectionState(connected);
        if (connected) {
            performSearch(searchQuery);
        }
    }

    @OnClick(R.id.empty_state_tap_to_retry)
    public void onTapToRetry() {
        performSearch(searchQuery);
    }

    @Override public void onProfileImageClick(User user) {
        // Only a user with an id opens a profile, and the id travels as the "user_id" extra.
        if (user != null && user.getId() != null) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("user_id", user.getId());
            startActivityForResult(intent, REQUEST_PROFILE);
        }
    }

    @Override public void onFollowClick(User targetUser, String currentStatus) {
        Activity activity = getActivity();
        if (activity == null) return;

        // Following or pending statuses need confirmation before FollowManager changes them; other
        // statuses change at once, with the current status passed through unchanged.
        boolean isPendingOrFollowing = "following".equals(currentStatus)
                || "pendingRequest".equals(currentStatus);

        if (isPendingOrFollowing) {
            followManager.showUnfollowConfirmDialog(activity, () -> followManager.updateFollowStatus(targetUser, currentStatus));
        } else {
            followManager.updateFollowStatus(targetUser, currentStatus);
        }
    }

    @Override public void onAcceptFollowClick(User targetUser) {
        followManager.acceptFollow(targetUser);
    }

    @Override public void onCustomItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        Activity activity = getActivity();
        if (activity == null) return;

        // Only the invite row reacts, opening a share chooser with the invite strings; other
        // custom rows are ignored.
        if (viewHolder instanceof InviteFriendsViewHolder) {
            String chooserTitle = getString(R.string.export_share_via);
            String subject = getString(R.string.export_share_invite_subject);
            String message = getString(R.string.export_share_message);

            ExportUtils.shareMessage(activity, chooserTitle, subject, message);
        }
    }

    private void showSearchingState() {
        // The spinner is null before views are bound, and this check keeps an early call from
        // failing.
        if (searchProgressBar == null) return;

        searchProgressBar.setVisibility(View.VISIBLE);
        emptyStateContainer.setVisibility(View.GONE);
        searchUserList.setVisibility(View.GONE);
    }

    private void showSearchResults() {
        searchUserList.setVisibility(View.VISIBLE);
        searchProgressBar.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);
    }

    private void showNoConnectionEmptyState() {
        searchUserList.setVisibility(View.GONE);
        searchProgressBar.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.VISIBLE);

        // The retry link and subtitle are shared with the no-results state, which hides them, so
        // each state sets both visibilities itself.
        emptyStateTapToRetryView.setVisibility(View.VISIBLE);
        emptyStateSubtitleView.setVisibility(View.VISIBLE);

        emptyStateImageView.setImageResource(R.drawable.as_feed_emptystate_offline);
        emptyStateTitleView.setText(R.string.post_empty_text_no_connection_title);
        emptyStateSubtitleView.setText(R.string.post_empty_text_no_connection_subtitle);
    }

    private void showNoResultsEmptyState() {
        searchUserList.setVisibility(View.GONE);
        searchProgressBar.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.VISIBLE);

        emptyStateTapToRetryView.setVisibility(View.GONE);
        emptyStateSubtitleView.setVisibility(View.GONE);

        emptyStateImageView.setImageResource(R.drawable.as_search_emptystate_noresults);
        emptyStateTitleView.setText(R.string.no_results);
    }

    private void updateUserAdapter(User user) {
        searchUserListAdapter.updateUser(user);
    }

    private void showFollowError() {
        Activity activity = getActivity();
        if (activity != null) {
            // Posting through the main-looper handler shows the toast on the main thread whichever
            // thread calls onError.
            searchUIHandler.post(() -> Toast.makeText(activity, R.string.follow_error, Toast.LENGTH_SHORT).show());
        }
    }

    private void getRelationships(Crowd crowd) {
        // Ids 12 and 34 build "12,34," and substring trims the last comma to "12,34"; the
        // empty-crowd check keeps the end index from reaching -1.
        if (crowd != null && !crowd.isEmpty()) {
            StringBuilder users = new StringBuilder();
            for (User user : crowd) {
                users.append(user.getId()).append(",");
            }
            String usersList = users.toString().substring(0, users.length() - 1);
            getRelationships(usersList);
        }
    }

    private void getRelationships(String userIds) {
        Model.users().relationships(userIds, relationshipSubscriber);
    }

    private void updateViewsForConnectionState(boolean connected) {
        Activity activity = getActivity();
        if (activity == null) return;

        // Views are changed on the UI thread whichever thread calls this; offline with rows
        // already loaded leaves them on screen.
        activity.runOnUiThread(() -> {
            if (connected) {
                showSearchResults();
            } else if (searchUserListAdapter.getItemCount() == 0) {
                showNoConnectionEmptyState();
            }
        });
    }
}
