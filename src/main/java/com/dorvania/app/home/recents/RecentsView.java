/*
 * Displays recent conversations in a swipe-to-refresh RecyclerView and acts as the view half of a
 * presenter pair: user actions go to RecentsPresenter, which calls back through
 * RecentsViewContract to open screens and show menus, dialogs and toasts. Conversation data comes
 * from a SyncedStream that notifies this view, which then hands the stream's contents to
 * RecentsAdapter on the UI thread. Views are bound in onFinishInflate, and the websocket and
 * activity-lifecycle subscriptions exist only between attach and detach. The stream is started on
 * the first RESUME and stopped on STOP, and scrolling near the end of the list pages in older
 * conversations.
 */
package com.dorvania.app.home.recents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.toolbox.ComposerUtils;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.app.utils.Logger;
import com.dorvania.model.Conversation;
import com.dorvania.model.Model;
import com.dorvania.model.sync.SyncedCollectionObserver;
import com.dorvania.model.sync.SyncedStream;
import com.dorvania.model.toolbox.NetworkUtils;
import com.dorvania.yubl.R;

import javax.inject.Inject;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class RecentsView extends RelativeLayout implements RecentsViewContract, SyncedCollectionObserver {

    /**
     * Request code passed to startActivityForResult when opening the create-conversation screen,
     * so the hosting Activity can tell that result apart from others.
     */
    public static final int ACTIVITY_REQUEST_CODE_CONVERSATION = 65261;

    private static final String TAG = "RecentsView";
    /**
     * How many items from the end the last visible row may be before older conversations are
     * requested; see isNearBottom.
     */
    private static final int PAGINATION_THRESHOLD = 10;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.recents_swipe_to_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @Inject
    YublWebSocket yublWebSocket;
    @Inject
    Observable<ActivityLifecycleEvent> activityLifecycleEventObservable;
    @Inject
    Logger logger;
    @Inject
    RxScheduler scheduler;

    /**
     * Holds the subscriptions made in onAttachedToWindow so that onDetachedFromWindow can drop
     * them together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private final SyncedStream syncedStream;
    private final RecentsPresenter presenter;

    private RecentsAdapter recentsAdapter;
    private LinearLayoutManager layoutManager;

    public RecentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor preview has no activity component, so injection and the model are
        // skipped and both final fields are left null.
        if (isInEditMode()) {
            this.syncedStream = null;
            this.presenter = null;
        } else {
            Injector injector = (Injector) ComponentFinder.findActivityComponent(getContext());
            injector.inject(this);
            // Passing this registers the view as the stream's observer, so onNotifyDataSetChanged
            // fires when the stream's data changes.
            this.syncedStream = Model.conversations().newSyncedStream(this);
            this.presenter = new RecentsPresenter(this, Model.conversations());
        }
    }

    @Override
    public void onNotifyDataSetChanged() {
        // post runs the update on the view's UI thread, whichever thread the stream notifies from,
        // because the refresh spinner and the adapter belong to that thread.
        post(() -> {
            swipeRefreshLayout.setRefreshing(false);
            recentsAdapter.updateConversations(syncedStream.getStream());
        });
    }

    @Override
    public void openExistingConversation(Conversation conversation) {
        Context context = getContext();
        Intent intent = IntentUtils.newConversationIntent(context, conversation.getId());
        context.startActivity(intent);
    }

    @Override
    public void showConversationPopupMenu(@NonNull final Conversation conversation,
                                          @NonNull final View viewAnchor, boolean showLeave,
                                          boolean showDelete, boolean showMute) {
        final PopupMenu popup = new PopupMenu(getContext(), viewAnchor);
        popup.getMenuInflater().inflate(R.menu.conversation_popup_options, popup.getMenu());
        final Menu menu = popup.getMenu();
        menu.findItem(R.id.leave_chat).setVisible(showLeave);
        menu.findItem(R.id.delete_chat).setVisible(showDelete);
        // When leaving isn't offered, both mute items are hidden; when it is, showMute true keeps
        // mute_chat and hides unmute_chat, and false does the reverse.
        if (showLeave) {
            // Only one of mute / unmute is offered, depending on showMute
            MenuItem menuItem = popup.getMenu().findItem(!showMute ? R.id.mute_chat : R.id.unmute_chat);
            menuItem.setVisible(false);
        } else {
            setMenuItemsVisibility(false, menu.findItem(R.id.mute_chat), menu.findItem(R.id.unmute_chat));
        }
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.leave_chat:
                    presenter.leaveChatMenuItemPressed(conversation);
                    break;
                case R.id.mute_chat:
                    presenter.muteChatMenuItemPressed(conversation, true);
                    break;
                case R.id.unmute_chat:
                    presenter.muteChatMenuItemPressed(conversation, false);
                    break;
                case R.id.delete_chat:
                    presenter.deleteChatMenuItemPressed(conversation);
                    break;
            }
            // Every click is reported as handled, including ids not matched above.
            return true;
        });
        popup.show();
    }

    @Override
    public void createNewConversation() {
        Context context = getContext();
        // The composer is blocked only when offline composing is disabled and there is no network;
        // otherwise it opens even while offline.
        if (ComposerUtils.isOfflineDisabled() && !NetworkUtils.isOnline(context)) {
            ToastManager.raiseToast(R.string.composer_no_network);
        } else {
            // The view's context must be an Activity, since it is cast to one to start the
            // composer for a result.
            Intent intent = IntentUtils.newCreateConversationIntent(context);
            ((Activity) context).startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CONVERSATION);
        }
    }

    @Override
    public void confirmLeaveConversation(@NonNull final Conversation conversation) {
        // Confirming here does not leave directly: it opens the delete dialog, and the final
        // action is chosen there.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.conversation_option_leave_chat)
                .setMessage(R.string.conversation_leave_explanation)
                .setPositiveButton(R.string.conversation_option_leave_button, (dialog, which) -> {
                    confirmDeleteConversation(conversation);
                })
                .setNegativeButton(R.string.cancel_button, null)
                .show();
    }

    @Override
    public void confirmDeleteConversation(@NonNull final Conversation conversation) {
        // Confirm calls leaveChat with true; Cancel calls it with false unless the conversation is
        // already left or has at most one participant, so for example a two-person chat that
        // hasn't been left is still left on Cancel.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.conversation_option_delete_chat)
                .setMessage(R.string.conversation_delete_explanation)
                .setPositiveButton(R.string.conversation_option_delete_button, (dialog, which) -> {
                    presenter.leaveChat(conversation, true);
                })
                .setNegativeButton(R.string.cancel_button, (dialogInterface, i) -> {
                    // Declining the delete still leaves a group chat that hasn't been left yet
                    if(conversation.isLeft() || conversation.getParticipantCount() <= 1) return;
                    presenter.leaveChat(conversation, false);
                })
                .show();
    }

    @Override
    public void refreshConversations() {
        // A fresh adapter replaces any earlier one on every call, including swipe-to-refresh,
        // before the stream is asked to sync again.
        recentsAdapter = new RecentsAdapter(getContext(), presenter);
        recyclerView.setAdapter(recentsAdapter);
        syncedStream.startSync();
    }

    @Override
    public void showLeaveFailedError() {
        // Leave, delete and mute failures all show the same no-connection toast; the mute state
        // passed to showMuteFailedError does not change the message.
        ToastManager.raiseToast(R.string.no_internet_connection);
    }

    @Override
    public void showDeleteFailedError() {
        ToastManager.raiseToast(R.string.no_internet_connection);
    }

    @Override
    public void showMuteFailedError(boolean muteState) {
        ToastManager.raiseToast(R.string.no_internet_connection);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any websocket event triggers a fetch of newer conversations on the UI scheduler; an
        // error is logged and, as in Rx, ends this subscription until the next attach.
        subscriptions.add(yublWebSocket.webSocketEventObservable()
                .observeOn(scheduler.ui())
                .subscribe(event -> syncedStream.requestNewerConversations(),
                        error -> logger.error(TAG, "Websocket", error)));
        subscriptions.add(activityLifecycleEventObservable.subscribe(event -> {
            switch (event) {
                case RESUME:
                    // The stream is started and a new adapter is created only when the stream
                    // isn't already running, while newer conversations are requested on every
                    // RESUME.
                    if (!syncedStream.isStarted()) {
                        syncedStream.start();
                        refreshConversations();
                    }
                    syncedStream.requestNewerConversations();
                    break;
                case STOP:
                    syncedStream.stop();
                    break;
            }
        }));
    }

    @Override
    protected void onDetachedFromWindow() {
        // clear unsubscribes everything but, unlike unsubscribe, leaves the CompositeSubscription
        // usable, so the next attach can add new subscriptions.
        subscriptions.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be bound before the listeners below use them, and because onFinishInflate
        // runs before the view is attached, the lifecycle subscriptions find them ready.
        ButterKnife.bind(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshConversations();
        });
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This is checked on every scroll event; the in-progress guard keeps a burst of
                // scroll events from stacking page requests.
                if (shouldRequestMore()) {
                    syncedStream.requestOlderConversations();
                }
            }
        });
    }

    private boolean isNearBottom() {
        // For example, with 45 items and the last visible row at position 35, 35 + 10 >= 45 is
        // true; with 46 items it is false.
        return layoutManager.findLastVisibleItemPosition() + PAGINATION_THRESHOLD >= layoutManager.getItemCount();
    }

    private boolean shouldRequestMore() {
        return isNearBottom() && syncedStream.hasMore() && !syncedStream.isRequestInProgress();
    }

    /**
     * Applies one visibility to several menu items; with no items it does nothing.
     */
    private static void setMenuItemsVisibility(boolean visible, MenuItem... items) {
        for (MenuItem item : items) {
            item.setVisible(visible);
        }
    }


    public interface Injector {
        void inject(RecentsView recentsView);
    }
}
