/*
 * Caches the four child views of one tool button item, looked up once by ID in the constructor, so
 * binding code reaches them through the getters without searching the view tree again.
 */
package com.dorvania.app.composer.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvania.yubl.R;

public class ToolViewHolder extends RecyclerView.ViewHolder {

    private ViewGroup layout;
    private ImageView imageView;
    private ViewGroup imageViewWrapper;
    private View underline;

    public ToolViewHolder(View itemView) {

        super(itemView);

        // findViewById returns null for an ID absent from the inflated layout, so any of these
        // fields is null if the item layout lacks it; the casts assume the matching widget types.
        layout = (ViewGroup) itemView.findViewById(R.id.lay_button);
        imageView = (ImageView) itemView.findViewById(R.id.button_image);
        imageViewWrapper = (ViewGroup) itemView.findViewById(R.id.button_wrapper);
        underline = itemView.findViewById(R.id.button_underline);
    }

    public ViewGroup getLayout() {
        return layout;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ViewGroup getImageViewWrapper() {
        return imageViewWrapper;
    }

    public View getUnderline() {
        return underline;
    }
}
