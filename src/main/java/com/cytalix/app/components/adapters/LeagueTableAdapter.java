/*
 * Renders each LeagueTableItem as a league_table_item row holding its name, the sort, round score
 * and total numbers, and a country flag. Rows are striped by position in alternating colors.
 */
package com.cytalix.app.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalix.app.R;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.leagues.LeagueTableItem;
import com.cytalix.app.io.IOUtilities;

import java.util.List;

public class LeagueTableAdapter extends ArrayAdapter<LeagueTableItem> {

    public LeagueTableAdapter(Context context, int resource, List<LeagueTableItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = convertView;

        if(view==null) {
            view = inflater.inflate(R.layout.league_table_item, null);
        }

        // The same views are looked up again on every bind, whether the row was just inflated or
        // recycled.
        LeagueTableItem item = this.getItem(position);

        TextView name = (TextView)view.findViewById(R.id.name);
        TextView sort = (TextView)view.findViewById(R.id.sort);
        TextView roundscore = (TextView)view.findViewById(R.id.roundscore);
        TextView total = (TextView)view.findViewById(R.id.total);
        ImageView flag = (ImageView)view.findViewById(R.id.flag);

        name.setText(item.getName());
        // Sort, round score and total are each turned to text through a "%d" format.
        sort.setText(CytaLixClient.format("%d", item.getSort()));
        roundscore.setText(CytaLixClient.format("%d", item.getRoundScore()));
        total.setText(CytaLixClient.format("%d", item.getTotal()));

        // If the flag lookup for the item's country fails, the trace is printed and the image view
        // is left as it was.
        try {
            flag.setImageDrawable(IOUtilities.flagDrawable(getContext(), item.getCountry()));
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Even positions get white and odd ones ice_blue, so rows 0, 1, 2 come out white,
        // ice_blue, white. Both branches set a color, so a recycled row takes the color of its new
        // position.
        if(position % 2==0){
            view.setBackgroundResource(R.color.white);
        }else{
            view.setBackgroundResource(R.color.ice_blue);
        }

       return view;
    }
}
