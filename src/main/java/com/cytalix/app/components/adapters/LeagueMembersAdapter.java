package com.cytalix.app.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytalix.app.R;
import com.cytalix.app.components.api.leagues.Member;

import java.util.List;

/**
 * One row per league member, showing the member's team name.
 */
public class LeagueMembersAdapter extends ArrayAdapter<Member> {
    private final int mResource;

    public LeagueMembersAdapter(Context context, int resource, List<Member> objects) {
        super(context, resource, objects);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        ((TextView) view.findViewById(R.id.name)).setText(getItem(position).getName());
        return view;
    }
}
