/*
 * Shows the users of one crowd in a RecyclerView with follow buttons, and keeps their follow state
 * current. The crowd ID and optional query properties come from the fragment arguments in
 * onCreateView. onStart then subscribes to the crowd query, and onStop drops that subscription.
 * Each crowd update fills the adapter and triggers one relationships request for all listed users,
 * whose result also goes to the adapter. Follow clicks go through FollowManager, whose callback
 * edits single adapter rows. Returning from a profile refreshes only that user's relationship, and
 * the no-results panel is toggled on the main looper.
 */
package com.dorvania.app.crowd;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.findpeople.UserListAdapter;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.Relationship;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Crowd list fragment with following buttons for users in the list. Create it with
 * {@link #newInstance}, which stores the crowd ID and the optional query properties
 * in the fragment arguments. The properties are added to the crowd query.
 */
public class CrowdListFragment extends Fragment
        implements UserListAdapter.OnItemClickListener {

    private static final String TAG = CrowdListFragment.class.getSimpleName();

    /**
     * Keys shared by newInstance, which writes the arguments, and onCreateView, which reads them
     * back.
     */
    private static final String ARG_CROWD_ID = "crowd_id";
    private static final String ARG_CROWD_PROPERTIES = "properties";

    /**
     * Joins all user IDs with commas and drops the trailing one. Example: users "a" and "b" give
     * "a,b," and then "a,b". The crowd must hold at least one user, which crowdSubscriber checks
     * before calling this.
     */
    private void getRelationships(Crowd crowd) {
        StringBuilder sb = new StringBuilder();
        for (User user : crowd) {
            sb.append(user.getId()).append(",");
        }
        String userIds = sb.toString().substring(0,sb.length()-1);
        getRelationships(userIds);
    }

    /**
     * The result replaces the adapter's relationship data. This overload serves both the
     * whole-crowd list and the single ID refreshed in onActivityResult.
     */
    private void getRelationships(@NonNull String userIds) {
        Model.users().relationships(userIds, new BaseSubscriber<List<Relationship>>() {
            @Override
            public void onUpdate(Uri uri, List<Relationship> data) {
                adapter.setRelationships(data);
            }
        });
    }

    /**
     * Properties may be null, and they are stored as a Serializable so that they are restored with
     * the fragment's arguments.
     */
    public static CrowdListFragment newInstance(String crowdId, HashMap<String,String> properties) {
        CrowdListFragment fragment = new CrowdListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CROWD_ID, crowdId);
        args.putSerializable(ARG_CROWD_PROPERTIES, properties);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Subscriber for crowdlist query, updates User list and fetches relationships for returned users
     */
    private final BaseSubscriber<Crowd> crowdSubscriber = new BaseSubscriber<Crowd>() {
        @Override
        public void onUpdate(Uri uri, Crowd crowd) {
            // A null result counts as empty. The adapter still gets an empty Crowd so the list
            // leaves its loading state, and no relationships request is made.
            if (crowd == null || crowd.isEmpty()) {
                adapter.setCrowd(new Crowd()); // set empty list to show that list isn't loading
                showNoResultsPanel();
            } else {
                adapter.setCrowd(crowd);
                getRelationships(crowd);
                hideNoResultsPanel();
            }
        }
    };

    /**
     * Ties startActivityForResult in onProfileImageClick to the check in onActivityResult.
     */
    private static final int REQUEST_PROFILE = 1;

    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    private UserListAdapter adapter;
    private FollowManager followManager;
    private String crowdId;
    private Map<String,String> properties;
    private Handler handler;
    private View noResultsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_crowd_list, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        noResultsView = view.findViewById(R.id.crowd_list_no_results);

        // Crowd query setup
        Bundle args = getArguments();
        // crowdId and properties must be set here, because onStart, which runs after view
        // creation, passes them to the crowd query.
        crowdId = args.getString(ARG_CROWD_ID);
        @SuppressWarnings("unchecked")
        HashMap<String,String> queryProperties = (HashMap<String,String>) args.getSerializable(ARG_CROWD_PROPERTIES);
        properties = queryProperties;

        adapter = new UserListAdapter(getActivity(), this, crowdId);
        recyclerView.setAdapter(adapter);

        // Created before onStart subscribes, so the panel helpers always find a Handler when an
        // update arrives.
        handler = new Handler(Looper.getMainLooper());
        followManager = new FollowManager(followManagerCallback, analytics);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing on every start and unsubscribing on every stop keeps crowdSubscriber active
        // only while the fragment is visible.
        Model.users().getCrowd(crowdId, properties, crowdSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        Model.unsubscribe(crowdSubscriber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a null result Intent, goes to the default handling.
        if ((requestCode == REQUEST_PROFILE) && (data != null)) {
            // Only refresh the relationship with the returned user to update the following button
            String userId = data.getStringExtra("user_id");
            if (userId != null)
                getRelationships(userId);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFollowClick(final User user, final String existingState) {
        // Undoing a follow or a pending request first asks for confirmation, and the Runnable runs
        // only when the positive button is pressed. Other states update immediately.
        if ("following".equals(existingState)
                || "pendingRequest".equals(existingState)) {
            // Already following? - prompt to unfollow
            // Already request following? - prompt to cancel following
            followManager.showUnfollowConfirmDialog(getActivity(), new Runnable() {
                @Override
                public void run() {
                    followManager.updateFollowStatus(user, existingState);
                }
            });
        } else {
            followManager.updateFollowStatus(user, existingState);
        }
    }

    @Override
    public void onAcceptFollowClick(final User user) {
        followManager.acceptFollow(user);
    }

    @Override
    public void onProfileImageClick(User user) {
        Activity activity = getActivity();
        // A detached fragment has no Activity, so the click is ignored.
        if (activity != null) {
            Intent intent = new Intent(activity, ProfileActivity.class);
            intent.putExtra("user_id", user.getId());
            startActivityForResult(intent, REQUEST_PROFILE);
        }
    }

    @Override
    public void onCustomItemClick(RecyclerView.ViewHolder holder, int actionId) {
    }

    /**
     * Callback for following manager to call when a user's status has been updated
     */
    private FollowManager.FollowManagerCallback followManagerCallback =
            new FollowManager.FollowManagerCallback() {
        // Each callback edits one row in place instead of reloading the crowd. A rejected follower
        // is removed from the list.
        @Override
        public void onUserUpdated(User user) {
            adapter.updateUser(user);
        }

        @Override
        public void onFollowRejected(User user) {
            adapter.removeUser(user);
        }

        @Override
        public void onError() {
            showFollowError();
        }
    };

    private void showFollowError() {
        final Activity activity = getActivity();
        // No Activity means no toast; runOnUiThread shows it on the UI thread whichever thread
        // reports the error.
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.follow_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void hideNoResultsPanel() {
        // Posting to the main-looper Handler makes the view change run on the UI thread regardless
        // of which thread delivers the crowd update.
        handler.post(new Runnable() {
            @Override
            public void run() {
                noResultsView.setVisibility(View.GONE);
            }
        });
    }

    private void showNoResultsPanel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView noResultsTextView = (TextView) noResultsView.findViewById(R.id.crowd_list_no_results_text);
                if (noResultsTextView != null) {
                    // Only these two crowd IDs get custom text, and "@following" also needs
                    // properties holding "user_name". Any other crowd keeps the text from the
                    // layout, and a missing text view leaves the panel hidden.
                    if ("@followers".equals(crowdId)) {
                        noResultsTextView.setText(R.string.profile_no_followers_yet);
                    } else if ("@following".equals(crowdId) && properties != null) {
                        String name = properties.get("user_name");
                        noResultsTextView.setText(String.format(getString(R.string.profile_not_following_yet), name));
                    }
                    noResultsView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
