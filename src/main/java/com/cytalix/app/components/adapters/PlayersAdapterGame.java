/*
 * Binds each Player to a player_item_game row. The row shows the name, team alias, position
 * abbreviation with the next game, a price, a shirt image, a sort-value line and a status icon. An
 * extra icon shows whether the client's game team holds the player, has the player marked deleted,
 * or neither. Callers set the sort abbreviation and postfix before rows are drawn, and getView
 * uses them to build the points line. Tapping the info icon opens PlayerInfoActivity for that
 * player.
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
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.io.IOUtilities;

import java.util.List;
import java.util.Locale;

public class PlayersAdapterGame extends ArrayAdapter<Player> {

    public PlayersAdapterGame(Context context, int resource,List<Player> objects) {
        super(context, resource, objects);
    }

    /**
     * Must be set before any row is drawn. getSortPrefix switches on it, and switching on a null
     * String throws NullPointerException.
     */
    private String mSortAbbr;
    /**
     * Appended directly after the sort value in the points line.
     */
    private String mSortPostFix;

    public void setSortAbbr(String sortAbbr) {
        this.mSortAbbr = sortAbbr;
    }
    public void setSortPostFix(String sortPostFix) { this.mSortPostFix = sortPostFix; }

    /**
     * Maps sort codes to labels, for example "GS" to "Goals scored". Any other non-null code gives
     * "Sort".
     */
    private String getSortPrefix(){
        String s;
        switch (mSortAbbr){
            case ("TP"): s="Total points";break;
            case ("MP"): s="Matchweek points";break;
            case ("P"): s="Price";break;
            case ("TSB"): s="Selected by";break;
            case ("GS"): s="Goals scored";break;
            case ("A"): s="Assists";break;
            case ("CS"): s="Clean sheets";break;
            case ("YC"): s="Yellow cards";break;
            case ("RC"): s="Red cards";break;
            case ("S"): s="Saves";break;
            default: s="Sort"; break;
        }

        return s;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The client supplies the position configuration and the game team that decides the used
        // icon.
        CytaLixClient client = CytaLixClient.getInstance(this.getContext());

        View view = convertView;
        if(view==null) {
            view = inflater.inflate(R.layout.player_item_game, null);
        }

        final Player item = this.getItem(position);

        TextView name = (TextView)view.findViewById(R.id.name);
        TextView team = (TextView)view.findViewById(R.id.team);
        TextView next_game = (TextView)view.findViewById(R.id.next_game);
        TextView price = (TextView)view.findViewById(R.id.price);
        TextView points = (TextView)view.findViewById(R.id.points);
        ImageView shirt = (ImageView)view.findViewById(R.id.shirt);
        ImageView info = (ImageView)view.findViewById(R.id.info);
        ImageView used = (ImageView)view.findViewById(R.id.used);

        name.setText(item.getName());
        team.setText("(" + item.getTeamAlias() + ")");
        String pos = "";
        // Without a configuration the abbreviation is empty, so the line starts with " - ".
        if(client.getConfiguration()!=null)
            pos = client.getConfiguration().getPositionAbbr().getAbbr(item.getPosition());
        next_game.setText(pos + " - " + item.getNextGame());

        // A player in the game team gets check_selected. Otherwise a player marked deleted gets
        // ic_cancel, and every other player gets check_nonselected. Each path sets an image, so a
        // recycled row never keeps the old state.
        if(client.getGameTeam().hasPlayer(item)){
            used.setImageResource(R.drawable.check_selected);
        }else{

            if(client.getGameTeam().isDeleted(item)){
                used.setImageResource(R.drawable.ic_cancel);
            }
            else
                used.setImageResource(R.drawable.check_nonselected);
        }

        // The price text is "£" plus EPLFormat.formatDecimal of the price plus "m". That string is
        // then used as the format string under Locale.US.
        price.setText(CytaLixClient.format(Locale.US, "£" + EPLFormat.formatDecimal(item.getPrice()) + "m"));
        // Goalkeepers take their shirt from the GK subfolder, and other players from the base
        // folder. Both URLs are built from the team alias.
        if("Goalkeeper".equalsIgnoreCase(item.getPosition())){

            IOUtilities.setDrawableToImageView(this.getContext(),shirt,"https://static.shirts-cdn.example/static/design/shirts/android/GK/" + item.getTeamAlias() + "@2x.png");
        }else{
            IOUtilities.setDrawableToImageView(this.getContext(),shirt,"https://static.shirts-cdn.example/static/design/shirts/android/" + item.getTeamAlias() + "@2x.png");
        }

        // For example, code "MP", sort value 6 and postfix " pts" give "Matchweek points 6 pts". A
        // null sort value is shown as "-".
        points.setText(CytaLixClient.format("%s %s%s", getSortPrefix(), item.getSortValue()==null? "-":item.getSortValue(), mSortPostFix));

        // An unmatched status shows the default info icon so a recycled row does not keep its
        // previous one.
        if("normal".equalsIgnoreCase(item.getStatus()))
            info.setImageResource(R.drawable.ic_info_blue);
        else if("injury".equalsIgnoreCase(item.getStatus()))
            info.setImageResource(R.drawable.ic_info_red);
        else if("red".equalsIgnoreCase(item.getStatus())){
            info.setImageResource(R.drawable.ic_info_suspend);
        }
        else
            info.setImageResource(R.drawable.ic_info_blue);

        // The listener is replaced on each bind. It captures the final item, so a tap opens the
        // player this row currently shows.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayersAdapterGame.this.getContext(), PlayerInfoActivity.class);
                // The player's id travels under the "player_id" extra.
                intent.putExtra("player_id",item.getId());
                PlayersAdapterGame.this.getContext().startActivity(intent);
            }
        });

        return view;
    }
}
