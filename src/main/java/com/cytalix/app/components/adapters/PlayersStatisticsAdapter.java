/*
 * Binds each Player to a player_item_statistics row. The row shows the name, team alias, position
 * abbreviation with the price formatted by the price_format resource, a shirt image, the sort
 * value with its postfix, and a status icon. A row is highlighted when the client has a game team
 * and it holds the player. Tapping the info icon opens PlayerInfoActivity for that player.
 */
package com.cytalix.app.components.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalix.app.PlayerInfoActivity;
import com.cytalix.app.R;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.io.IOUtilities;

import java.util.List;
import java.util.Locale;

public class PlayersStatisticsAdapter extends ArrayAdapter<Player> {

    public PlayersStatisticsAdapter(Context context, int resource,List<Player> objects) {
        super(context, resource, objects);
    }

    /**
     * Stored for callers through its getter and read by getSortPostAbbr.
     */
    private String mSortAbbr;
    /**
     * Written right after the sort value in the points line, with no label in front.
     */
    private String mSortPostFix;

    public String getSortAbbr() { return mSortAbbr; }
    public void setSortAbbr(String sortAbbr) {
        this.mSortAbbr = sortAbbr;
    }
    public String getSortPostFix() { return mSortPostFix; }
    public void setSortPostFix(String sortPostFix) { this.mSortPostFix = sortPostFix; }

    /**
     * Maps "TP" and "MP" to "PTS", "TSB" to "%", and any other code to "". A null code makes the
     * switch throw NullPointerException.
     */
    private String getSortPostAbbr(){
        String s;
        switch (mSortAbbr){
            case ("TP"): s="PTS"; break;
            case ("MP"): s="PTS"; break;
            case ("P"): s=""; break;
            case ("TSB"): s="%"; break;
            case ("GS"): s=""; break;
            case ("A"): s=""; break;
            case ("CS"): s=""; break;
            case ("YC"): s=""; break;
            case ("RC"): s=""; break;
            case ("S"): s=""; break;
            default: s=""; break;
        }

        return s;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The client supplies the position configuration and the game team used for the highlight.
        CytaLixClient client = CytaLixClient.getInstance(getContext());

        View view = convertView;
        if(view==null) {
            view = inflater.inflate(R.layout.player_item_statistics, null);
        }

        final Player item = this.getItem(position);

        TextView name = (TextView)view.findViewById(R.id.name);
        TextView team = (TextView)view.findViewById(R.id.team);
        TextView next_game = (TextView)view.findViewById(R.id.next_game);
        TextView points = (TextView)view.findViewById(R.id.points);
        ImageView shirt = (ImageView)view.findViewById(R.id.shirt);
        ImageView info = (ImageView)view.findViewById(R.id.info);

        name.setText(item.getName());
        team.setText("(" + item.getTeamAlias() + ")");
        String pos = "";
        if(client.getConfiguration()!=null)
            pos = client.getConfiguration().getPositionAbbr().getAbbr(item.getPosition());

        // Unlike the other player rows, this line shows the position and the price formatted
        // through price_format, not the next game.
        next_game.setText( pos+ " - " + CytaLixClient.format(getContext().getResources().getString(R.string.price_format), item.getPrice()));

        // The game team is null-checked before the lookup, so having no game team just leaves the
        // row unhighlighted. Clearing the background on the other branch removes any earlier
        // highlight from a recycled row.
        if(client.getGameTeam()!=null && client.getGameTeam().hasPlayer(item)){
            view.setBackgroundResource(R.color.selected_player_highlight);
        }else{
            view.setBackgroundDrawable(null);
        }

        // Goalkeepers load their shirt from the GK subfolder. Both URLs are built from the team
        // alias.
        if("Goalkeeper".equalsIgnoreCase(item.getPosition())){
            IOUtilities.setDrawableToImageView(this.getContext(),shirt,"https://static.shirts-cdn.example/static/design/shirts/android/GK/" + item.getTeamAlias() + "@2x.png");
        }else{
            IOUtilities.setDrawableToImageView(this.getContext(),shirt,"https://static.shirts-cdn.example/static/design/shirts/android/" + item.getTeamAlias() + "@2x.png");
        }

        // For example, sort value 42 and postfix " PTS" give "42 PTS" under Locale.US. A null sort
        // value gives "-" followed by the postfix.
        points.setText(CytaLixClient.format(Locale.US, "%s%s", item.getSortValue()==null? "-": item.getSortValue(), mSortPostFix));

        // An unmatched status shows the default info icon so a recycled row does not keep its
        // previous one.
        if("normal".equalsIgnoreCase(item.getStatus()))
            info.setImageResource(R.drawable.ic_info_blue);
        else if("injury".equalsIgnoreCase(item.getStatus()))
            info.setImageResource(R.drawable.ic_info_red);
        else if("red".equalsIgnoreCase(item.getStatus())){
            info.setImageResource(R.drawable.ic_info_suspend);
        }else{
            info.setImageResource(R.drawable.ic_info_blue);
        }

        // A new listener is set on each bind and captures this row's final item, so a tap opens
        // the player currently shown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayersStatisticsAdapter.this.getContext(), PlayerInfoActivity.class);
                // The player's id travels under the "player_id" extra.
                intent.putExtra("player_id",item.getId());
                PlayersStatisticsAdapter.this.getContext().startActivity(intent);
            }
        });

        return view;
    }
}
