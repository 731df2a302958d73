package com.dorvania.app.toolbox;

import android.support.annotation.Nullable;
import android.widget.Filter;

import java.util.List;

/**
 * Filter over a list collection. The original collection is kept, and getCollection returns
 * either it or the last filtered copy. Subclasses decide which items match and how a new
 * collection is built and filled.
 *
 * @param <C> the collection type, e.g. Crowd or Stream
 * @param <T> the item type
 */
public abstract class ListFilter<C extends List<T>, T> extends Filter {

    private C originalCollection;
    private C collection;

    /**
     * Sets the unfiltered items. They are also shown until the next filter result arrives.
     */
    public void setOriginalCollection(@Nullable C originalCollection) {
        this.originalCollection = originalCollection;
        this.collection = originalCollection;
    }

    /**
     * The items to show: the last filtered collection, or the original one when nothing has been
     * filtered. Null before setOriginalCollection.
     */
    @Nullable
    public C getCollection() {
        return collection;
    }

    protected abstract C newCollection();

    protected abstract boolean accept(T item, String constraint);

    protected abstract void addFiltered(C collection, T item);

    /**
     * Called on the main thread after getCollection has been set to the result.
     */
    protected abstract void onResult(C result);

    /**
     * Runs on a worker thread. An empty constraint gives the original collection back unchanged.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        C source = originalCollection;
        C result;
        if (constraint == null || constraint.length() == 0 || source == null) {
            result = source;
        } else {
            String constraintString = constraint.toString();
            result = newCollection();
            for (T item : source) {
                if (accept(item, constraintString)) {
                    addFiltered(result, item);
                }
            }
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = result;
        filterResults.count = result == null ? 0 : result.size();
        return filterResults;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        collection = (C) results.values;
        onResult(collection);
    }
}
