/*
 * Shows FilterItem names in two forms. The closed view is built from filter_view_item and shows
 * each name, upper-cased when the adapter was built with that flag. The drop-down rows come from
 * the resource passed to the constructor, and their text is replaced by the client's translation
 * of the name.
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

public class FilterAdapter extends ArrayAdapter<FilterItem>{

    /**
     * Set only by the four-argument constructor, so with the three-argument constructor it stays
     * false and names appear as given.
     */
    boolean mUpperCase;
    /**
     * Assigned only by the four-argument constructor; getDropDownView asks CytaLixClient for its
     * instance itself instead of reading this field.
     */
    CytaLixClient mClient;

    public FilterAdapter(Context context, int resource,List<FilterItem> objects, boolean upperCase) {
        super(context, resource, objects);
        this.mUpperCase = upperCase;
        mClient = CytaLixClient.getInstance(context);
    }

    public FilterAdapter(Context context, int resource,List<FilterItem> objects) {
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

        if(position>=0) {
            FilterItem item = this.getItem(position);
            TextView tv = (TextView) view.findViewById(R.id.text);
            if(mUpperCase){
                // String.toUpperCase() with no argument follows the device's default locale.
                tv.setText(item.getName().toUpperCase());
            }else{
                tv.setText(item.getName());
            }
        }

        return view;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The superclass builds the row from the constructor's resource and fills it with the
        // item's toString(); the cast requires that the row's root view is a TextView.
        TextView v = (TextView) super.getDropDownView(position, convertView, parent );
        if(v!=null){
            try {
                FilterItem item = this.getItem(position);
                if(item!=null){
                    // The translate result is turned into a String before it replaces the
                    // superclass text.
                    String translated = CytaLixClient.getInstance(getContext()).translate(item.getName()).toString();
                    v.setText(translated);
                }
            }catch (Exception ex){
             ex.printStackTrace();
            }
        }
        return v;
    }
}
