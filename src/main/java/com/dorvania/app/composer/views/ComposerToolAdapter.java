/*
 * Shows a row of composer tool buttons in a RecyclerView and passes selection from one tool to
 * another, with the selected flag stored on each ToolItem rather than in the adapter. A click
 * either toggles selection and reports the tool to the OnClickedListener, or, for a tool with sub
 * tools, advances its cycle index and reports the tool now shown. Selection flags and cycle
 * indexes change at once. Every adapter notification and the list swap in setItems are posted to a
 * main-thread Handler, so rows are redrawn only after the current message finishes. Icons come
 * from local resources or, for items with a resource URL, from ImageLoader.
 */
package com.dorvania.app.composer.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.yubl.R;

import java.util.List;

public class ComposerToolAdapter extends RecyclerView.Adapter<ToolViewHolder> {
    private static final String TAG = ComposerToolAdapter.class.getSimpleName();

    private List<ToolItem> items;
    private OnClickedListener clickListener;
    /**
     * Bound to the main looper, so every posted notify reaches the RecyclerView on the main thread
     * after the current message has finished.
     */
    private Handler handler;

    /**
     * A selectIndex of -1 or below selects nothing; any other value must be a valid index into
     * items, or get throws. The selection notify is posted, so it runs only after construction.
     */
    public ComposerToolAdapter(@NonNull List<ToolItem> items, @NonNull OnClickedListener clickListener, int selectIndex) {
        this.items = items;
        this.clickListener = clickListener;
        this.handler = new Handler(Looper.getMainLooper());
        if (selectIndex > -1) {
            this.selectItem(this.items.get(selectIndex));
        }
    }

    public List<ToolItem> getItems() {
        return this.items;
    }

