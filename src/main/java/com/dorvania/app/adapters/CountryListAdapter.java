/*
 * Shows country dialing codes sorted by CountryCode's natural order, with a check mark on the
 * selected entry and a separator after the primary entries. Rows reuse the base container: the
 * first time, the item layout is inflated into it as child 0, and recycled containers reuse that
 * child. Filtering lowercases the keyword and keeps only non-primary entries that match it.
 */
package com.dorvania.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.app.adapters.holders.ViewHolder;
import com.dorvania.app.model.CountryCode;
import com.dorvania.app.toolbox.CountryCodes;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryListAdapter extends AnimatedListAdapter
{
	private static final String TAG = CountryListAdapter.class.getSimpleName();

	private Context mContext;
	private List<CountryCode> countriesList;
	private CountryCode selectedCountryCode;

	public CountryListAdapter(Activity activity, CountryCode selectedCountryCode)
	{
		super(activity);
		mContext = activity;

		// Must run before setOriginalData, or the base class would receive a null list.
		init();
		setOriginalData(countriesList);

		this.selectedCountryCode = selectedCountryCode;
	}

	private void init()
	{
		countriesList = CountryCodes.getCountryCodes();

		// Sorts the list returned by CountryCodes in place, and the base class then holds that
		// same list.
		Collections.sort(countriesList);
	}

	@Override
	public List<CountryCode> populateFilteredList(CharSequence keyword)
	{
		ArrayList<CountryCode> innerList = new ArrayList<>();
		int itemsCount =  countriesList.size();
		// always compare lowercase strings
		String filterLC = keyword.toString().toLowerCase(Locale.ENGLISH);
		for(int i = 0; i < itemsCount; i++)
		{
			// An empty keyword adds nothing, so the result is an empty list, and it sets the
			// shared DO_ANIM flag so later new rows animate.
			if (filterLC.length() > 0)
			{
				CountryCode countryCode = countriesList.get(i);
				if(!countryCode.getIsPrimary() && countryCode.matches(filterLC)) innerList.add(countryCode);
			}
			else DO_ANIM = true;
		}

		return innerList;
	}

	public void setSelectedCountryCode(CountryCode selectedCountryCode)
	{
		this.selectedCountryCode = selectedCountryCode;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Captured before super.getView, which returns the recycled view itself, so the decision
		// to inflate can't be made afterwards.
		boolean isRecycled = (convertView != null);

		View vi = super.getView(position, convertView, parent);
		final View view;
		if (!isRecycled)
		{
			view = View.inflate(mContext, R.layout.countries_list_item, null);
			((RelativeLayout)vi).addView(view);
		}
		else view = ((RelativeLayout)vi).getChildAt(0);

		final TextView countryName = ViewHolder.get(view, R.id.country_name);
		final TextView countryNumber = ViewHolder.get(view, R.id.country_number);
		final View checkBox = ViewHolder.get(view, R.id.country_check);

		final ImageView countrySeparator = ViewHolder.get(view, R.id.country_separator);

		// Same choice as the base class's private getActiveList.
		List<CountryCode> list = null == mFilteredData ? countriesList : mFilteredData;
		final CountryCode countryCode = list.get(position);

		countryName.setText(countryCode.getName());
		countryNumber.setText(countryCode.getCountryCode());
		checkBox.setVisibility(selectedCountryCode != null && selectedCountryCode.equals(countryCode) ? View.VISIBLE : View.INVISIBLE);

		// With no filter, the row just before getPrimaryCount shows the separator; for example, a
		// count of 3 puts it on position 2.
		if (position == CountryCodes.getPrimaryCount() - 1 && mFilteredData == null)
		{
			countrySeparator.setVisibility(View.VISIBLE);
		}
		else
		{
			countrySeparator.setVisibility(View.GONE);
		}

		return vi;
	}
}
