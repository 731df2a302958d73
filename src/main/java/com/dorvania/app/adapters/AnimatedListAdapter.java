/*
 * Backs a list view with either the full data or a filtered subset, and wraps each row in an empty
 * RelativeLayout container that subclasses fill. The Filter's performFiltering calls the
 * populateFilteredList hook, which subclasses supply. publishResults then stores the result in
 * mFilteredData, and getActiveList, getCount and getItem read from it. When the static DO_ANIM
 * flag is set, each newly created container fades in and slides its top padding from 150 to 0.
 */
package com.dorvania.app.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import com.dorvania.app.interfaces.IAnimatedListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AnimatedListAdapter extends BaseAdapter implements Filterable, IAnimatedListAdapter
{
	/**
	 * Duration in ms of the padding slide; the fade uses its own 100 ms.
	 */
	private static final int ANIMATION_DURATION = 300;
	private static final int ANIMATION_END_VALUE = 0;
	private static final int ANIMATION_START_VALUE = 150;
	/**
	 * Delay in ms before the slide starts, so the 100 ms fade finishes first.
	 */
	private static final int ANIMATION_START_DELAY = 150;

	/**
	 * Null means no filter is active, so getActiveList falls back to mOriginalData.
	 */
	protected List mFilteredData = null;
	protected List mOriginalData = new ArrayList();
	/**
	 * Static, so it is shared by every adapter instance; once true, rows created by any of them
	 * animate.
	 */
	protected static boolean DO_ANIM = false;
	private Activity activity;

	public AnimatedListAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public List<?> populateFilteredList(CharSequence keyword) {
		return null;
	}

	@Override
	public void setOriginalData(List<?> originalData)
	{
		mOriginalData = originalData;
	}

	@Override
	public int getCount()
	{
		// Only mOriginalData is checked; when it is present, the count comes from the filtered
		// list if one is set.
		if(mOriginalData == null) return 0;
		List list = getActiveList();
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		if(mOriginalData == null) return null;
		List list = getActiveList();
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Maps a filtered position back to its index in the original list. indexOf uses equals, so
		// duplicates map to the first match, and it gives -1 when the item is absent.
		if(mFilteredData != null)
		{
			//Get the index of the matching object in the original data
			Object item = mFilteredData.get(position);
			return mOriginalData.indexOf(item);
		}
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Final so the update listener below can capture it.
		final RelativeLayout vi;
		// Only freshly created rows animate; a recycled convertView is returned unchanged.
		if (convertView == null)
		{
			vi = new RelativeLayout(activity);
			if (DO_ANIM)
			{
				vi.setPadding(0, ANIMATION_START_VALUE, 0, 0);

				AnimatorSet animator = new AnimatorSet();
				animator.playSequentially(ObjectAnimator.ofFloat(vi, View.ALPHA, 0f, 1f).setDuration(100));
				animator.start();

				ValueAnimator valueAnim = ValueAnimator.ofInt(ANIMATION_START_VALUE, ANIMATION_END_VALUE)
					.setDuration(ANIMATION_DURATION);
				valueAnim.setStartDelay(ANIMATION_START_DELAY);
				valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator)
					{
						// The animated value is a boxed Integer running from 150 down to 0,
						// applied as top padding in pixels.
						vi.setPadding(0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()), 0, 0);
					}
				});
				valueAnim.start();
			}
		}
		else vi = (RelativeLayout) convertView;

		return vi;
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected Filter.FilterResults performFiltering(CharSequence keyword)
			{
				// A null keyword yields null results; publishResults branches on the keyword, not
				// on the results.
				FilterResults results = null;

				if(keyword != null)
				{
					results = new FilterResults();
					List<?> filteredList = populateFilteredList(keyword);

					results.count = filteredList.size();
					results.values = filteredList;
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence keyword, Filter.FilterResults filterResults)
			{
				if(keyword == null)
				{
					// Clearing the filter makes getActiveList return the original data again.
					mFilteredData = null;
					notifyDataSetChanged();
				}
				else
				{
					mFilteredData = (List<?>) filterResults.values;
					notifyDataSetChanged();
				}
			}
		};
	}

	private List getActiveList()
	{
		return (null != mFilteredData ? mFilteredData : mOriginalData);
	}
}
