/*
 * Adapter that reads rows directly from the presenter's interaction list, so item count and bound
 * data follow that list; change notifications come from the activity.
 */
package com.dorvania.app.votes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.yubl.R;

class VotesAdapter extends RecyclerView.Adapter<VotesViewHolder> {
    private final VotesPresenter presenter;
    private final int imageSize;

    public VotesAdapter(@NonNull Context context, @NonNull VotesPresenter presenter) {
        this.presenter = presenter;
        // Thumbnail size is resolved once in pixels and handed to every view holder for image
        // loading.
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.voted_users_thumbnail);
    }

    @Override
    public VotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_liked_users_list_item, parent, false);
        return new VotesViewHolder(itemView, presenter, imageSize);
    }

    @Override
    public void onBindViewHolder(VotesViewHolder holder, int position) {
        // Position indexes the presenter's list, which must already contain the items the adapter
        // was notified about.
        holder.bind(presenter.getInteractions().get(position));
    }

    @Override
    public int getItemCount() {
        return presenter.getInteractions().size();
    }
}
