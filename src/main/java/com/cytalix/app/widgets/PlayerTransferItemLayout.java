/*
 * Shows either an empty slot labelled with a position or a filled slot with a player's name and a
 * line of position abbreviation, team alias and price, switching between two child groups by
 * visibility. The activated state follows whether a player is set, so state selectors can style
 * filled slots. setPosition stores the label and clears the player, so a player has to be set
 * after it.
 */
package com.cytalix.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalix.app.R;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.players.Player;

/**
 * This custom layout is used to show a transfer item
 * It shows the player name and position
 * It shows the team alias and price
 */
public class PlayerTransferItemLayout extends LinearLayout {

    int mMode;

    public void setMode(int mode) {
        mMode = mode;
    }

    private String mPosition;

    public void setPosition(String position) {
        mPosition = position;
        setPlayer(null);
    }

    public String getPosition() {
        return mPosition;
    }

    private Player mPlayer;

    /**
     * Views are looked up on every call, so the children must already be inflated.
     */
    public void setPlayer(final Player player) {
        mPlayer = player;

        View no_player = findViewById(R.id.no_player);
        View has_player = findViewById(R.id.has_player);
        TextView position = (TextView) findViewById(R.id.position);
        TextView player_name = (TextView) findViewById(R.id.player_name);
        TextView player_pos = (TextView) findViewById(R.id.player_pos);

        if (mPlayer == null) {
            no_player.setVisibility(View.VISIBLE);
            has_player.setVisibility(View.GONE);
            setActivated(false);

            position.setText(mPosition);
        } else {
            no_player.setVisibility(View.GONE);
            has_player.setVisibility(View.VISIBLE);
            setActivated(true);

            player_name.setText(mPlayer.getName());
            // The client is fetched with a null context here, so for a filled slot the singleton
            // must already exist and hold a configuration; the three parts are joined with single
            // spaces.
            player_pos.setText(CytaLixClient.format("%s %s %s",
                    CytaLixClient.getInstance(null).getConfiguration().getPositionAbbr().getAbbr(mPlayer.getPosition()),
                    mPlayer.getTeamAlias(),
                    EPLFormat.formatPrice(mPlayer.getPrice())));
        }
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public PlayerTransferItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerTransferItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTransferItemLayout(Context context) {
        super(context);
    }
}
