/*
 * Feeds a RecyclerView with one profile-details row at position 0, followed by one thumbnail row
 * per conversation object, so adapter position p shows list index p - 1. setUser and
 * setFollowingStatus redraw only row 0, while setYubls replaces the list and redraws everything.
 * The most recently created details holder is kept so that editBio and getProfileImage can reach
 * it. Until RecyclerView has created that holder, editBio does nothing and getProfileImage returns
 * null. The same listener is handed to every holder so it can report clicks.
 */
package com.dorvania.app.profile;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvania.app.views.SquareFrameLayout;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ProfileFragmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ProfileFragmentListAdapter.class.getSimpleName();

    public static final int ITEM_TYPE_DETAILS = 0;
    public static final int ITEM_TYPE_THUMB = 1;

    private User user;
    private List<ConversationObject> yubls;
    private String followingStatus;
    private ProfileDetailViewHolder profileDetailViewHolder;

    public interface ProfileAdapterListener {
        void onThumbnailClick(ConversationObject conversationObject);
        void onProfileImageClick(View imageView);
        void onFollowClick();
        void onViewFollowingClick();
        void onUnfollowClick();
        void onPendingClick();
        void onStartEditBio(View view);
        void onStopEditBio(String name);
    }

    private ProfileAdapterListener listener;

    public ProfileFragmentListAdapter(ProfileAdapterListener listener) {
        this.listener = listener;
    }

    public void setUser(final User user) {
        this.user = user;
        // ITEM_TYPE_DETAILS is 0, which is also the position of the details row, so only that row
        // is rebound.
        notifyItemChanged(ITEM_TYPE_DETAILS);
    }

    /**
     * Duplicates are judged by ConversationObject equals and hashCode, and the first occurrence
     * wins, e.g. [A, B, A] becomes [A, B]. The caller's list is copied into a new ArrayList, not
     * kept. Null leaves only the details row.
     */
    public void setYubls(@Nullable List<ConversationObject> yubls) {
        // Use a LinkedHashSet to remove duplicates while maintaining insertion order
        this.yubls = yubls == null ? null : new ArrayList<>(new LinkedHashSet<>(yubls));
        notifyDataSetChanged();
    }

    public void setFollowingStatus(final String followingStatus) {
        this.followingStatus = followingStatus;
        notifyItemChanged(ITEM_TYPE_DETAILS);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_TYPE_DETAILS:
                viewHolder = buildProfileDetailViewHolder(parent);
                // Kept for editBio and getProfileImage; a details holder created later replaces
                // it.
                profileDetailViewHolder = (ProfileDetailViewHolder) viewHolder;
                break;
            case ITEM_TYPE_THUMB:
                viewHolder =  buildThumbnailViewHolder(parent.getContext());
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_TYPE_DETAILS) {
            ((ProfileDetailViewHolder) holder).bind(user, followingStatus);
        } else {
            // Row 0 is the details row, so position 3 reads yubls.get(2).
            ConversationObject yubl = yubls.get(position - 1);
            ((ProfileThumbViewHolder) holder).bind(yubl);
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the details row: null gives 1, and five objects give 6.
        return yubls == null ? 1 : yubls.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE_DETAILS : ITEM_TYPE_THUMB;
    }

    public void editBio() {
        // Covers the case where RecyclerView has not yet created a details row.
        if (profileDetailViewHolder != null) {
            profileDetailViewHolder.editBio();
        }
    }

    public ImageView getProfileImage() {
        return profileDetailViewHolder == null ? null : profileDetailViewHolder.getProfileImage();
    }

    private RecyclerView.ViewHolder buildProfileDetailViewHolder(ViewGroup parent) {
        final View profile = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_detail, parent, false);
        return new ProfileDetailViewHolder(profile, listener);
    }

    private RecyclerView.ViewHolder buildThumbnailViewHolder(Context context) {
        final SquareFrameLayout container = new SquareFrameLayout(context);
        // One MATCH_PARENT LayoutParams object is shared by the container and the image view.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);

        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.profile_yubl_grid_padding);
        imageView.setPadding(padding, padding, padding, padding);
        // ProfileThumbViewHolder looks the image up by this id, so changing it leaves that holder
        // with a null image view.
        imageView.setId(R.id.single_view);
        container.addView(imageView);

        return new ProfileThumbViewHolder(container, listener);
    }
}
