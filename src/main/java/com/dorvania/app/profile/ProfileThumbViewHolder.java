/*
 * Holds one profile grid cell: bind loads a Yubl's thumbnail URL into the image view and wires the
 * cell's click to report that object to the listener.
 */
package com.dorvania.app.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Yubl;
import com.dorvania.yubl.R;

class ProfileThumbViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    ProfileFragmentListAdapter.ProfileAdapterListener listener;

    public ProfileThumbViewHolder(final View itemView, ProfileFragmentListAdapter.ProfileAdapterListener listener) {
        super(itemView);
        this.listener = listener;
        imageView = (ImageView) itemView.findViewById(R.id.single_view);
    }

    void bind(final ConversationObject yubl) {
        // Items of any other ConversationObject type are left as they are, with no image load and
        // no click listener set.
        if (yubl instanceof Yubl) {
            final String url = ((Yubl) yubl).getThumbUrl();
            ImageLoader.loadAndCenterCrop(imageView.getContext(), url, imageView, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thumbnailClick(yubl);
                }
            });
        }
    }

    private void thumbnailClick(final ConversationObject conversationObject) {
        // With a null listener, clicks do nothing.
        if (listener != null) {
            listener.onThumbnailClick(conversationObject);
        }
    }
}
