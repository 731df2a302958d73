/*
 * Holds one square image cell in the tool tray grid. bind stores the element and loads its
 * thumbnail from the server base path joined to the element's thumb path. A click sends a "tap"
 * event carrying the bound element to the model, under the "tray" conversation URI.
 */
package com.dorvania.app.composer.tray;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.packs.PackElement;

import java.util.HashMap;
import java.util.Map;

public class TooltrayElementHolder extends RecyclerView.ViewHolder {
    private PackElement packElement;
    private Context context;
    private ImageView itemView;

    public TooltrayElementHolder(@NonNull ImageView itemView, @NonNull Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;

        // The listener reads the packElement field at click time, so a recycled holder reports
        // whichever element was bound to it last.
        itemView.setOnClickListener(view -> {
            Uri trayModelUri = Model.conversations().getUriForConversation("tray");
            Map<String, Property> data = new HashMap<>(2);
            data.put("element", new Property(packElement));
            Model.notifyEvent(trayModelUri, "tap", data);
        });
    }

    public void bind(@NonNull PackElement packElement, boolean isTopRow) {
        this.packElement = packElement;
        // The thumb is appended directly to the base path, so any separator between them must
        // already be part of one of the two strings.
        String url = Model.resources().getBaseServerPath() + packElement.getThumb();

        ImageLoader.loadAndCenterInside(this.context, url, this.itemView);
    }
}
