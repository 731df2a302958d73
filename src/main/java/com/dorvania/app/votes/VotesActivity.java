/*
 * Screen listing the users who voted for one child element of a parent element, with a toolbar
 * count and a header showing that child's share of the parent's votes. Intent extras supply the
 * element IDs, the caller's vote and both vote totals; onCreate builds the presenter and adapter,
 * and onStart asks for the first page. Scrolling to the end asks the presenter for the next page,
 * and presenter callbacks are posted to the main thread to notify the adapter of inserted or
 * changed rows. Returning from a profile screen refreshes that user's relationship.
 */
package com.dorvania.app.votes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

public class VotesActivity extends BaseActivity {
    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    /**
     * Intent extra keys read in onCreate; the two vote totals default to 0 when absent, which
     * hides the header.
     */
    public static final String BUNDLE_KEY_PARENT_ELEMENT_ID = "parent_element_id";
    public static final String BUNDLE_KEY_CHILD_ELEMENT_ID = "child_element_id";
    public static final String BUNDLE_KEY_VOTED_BY_ME = "voted_by_me";
    public static final String BUNDLE_KEY_TOTAL_PARENT_VOTES = "total_parent_votes";
    public static final String BUNDLE_KEY_SELECTED_CHILD_VOTES = "selected_child_votes";

    /**
     * Request code for profile screens; onActivityResult hands only results with this code to the
     * presenter.
     */
    private static final int REQUEST_PROFILE = 1;

    private VotesAdapter adapter;

    private VotesPresenter presenter;

    private final RecyclerView.OnScrollListener recyclerViewScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only request further pages while scrolling down.
            if (dy > 0) {
                // The cast relies on the LinearLayoutManager set in setupRecyclerView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // True when the last item is on screen: with 20 items, 5 attached child views and
                // first visible position 15, 15 + 5 reaches 20 and the next page is requested.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    presenter.requestNextPage(totalItemCount);
                }
            }
        }
    };

    private final VotesPresenter.Callbacks presenterCallbacks = new VotesPresenter.Callbacks() {
        // Posting through a main-looper Handler makes adapter notifications run on the UI thread
        // whichever thread the callback arrives on.
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean firstInsertion = true;

        @Override
        public void onInteractionsInserted(final int positionStart, final int itemCount) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The first batch triggers a full refresh rather than a range insert; later
                    // batches insert at the reported position.
                    if (firstInsertion) {
                        adapter.notifyDataSetChanged();
                        firstInsertion = false;
                    } else {
                        adapter.notifyItemRangeInserted(positionStart, itemCount);
                    }
                }
            });
        }

        @Override
        public void onInteractionsUpdated(final int positionStart, final int itemCount) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemRangeChanged(positionStart, itemCount);
                }
            });
        }

        @Override
        public void onFollowError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VotesActivity.this, R.string.follow_error, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onProfileImageClick(@NonNull User user) {
            Intent intent = IntentUtils.newProfileIntent(VotesActivity.this, user.getId());
            // Started for a result so that onActivityResult can refresh this user's relationship
            // on return.
            startActivityForResult(intent, REQUEST_PROFILE);
        }
    };

    /**
     * The caller's vote relative to the shown child element, derived in getMyVote.
     */
    private enum MyVote {
        VOTE_FOR_CURRENT,
        VOTE_FOR_OTHER,
        NOT_VOTED
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_votes);

        final String parentElementId = getIntent().getStringExtra(BUNDLE_KEY_PARENT_ELEMENT_ID);
        final String childElementId = getIntent().getStringExtra(BUNDLE_KEY_CHILD_ELEMENT_ID);
        final String votedByMe = getIntent().getStringExtra(BUNDLE_KEY_VOTED_BY_ME);
        final int totalParentVotes = getIntent().getIntExtra(BUNDLE_KEY_TOTAL_PARENT_VOTES, 0);
        final int selectedChildVotes = getIntent().getIntExtra(BUNDLE_KEY_SELECTED_CHILD_VOTES, 0);

        presenter = new VotesPresenter(this, presenterCallbacks, parentElementId, childElementId, analytics);

        adapter = new VotesAdapter(this, presenter);

        setupToolbar(selectedChildVotes);
        setUpHeader(selectedChildVotes, totalParentVotes, getMyVote(votedByMe, childElementId));
        setupRecyclerView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start; the presenter ignores it once a first page has succeeded or while a
        // request is in flight.
        presenter.requestFirstPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PROFILE) {
            // A result without data is ignored; the user ID is read from the "user_id" extra.
            if (data != null) {
                String userId = data.getStringExtra("user_id");
                presenter.getRelationship(userId);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @NonNull
    private MyVote getMyVote(String votedByMe, String childElementId) {
        // Empty or null votedByMe means no vote; otherwise it is compared with the child element
        // ID, so "c1" against child "c1" gives VOTE_FOR_CURRENT and against "c2" gives
        // VOTE_FOR_OTHER.
        return TextUtils.isEmpty(votedByMe) ? MyVote.NOT_VOTED :
                votedByMe.equals(childElementId) ? MyVote.VOTE_FOR_CURRENT : MyVote.VOTE_FOR_OTHER;
    }

    private void setupToolbar(int selectedChildVotes) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_ge_back_accent);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VotesActivity.this.finish();
            }
        });
        // The title format string is given the child vote count as its single argument.
        toolbar.setTitle(
                String.format(
                        getString(R.string.votes_activity_title),
                        selectedChildVotes));
    }

    private void setUpHeader(int selectedChildVotes, int totalParentVotes, MyVote myVote) {
        TextView interactionHeaderTextView = (TextView) findViewById(R.id.interaction_header);
        // Guards the division below; with no parent votes the header is hidden.
        if (totalParentVotes > 0) {
            // Integer division truncates: 7 of 9 votes gives 700 / 9 = 77 percent.
            final int voteAgreePercentage = selectedChildVotes * 100 / totalParentVotes;
            // Both voted cases share one message; only NOT_VOTED uses the other string.
            switch (myVote) {
                case VOTE_FOR_CURRENT:
                case VOTE_FOR_OTHER:
                    interactionHeaderTextView.setText(
                            String.format(
                                    getString(R.string.votes_activity_message_voted),
                                    voteAgreePercentage));
                    break;
                case NOT_VOTED:
                    interactionHeaderTextView.setText(
                            String.format(
                                    getString(R.string.votes_activity_message_pressed),
                                    voteAgreePercentage));
                    break;
            }
            interactionHeaderTextView.setVisibility(View.VISIBLE);
        } else {
            interactionHeaderTextView.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        RecyclerView userInteractionRecyclerView = (RecyclerView) findViewById(R.id.interaction_list);
        userInteractionRecyclerView.addOnScrollListener(recyclerViewScrollListener);
        // Scroll listener, layout manager and adapter are attached here, after onCreate has
        // created the presenter and adapter.
        userInteractionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        userInteractionRecyclerView.setAdapter(adapter);
    }
}
