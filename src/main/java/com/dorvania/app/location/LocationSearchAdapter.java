/*
 * Backs a list of place search results, with an optional current-location place that addAll always
 * puts first. setCurrentLocation shows that place at once, addAll rebuilds the rows around it, and
 * getView picks each row's icon by checking whether the row holds that same object. Rows reuse
 * inflated views through a holder kept in the view's tag.
 */
package com.dorvania.app.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchAdapter extends BaseAdapter {
    private List<AutoCompletePlace> places = new ArrayList<>();
    private LayoutInflater inflater;
    private AutoCompletePlace currentLocation;

    public LocationSearchAdapter(Context c) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends without clearing, so calling this twice before addAll shows both places; the next
     * addAll keeps only the latest one.
     */
    public void setCurrentLocation(AutoCompletePlace location) {
        currentLocation = location;

        // Add this to the list immediately
        places.add(location);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every row: with currentLocation set and 3 results there are 4 rows, the current
     * location at index 0. A null list leaves only the current location, or no rows.
     */
    public void addAll(List<AutoCompletePlace> list) {
        places.clear();
        if (currentLocation != null) {
            places.add(currentLocation);
        }
        if (list != null) {
            places.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public AutoCompletePlace getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id refers to a different place after addAll reorders the
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates only when no recycled row is passed in; the holder saved as the tag avoids
        // repeating the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_location_search, parent, false);
            holder = new ViewHolder();

            holder.placeNameTextView = (TextView) convertView.findViewById(R.id.place_name);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.place_address);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final AutoCompletePlace object = places.get(position);
        int iconId = R.drawable.ic_lo_list_pin;
        // Only the current location row gets the current-location icon. addAll keeps
        // currentLocation at index 0 when it is set.
        if (currentLocation != null && object == currentLocation) {
            // Current location
            iconId = R.drawable.ic_lo_list_current;
        }

        holder.placeNameTextView.setText(object.getName());
        holder.addressTextView.setText(object.getAddress());
        holder.icon.setImageResource(iconId);

        return convertView;
    }

    private static class ViewHolder {
        TextView placeNameTextView;
        ImageView icon;
        TextView addressTextView;

    }
}
