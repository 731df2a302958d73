package com.dorvania.app.toolbox;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Simple SelectionModel used to track selected item IDs and notify a listener of changes.
 */
public class SelectionModel implements Parcelable
{
    /**
     * Held weakly, so the caller must keep its own reference to the listener or notifications
     * stop.
     */
    private WeakReference<Listener> onItemSelectionListenerWeakReference;

    /**
     * Keeps selection order. Selecting an ID that is already selected adds a second copy.
     */
    private List<String> selectedItems = new ArrayList<>();

    public SelectionModel()
    {
    }

    /**
     * Used by CREATOR to rebuild the model from the parcelled ID array.
     */
    private SelectionModel(String[] selectedItems)
    {
        this();
        this.selectedItems.addAll(Arrays.asList(selectedItems));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the IDs are parcelled; after restore the listener must be set again.
        String[] arr = new String[selectedItems.size()];
        selectedItems.toArray(arr);
        dest.writeStringArray(arr);
    }

    public void clear()
    {
        selectedItems.clear();
    }

    /**
     * Checks if an item is selected.
     *
     * @param itemID ID of given item
     * @return true if the item is currently selected
     */
    public boolean isItemSelected(String itemID)
    {
        return selectedItems.contains(itemID);
    }

    /**
     * Marks an item as selected or deselected
     *
     * @param itemID   ID of given item
     * @param selected Whether the item needs to be selected
     */
    public void setItemSelected(String itemID, boolean selected)
    {
        int itemIndex = -1;
        // Deselecting removes only the first matching entry. If the ID is absent, nothing changes
        // and index stays -1.
        if (!selected)
        {
            for (int i = 0; i < selectedItems.size(); i++)
            {
                // itemID must be non-null on this path, or equals throws NullPointerException.
                if (itemID.equals(selectedItems.get(i)))
                {
                    itemIndex = i;
                    break;
                }
            }
            if (itemIndex > -1)
            {
                selectedItems.remove(itemIndex);
            }
        }
        else
        {
            // Selecting always appends, so index is the new last position: with 3 items selected,
            // the new item gets index 3.
            selectedItems.add(itemID);
            itemIndex = selectedItems.size() - 1;
        }

        // Fires even when nothing changed. length is the size after the change.
        if (onItemSelectionListenerWeakReference != null)
        {
            Listener listener = onItemSelectionListenerWeakReference.get();
            if (listener != null)
            {
                listener.onItemSelection(itemID, itemIndex, selected, selectedItems.size());
            }
        }
    }

    /**
     * @return Number of currently selected items
     */
    public int size()
    {
        return selectedItems.size();
    }

    /**
     * Get item at specified position
     *
     * @return ID of the selected item at the given position
     */
    public String get(int index)
    {
        return selectedItems.get(index);
    }

    /**
     * Sets a listener to listen to value changes on the model
     *
     * @param listener listener to be notified of selection/deselection
     *                 of items
     */
    public void setListener(Listener listener)
    {
        onItemSelectionListenerWeakReference = new WeakReference<>(listener);
    }

    /**
     * Gets an array of selected item IDs
     *
     * @return selected items IDs
     */
    public String[] getSelectedItemIDs()
    {
        String[] arr = new String[selectedItems.size()];
        selectedItems.toArray(arr);
        return arr;
    }

    public List<String> getSelectedItems()
    {
        // Returns the live list, so changes made through it skip the listener.
        return selectedItems;
    }

    /**
     * Listener interface for listening for changes on the model (selecting and
     * deselecting items)
     */
    public interface Listener
    {
        /**
         * @param index index of the affected item
         * @param selected whether item is selected or unselected
         * @param length length of current selection
         */
        void onItemSelection(String itemID, int index, boolean selected, int length);
    }

    public static final Parcelable.Creator<SelectionModel> CREATOR = new Parcelable.Creator<SelectionModel>()
    {
        @Override
        public SelectionModel createFromParcel(Parcel source)
        {
            // Reads back the array in the same form that writeToParcel wrote it.
            String[] selectedItems = source.createStringArray();
            SelectionModel selectionModel = new SelectionModel(selectedItems);

            return selectionModel;
        }

        @Override
        public SelectionModel[] newArray(int size)
        {
            return new SelectionModel[size];
        }
    };
}
