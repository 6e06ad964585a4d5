/*
 * Binds one Player to a row of child views found by ID, and reports taps back to the owner through
 * two listeners. Child views are looked up once, lazily, by initViews, which setToChange,
 * setChanging and setPlayer each call before touching them; setBlack does no lookup, so one of
 * those must have run first. setPlayer fills name, team, position and next game, bench slot,
 * price, shirt image, total points and status icon, and wires the overlay, captain and info taps.
 * updateView reruns it with the stored player after that object changes. setBench must come before
 * setChanging for the captain button to stay hidden on bench rows.
 */
package com.cytalix.app.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalix.app.PlayerInfoActivity;
import com.cytalix.app.R;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.io.IOUtilities;

import java.util.Locale;

/**
 * This custom layout is used to show a list item with a player model
 */
public class PlayerListItemLayout extends LinearLayout {
    /**
     * Called with this whole row, not the overlay, when the dimming overlay is tapped; while it is
     * null the tap does nothing.
     */
    private View.OnClickListener mOnCancelClickListener;

    private boolean mBlack;
    /**
     * Read only by setChanging, where a bench row never gets the captain button shown.
     */
    private boolean mBench;
    private boolean mToChange;
    private boolean mChanging;
    /**
     * Set only after every lookup in initViews completes, so a lookup that throws is retried on
     * the next call.
     */
    private boolean mInitialized = false;

    private View.OnClickListener mOnCaptainClickListener;

    public PlayerListItemLayout(Context context) {
        super(context);
    }

    public PlayerListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Child views cached by initViews; they stay null until it has run on an inflated layout.
     */
    View black_screen;
    ImageView tochange;
    ImageView changing_badge;
    ImageView btn_captain;
    TextView player_bench;
    TextView name;
    TextView team;
    TextView next_game;
    TextView price;
    TextView points;
    ImageView shirt;
    ImageView shirt_badge;
    ImageView info;

    /**
     * Finds each child once by ID; a cast that throws because a view has the wrong type leaves the
     * flag false and is only printed.
     */
    private void initViews() {
        if (!mInitialized) {
            try {
                black_screen = findViewById(R.id.black_screen);
                tochange = (ImageView) findViewById(R.id.tochange);
                changing_badge = (ImageView) findViewById(R.id.changing_badge);
                btn_captain = (ImageView) findViewById(R.id.btn_captain);
                player_bench = (TextView) findViewById(R.id.player_bench);
                name = (TextView) findViewById(R.id.name);
                team = (TextView) findViewById(R.id.team);
                next_game = (TextView) findViewById(R.id.next_game);
                price = (TextView) findViewById(R.id.price);
                points = (TextView) findViewById(R.id.points);
                shirt = (ImageView) findViewById(R.id.shirt);
                shirt_badge = (ImageView) findViewById(R.id.shirt_badge);
                info = (ImageView) findViewById(R.id.info);

                mInitialized = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        mOnCancelClickListener = onCancelClickListener;
    }

    public void setOnCaptainClickListener(View.OnClickListener onCaptainClickListener) {
        mOnCaptainClickListener = onCaptainClickListener;
    }

    /**
     * Dims the row with the overlay and recolours the sibling that follows this row in the parent,
     * treated as its divider; the parent must be a non-null ViewGroup. The loop stops at this
     * row's index i and takes i + 1 only when it exists, so a row that is the last child recolours
     * nothing.
     */
    public void setBlack(boolean black) {
        mBlack = black;

        ViewGroup group = (ViewGroup) this.getParent();
        View divider = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).equals(this)) {
                if (i + 1 < group.getChildCount()) {
                    divider = group.getChildAt(i + 1);
                }
                break;
            }
        }

