/*
 * Backs a RecyclerView with a user list that can be text-filtered. The users live inside a
 * ListFilter: setCrowd gives it the full crowd, and every read (count, bind, relationship merge,
 * update, removal) goes through filter.getCollection(). Replacement, removal and all change
 * notifications are posted to a Handler on the main looper, so they run on the UI thread whichever
 * thread calls in. Subclasses that add extra rows override notifyUserItemChanged and
 * notifyUserItemRemoved to translate collection indexes into adapter positions.
 */
package com.dorvania.app.findpeople;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.dorvania.app.toolbox.ListFilter;
import com.dorvania.app.toolbox.sorting.UserNameComparator;
import com.dorvania.model.Crowd;
import com.dorvania.model.Relationship;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.Iterator;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String TAG = UserListAdapter.class.getSimpleName();
    private UserNameComparator userComparator = new UserNameComparator();
    private Context context;
    private OnItemClickListener listener;
    private ListFilter<Crowd, User> filter;
    private String crowdId;
    /**
     * Thumbnail size in pixels, read once from resources and passed to every bound row.
     */
    private int thumbSize;
    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread.
     */
    private final Handler uiHandler;

    /**
     * Interface through which the list items report click events to the hosting Fragment/Activity.
     */
    public interface OnItemClickListener {
        void onProfileImageClick(User user);
        void onFollowClick(User user, String existingState);
        void onAcceptFollowClick(User user);
        void onCustomItemClick(RecyclerView.ViewHolder viewHolder, int position);
    }

    public UserListAdapter(Context context, OnItemClickListener listener, String crowdId) {
        this.context = context;
        this.listener = listener;
        this.crowdId = crowdId;

		uiHandler = new Handler(Looper.getMainLooper());

        this.filter = new UserFilter();
        this.thumbSize = context.getResources().getDimensionPixelSize(R.dimen.user_thumb_size);
    }

    /**
     * Set the collection of users this should populate a RecyclerView with.
     * When crowd is updated notifyDataSetChanged is called
     *
     * @param crowd list of users
     */
    public void setCrowd(Crowd crowd) {
        // Stores the crowd as the filter's original collection and schedules a full refresh rather
        // than diffing rows.
        this.filter.setOriginalCollection(crowd);
        notifyDataChanged();
    }

    public void setRelationships(List<Relationship> relationships) {
        // For each relationship, scans the crowd for the matching user id and copies its from and
        // to states onto that user. Relationships for absent users are ignored, and if no crowd is
        // set yet the result is dropped with no refresh.
        Crowd crowd = this.filter.getCollection();
        if (crowd != null) {
            for(Relationship relationship : relationships) {
                String userId = relationship.getUserId();
                Iterator<User> iterator = crowd.iterator();
                while (iterator.hasNext()) {
                    User user = iterator.next();
                    if (user.getId().equals(userId)) {
                        user.setRelationshipFrom(relationship.getFrom());
                        user.setRelationshipTo(relationship.getTo());
                        break;
                    }
                }
            }

            notifyDataChanged();
        }
    }

    public void updateUser(@NonNull User userToUpdate) {
        Crowd crowd = this.filter.getCollection();

        if (crowd != null) {
            String userId = userToUpdate.getId();
            // Searches from the end, so with duplicate ids the last one is replaced. Only the
            // index is found here, because the replacement itself is posted and re-checks the
            // bounds when it runs.
            for(int index = crowd.size() - 1; index >= 0; --index) {
                User user = crowd.get(index);

                if (user.getId().equals(userId)) {
                    replaceUserAndNotify(userToUpdate, index);
                    return;
                }
            }
        }
    }

    public void removeUser(@NonNull User userToRemove) {
        Crowd crowd = this.filter.getCollection();

        if (crowd != null) {
            String userId = userToRemove.getId();
            // Same backward search as updateUser; the removal is posted and re-checks the index
            // before acting.
            for(int index = crowd.size() - 1; index >= 0; --index) {
                User user = crowd.get(index);

                if (user.getId().equals(userId)) {
                    removeUserAndNotify(index);
                    return;
                }
            }
        }
    }

    public void notifyDataChanged() {
        // Posting defers the refresh to the main thread even when the caller is already on it.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_holder_find_people_list_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new UserViewHolder(view, this.listener);
        return viewHolder;
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        UserViewHolder holder;
        try {
            // Holders of any other type, such as a subclass's header, are left unbound instead of
            // failing.
            holder = (UserViewHolder) viewHolder;
        }
        catch (ClassCastException exception) {
            return;
        }

		Crowd crowd = this.filter.getCollection();
		// getItemCount reports 0 while no collection is set, so a bind only happens once a
		// collection exists.
		final User user = crowd.get(position);

        holder.bind(user, this.thumbSize, crowdId);
    }

    @Override
    public int getItemCount() {
        Crowd crowd = this.filter.getCollection();
		return (crowd != null) ? (crowd.size()) : (0);
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    protected Context getContext() { return this.context; }
    protected OnItemClickListener getListener() { return this.listener; }

    protected void replaceUserAndNotify(final User userToReplace, final int userIndex) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Crowd crowd = filter.getCollection();
                // The index was computed before posting, so the collection may have changed
                // meanwhile; the size check prevents an out-of-range set but does not confirm it
                // is still the same user.
                if (crowd != null && (crowd.size() > userIndex)) {
                    crowd.set(userIndex, userToReplace);
                    notifyUserItemChanged(userIndex);
                }
            }
        });
    }

    /**
     * Hook for subclasses that shift positions, e.g. by a header row.
     */
    protected void notifyUserItemChanged(int position) {
        notifyItemChanged(position);
    }

    protected void notifyUserItemRemoved(int position) {
        notifyItemRemoved(position);
    }

    private void removeUserAndNotify(final int userIndex) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Crowd crowd = filter.getCollection();
                if (crowd != null && (crowd.size() > userIndex)) {
                    User user = crowd.remove(userIndex);
                    // Notifies only when remove actually returned a user.
                    if (user != null) {
                        notifyUserItemRemoved(userIndex);
                    }
                }
            }
        });
    }

    /**
     * Builds a new Crowd containing the users whose names match the filter text.
     */
    private class UserFilter extends ListFilter<Crowd, User> {

		@Override
        protected Crowd newCollection() {
            return new Crowd();
        }

        @Override
        protected boolean accept(User item, String filter) {
            return filterUserProperty(item.getUsername(), filter)
					|| filterUserProperty(item.getFirstName(), filter)
					|| filterUserProperty(item.getLastName(), filter);
        }

        @Override
        protected void addFiltered(Crowd filtered, User item) {
            filtered.put(item);
        }

        @Override
        protected void onResult(Crowd filtered) {
            // The filtered argument is not used here; the posted refresh makes the list re-read
            // its rows through getCollection().
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

		private boolean filterUserProperty(String userProperty, String filter) {
			return userProperty != null && filter != null && userProperty.toLowerCase().startsWith(filter);
		}
    }
}
