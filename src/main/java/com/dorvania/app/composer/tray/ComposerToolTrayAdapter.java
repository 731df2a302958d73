/*
 * Feeds pack elements into a RecyclerView grid as square image cells. Data arrives through
 * setData, which may run on any thread. The swap of the backing list and the change notification
 * are posted to the main looper. onBindViewHolder then reads that list by position and hands each
 * element to TooltrayElementHolder, together with whether it falls in the first row.
 */
package com.dorvania.app.composer.tray;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dorvania.model.packs.PackElement;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComposerToolTrayAdapter extends RecyclerView.Adapter<TooltrayElementHolder> {

    /**
     * Synchronized so that reads by position never see a half-done swap. setData also locks it
     * explicitly, so its clear and addAll run as one step.
     */
    private final List<PackElement> listItems = Collections.synchronizedList(new ArrayList<PackElement>());
    private Context context;
    /**
     * Number of cells in the first row; positions below it are passed to the holder as top-row. It
     * stays 0 until setItemsPerRow is called, so before then no position counts as top row.
     */
    private int itemsPerRow;
    private Handler handler;

    public ComposerToolTrayAdapter(@NonNull Context context) {
        this.context = context;
        // Bound to the main looper so the runnables posted by setData change adapter state and
        // notify observers on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setItemsPerRow(int count) {
        this.itemsPerRow = count;
    }

    /**
     * Copies the data and posts the content swap and change notification to the main thread, so
     * this can be called from any thread. The view refreshes only once the posted call runs.
     */
    public void setData(@NonNull List<PackElement> data) {
        // Copied before posting, so changes the caller makes to its own list after this call never
        // reach the adapter.
        final List<PackElement> copy = new ArrayList<>(data);

        this.handler.post(() -> {
            synchronized (this.listItems) {
                this.listItems.clear();
                this.listItems.addAll(copy);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public TooltrayElementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Resources res = this.context.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.composer_tooltray_padding);

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        final ImageView elementView = (ImageView) mInflater.inflate(R.layout.view_holder_composer_tool_tray_list_item, parent, false);

        // Each cell is a square a third of the parent's measured width minus the padding; a 900px
        // parent with 30px padding gives 270px sides.
        int imageWidth = parent.getMeasuredWidth() / 3 - padding;
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);
        elementView.setLayoutParams(layoutParams);

        return new TooltrayElementHolder(elementView, this.context);
    }

    @Override
    public void onBindViewHolder(TooltrayElementHolder viewHolder, int position) {
        PackElement packElement = this.listItems.get(position);

        // With itemsPerRow set to 3, positions 0 to 2 are flagged as top row.
        viewHolder.bind(packElement, (position < this.itemsPerRow));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot rather than the element when the data is
        // replaced.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.listItems.size();
    }
}
