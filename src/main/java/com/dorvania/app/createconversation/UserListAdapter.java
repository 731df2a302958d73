/*
 * Supplies the rows of the user picker from a Crowd, with a prefix-matching filter over username,
 * first name and last name. The filter holds both the full crowd and the filtered result; every
 * count, bind and lookup reads the filtered collection. Crowd changes and filter results are
 * posted to the main looper before notifyDataSetChanged, and each row shares the fragment's
 * SelectionModel and touch listener.
 */
package com.dorvania.app.createconversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.dorvania.app.toolbox.ListFilter;
import com.dorvania.app.toolbox.SelectionModel;
import com.dorvania.app.toolbox.sorting.UserNameComparator;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.model.Crowd;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.Collections;

public class UserListAdapter
        extends RecyclerView.Adapter<UserViewHolder>
        implements Filterable {

    /**
     * The size is in dp and is converted to pixels on each bind with YublUtils.dpToPx.
     */
    private final int USER_THUMB_SIZE = 40;  // dp

    private ListFilter<Crowd, User> filter;
    private Context context;
    private SelectionModel selectionModel;
    private View.OnTouchListener touchListener;

    /**
     * Bound to the main looper, so data-change notifications run on the UI thread whatever thread
     * calls setCrowd or delivers filter results.
     */
    private final Handler uiHandler;

    private UserNameComparator userComparator = new UserNameComparator();

    public UserListAdapter(Context context,
                           SelectionModel selectionModel,
                           View.OnTouchListener touchListener) {
        this.context = context;
        this.selectionModel = selectionModel;
        this.touchListener = touchListener;
        uiHandler = new Handler(Looper.getMainLooper());
        filter = new UserFilter();
    }

    public void setCrowd(final Crowd crowd) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The crowd becomes the filter's source and is then sorted in place with
                // UserNameComparator, so rows appear in that order.
                filter.setOriginalCollection(crowd);
                Collections.sort(crowd, userComparator);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.view_holder_create_conversation_list_item, parent, false);
        v.setOnTouchListener(touchListener);
        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // The position indexes the filtered collection, so row 0 is the first user that matches
        // the current search.
        Crowd crowd = filter.getCollection();
        User user = crowd.get(position);
        int size = YublUtils.dpToPx(context, USER_THUMB_SIZE);
        holder.bind(user, selectionModel, size);
    }

    @Override
    public int getItemCount() {
        Crowd users = filter.getCollection();
        // Before any crowd is set the filter may hold no collection, and the list then shows zero
        // rows.
        return users != null ? users.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public int findUserPosition(String userID) {
        int position = -1;
        Crowd crowd = filter.getCollection();
        // The scan runs from the last index down and stops at the first match, returning -1 when
        // no user in the filtered list has that id.
        for (int index = crowd.size() - 1; index >= 0; --index) {
            User user = crowd.get(index);
            if (userID.equals(user.getId())) {
                position = index;
                break;
            }
        }
        return position;
    }

    @Nullable
    public User findUser(String userId) {
        int position = findUserPosition(userId);
        // Gives null when the user is absent from the filtered list, even if that user is in the
        // full crowd.
        return position > -1 ? filter.getCollection().get(position) : null;
    }

    // region - UserFilter : ListFilter<Crowd, User>

    private class UserFilter extends ListFilter<Crowd, User> {
        @Override
        protected Crowd newCollection() {
            return new Crowd();
        }

        @Override
        protected boolean accept(User item, String constraint) {
            // A user matches when any of the three fields starts with the constraint, ignoring
            // case; for example "jo" matches first name "John" or username "jo_k", but not last
            // name "Bjorn".
            return filterUserProperty(item.getUsername(), constraint) ||
                    filterUserProperty(item.getFirstName(), constraint) ||
                    filterUserProperty(item.getLastName(), constraint);
        }

        @Override
        protected void addFiltered(Crowd collection, User item) {
            // Matches are collected into a fresh Crowd made by newCollection.
            collection.put(item);
        }

        @Override
        protected void onResult(Crowd collection) {
            // Results can arrive off the UI thread, so the refresh is posted to the main looper.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean filterUserProperty(String property, String constraint) {
            // Both sides are lower-cased, so case does not matter. A null on either side never
            // matches.
            return (property != null && constraint != null) &&
                    property.toLowerCase().startsWith(constraint.toLowerCase());
        }
    }

    // endregion
}
