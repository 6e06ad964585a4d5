/*
 * Binds each FilterItem to a row inflated from fav_club_view_item and writes the item's name into
 * the row's text view, reusing a recycled row when the list passes one in.
 */
package com.cytalix.app.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytalix.app.R;
import com.cytalix.app.components.api.widgets.players.FilterItem;

import java.util.List;

public class FavClubsAdapter extends ArrayAdapter<FilterItem> {
    public FavClubsAdapter(Context context, int resource,List<FilterItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = convertView;
        if(view==null) {
            view = inflater.inflate(R.layout.fav_club_view_item, null);
        }

        // A negative position skips binding, and the inflated or recycled row is returned as it
        // is.
        if(position>=0) {
            FilterItem item = this.getItem(position);
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(item.getName());
        }

        return view;
    }
}
