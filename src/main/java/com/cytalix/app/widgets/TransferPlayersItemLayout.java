/*
 * Shows one transfer as an outgoing and an incoming player name plus a free or extra transfer tag.
 * Each setter stores its value and redraws everything through updatePlayers, so setters may be
 * called in any order. A TransferPlayer takes precedence: while it is set, its own name fills the
 * out slot and its replacement's name fills the in slot, and the separate in and out players are
 * not shown.
 */
package com.cytalix.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalix.app.R;
import com.cytalix.app.components.api.team.TransferPlayer;
import com.cytalix.app.components.api.widgets.players.Player;

/**
 * This custom layout is used to show a transfer output and input
 */
public class TransferPlayersItemLayout extends LinearLayout {

    /**
     * Values for setTransferType; any other value leaves the tag's text and colour as they were.
     */
    public final static int TRANSFER_TYPE_FREE_TRANSFER = 0;
    public final static int TRANSFER_TYPE_EXTRA_TRANSFER = 1;

    private Player mPlayerIn, mPlayerOut;
    private TransferPlayer mTransferPlayer;
    /**
     * Defaults to 0, so a row whose type was never set shows the free transfer tag.
     */
    int mTransferType;

    public void setTransferPlayer(TransferPlayer transferPlayer) {
        mTransferPlayer = transferPlayer;
        updatePlayers();
    }

    public void setTransferType(int transferType) {
        this.mTransferType = transferType;
        updatePlayers();
    }

    public void setPlayerIn(Player playerIn) {
        mPlayerIn = playerIn;
        updatePlayers();
    }

    public void setPlayerOut(Player playerOut) {
        mPlayerOut = playerOut;
        updatePlayers();
    }

    /**
     * Views are looked up on each call, so the children must already be inflated. A null in or out
     * player leaves the slot's previous text in place instead of clearing it, and a set
     * TransferPlayer needs a non-null replacement.
     */
    private void updatePlayers() {
        final TextView player_in = (TextView) findViewById(R.id.player_in);
        final TextView player_out = (TextView) findViewById(R.id.player_out);
        final TextView transfer_type = (TextView) findViewById(R.id.transfer_type);

        if (mTransferPlayer != null) {
            player_out.setText(mTransferPlayer.getName());
            player_in.setText(mTransferPlayer.getReplacedBy().getName());
        } else {
            if (mPlayerIn != null) {
                player_in.setText(mPlayerIn.getName());
            }
            if (mPlayerOut != null) {
                player_out.setText(mPlayerOut.getName());
            }
        }

        switch (mTransferType) {
            case TRANSFER_TYPE_FREE_TRANSFER:
                transfer_type.setText(R.string.ft);
                transfer_type.setTextColor(getResources().getColor(R.color.green));
                break;
            case TRANSFER_TYPE_EXTRA_TRANSFER:
                transfer_type.setText(R.string.et);
                transfer_type.setTextColor(getResources().getColor(R.color.faded_red_two));
                break;
        }
    }

    public Player getPlayerIn() {
        return mPlayerIn;
    }

    public Player getPlayerOut() {
        return mPlayerOut;
    }

    public TransferPlayersItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TransferPlayersItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransferPlayersItemLayout(Context context) {
        super(context);
    }
}
