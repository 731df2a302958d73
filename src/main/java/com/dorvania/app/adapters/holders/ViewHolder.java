package com.dorvania.app.adapters.holders;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches child view lookups in the row view's tag, so a recycled row finds its children without
 * searching the hierarchy again.
 */
public class ViewHolder
{
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id)
	{
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null)
		{
			viewHolder = new SparseArray<>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null)
		{
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
