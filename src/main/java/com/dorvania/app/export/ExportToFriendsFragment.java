/*
 * Lets the user pick one or more conversations and post the stashed yubl to each of them. A
 * SyncedStream loads conversations, and its observer drops ones the user has left, fills the list
 * adapter and the SearchWithIcons strip, and retries any pending selection. One SelectionModel is
 * shared by the adapter, the icon strip and the share logic, and it is saved across recreation.
 * Scrolling near the end pages in older conversations; sharing posts the original to the first
 * selected id and shallow clones to the rest, then finishes the ExportActivity with a result.
 */
package com.dorvania.app.export;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.toolbox.ComposerUtils;
import com.dorvania.app.toolbox.SelectionModel;
import com.dorvania.app.views.searchwithicons.IconAdapter;
import com.dorvania.app.views.searchwithicons.SearchWithIcons;
import com.dorvania.app.views.searchwithicons.SearchWithIconsListener;
import com.dorvania.model.Conversation;
import com.dorvania.model.Model;
import com.dorvania.model.Stream;
import com.dorvania.model.Yubl;
import com.dorvania.model.YublStash;
import com.dorvania.model.sync.SyncedCollectionObserver;
import com.dorvania.model.sync.SyncedStream;
import com.dorvania.model.toolbox.DataUtils;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

public class ExportToFriendsFragment extends Fragment implements SearchWithIconsListener {

    private static final String TAG = ExportToFriendsFragment.class.getSimpleName();

    private static final String BUNDLE_SELECTION_MODEL = "selection-model";
    /**
     * Number of rows from the end at which older conversations are requested.
     */
    public static final int PAGINATION_THRESHOLD = 10;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ConversationListAdapter listAdapter;

    private SyncedStream syncedStream;
    private SelectionModel selectionModel;
    private SearchWithIcons searchWithIcons;
    private View shareButton;

    private Handler handler;

