/*
 * Lets the user pick people from a searchable list and then either creates a conversation with
 * them or adds them to the conversation whose id the host intent carries. A SelectionModel holds
 * the chosen user ids; UserListAdapter and SearchWithIcons share it, and each change comes back
 * through onItemSelection to update the action button and the search bar. Users are loaded in
 * onStart and the load is cancelled in onStop, with results pushed to the list and icon strip on
 * the main thread. The selection and search text are saved to the instance state so they survive
 * re-creation, and the host activity learns the outcome through Listener.
 */
package com.dorvania.app.createconversation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.app.toolbox.SelectionModel;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.app.views.searchwithicons.IconAdapter;
import com.dorvania.app.views.searchwithicons.SearchWithIcons;
import com.dorvania.app.views.searchwithicons.SearchWithIconsListener;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks users for a new conversation, or adds them to an existing one when the host intent carries
 * EXTRA_CONVERSATION_ID.
 */
public class CreateConversationFragment
        extends Fragment
        implements SelectionModel.Listener,
        SearchWithIconsListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the selection and the search text, and
     * under which onCreate and onCreateView read them back.
     */
    private static final String BUNDLE_SELECTION_MODEL = "selection-model";
    private static final String BUNDLE_SEARCH_TERM = "search-term";

    /**
     * The host receives the new or existing conversation id on success, or null when the cross is
     * tapped.
     */
    public interface Listener {
        void onCreateConversationClose(@Nullable String conversationId);
    }
    private Listener listener;

    private SearchWithIcons searchWithIcons;
    private View toolbarCross;
    private UserListAdapter listAdapter;
    private SelectionModel selectionModel;
    private Button button;
    private LinearLayoutManager layoutManager;
    private String conversationId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast on attach, with a message naming the required interface, rather
            // than later when the first close happens.
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement: " + Listener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parceled selection from a previous instance is reused when present; otherwise an empty
        // model is made, so selectionModel is never null after this method.
        if (savedInstanceState != null) {
            SelectionModel selectionModel =
                    savedInstanceState.getParcelable(BUNDLE_SELECTION_MODEL);
            if (selectionModel != null) {
                this.selectionModel = selectionModel;
            }
        }
        if (selectionModel == null) {
            selectionModel = new SelectionModel();
        }
        // The listener is set in both cases so that every selection change reaches
        // onItemSelection.
        selectionModel.setListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_conversation, container, false);
        toolbarCross = view.findViewById(R.id.toolbar_cross);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        button = (Button) view.findViewById(R.id.button);

        Context context = getActivity();
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN on any row, search editing ends; returning false leaves the touch
                // unconsumed, so the row's own click handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // searchWithIcons is assigned later in this method, but no touch can arrive
                    // before the view is returned.
                    searchWithIcons.finishEditing();
                }
                return false;
            }
        };
        listAdapter = new UserListAdapter(context, selectionModel, itemTouchListener);
        recyclerView.setAdapter(listAdapter);

        // With a restored selection, for example two users kept across a rotation, the button
        // starts enabled.
        setButtonEnabled(selectionModel.size() > 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null conversationId means create mode, and a non-null one means add mode.
                if (conversationId == null) {
                    createNewConversation();
                } else {
                    addParticipantsToConversation();
                }
            }
        });
        setupToolbar();

        searchWithIcons = (SearchWithIcons) view.findViewById(R.id.search_container);
        // The search text saved in onSaveInstanceState is put back before the listener is
        // attached.
        if (savedInstanceState != null) {
            CharSequence searchTerm = savedInstanceState.getCharSequence(BUNDLE_SEARCH_TERM);
            searchWithIcons.setSearchText(searchTerm);
        }
        searchWithIcons.setSearchListener(this);
        searchWithIcons.setSelectionModel(selectionModel);

        // A non-null id here switches the click action to adding users and changes the title;
        // onStart, which runs after this, uses the same id to load users.
        conversationId = getActivity().getIntent().getStringExtra(CreateConversationActivity.EXTRA_CONVERSATION_ID);
        if (conversationId != null) {
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.create_conversation_add_users);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Model.conversations().getConversationUsers(conversationId, new CallbackSubscriber<Crowd>() {
            @Override
            public void onUpdate(Uri uri, Crowd crowd) {
                // showUsers posts to the main looper, so callbacks can arrive on any thread.
                showUsers(crowd);
            }

            @Override
            public void onError(Uri uri, Throwable e) {
                super.onError(uri, e);
                ToastManager.raiseToast(R.string.create_conversation_error);
            }
        });
    }

    @Override
    public void onStop() {
        // The pending user load is cancelled before super.onStop so no result is delivered while
        // the fragment is stopped.
        Model.conversations().cancelGetConversationUsers();
        super.onStop();
    }


    // region - SelectionModel.Listener

    @Override
    public void onItemSelection(String itemID, int itemIndex, boolean selected, int selectionCount) {
        // The button is enabled once at least one user is picked. The search is then cleared and
        // the bar shows the chat heads, so each pick ends the current search.
        setButtonEnabled(selectionCount > 0);
        searchWithIcons.setSearchText("");
        searchWithIcons.setState(SearchWithIcons.LayoutState.CHATHEADS);
    }

    // endregion

    // region - SearchWithIconsListener

    @Override
    public void onSearch(CharSequence searchTerm) {
        // Filtering runs through the adapter's Filter, and the list refreshes when
        // UserFilter.onResult posts a data change.
        listAdapter.getFilter().filter(searchTerm);
    }

    @Override
    public void onSearchButtonClicked() {
        // With users selected the button collapses the bar to MINIMISED; with none it opens the
        // SEARCH state.
        if (selectionModel.size() > 0) {
            searchWithIcons.setState(SearchWithIcons.LayoutState.MINIMISED);
        } else {
            searchWithIcons.setState(SearchWithIcons.LayoutState.SEARCH);
        }
    }

    @Override
    public void onCancelSearch() {
        Activity activity = getActivity();
        if (activity != null) {
            InputUtils.hideSoftKeyboard(activity);
        }
    }

    @Override
    public void onIconClick(String userID) {
        // Positions index the currently filtered list, so a user hidden by the search gives -1 and
        // no scroll happens; otherwise the row is scrolled to the top with a zero offset.
        int position = listAdapter.findUserPosition(userID);
        if (position > -1) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    // endregion

    // region - icicle

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_SELECTION_MODEL, selectionModel);
        outState.putCharSequence(BUNDLE_SEARCH_TERM, searchWithIcons.getSearchText());
    }

    // endregion

    private void setupToolbar() {
        // The cross closes without a conversation id, which the host still reports as RESULT_OK.
        toolbarCross.setClickable(true);
        toolbarCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCreateConversationClose(null);
            }
        });
    }

    /**
     * Disabled is shown at half alpha with a prompt text; enabled is shown at full alpha with a
     * label that depends on whether conversationId is set.
     */
    private void setButtonEnabled(boolean buttonEnabled) {
        button.setEnabled(buttonEnabled);
        if (buttonEnabled) {
            button.setAlpha(1f);
            if (conversationId == null) {
                button.setText(R.string.create_conversation_create_chat);
            } else {
                button.setText(R.string.create_conversation_create_chat_new_conversation);
            }
        } else {
            button.setAlpha(0.5f);
            button.setText(R.string.create_conversation_select_someone);
        }
    }

    private void createNewConversation() {
        // On success the listener gets the id of the newly made conversation; on error only a
        // toast is raised and the screen stays open.
        List<String> userIDs = selectionModel.getSelectedItems();

        Model.conversations().createConversation(userIDs,
                new CallbackSubscriber<Conversation>() {
                    @Override
                    public void onUpdate(Uri uri, Conversation conversation) {
                        String conversationId = conversation.getId();
                        listener.onCreateConversationClose(conversationId);
                    }

                    @Override
                    public void onError(Uri uri, Throwable e) {
                        super.onError(uri, e);
                        ToastManager.raiseToast(R.string.create_conversation_error);
                    }
                });
    }

    private void addParticipantsToConversation() {
        List<String> userIDs = selectionModel.getSelectedItems();

        Model.conversations().addUsersToConversation(conversationId,
                userIDs,
                new CallbackSubscriber<Conversation>() {
                    @Override
                    public void onUpdate(Uri uri, Conversation conversation) {
                        // Adding users reports the existing conversationId from the field, not an
                        // id read from the returned conversation.
                        listener.onCreateConversationClose(conversationId);
                    }

                    @Override
                    public void onError(Uri uri, Throwable e) {
                        super.onError(uri, e);
                        ToastManager.raiseToast(R.string.create_conversation_error);
                    }
                });
    }

    private void showUsers(@NonNull final Crowd crowd) {
        // The whole update runs on the main thread. setCrowd posts again internally, so the
        // adapter's collection swap runs in a later main-thread message than the icon update
        // below.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listAdapter.setCrowd(crowd);

                // One icon is built for each user in the crowd, in the crowd's current order.
                List<IconAdapter.Icon> icons = new ArrayList<>(crowd.size());
                for (User user : crowd) {
                    IconAdapter.Icon icon = new IconAdapter.Icon();
                    icon.setUser(user);
                    icons.add(icon);
                }
                searchWithIcons.setIcons(icons);

                // update the list according to the search term
                String searchTerm = searchWithIcons.getSearchText().toString();
                // A search term that survived re-creation is applied again so the freshly loaded
                // list matches the text shown in the bar.
                if (!searchTerm.isEmpty()) {
                    onSearch(searchTerm);
                }
            }
        });
    }
}