        if (mBlack) {
            black_screen.setVisibility(View.VISIBLE);
            if (divider != null)
                divider.setBackgroundResource(R.color.white_greyblue_20_black_50);
        } else {
            black_screen.setVisibility(View.GONE);
            if (divider != null)
                divider.setBackgroundResource(R.color.greyblue_20);
        }
    }

    public void setBench(boolean bench) {
        mBench = bench;
    }

    /**
     * Any exception, such as a null view when the layout lacks the marker, is swallowed, but the
     * flag is still stored.
     */
    public void setToChange(boolean value) {
        mToChange = value;
        initViews();
        try {
            if (mToChange) {
                tochange.setVisibility(View.VISIBLE);
            } else {
                tochange.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Setting shows the badge and, for non-bench rows only, the captain button; clearing hides
     * both whatever mBench holds.
     */
    public void setChanging(boolean value) {
        mChanging = value;
        initViews();
        try {
            if (mChanging) {
                changing_badge.setVisibility(View.VISIBLE);
                if (!mBench)
                    btn_captain.setVisibility(View.VISIBLE);
            } else {
                changing_badge.setVisibility(View.GONE);
                btn_captain.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public boolean isChanging() {
        return mChanging;
    }

    private Player mPlayer;

    /**
     * Listeners are attached again on each call, replacing earlier ones; they read the listener
     * fields at tap time, so later setOn...ClickListener calls still take effect.
     */
    public void setPlayer(Player player) {
        mPlayer = player;
        initViews();

        black_screen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelClickListener != null) {
                    mOnCancelClickListener.onClick(PlayerListItemLayout.this);
                }
            }
        });

        btn_captain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCaptainClickListener != null) {
                    mOnCaptainClickListener.onClick(PlayerListItemLayout.this);
                }
            }
        });

        name.setText(mPlayer.getName());
        team.setText("(" + mPlayer.getTeamAlias() + ")");
        if (mPlayer.isCaptain()) {
            shirt_badge.setImageResource(R.drawable.ic_captain);
        } else {
            shirt_badge.setImageDrawable(null);
        }
        // The abbreviation stays empty when the client has no configuration, so the label becomes
        // " - " followed by the next game.
        String pos = "";
        CytaLixClient client = CytaLixClient.getInstance(getContext());
        if (client.getConfiguration() != null)
            pos = client.getConfiguration().getPositionAbbr().getAbbr(mPlayer.getPosition());
        next_game.setText(pos + " - " + mPlayer.getNextGame());

        // First, second and third become 1, 2 and 3, and gk becomes the gk string; any other
        // non-empty value keeps the earlier text but still makes the label visible.
        if (!TextUtils.isEmpty(mPlayer.getBench())) {
            switch (mPlayer.getBench()) {
                case "first":
                    player_bench.setText("1");
                    break;
                case "second":
                    player_bench.setText("2");
                    break;
                case "third":
                    player_bench.setText("3");
                    break;
                case "gk":
                    player_bench.setText(R.string.gk);
                    break;
            }
            player_bench.setVisibility(VISIBLE);
        } else {
            player_bench.setVisibility(GONE);
        }

        // The pound sign, EPLFormat.formatDecimal of the price and "m" are joined first, and the
        // whole string is then passed to CytaLixClient.format with the US locale.
        price.setText(CytaLixClient.format(Locale.US, "£" + EPLFormat.formatDecimal(mPlayer.getPrice()) + "m"));

        // Goalkeepers load the shirt from a GK subfolder; every other position uses the team alias
        // alone in the image path.
        if ("Goalkeeper".equalsIgnoreCase(mPlayer.getPosition())) {
            IOUtilities.setDrawableToImageView(getContext(), shirt, "https://static.shirts.example/static/design/shirts/android/GK/" + mPlayer.getTeamAlias() + "@2x.png");
        } else {
            IOUtilities.setDrawableToImageView(getContext(), shirt, "https://static.shirts.example/static/design/shirts/android/" + mPlayer.getTeamAlias() + "@2x.png");
        }

        // For example, a total score of 42 gives "Total points 42pts".
        points.setText(CytaLixClient.format(Locale.US, "Total points %dpts", mPlayer.getTotalScore()));

        // A status other than normal, injury or red leaves the icon set by the layout or by an
        // earlier bind.
        if ("normal".equalsIgnoreCase(mPlayer.getStatus())) {
            info.setImageResource(R.drawable.ic_info_blue);
        } else if ("injury".equalsIgnoreCase(mPlayer.getStatus())) {
            info.setImageResource(R.drawable.ic_info_red);
        } else if ("red".equalsIgnoreCase(mPlayer.getStatus())) {
            info.setImageResource(R.drawable.ic_info_suspend);
        }

        // mPlayer is read when tapped, so the detail screen gets the id of the player bound most
        // recently.
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getContext(), PlayerInfoActivity.class);
                intent.putExtra("player_id", mPlayer.getId());
                getContext().startActivity(intent);
            }
        });
    }

    public Player getPlayer() {
        return mPlayer;
    }

    /**
     * Notify the system to update the player item view. This must be used if the player object was changed
     */
    public void updateView() {
        // Rebinds from the stored player, so setPlayer must already have been called with a
        // non-null player.
        setPlayer(mPlayer);
    }
}