    /**
     * Id waiting to be selected once it appears in the list; cleared when the selection succeeds.
     */
    private String conversationIdToSelect;

    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    private final SyncedCollectionObserver syncedCollectionObserver = new SyncedCollectionObserver() {
        @Override
        public void onNotifyDataSetChanged() {
            // Each change rebuilds both the list and the icon strip from scratch on the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Stream filteredConversations = new Stream();
                    for (Conversation conversation : syncedStream.getStream()) {
                        // Left conversations are shown in neither the list nor the icon strip.
                        if (!conversation.isLeft())
                            filteredConversations.add(conversation);
                    }
                    listAdapter.setStream(filteredConversations);

                    List<IconAdapter.Icon> icons = new ArrayList<>(filteredConversations.size());
                    for (Conversation conversation : filteredConversations) {
                        IconAdapter.Icon icon = new IconAdapter.Icon();
                        icon.setId(conversation.getId());
                        icon.setConversation(conversation);
                        icons.add(icon);
                    }

                    searchWithIcons.setIcons(icons);

                    // Retries a selection that was requested before its conversation had loaded.
                    if (conversationIdToSelect != null) {
                        selectConversationById(conversationIdToSelect);
                    }
                }
            });
        }
    };

    /**
     * When the conversation is not loaded yet, its id is kept and applied on the next data change.
     */
    public void selectConversation(String conversationID) {
        // either we have this conversation already loaded in the list or we'll need to wait for it to be loaded
        selectConversationById(conversationID);

        listAdapter.findConversationPosition(conversationID);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());


        // A restored selection model takes precedence; otherwise an empty one is created.
        if (savedInstanceState != null) {
            SelectionModel savedSelectionModel = savedInstanceState.getParcelable(BUNDLE_SELECTION_MODEL);
            if (savedSelectionModel != null)
                selectionModel = savedSelectionModel;
        }

        if (selectionModel == null)
            selectionModel = new SelectionModel();

        // The stream is created in onCreate, so it outlives view recreation, and it starts syncing
        // at once.
        syncedStream = Model.conversations().newSyncedStream(syncedCollectionObserver);
        syncedStream.startSync();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With data present only newer conversations are fetched; an empty stream gets a full
        // sync.
        if (syncedStream.getStream().size() > 0) {
            syncedStream.requestNewerConversations();
        } else {
            // need to ensure that the stream is sync'd
            syncedStream.startSync();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_export_to_conversations, container, false);

        Activity activity = getActivity();

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_conversations);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // The same selectionModel instance goes to the adapter and the icon strip, so a change
        // made in one is seen by the other.
        listAdapter = new ConversationListAdapter(activity, selectionModel);
        recyclerView.setAdapter(listAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checked on every scroll event; shouldRequestMore blocks a second request while
                // one is in flight.
                if (shouldRequestMore()) {
                    syncedStream.requestOlderConversations();
                }
            }
        });

        searchWithIcons = (SearchWithIcons) view.findViewById(R.id.search_container);
        searchWithIcons.setSearchListener(this);
        searchWithIcons.setSelectionModel(selectionModel);

        shareButton = view.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps with nothing selected, backing up the button's disabled state.
                if (selectionModel.size() != 0) {
                    clickShare();
                }

            }
        });

        // A restored selection can enable the button immediately.
        setButtonEnabled(selectionModel.size() != 0);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sync updates are tied to the visible lifecycle and stopped again in onStop.
        syncedStream.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        syncedStream.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here so onCreate can restore the selection after recreation.
        outState.putParcelable(BUNDLE_SELECTION_MODEL, selectionModel);
    }

    @Override
    public void onSearch(CharSequence searchTerm) {
        listAdapter.getFilter().filter(searchTerm);
    }

    @Override
    public void onSearchButtonClicked() {
        // With something selected the search bar minimises; otherwise it opens for searching.
        if (selectionModel.size() > 0) {
            searchWithIcons.setState(SearchWithIcons.LayoutState.MINIMISED);
        } else {
            searchWithIcons.setState(SearchWithIcons.LayoutState.SEARCH);
        }
    }

    @Override
    public void onCancelSearch() {

    }

    @Override
    public void onItemSelection(String itemID, int index, boolean selected, int selectedItemsCount) {
        //if items selected, enable share button, otherwise, disable it
        setButtonEnabled(selectedItemsCount > 0);
    }

    @Override
    public void onIconClick(String id) {
        // Icon ids are conversation ids, so the list scrolls to the matching row.
        int index = listAdapter.findConversationPosition(id);
        if (index > -1) {
            recyclerView.scrollToPosition(index);
        }
    }


    /**
     * Returns true when found and selected; with no activity or no view yet it returns false
     * without remembering the id.
     */
    private boolean selectConversationById(final String conversationId) {
        Activity activity = getActivity();
        if (activity != null && listAdapter != null) {
            final int index = listAdapter.findConversationPosition(conversationId);
            if (index == -1) {
                // the conversation isn't there, store the conversationID to select it after a reload
                conversationIdToSelect = conversationId;
                return false;
            } else {
                conversationIdToSelect = null;

                // the conversation is there
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectionModel.setItemSelected(conversationId, true);
                    }
                });
                return true;
            }
        }
        return false;
    }


    /**
     * The stashed yubl is taken here; when nothing is stashed, an error is logged and the screen
     * stays open.
     */
    private void clickShare() {

        Context context = getActivity();
        if (context != null) {
            YublStash yublStash = Model.yubls().unstashYubl(context);
            Yubl yubl = yublStash.getYubl();

            if (yubl == null) {
                Log.e(TAG, "Yubl not stashed!");
            } else {
                String[] conversationIds = selectionModel.getSelectedItemIDs();

                // regular post for the 1st conversation
                if (conversationIds.length >= 1) {
                    // The first selected conversation receives the yubl itself.
                    String conversationId = selectionModel.getSelectedItemIDs()[0];
                    ComposerUtils.postYubl(context, conversationId, yubl, analytics);
                }

                // shallow copy posts for the rest
                for (int i = conversationIds.length - 1; i >= 1; i--) {
                    String conversationId = conversationIds[i];
                    ComposerUtils.postYubl(context, conversationId, DataUtils.shallowCloneYubl(conversationId, yubl), analytics);
                }

                closeParentActivity();

            }
        }
    }

    private void setButtonEnabled(final boolean enabled) {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareButton.setEnabled(enabled);
                }
            });
    }

    /**
     * The conversation id is returned only when exactly one was selected; the activity is finished
     * only when it is an ExportActivity.
     */
    private void closeParentActivity() {
        Activity activity = getActivity();
        if (activity instanceof ExportActivity) {
            Intent returnIntent = new Intent();
            String[] conversationIds = selectionModel.getSelectedItemIDs();
            if (conversationIds.length == 1)
                returnIntent.putExtra(ExportActivity.EXTRA_CONVERSATION_ID, conversationIds[0]);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
    }

    private boolean isNearBottom() {
        // The item count includes the fixed row; for example, last visible 35 plus 10 reaches a
        // count of 45, so it is near the bottom.
        return layoutManager.findLastVisibleItemPosition() + PAGINATION_THRESHOLD >= layoutManager.getItemCount();
    }

    private boolean shouldRequestMore() {
        // Also requires that older items exist and that no request is in flight.
        return (isNearBottom() && syncedStream.hasMore() && !syncedStream.isRequestInProgress());
    }

}
