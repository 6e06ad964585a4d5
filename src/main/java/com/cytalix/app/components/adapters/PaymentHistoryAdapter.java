package com.cytalix.app.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytalix.app.R;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.balance.HistoryItem;

import java.util.List;

/**
 * One row per balance change: its date, what it was for, the signed amount and the balance after
 * it.
 */
public class PaymentHistoryAdapter extends ArrayAdapter<HistoryItem> {
    private final int mResource;

    public PaymentHistoryAdapter(Context context, int resource, List<HistoryItem> objects) {
        super(context, resource, objects);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        HistoryItem item = getItem(position);
        ((TextView) view.findViewById(R.id.date)).setText(item.getDate());
        ((TextView) view.findViewById(R.id.comment)).setText(CytaLixClient.getInstance(getContext()).translate(item.getComment()));
        ((TextView) view.findViewById(R.id.amount)).setText(item.getType() + item.getAmount());
        ((TextView) view.findViewById(R.id.balance)).setText(Integer.toString(item.getBalance()));
        return view;
    }
}
