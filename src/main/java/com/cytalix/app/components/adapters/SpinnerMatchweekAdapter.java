package com.cytalix.app.components.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytalix.app.components.CytaLixClient;

import java.util.List;

/**
 * Matchweek numbers for a Spinner; each row reads "Matchweek N".
 */
public class SpinnerMatchweekAdapter extends ArrayAdapter<Integer> {
    public SpinnerMatchweekAdapter(Context context, int resource, List<Integer> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    private View label(View view, int position) {
        ((TextView) view).setText(CytaLixClient.format("Matchweek %d", getItem(position)));
        return view;
    }
}
