/*
 * Runs the screen where a user builds a squad position by position, and shows the current match
 * week's fixtures below it. The squad itself lives in the team object held by the shared client.
 * populatePlayers copies that team into on-screen slots, and updateTeamInfo shows the remaining
 * budget, the player count and the complete button. Slot taps either open the player picker or
 * remove a player, and every path that changes the team ends by redrawing the slots or the info.
 * Fixtures and match details are fetched in the background only when they are not already cached,
 * on the client or on each game.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.RegisterGetRandomTeamTask;
import com.cytalix.app.async.WidgetsGetFixturesTask;
import com.cytalix.app.async.WidgetsGetPlayerFilterTask;
import com.cytalix.app.async.WidgetsMatchDetailsTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.Fixtures;
import com.cytalix.app.components.api.widgets.MatchDetails;
import com.cytalix.app.components.api.widgets.fixtures.Game;
import com.cytalix.app.components.api.widgets.fixtures.GameWeek;
import com.cytalix.app.components.api.widgets.matchdetails.DetailItem;
import com.cytalix.app.io.IOUtilities;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Activity for picking a squad. It also listens for results from tasks run through its
 * AsyncTaskManager; only the auto-pick task is set up that way here.
 */
public class PickTeamNewSeasonActivity extends BaseActivity implements
        OnTaskCompleteListener {
    /**
     * Request code passed to the player picker; onActivityResult redraws slots only when it sees
     * this code.
     */
    private static final int REQUEST_CODE_PICK_PLAYERS = 100;

    private View mButtonTeamComplete;

    /**
     * Built in onCreate with this activity as the completion listener, so tasks given to setupTask
     * report back through onTaskComplete.
     */
    AsyncTaskManager mAsyncTaskManager;
    /**
     * Shared client instance that holds the team, the registration configuration, and the cached
     * fixtures and player filter.
     */
    CytaLixClient mClient;

    /**
     * One row per position. Each child is a player slot, and a child's index matches its index in
     * the team's array for that position.
     */
    private ViewGroup mGoalkeepers;
    private ViewGroup mDefenders;
    private ViewGroup mMidfielders;
    private ViewGroup mForwards;

    /**
     * Shown while the team is incomplete, in place of the complete button; updateTeamInfo switches
     * between the two.
     */
    private View mTeamInfoLayout;
    private View mAutoPick;
    private View mReset;

    /**
     * Emptied and rebuilt on every populateFixtures call, so it holds one header, then date
     * headers, games and dividers.
     */
    private ViewGroup mFixturesLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the picker for this request code, whatever its result code, redraws
        // every slot from the client's team.
        switch (requestCode) {
            case REQUEST_CODE_PICK_PLAYERS: {
                populatePlayers();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The team must be initialised before populatePlayers reads its arrays, and the layout
        // must be set before any findViewById call.
        super.onCreate(savedInstanceState);

        mClient = CytaLixClient.getInstance(getBaseContext());
        mClient.getTeam().init(getBaseContext());

        mAsyncTaskManager = new AsyncTaskManager(this, this);

        setContentView(R.layout.pick_team_layout_9);

        mGoalkeepers = (ViewGroup) findViewById(R.id.goalkeepers);
        mDefenders = (ViewGroup) findViewById(R.id.defenders);
        mMidfielders = (ViewGroup) findViewById(R.id.midfielders);
        mForwards = (ViewGroup) findViewById(R.id.forwards);
        mFixturesLayout = (ViewGroup) findViewById(R.id.fixtures);

        mAutoPick = (View) findViewById(R.id.btn_autopick);

        mButtonTeamComplete = (View) findViewById(R.id.btn_team_complete);
        // The button is visible only while the team reports itself complete (see updateTeamInfo),
        // so the confirm screen is reached only from a complete team.
        mButtonTeamComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PickTeamNewSeasonActivity.this,
                        ConfirmTeamNewSeasonActivity.class);
                startActivity(intent);
            }
        });

        mTeamInfoLayout = findViewById(R.id.team_info_layout);
        mReset = findViewById(R.id.btn_reset);

        // pick info
        TextView pick_info = (TextView) findViewById(R.id.pick_info);
        // Fills the limit hint with the configured maximum number of players from one team,
        // formatted with Locale.US.
        pick_info.setText(CytaLixClient.format(Locale.US,
                getResources().getString(R.string.pick_team_max_limit),
                mClient.getConfiguration().getRegisterConfig()
                        .getMaxFromOneTeam()));

        mReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the team, then redraws so every slot is empty and the budget text is
                // recomputed.
                mClient.getTeam().reset();
                populatePlayers();
            }
        });

        mAutoPick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The task receives the ids already in the team. The manager runs it, and its
                // result reaches onTaskComplete, which adds the returned team and redraws.
                RegisterGetRandomTeamTask grtTask = new RegisterGetRandomTeamTask(
                        PickTeamNewSeasonActivity.this, mClient.getTeam()
                                .getIds());
                mAsyncTaskManager.setupTask(grtTask);
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        // Width 0 with weight 1 makes the slots in a row share its width equally; five defenders
        // would each get a fifth. One params object is shared by all slots.
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        int i = 0;
        // Slot counts come from the configured maximum per position, so a maximum of 2 goalkeepers
        // creates 2 goalkeeper slots. These loops must run before populatePlayers, which looks
        // slots up by index.
        for (i = 0; i < mClient.getConfiguration().getRegisterConfig()
                .getMaxPositions().getGoalkeeper(); i++) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) inflater
                    .inflate(R.layout.player_field_item, null);
            view.setLayoutParams(layout_params);
            view.setOnClickListener(onGoalkeeperClick);
            mGoalkeepers.addView(view);
        }

        for (i = 0; i < mClient.getConfiguration().getRegisterConfig()
                .getMaxPositions().getDefender(); i++) {
            View view = inflater.inflate(R.layout.player_field_item, null);
            view.setLayoutParams(layout_params);
            view.setOnClickListener(onDefenderClick);
            mDefenders.addView(view);
        }

        for (i = 0; i < mClient.getConfiguration().getRegisterConfig()
                .getMaxPositions().getMidfielder(); i++) {
            View view = inflater.inflate(R.layout.player_field_item, null);
            view.setLayoutParams(layout_params);
            view.setOnClickListener(onMidFielderClick);
            mMidfielders.addView(view);
        }

        for (i = 0; i < mClient.getConfiguration().getRegisterConfig()
                .getMaxPositions().getForward(); i++) {
            View view = inflater.inflate(R.layout.player_field_item, null);
            view.setLayoutParams(layout_params);
            view.setOnClickListener(onForwardClick);
            mForwards.addView(view);
        }

        // Runs after all slots exist, so each team entry has a slot to fill.
        populatePlayers();

        // Fixtures are fetched at most once per client. A successful fetch is both drawn and
        // cached; a failed one leaves the fixtures area empty.
        if (mClient.getFixtures() != null) {
            populateFixtures(mClient.getFixtures());
        } else {
            WidgetsGetFixturesTask task = new WidgetsGetFixturesTask(this, null) {
                @Override
                protected void onPostExecute(Exception result) {
                    if (result == null) {
                        populateFixtures(getFixtures());
                        mClient.setFixtures(getFixtures());
                    }
                }
            };

            // The thread pool lets this fetch run alongside the other background tasks instead of
            // waiting behind them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Void[0]);
        }

        // The player filter is requested only when the client does not hold one yet.
        if (mClient.getPlayerFilter() == null) {
            WidgetsGetPlayerFilterTask getPalyerFilterTask = new WidgetsGetPlayerFilterTask(
                    this, true);

            getPalyerFilterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Void[0]);
        }

        showHelp();
    }

    /**
     * An empty slot opens the picker filtered to goalkeepers and passes the slot's position as
     * player_index. A filled slot removes its player from the team, clears the slot and refreshes
     * the budget text.
     */
    private View.OnClickListener onGoalkeeperClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
            if (view.getPlayer() == null) {
                Intent intent = new Intent(PickTeamNewSeasonActivity.this,
                        PickPlayerActivity.class);
                intent.putExtra("filter", "Goalkeeper");
                intent.putExtra("player_index",
                        mGoalkeepers.indexOfChild(view));
                startActivityForResult(intent, REQUEST_CODE_PICK_PLAYERS);
            } else {
                mClient.getTeam().removeGoalkeeper(view.getPlayer());
                view.setPlayer(null);
                updateTeamInfo();
            }
        }
    };

    /**
     * Same behaviour as the goalkeeper listener, using the defender filter, row and removal call.
     */
    private View.OnClickListener onDefenderClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
            if (view.getPlayer() == null) {
                Intent intent = new Intent(PickTeamNewSeasonActivity.this,
                        PickPlayerActivity.class);
                intent.putExtra("filter", "Defender");
                intent.putExtra("player_index", mDefenders.indexOfChild(view));
                startActivityForResult(intent, REQUEST_CODE_PICK_PLAYERS);
            } else {
                mClient.getTeam().removeDefender(view.getPlayer());
                view.setPlayer(null);
                updateTeamInfo();
            }
        }
    };

    /**
     * Same behaviour as the goalkeeper listener, using the midfielder filter, row and removal
     * call.
     */
    private View.OnClickListener onMidFielderClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
            if (view.getPlayer() == null) {
                Intent intent = new Intent(PickTeamNewSeasonActivity.this,
                        PickPlayerActivity.class);
                intent.putExtra("filter", "Midfielder");
                intent.putExtra("player_index",
                        mMidfielders.indexOfChild(view));
                startActivityForResult(intent, REQUEST_CODE_PICK_PLAYERS);
            } else {
                mClient.getTeam().removeMidfielder(view.getPlayer());
                view.setPlayer(null);
                updateTeamInfo();
            }
        }
    };

    /**
     * Same behaviour as the goalkeeper listener, using the forward filter, row and removal call.
     */
    private View.OnClickListener onForwardClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
            if (view.getPlayer() == null) {
                Intent intent = new Intent(PickTeamNewSeasonActivity.this,
                        PickPlayerActivity.class);
                intent.putExtra("filter", "Forward");
                intent.putExtra("player_index", mForwards.indexOfChild(view));
                startActivityForResult(intent, REQUEST_CODE_PICK_PLAYERS);
            } else {
                mClient.getTeam().removeForward(view.getPlayer());
                view.setPlayer(null);
                updateTeamInfo();
            }
        }
    };

    /**
     * Copies each position's array into the slots by index, so a null entry leaves that slot
     * empty. Each array must be no longer than the number of slots built in onCreate; otherwise
     * getChildAt returns null and the cast call fails.
     */
    private void populatePlayers() {
        int i = 0;
        for (i = 0; i < mClient.getTeam().getGoalkeepersArr().length; i++) {
            ((PlayerFieldItemLayout) mGoalkeepers.getChildAt(i))
                    .setPlayer(mClient.getTeam().getGoalkeepersArr()[i]);
        }
        for (i = 0; i < mClient.getTeam().getDefendersArr().length; i++) {
            ((PlayerFieldItemLayout) mDefenders.getChildAt(i))
                    .setPlayer(mClient.getTeam().getDefendersArr()[i]);
        }
        for (i = 0; i < mClient.getTeam().getMidfieldersArr().length; i++) {
            ((PlayerFieldItemLayout) mMidfielders.getChildAt(i))
                    .setPlayer(mClient.getTeam().getMidfieldersArr()[i]);
        }
        for (i = 0; i < mClient.getTeam().getForwardsArr().length; i++) {
            ((PlayerFieldItemLayout) mForwards.getChildAt(i))
                    .setPlayer(mClient.getTeam().getForwardsArr()[i]);
        }

        // Refreshes the budget and completion state from the team just drawn.
        updateTeamInfo();

    }

    /**
     * Does nothing for null input. Otherwise it adds a match-week header, then for each GameWeek a
     * date header followed by its games, with 1dp dividers between games of the same week.
     */
    private void populateFixtures(Fixtures fixtures) {
        if (fixtures != null) {
            mFixturesLayout.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();

            View main_header = inflater
                    .inflate(R.layout.game_week_header, null);
            TextView mh = (TextView) main_header.findViewById(R.id.text);
            mh.setText(CytaLixClient.format(getResources().getString(
                    R.string.latest_points_matchweek), fixtures.getGameWeek()));
            mFixturesLayout.addView(main_header);

            for (GameWeek game_week : fixtures.getGames()) {
                View game_week_header = inflater.inflate(
                        R.layout.fixture_header, null);
                TextView t = (TextView) game_week_header
                        .findViewById(R.id.text);
                String date = game_week.getDate();
                // Keeps only the text after the first slash, trimmed, so "a / b" becomes "b". A
                // date with no slash is shown unchanged.
                if (date.contains("/")) {
                    date = date.split("/")[1].trim();
                }

                t.setText(date);
                mFixturesLayout.addView(game_week_header);

                // A divider goes between games but never before the first game of each week.
                boolean first = true;
                for (final Game game : game_week.getGames()) {
                    if (first) {
                        first = false;
                    } else {
                        LinearLayout div = new LinearLayout(this);
                        // Converts 1dp to pixels and rounds the result, so a density of 2.0 gives
                        // a 2px line.
                        div.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, Math
                                        .round(TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP,
                                                1, getResources()
                                                        .getDisplayMetrics()))));
                        div.setBackgroundColor(Color.rgb(0xCA, 0xE4, 0xF4));
                        mFixturesLayout.addView(div);
                    }

                    final View game_view = inflater.inflate(R.layout.game_item,
                            null);
                    final TextView home_name = (TextView) game_view
                            .findViewById(R.id.home_name);
                    final TextView away_name = (TextView) game_view
                            .findViewById(R.id.away_name);
                    final ImageView home_shirt = (ImageView) game_view
                            .findViewById(R.id.home_shirt);
                    final ImageView away_shirt = (ImageView) game_view
                            .findViewById(R.id.away_shirt);
                    final TextView time = (TextView) game_view
                            .findViewById(R.id.time);

                    final View match_details = game_view
                            .findViewById(R.id.match_details);

                    // Only games that have a home score can be tapped to expand their details;
                    // games without one get no listener.
                    if (!TextUtils.isEmpty(game.getHomeScore())) {
                        game_view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A tap on an open game closes it. A tap on a closed game closes
                                // every other open game and then opens this one.
                                if (match_details.getVisibility() == View.VISIBLE) {
                                    match_details.setVisibility(View.GONE);
                                } else {
                                    // collapse any other expanded match details first
                                    ViewGroup parent = (ViewGroup) game_view
                                            .getParent();
                                    for (int i = 0; i < parent.getChildCount(); i++) {
                                        View ch = parent.getChildAt(i);
                                        // Dividers are also LinearLayouts but have no
                                        // match_details child, so the null check skips them along
                                        // with any other view lacking details.
                                        if (ch instanceof LinearLayout) {
                                            View md = ch.findViewById(R.id.match_details);
                                            if (md != null) {
                                                md.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                    // Details already stored on the game are reused. Otherwise
                                    // they are fetched once and stored on the game, so later
                                    // expansions skip the network; if the fetch fails, the game
                                    // stays collapsed.
                                    if (game.getMatchDetails() != null) {
                                        populateMatchDetails(game_view,
                                                game.getMatchDetails());

                                    } else {
                                        new WidgetsMatchDetailsTask(
                                                PickTeamNewSeasonActivity.this,
                                                game.getId()) {
                                            @Override
                                            protected void onPostExecute(
                                                    Exception e) {
                                                super.onPostExecute(e);
                                                if (e == null) {
                                                    game.setMatchDetails(getMatchDetails());
                                                    populateMatchDetails(
                                                            game_view,
                                                            game.getMatchDetails());
                                                }
                                            }
                                        }.executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR,
                                                new Void[0]);
                                    }
                                }
                            }
                        });
                    }

                    home_name.setText(game.getHome());
                    away_name.setText(game.getAway());
                    // 24-hour format, so a 3 pm kick-off shows as 15:00.
                    DateFormat formatter = new SimpleDateFormat("HH:mm",
                            Locale.US);

                    // A postponed game shows red postponed text. A pre-match game shows its
                    // kick-off time. Any other period shows the score as home:away, for example
                    // 2:1, in a medium typeface.
                    if ("Postponed".equals(game.getPeriod())) {
                        time.setTextColor(getResources().getColor(
                                R.color.faded_red));
                        time.setText(R.string.period_postponed);
                    } else if ("PreMatch".equals(game.getPeriod())) {
                        time.setText(formatter.format(game.getMatchDate()));
                    } else {
                        time.setText(CytaLixClient.format("%s:%s",
                                game.getHomeScore(), game.getAwayScore()));
                        time.setTypeface(EPLFormat.getRobotoMedium(this));
                    }

                    // Shirt images are looked up by each team's alias with an @2x.png suffix.
                    IOUtilities.setDrawableToImageView(
                            this,
                            home_shirt,
                            "https://static.shirts-cdn.example/static/design/shirts/android/"
                                    + game.getHomeAlias() + "@2x.png");

                    IOUtilities.setDrawableToImageView(
                            this,
                            away_shirt,
                            "https://static.shirts-cdn.example/static/design/shirts/android/"
                                    + game.getAwayAlias() + "@2x.png");

                    // The row is added only after its text, listener and images are set up.
                    mFixturesLayout.addView(game_view);
                }
            }
        }
    }

    /**
     * Rebuilds the home and away columns, then makes the details section visible. Each DetailItem
     * adds a black title followed by one turquoise line per player. Both columns are cleared first
     * so that reopening a game does not duplicate its rows.
     */
    private void populateMatchDetails(View game_view, MatchDetails matchDetails) {
        final View match_details = game_view.findViewById(R.id.match_details);
        final ViewGroup home_details = (ViewGroup) game_view
                .findViewById(R.id.home_details);
        final ViewGroup away_details = (ViewGroup) game_view
                .findViewById(R.id.away_details);

        Typeface titleTF = EPLFormat.getRobotoLight(this);
        Typeface playerTF = EPLFormat.getRobotoRegular(this);

        home_details.removeAllViews();
        away_details.removeAllViews();

        int _4dp = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics()));

        int _8dp = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
                        .getDisplayMetrics()));
        // 8dp in pixels, rounded, used above every title except player lines; a density of 3.0
        // gives 24px.
        int titleTopPadding = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
                        .getDisplayMetrics()));

        for (DetailItem item : matchDetails.getHome()) {
            TextView title = new TextView(this);
            title.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setTextColor(getResources().getColor(R.color.black));
            title.setTypeface(titleTF);
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            home_details.addView(title);

            title.setPadding(0, titleTopPadding, 0, 0);

            for (String player : item.getPlayers()) {
                TextView pview = new TextView(this);
                pview.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                pview.setTextColor(getResources().getColor(
                        R.color.turquoise_blue));
                pview.setTypeface(playerTF);
                pview.setText(player);
                pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                pview.setPadding(0, 0, 0, 0);
                home_details.addView(pview);
            }
        }
        // Builds the away column exactly as the home column is built above.
        for (DetailItem item : matchDetails.getAway()) {
            TextView title = new TextView(this);
            title.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setTextColor(getResources().getColor(R.color.black));
            title.setTypeface(titleTF);
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            away_details.addView(title);

            title.setPadding(0, titleTopPadding, 0, 0);

            for (String player : item.getPlayers()) {
                TextView pview = new TextView(this);
                pview.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                pview.setTextColor(getResources().getColor(
                        R.color.turquoise_blue));
                pview.setTypeface(playerTF);
                pview.setText(player);
                pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                pview.setPadding(0, 0, 0, 0);
                away_details.addView(pview);
            }
        }
        // Shown only after both columns are filled; the caller has already hidden the other games'
        // details.
        match_details.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles between the complete button and the info panel. It then shows the remaining budget,
     * computed as start bank minus the team's total price, along with the current player count and
     * the configured total of positions. A start bank of 100 and a total price of 80 show 20.
     */
    protected void updateTeamInfo() {
        if (mClient.getTeam().isCompleted(getBaseContext())) {
            mButtonTeamComplete.setVisibility(View.VISIBLE);
            mTeamInfoLayout.setVisibility(View.GONE);
        } else {
            mButtonTeamComplete.setVisibility(View.GONE);
            mTeamInfoLayout.setVisibility(View.VISIBLE);
        }

        TextView team_info = (TextView) findViewById(R.id.team_info);
        team_info.setText(CytaLixClient.format(
                Locale.US,
                getResources().getString(R.string.pick_team_budjet),
                (mClient.getConfiguration().getRegisterConfig().getStartBank() - mClient
                        .getTeam().getTotalPrice()), mClient.getTeam()
                        .getCount(), mClient.getConfiguration()
                        .getRegisterConfig().getMaxPositions().getCount()));
    }

    /**
     * A cancelled task only shows a toast. A null result means success, and for the random-team
     * task its team is added and the slots redrawn. A non-null result is treated as an Exception
     * whose message is shown in a dialog.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        Object result = null;
        if (task != null) {
            if (task.isCancelled()) {
                Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG)
                        .show();
                return;
            } else {
                try {
                    result = task.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result == null) {
                    if (task instanceof RegisterGetRandomTeamTask) {
                        RegisterGetRandomTeamTask randTeamTtask = (RegisterGetRandomTeamTask) task;
                        mClient.getTeam().addTeam(randTeamTtask.getTeam());
                        populatePlayers();
                    }
                } else {
                    Exception ex = (Exception) result;
                    // Both the error message and the button label pass through the client's
                    // translate call before they are shown.
                    new AlertDialog.Builder(this)
                            .setMessage(mClient.translate(ex.getMessage()))
                            .setNeutralButton(
                                    mClient.translate(getResources().getString(
                                            R.string.ok)),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The single neutral button only closes the dialog; no
                                            // state changes on error.
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
            }
        }

    }

}