    /**
     * The list is swapped only when the posted message runs, so getItems called right after still
     * returns the old list; notifyDataSetChanged then redraws every row.
     */
    public void setItems(@NonNull final List<ToolItem> items) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ComposerToolAdapter.this.items = items;
                ComposerToolAdapter.this.notifyDataSetChanged();
            }
        });
    }


    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View layout = LayoutInflater.from(context).inflate(R.layout.composer_toolbar_button, parent, false);
        return new ToolViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final ToolViewHolder toolViewHolder, int position) {
        final ToolItem item = items.get(position);
        updateItemLayout(toolViewHolder, item);
        ViewGroup layout = toolViewHolder.getLayout();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time instead of using the bound one, since rows
                // can move after binding; it is RecyclerView.NO_POSITION (-1) if the holder no
                // longer maps to an item, and is passed on as is.
                int position = toolViewHolder.getAdapterPosition();
                onItemClick(item, position);
            }
        });
    }

    /**
     * Scans from the end, so if more than one item is flagged the highest index wins; returns -1
     * when none is selected.
     */
    public int getSelectedIndex() {
        int i;
        for (i = items.size() - 1; i >= 0; i--) {
            ToolItem toolItem = items.get(i);
            if (toolItem.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from the start, unlike getSelectedIndex, so with several flagged items the first one's
     * name is returned; null when none is selected.
     */
    @Nullable
    public ToolName getSelectedToolName() {
        for (ToolItem toolItem : items) {
            if (toolItem.isSelected()) {
                return toolItem.getToolName();
            }
        }
        return null;
    }

    /**
     * Clears only the first selected item found. The redraw looks the index up when it runs,
     * because setItems may have replaced the list in between, and it is skipped if the item is no
     * longer there.
     */
    public void deselectSelectedItem() {
        for (final ToolItem toolItem : items) {
            if (toolItem.isSelected()) {
                toolItem.setSelected(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int index = items.indexOf(toolItem);
                        if (index != -1) {
                            ComposerToolAdapter.this.notifyItemChanged(index);
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Clearing the previous selection first also redraws that earlier row. The posted notify
     * redraws whichever row getSelectedIndex reports when it runs, which is this item only if it
     * is in the list.
     */
    public void selectItem(ToolItem toolItem) {
        deselectSelectedItem();
        toolItem.setSelected(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int selectedIndex = getSelectedIndex();
                if (selectedIndex != -1) {
                    ComposerToolAdapter.this.notifyItemChanged(selectedIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void updateItemLayout(ToolViewHolder toolViewHolder, final ToolItem item) {
        List<ToolItem> subTools = item.getSubTools();
        ImageView imageView = toolViewHolder.getImageView();
        View underline = toolViewHolder.getUnderline();

        // A zero selectedResourceId means the item has no selected icon, so even a selected item
        // falls through to the branches below.
        if (item.isSelected() && item.getSelectedResourceId() != 0) {
            // Padding is reset to zero because a recycled holder may still carry the padding set
            // for a URL icon further down.
            toolViewHolder.getImageViewWrapper().setPadding(0, 0, 0, 0);
            // The holder may have started a URL load while bound to another item, so
            // ImageLoader.cancel is called before each local icon is set.
            ImageLoader.cancel(imageView);
            imageView.setImageResource(item.getSelectedResourceId());
            underline.setVisibility(View.VISIBLE);
        } else if (subTools != null) {
            int resId;
            // The cycle index runs from 0 to subTools.size(), and the value size stands for the
            // parent item. With two sub tools, 0 and 1 show their icons and 2 shows the item's own
            // default icon.
            if (item.getCycleSubToolsIndex() < subTools.size()) {
                resId = subTools.get(item.getCycleSubToolsIndex()).getDefaultResourceId();
            } else {
                resId = item.getDefaultResourceId();
            }
            toolViewHolder.getImageViewWrapper().setPadding(0, 0, 0, 0);
            ImageLoader.cancel(imageView);
            imageView.setImageResource(resId);
            underline.setVisibility(View.GONE);
        } else {
            String resourceUrl = item.getResourceUrl();
            ViewGroup buttonWrapper = toolViewHolder.getImageViewWrapper();

            if (resourceUrl == null) {
                buttonWrapper.setPadding(0, 0, 0, 0);
                ImageLoader.cancel(imageView);
                imageView.setImageResource(item.getDefaultResourceId());
                underline.setVisibility(View.GONE);
            } else {
                final Context context = imageView.getContext();
                // URL icons get padding from the composer_tooltray_bar_padding dimension. Their
                // underline follows the selected flag, which covers selected URL items that have
                // no selected icon.
                final int padding = context.getResources().getDimensionPixelOffset(R.dimen.composer_tooltray_bar_padding);
                buttonWrapper.setPadding(padding, padding, padding, padding);
                ImageLoader.loadAndCenterInside(imageView.getContext(), resourceUrl, imageView);
                underline.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            }
        }
    }


    private void onItemClick(ToolItem item, int position) {

        List<ToolItem> subTools = item.getSubTools();
        if (null == subTools) {
            // go ahead with normal panel select
            toggleItemSelected(item);
            // Read after the toggle, so this is the new state.
            boolean isSelected = item.isSelected();

            // must be called after toggleItemSelected so the selection state is up to date
            clickListener.onToolButtonClicked(item, position);

            // Reapplies the state captured before the listener ran, in case the listener changed
            // selection; this posts a second round of row notifications.
            if (isSelected) {
                selectItem(item);
            } else {
                deselectSelectedItem();
            }
        } else {
            // Sub tool buttons never change selection. With two sub tools the index goes from 0 to
            // 1, 1 to 2 and 2 back to 0, reporting the second sub tool, then the parent item, then
            // the first sub tool.
            setSubtoolIndex(item);
            ToolItem currentItem;
            if (item.getCycleSubToolsIndex() < subTools.size()) {
                currentItem = subTools.get(item.getCycleSubToolsIndex());
            } else {
                currentItem = item;
            }

            clickListener.onToolButtonClicked(currentItem, position);
        }
    }

    /**
     * The extra posted notify redraws this item's own row whichever branch ran, because
     * deselectSelectedItem redraws the first selected item in the list rather than a given one.
     */
    private void toggleItemSelected(final ToolItem item) {
        boolean selected = item.isSelected();
        if (selected) {
            deselectSelectedItem();
        } else {
            selectItem(item);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                int index = items.indexOf(item);
                if (index != -1) {
                    ComposerToolAdapter.this.notifyItemChanged(index);
                }
            }
        });

    }

    /**
     * Increments while the index is below the sub tool count and wraps to 0 once it reaches the
     * count, so the index takes size + 1 values. getSubTools must not be null here.
     */
    private void setSubtoolIndex(final ToolItem item) {

        if (item.getCycleSubToolsIndex() < item.getSubTools().size()) {
            item.incCycleSubToolsIndex();
        } else {
            item.setCycleSubToolsIndex(0);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                int index = items.indexOf(item);
                if (index != -1) {
                    ComposerToolAdapter.this.notifyItemChanged(index);
                }
            }
        });
    }


    public enum ToolName {
        TEXT, STICKER, BUTTON, CAMERA, SOUND, DRAWING, STORE, RECENTS, PACK, KEYBOARD, FONT, TEXT_COLOUR, ALIGN_CENTRE, ALIGN_LEFT, ALIGN_RIGHT, BUTTON_COLOUR, BUTTON_ADD
    }

    public enum ToolTrayType {
        TRAY_TOOLS_NONE, TRAY_TOOLS_ANY, TRAY_TOOLS_SIMPLE, TRAY_TOOLS_PREVIEW
    }

    /**
     * Receives the clicked tool, or for a cycling button the tool now shown, along with the
     * position read at click time.
     */
    interface OnClickedListener {
        void onToolButtonClicked(ToolItem toolItem, int adapterPosition);
    }
}
