/*
 * Feeds a RecyclerView with a conversation's Yubls and elements, each held as a
 * ConversationObjectWrapper in one list that backs every position. Incoming ConversationObjects
 * are sorted by creation date (newest first when newAtTop), wrapped, and then either replace the
 * list, are merged into it without duplicate ids, or are inserted at a given spot. Undo, rollback
 * and delete changes are posted to the main thread before they touch the list. Binding records
 * which view holder shows each wrapper id, so callers can find a live view, and collects unread
 * Yubls, which markYublsRead later writes as read on a background thread.
 */
package com.dorvania.app.conversation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.toolbox.CollectionUtils;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.data.yubl.UndoConversationObjectWrapper;
import com.dorvania.framework.exceptions.YublRenderException;
import com.dorvania.framework.interfaces.ConversationObjectHiddenListener;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.IYublView;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.mediators.MediaPlayerMediator;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.yubl.YublWrapperType;
import com.dorvania.framework.views.yubl.wrappers.YublPublicWrapperView;
import com.dorvania.framework.views.yubl.wrappers.YublSingleElementWrapper;
import com.dorvania.framework.views.yubl.wrappers.YublWrapperView;
import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Model;
import com.dorvania.model.Yubl;
import com.dorvania.model.toolbox.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationObjectViewHolder> {
    private static final String TAG = ConversationAdapter.class.getSimpleName();

    /**
     * Row type for objects of type "yubl"; getItemViewType returns -1 for a null wrapper or any
     * type it does not know.
     */
    private final int VIEW_TYPE_YUBL = 0;

    private final int VIEW_TYPE_ELEMENT = 1;

    /**
     * Markers get no view class of their own: getConversationWrapperForViewType builds a
     * YublWrapperView for this type, just as it does for -1.
     */
    private final int VIEW_TYPE_MARKER = 2;

    private boolean readOnly;

    private List<ConversationObjectWrapper> data;

    /**
     * Last full list handed to replace, kept sorted; hasNew compares incoming objects against it.
     * Objects that are appended or inserted are not added here.
     */
    private final List<ConversationObject> conversationObjects = new ArrayList<>();

    /**
     * Maps a wrapper id to the holder currently bound to it; onBindViewHolder keeps it current and
     * getYublViewForID reads it.
     */
    private final Map<String, ConversationObjectViewHolder> viewHolders = new ConcurrentHashMap<>();

    /**
     * Yubls seen unread while binding; additions and the snapshot in markYublsRead both lock on
     * the adapter instance.
     */
    private final Set<Yubl> unreadYubls = new HashSet<>();

    private Comparator<ConversationObject> conversationComparator = new ConversationObjectComparator();

    private Context context;

    private MediaPlayerMediator mediaPlayerMediator;

    private String conversationId;

    /**
     * When true the list is shown newest first: sortYubls reverses the ascending order, and merges
     * add new rows at index 0 instead of at the end.
     */
    private boolean newAtTop;

    private YublWrapperType wrapperType;

    /**
     * Hide requests from public and explore wrapper views go to YublUtils.hideYubl, together with
     * this adapter, the conversation id and analytics.
     */
    private ConversationObjectHiddenListener objectHiddenListener =
            new ConversationObjectHiddenListener() {
                @Override
                public void onConversationObjectHidden(ConversationObjectWrapper conversationObjectWrapper) {
                    YublUtils.hideYubl(conversationId, conversationObjectWrapper, ConversationAdapter.this, context, analytics);
                }
            };

    private Handler handler;

    private final Analytics analytics;

    public ConversationAdapter(@NonNull Context context, @NonNull MediaPlayerMediator mediaPlayerMediator,
                               @NonNull String conversationId, @NonNull Analytics analytics, boolean newAtTop) {
        this.context = context;
        this.mediaPlayerMediator = mediaPlayerMediator;
        this.conversationId = conversationId;
        this.newAtTop = newAtTop;
        this.analytics = analytics;

        data = new ArrayList<>();

        // Handler on the main looper; undo, rollback and delete post their list changes through
        // it, so the list and its notify calls run on the UI thread even when those methods are
        // called from another thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public ConversationObjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        IYublView view;
        // setWrapperType must run before the first row is created, since switching on a null enum
        // throws NullPointerException. Public and explore lists use one view class for every row,
        // whatever the viewType, and attach the hide listener.
        switch (wrapperType) {
            case PublicWrapper:
            case ExploreWrapper:
                YublPublicWrapperView yublPublicWrapperView = new YublPublicWrapperView(context, mediaPlayerMediator, analytics);
                yublPublicWrapperView.setObjectHiddenListener(objectHiddenListener);
                view = yublPublicWrapperView;
                break;
            default:
                view = getConversationWrapperForViewType(viewType);
                break;
        }

        final IYublView renderedView = view;
        // After each render, a single-element wrapper shows or hides the sticker-unavailable
        // overlay; other view classes ignore the result.
        view.setRenderCallback(new YublRenderCallback() {
            @Override
            public void onRenderFailed(YublRenderException e) {
                if (renderedView instanceof YublSingleElementWrapper) {
                    setStickerUnavailable((YublSingleElementWrapper) renderedView, true);
                }
            }

            @Override
            public void onRenderComplete() {
                if (renderedView instanceof YublSingleElementWrapper) {
                    setStickerUnavailable((YublSingleElementWrapper) renderedView, false);
                }
            }
        });

        ((View) view).setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ConversationObjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConversationObjectViewHolder holder, int position) {
        ConversationObjectWrapper cow = data.get(position);

        holder.setReadOnly(readOnly);

        // If the view holder still has an adapter position, drop its stale mapping from viewHolders
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // If the view holder is now associated with another Yubl, remove its reference
            // from the viewHolders map
            IYublView yublView = holder.getYublView();
            if (yublView != null) {
                ConversationObjectWrapper yublWrapper = yublView.getYublWrapper();
                if (yublWrapper != null) {
                    ConversationObjectViewHolder associatedViewHolder = viewHolders.get(yublWrapper.getId());
                    // Only a holder still mapped under its old wrapper's id loses that entry; if
                    // another holder has since bound that id, the map keeps pointing at the newer
                    // one.
                    if (associatedViewHolder == holder) {
                        viewHolders.remove(yublWrapper.getId());
                    }
                }
            }
        }

        // The Yubl's own conversation id wins; the id derived from the adapter's conversation is
        // only a fallback.
        String conversationId = getConversationId(cow);
        holder.bind(cow, position, conversationId);

        // A null wrapper is only hidden by bind; it is never mapped or counted as unread.
        if (cow != null) {
            viewHolders.put(cow.getId(), holder);

            // Collect unread Yubls so they can be marked read later
            Yubl yubl = cow.getYubl();
            // Set membership uses Yubl equality, so the same Yubl bound by several rows is stored
            // once until markYublsRead empties the set.
            if (!unreadYubls.contains(yubl) && !yubl.isRead()) {
                addToUnreadYublsSet(yubl);
            }
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Ends every wrapper before dropping it and forgets holder mappings and collected unread
     * Yubls. The stored list used by hasNew is kept, so a later replace with the same objects does
     * nothing.
     */
    public void clear() {
        destroyWrappers();
        data.clear();
        viewHolders.clear();
        unreadYubls.clear();
        notifyDataSetChanged();
    }

    /**
     * With replace, the whole list is rebuilt only if something new arrived; otherwise objects are
     * merged. The copy keeps appendConversationObjects, which sorts in place, from reordering the
     * caller's list.
     */
    public void setConversationObjects(List<ConversationObject> conversationObjects, boolean replace) {
        if (replace) {
            replace(conversationObjects);
        } else {
            List<ConversationObject> mutableCows = new ArrayList<>(conversationObjects);
            appendConversationObjects(mutableCows);
        }
    }

    public void insertBeginning(List<ConversationObject> conversationObjects) {
        insert(conversationObjects, 0);
    }

    public void insertEnd(List<ConversationObject> conversationObjects) {
        insert(conversationObjects, data.size());
    }

    /**
     * Inserts wrappers as given, with no sorting or duplicate check; startPosition must lie in
     * 0..getItemCount(), or addAll throws IndexOutOfBoundsException. Objects that getYublWrappers
     * drops shrink the inserted count, and an empty result sends no notification.
     */
    public void insert(List<ConversationObject> conversationObjects, int startPosition) {
        List<ConversationObjectWrapper> wrappers = getYublWrappers(conversationObjects);
        if (!wrappers.isEmpty()) {
            data.addAll(startPosition, wrappers);
            notifyItemRangeInserted(startPosition, wrappers.size());
        }
    }

    /**
     * On the main thread, replaces the row whose id matches the undo's last wrapper with the undo
     * wrapper itself; nothing changes when there is no last wrapper or no row carries its id.
     */
    public void applyUndoConversationObjectWrapper(final UndoConversationObjectWrapper undoCow) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                ConversationObjectWrapper lastCow = undoCow.getLastConversationObjectWrapper();
                if (lastCow != null) {
                    int index = getIndexOf(lastCow);
                    if (index != -1) {
                        data.set(index, undoCow);
                        notifyItemChanged(index);
                    }
                }
            }
        });
    }

    /**
     * Reverses applyUndoConversationObjectWrapper: the row found by the undo wrapper's id gets the
     * undo's last wrapper back.
     */
    public void rollbackUndoConversationObjectWrapper(@NonNull final UndoConversationObjectWrapper undoCow) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                int index = getIndexOf(undoCow);
                if (index != -1) {
                    data.set(index, undoCow.getLastConversationObjectWrapper());
                    notifyItemChanged(index);
                }
            }
        });
    }

    /**
     * Returns null when no bound holder is mapped to the id, for example when the row has not been
     * bound yet or its holder was rebound to another wrapper.
     */
    public IYublView getYublViewForID(String id) {

        ConversationObjectViewHolder viewHolder = viewHolders.get(id);

        return viewHolder == null ? null : viewHolder.getYublView();
    }

    /**
     * Remove the given Yubl from adapter.
     */
    public void deleteItem(final String cowId) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Scans from the end and removes only the last row with the id, ending its wrapper
                // as it goes; a missing id changes nothing. cowId must be non-null, as equals is
                // called on it.
                for (int i = data.size() - 1; i >= 0; i--) {
                    ConversationObjectWrapper cow = data.get(i);

                    if (cow != null && cowId.equals(cow.getId())) {
                        data.remove(i).onDestroy();
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }
        });
    }

    public ConversationObjectWrapper getItem(int index) {
        return data.get(index);
    }

    /**
     * Returns the backing list itself, so changes made through it reach the adapter without any
     * notify call.
     */
    public List<ConversationObjectWrapper> getYubls() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the wrapper's object type string to a row type; a null wrapper or an unknown type
        // gives -1.
        ConversationObjectWrapper conversationObjectWrapper = getItem(position);
        int viewType = -1;

        if (conversationObjectWrapper != null) {
            switch (conversationObjectWrapper.getObjectType()) {
                case "yubl":
                    viewType = VIEW_TYPE_YUBL;
                    break;

                case "element":
                    viewType = VIEW_TYPE_ELEMENT;
                    break;

                case "marker":
                    viewType = VIEW_TYPE_MARKER;
                    break;
                default:
                    // Do nothing
            }
        }

        return viewType;
    }

    public void setWrapperType(YublWrapperType type) {
        wrapperType = type;
    }

    @NonNull
    public IYublView getConversationWrapperForViewType(int viewType) {
        IYublView view;

        // Unknown types, including -1 and markers, fall back to a full YublWrapperView.
        switch (viewType) {
            case VIEW_TYPE_YUBL:
                view = new YublWrapperView(context, mediaPlayerMediator, analytics);
                break;

            case VIEW_TYPE_ELEMENT:
                view = new YublSingleElementWrapper(context, analytics);
                break;

            default:
                view = new YublWrapperView(context, mediaPlayerMediator, analytics);
                break;
        }

        return view;
    }

    /**
     * Searches from the end, so the last row with the id wins; rows with a null id are skipped,
     * and -1 means no match.
     */
    public int getIndexOf(String yublId) {
        for (int i = data.size() - 1; i >= 0; i--) {
            String cowId = data.get(i).getId();
            if (cowId != null && cowId.equals(yublId)) {
                return i;
            }
        }
        return -1;
    }

    public void refreshViews() {
        synchronized (viewHolders) {
            for (String key : viewHolders.keySet()) {
                ConversationObjectViewHolder holder = viewHolders.get(key);
                ConversationObjectWrapper yublWrapper = holder.getYublView().getYublWrapper();
                // The status is fetched but not used
                yublWrapper.getStatus();
            }
        }
    }


    /**
     * Marks the collected unread Yubls, and the given conversation if any, as read in the background.
     */
    public void markYublsRead(@Nullable final Conversation conversation) {
        // The set is copied and emptied under the same lock that addToUnreadYublsSet uses, so
        // Yubls bound while the background write runs are kept for the next call.
        Set<Yubl> unreadYublsClone;
        synchronized (this) {
            unreadYublsClone = new HashSet<>(unreadYubls);
            unreadYubls.clear();
        }

        // The data layer calls run off the main thread: the conversation, when given, is marked
        // viewed first, then the snapshot of Yubls is marked read.
        AsyncTask<Void, Void, Void> markReadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (conversation != null) {
                    Model.config().dal().markViewed(conversation, true);
                }
                Model.config().dal().markRead(unreadYublsClone);
                return null;
            }
        };

        markReadTask.execute();
    }

    /**
     * Resets the view of every mapped holder and clears the map before ending the wrappers;
     * holders that are not in the map are not reset.
     */
    public void onDestroy() {
        synchronized (viewHolders) {
            for (String key : viewHolders.keySet()) {
                ConversationObjectViewHolder holder = viewHolders.get(key);
                holder.unbind();
            }
            viewHolders.clear();
        }

        destroyWrappers();
        notifyDataSetChanged();
    }

    /**
     * Ends the wrappers the adapter holds, as it drops them or is destroyed; the rows showing them
     * are bound again after.
     */
    private void destroyWrappers() {
        for (ConversationObjectWrapper cow : data) {
            cow.onDestroy();
        }
    }

    /**
     * Only the first element view decides: the overlay shows only when rendering failed and that
     * element is a sticker, and is hidden in every other case. With no element views, or no
     * element wrapper, the overlay is left as it was.
     */
    private void setStickerUnavailable(YublSingleElementWrapper yublView, boolean isUnavailable) {
        List<IYublElementView> yublElementViewViews = yublView.getElementViews();

        if (yublElementViewViews != null && !yublElementViewViews.isEmpty()) {
            IYublElementView yublElementView = yublElementViewViews.get(0);
            ElementWrapper elementWrapper = yublElementView.getElementWrapper();

            if (elementWrapper != null) {
                if (isUnavailable && "sticker".equals(elementWrapper.getType())) {
                    yublView.setStickerUnavailableVisible(true);
                } else {
                    yublView.setStickerUnavailableVisible(false);
                }
            }
        }
    }

    /**
     * Does nothing for an empty list, or when every object already equals one stored by the last
     * replace. Otherwise the stored list becomes a sorted copy of the input and every row is
     * rebuilt, with the old wrappers ended first. Example: stored [A, B] and input [B, A] gives no
     * change; input [A, C] rebuilds with A and C only, dropping B.
     */
    private void replace(List<ConversationObject> conversationObjects) {
        if (!CollectionUtils.isEmpty(conversationObjects)) {
            if (hasNew(conversationObjects)) {
                this.conversationObjects.clear();
                this.conversationObjects.addAll(conversationObjects);

                sortYubls(this.conversationObjects);

                destroyWrappers();
                data.clear();
                data.addAll(getYublWrappers(this.conversationObjects));
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Each object is cast to Yubl and looked up with contains, so equality decides; returns true
     * at the first object that is not already stored.
     */
    private boolean hasNew(List<ConversationObject> conversationObjects) {
        boolean hasNew = false;
        for (ConversationObject cow : conversationObjects) {
            Yubl yubl = (Yubl) cow;
            if (!this.conversationObjects.contains(yubl)) {
                hasNew = true;
                break;
            }
        }

        return hasNew;
    }

    /**
     * Sorts in place, ascending by creation date through ConversationObjectComparator, then
     * reverses for newest-first lists.
     */
    private void sortYubls(List<ConversationObject> conversationObjects) {
        Collections.sort(conversationObjects, conversationComparator);

        if (newAtTop) {
            Collections.reverse(conversationObjects);
        }
    }

    private int getIndexOf(@NonNull ConversationObjectWrapper cow) {
        return getIndexOf(cow.getId());
    }

    /**
     * Convert {@link ConversationObject} list to {@link ConversationObjectWrapper} list
     */
    private List<ConversationObjectWrapper> getYublWrappers(List<ConversationObject> conversationObjects) {
        // Wraps only objects of type "yubl" or "element" and skips nulls and other types, so the
        // result may be shorter than the input. Every wrapper gets the conversation id that
        // DataUtils derives from the adapter's id, and the conversation context.
        List<ConversationObjectWrapper> yublWrappers = new ArrayList<>(conversationObjects.size());

        String conversationId = DataUtils.getConversationIdForYublsIn(this.conversationId);
        ConversationObjectWrapper.YublContext conversationContext =
                ConversationObjectWrapper.YublContext.YUBL_CONTEXT_CONVERSATION;

        for (ConversationObject conversationObject : conversationObjects) {
            if (conversationObject != null && conversationObject.getType() != null) {

                switch (conversationObject.getType()) {
                    case "yubl":
                    case "element":
                        yublWrappers.add(new ConversationObjectWrapper(conversationId,
                                (Yubl) conversationObject,
                                conversationContext));
                        break;

                    default:
                        // Do nothing
                }
            }
        }

        return yublWrappers;
    }

    /**
     * Prefers the Yubl's own conversation id and falls back to the id derived from the adapter's
     * conversation; a null wrapper always gets the fallback.
     */
    private String getConversationId(@Nullable ConversationObjectWrapper cow) {
        String conversationId;
        if (cow != null) {
            conversationId = cow.getYubl().getConversationId();
            if (conversationId != null) {
                return conversationId;
            }
        }
        conversationId = DataUtils.getConversationIdForYublsIn(this.conversationId);
        return conversationId;
    }

    private synchronized void addToUnreadYublsSet(@NonNull Yubl yubl) {
        unreadYubls.add(yubl);
    }

    /**
     * Merges objects newest first, skipping any whose id is already in the list. An empty list
     * takes everything. Otherwise the sorted input is walked from newest to oldest (forward when
     * newAtTop, backward when not), and the new objects are sorted again and added at the top for
     * newAtTop or at the end otherwise. Example: newAtTop false, the list holds A and B, and the
     * input is [B, C] ascending: the loop visits C and then B, keeps only C, and C is appended at
     * index 2.
     */
    private void appendConversationObjects(List<ConversationObject> conversationObjects) {
        if (conversationObjects != null && !conversationObjects.isEmpty()) {
            List<ConversationObject> newData = new ArrayList<>();

            sortYubls(conversationObjects);

            int addAt;
            if (data.isEmpty()) {
                addAt = 0;
                newData.addAll(conversationObjects);
            } else {
                int startIndex;
                int endIndex;
                int increment;
                if (newAtTop) {
                    startIndex = 0;
                    endIndex = conversationObjects.size();
                    increment = 1;
                } else {
                    startIndex = conversationObjects.size() - 1;
                    endIndex = -1;
                    increment = -1;
                }

                for (int i = startIndex; i != endIndex; i += increment) {
                    ConversationObject co = conversationObjects.get(i);
                    boolean contains = false;
                    for (ConversationObjectWrapper cow : data) {
                        if (cow != null && cow.getId().equals(co.getId())) {
                            contains = true;
                            break;
                        }
                    }

                    if (!contains) {
                        newData.add(co);
                    }
                }

                if (newAtTop) {
                    addAt = 0;
                } else {
                    addAt = data.size();
                }
            }

            int newDataSize = newData.size();
            if (newDataSize != 0) {
                sortYubls(newData);

                addAt = addAt > data.size() ? data.size() : addAt;
                List<ConversationObjectWrapper> wrappers = getYublWrappers(newData);
                if (!wrappers.isEmpty()) {
                    data.addAll(addAt, wrappers);
                    notifyDataSetChanged();
                }
            }
        }
    }


}
