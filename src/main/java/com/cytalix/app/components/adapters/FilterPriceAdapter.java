/*
 * Shows FilterItem entries in filter_view_item rows. Names that parse as numbers are shown through
 * the price_format string resource, and any other name is shown unchanged.
 */
package com.cytalix.app.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytalix.app.R;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.players.FilterItem;

import java.util.List;

public class FilterPriceAdapter extends ArrayAdapter<FilterItem> {

    public FilterPriceAdapter(Context context, int resource,List<FilterItem> objects, int max) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = convertView;
        if(view==null) {
            view = inflater.inflate(R.layout.filter_view_item, null);
        }

        // A negative position skips binding, and the row is returned as it is.
        if(position>=0) {
            FilterItem item = this.getItem(position);
            TextView tv = (TextView) view.findViewById(R.id.text);

            String name = item.getName();
            try {
                // For example, a name of "5.5" parses to 5.5 and is formatted with price_format. A
                // name such as "All" throws NumberFormatException, and the empty catch leaves the
                // raw name in place.
                double itemVal = Double.parseDouble(name);
                name = CytaLixClient.format(this.getContext().getResources().getString(R.string.price_format), itemVal);
            }catch (Exception ex){}

            tv.setText(name);
        }

        return view;
    }
}
