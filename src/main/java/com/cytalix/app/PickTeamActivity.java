/*
 * Lets the user build a squad on a pitch of clickable slots, with a fixtures list below it.
 * onCreate inflates one slot per position, using the counts from the register config, and fills
 * the slots from the team held by the shared client. A tap on an empty slot opens
 * PickPlayerActivity; a tap on a filled slot removes that player. Every change ends in
 * populatePlayers or updateTeamInfo, which switch between the remaining-budget text and the "team
 * complete" button. Auto-pick runs through AsyncTaskManager and finishes in onTaskComplete.
 * Tapping a played fixture expands its match details, which are loaded once and then cached on the
 * Game.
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PickTeamActivity extends BaseActivity implements OnTaskCompleteListener {
    /**
     * onActivityResult reacts only to this code, so any other request returning here changes
     * nothing on screen.
     */
    private static final int REQUEST_CODE_PICK_PLAYERS = 100;
    /**
     * Shared client that owns the team being built, the register configuration and the cached
     * fixtures and player filter; every handler below reads or changes the team through it.
     */
    CytaLixClient mClient;
    /**
     * Created in onCreate with this activity as both context and completion listener, so tasks it
     * sets up report back to onTaskComplete.
     */
    AsyncTaskManager mAsyncTaskManager;
    private View mButtonTeamComplete;
    private ViewGroup mForwards;
    private ViewGroup mMidfielders;
    private ViewGroup mDefenders;
    private ViewGroup mGoalkeepers;
    private ViewGroup mFixturesLayout;
    private View mAutoPick;
    private View mReset;
    private View mTeamInfoLayout;

    /**
     * Goalkeeper slot handler. An empty slot starts the picker with the "Goalkeeper" filter and
     * the slot's position among the goalkeeper row's children. A filled slot has its player
     * removed from the team, is cleared with setPlayer(null), and the budget text is refreshed.
     */
    private View.OnClickListener onGoalkeeperClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
            if (view.getPlayer() == null) {
                Intent intent = new Intent(PickTeamActivity.this, PickPlayerActivity.class);
                intent.putExtra("filter", "Goalkeeper");
                intent.putExtra("player_index", mGoalkeepers.indexOfChild(view));
                startActivityForResult(intent, REQUEST_CODE_PICK_PLAYERS);
            } else {
                mClient.getTeam().removeGoalkeeper(view.getPlayer());
                view.setPlayer(null);
                updateTeamInfo();
            }
        }
    };

    /**
     * Same flow as the goalkeeper handler, but it uses the "Defender" filter, the defenders row
     * and removeDefender.
     */
    private View.OnClickListener onDefenderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
            if (view.getPlayer() == null) {
                Intent intent = new Intent(PickTeamActivity.this, PickPlayerActivity.class);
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
     * Same flow as the goalkeeper handler, but it uses the "Midfielder" filter, the midfielders
     * row and removeMidfielder.
     */
    private View.OnClickListener onMidFielderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
            if (view.getPlayer() == null) {
                Intent intent = new Intent(PickTeamActivity.this, PickPlayerActivity.class);
                intent.putExtra("filter", "Midfielder");
                intent.putExtra("player_index", mMidfielders.indexOfChild(view));
                startActivityForResult(intent, REQUEST_CODE_PICK_PLAYERS);
            } else {
                mClient.getTeam().removeMidfielder(view.getPlayer());
                view.setPlayer(null);
                updateTeamInfo();
            }
        }
    };

    /**
     * Same flow as the goalkeeper handler, but it uses the "Forward" filter, the forwards row and
     * removeForward.
     */
    private View.OnClickListener onForwardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
            if (view.getPlayer() == null) {
                Intent intent = new Intent(PickTeamActivity.this, PickPlayerActivity.class);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored: on any return from the picker, including a cancel,
        // every slot is re-read from the client's team. Whatever changed in the team while the
        // picker was open therefore appears here.
        switch (requestCode) {
            case REQUEST_CODE_PICK_PLAYERS:
                populatePlayers();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics errors are swallowed so that reporting can never stop the screen from opening;
        // the same pattern is used for each event below.
        try {
            Map<String, String> data = new HashMap<String, String>();
            ((CytaLixApplication) getApplicationContext()).analyticsEvent("newTeam", data, "UX");
        } catch (Exception e) {
        }
        mClient = CytaLixClient.getInstance(getBaseContext());
        // The team is initialised before any slot is built or filled, because populatePlayers and
        // updateTeamInfo read it.
        mClient.getTeam().init(getBaseContext());
        mAsyncTaskManager = new AsyncTaskManager(this, this);

        setContentView(R.layout.pick_team_layout_9);
        mGoalkeepers = (ViewGroup) findViewById(R.id.goalkeepers);
        mDefenders = (ViewGroup) findViewById(R.id.defenders);
        mMidfielders = (ViewGroup) findViewById(R.id.midfielders);
        mForwards = (ViewGroup) findViewById(R.id.forwards);
        mFixturesLayout = (ViewGroup) findViewById(R.id.fixtures);
        mAutoPick = findViewById(R.id.btn_autopick);
        mButtonTeamComplete = findViewById(R.id.btn_team_complete);
        // This button is only visible when updateTeamInfo finds the team complete, so
        // ConfirmTeamActivity is reached only with a full squad.
        mButtonTeamComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PickTeamActivity.this, ConfirmTeamActivity.class);
                PickTeamActivity.this.startActivity(intent);
                try {
                    Map<String, String> data = new HashMap<String, String>();
                    ((CytaLixApplication) getApplicationContext()).analyticsEvent("newTeam_toSteps", data, "UX");
                } catch (Exception e) {
                }
            }
        });
        mTeamInfoLayout = findViewById(R.id.team_info_layout);
        mReset = findViewById(R.id.btn_reset);
        TextView pick_info = (TextView) findViewById(R.id.pick_info);
        // Puts the configured limit of players from one club into the hint text, formatted with
        // Locale.US.
        pick_info.setText(CytaLixClient.format(Locale.US, getResources().getString(R.string.pick_team_max_limit), mClient.getConfiguration().getRegisterConfig().getMaxFromOneTeam()));
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the team, then repaints every slot and the budget text from the team's
                // position arrays.
                mClient.getTeam().reset();
                populatePlayers();
            }
        });
        mAutoPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auto-pick request carries the ids of the players already chosen. The task's
                // result arrives in onTaskComplete, not here.
                RegisterGetRandomTeamTask grtTask = new RegisterGetRandomTeamTask(PickTeamActivity.this, mClient.getTeam().getIds());
                try {
                    Map<String, String> data = new HashMap<String, String>();
                    ((CytaLixApplication) getApplicationContext()).analyticsEvent("newTeam_autoPick", data, "UX");
                } catch (Exception e) {
                }
                // Handing the task to the manager, rather than executing it directly, is what
                // routes its completion to onTaskComplete.
                mAsyncTaskManager.setupTask(grtTask);
            }
        });
        LayoutInflater inflater = getLayoutInflater();
        // A width of 0 with weight 1 makes the slots in a row share its width equally; all slots
        // in every row share this one params object.
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        View view;
        // One slot is created per allowed player in each position. With counts of 2, 5, 5 and 3,
        // the four rows hold 15 slots. The click handlers and populatePlayers cast the children to
        // PlayerFieldItemLayout, so player_field_item must inflate that type.
        for (int i = 0; i < mClient.getConfiguration().getRegisterConfig().getMaxPositions().getGoalkeeper(); i++) {
            view = (PlayerFieldItemLayout) inflater.inflate(R.layout.player_field_item, null);
            view.setLayoutParams(layout_params);
            view.setOnClickListener(onGoalkeeperClick);
            mGoalkeepers.addView(view);
        }
        for (int i = 0; i < mClient.getConfiguration().getRegisterConfig().getMaxPositions().getDefender(); i++) {
            view = inflater.inflate(R.layout.player_field_item, null);
            view.setLayoutParams(layout_params);
            view.setOnClickListener(onDefenderClick);
            mDefenders.addView(view);
        }
        for (int i = 0; i < mClient.getConfiguration().getRegisterConfig().getMaxPositions().getMidfielder(); i++) {
            view = inflater.inflate(R.layout.player_field_item, null);
            view.setLayoutParams(layout_params);
            view.setOnClickListener(onMidFielderClick);
            mMidfielders.addView(view);
        }
        for (int i = 0; i < mClient.getConfiguration().getRegisterConfig().getMaxPositions().getForward(); i++) {
            view = inflater.inflate(R.layout.player_field_item, null);
            view.setLayoutParams(layout_params);
            view.setOnClickListener(onForwardClick);
            mForwards.addView(view);
        }
        // Runs only after all four rows are built, because populatePlayers addresses slots with
        // getChildAt(i).
        populatePlayers();
        // Fixtures already cached on the client are drawn at once. Otherwise they are fetched in
        // the background; on success they are drawn and cached so the next visit skips the fetch,
        // and on error the list is left as laid out.
        if (mClient.getFixtures() != null) {
            populateFixtures(mClient.getFixtures());
        } else {
            WidgetsGetFixturesTask task = new WidgetsGetFixturesTask(this, null) {
                @Override
                protected void onPostExecute(Exception result) {
                    if (result == null) {
                        PickTeamActivity.this.populateFixtures(getFixtures());
                        PickTeamActivity.this.mClient.setFixtures(getFixtures());
                    }
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // The player filter is fetched only when the client has none yet; this screen does not
        // read the result itself.
        if (mClient.getPlayerFilter() == null) {
            WidgetsGetPlayerFilterTask getPalyerFilterTask = new WidgetsGetPlayerFilterTask(this, true);
            getPalyerFilterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Called after all views exist.
        showHelp();
        try {
            Tracker t = ((CytaLixApplication) getApplication()).getDefaultTracker();
            t.setScreenName("PickTeam");
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
        }
    }

    /**
     * Copies each position array into its row by index; a null entry leaves that slot empty. Each
     * array must be no longer than its row's slot count. The method always ends in updateTeamInfo,
     * so the button and budget text follow the team.
     */
    private void populatePlayers() {
        for (int i = 0; i < mClient.getTeam().getGoalkeepersArr().length; i++) {
            ((PlayerFieldItemLayout) mGoalkeepers.getChildAt(i)).setPlayer(mClient.getTeam().getGoalkeepersArr()[i]);
        }
        for (int i = 0; i < mClient.getTeam().getDefendersArr().length; i++) {
            ((PlayerFieldItemLayout) mDefenders.getChildAt(i)).setPlayer(mClient.getTeam().getDefendersArr()[i]);
        }
        for (int i = 0; i < mClient.getTeam().getMidfieldersArr().length; i++) {
            ((PlayerFieldItemLayout) mMidfielders.getChildAt(i)).setPlayer(mClient.getTeam().getMidfieldersArr()[i]);
        }
        for (int i = 0; i < mClient.getTeam().getForwardsArr().length; i++) {
            ((PlayerFieldItemLayout) mForwards.getChildAt(i)).setPlayer(mClient.getTeam().getForwardsArr()[i]);
        }
        updateTeamInfo();
    }

    /**
     * A null argument does nothing. Otherwise the list is cleared and rebuilt, so calling this
     * again does not duplicate entries. It adds a game-week header, then for each GameWeek a date
     * header followed by its games, with thin divider lines between games.
     */
    private void populateFixtures(Fixtures fixtures) {
        if (fixtures != null) {
            mFixturesLayout.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            View main_header = inflater.inflate(R.layout.game_week_header, null);
            TextView mh = (TextView) main_header.findViewById(R.id.text);
            mh.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_matchweek), fixtures.getGameWeek()));
            mFixturesLayout.addView(main_header);
            for (final GameWeek game_week : fixtures.getGames()) {
                View game_week_header = inflater.inflate(R.layout.fixture_header, null);
                TextView t = (TextView) game_week_header.findViewById(R.id.text);
                String date = game_week.getDate();
                // Only the text after the first slash is kept and trimmed: "A / B" shows as "B",
                // and "a/b/c" shows as "b". A date without a slash is shown unchanged.
                if (date.contains("/")) {
                    date = date.split("/")[1].trim();
                }
                t.setText(date);
                mFixturesLayout.addView(game_week_header);
                // The flag puts dividers only between games, never above the first game of a day.
                boolean first = true;
                for (final Game game : game_week.getGames()) {
                    if (first) {
                        first = false;
                    } else {
                        LinearLayout div = new LinearLayout(this);
                        // The divider is 1dp tall, converted to pixels and rounded: on a
                        // 2.0-density screen it is 2px.
                        div.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                        div.setBackgroundColor(Color.rgb(0xCA, 0xE4, 0xF4));
                        mFixturesLayout.addView(div);
                    }
                    final View game_view = inflater.inflate(R.layout.game_item, null);
                    TextView home_name = (TextView) game_view.findViewById(R.id.home_name);
                    TextView away_name = (TextView) game_view.findViewById(R.id.away_name);
                    ImageView home_shirt = (ImageView) game_view.findViewById(R.id.home_shirt);
                    ImageView away_shirt = (ImageView) game_view.findViewById(R.id.away_shirt);
                    TextView time = (TextView) game_view.findViewById(R.id.time);
                    final View match_details = game_view.findViewById(R.id.match_details);
                    // Only games with a non-empty home score get a click handler, so games without
                    // a score cannot be expanded.
                    if (!TextUtils.isEmpty(game.getHomeScore())) {
                        game_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping an open game closes it. Otherwise every match_details
                                // panel under the same parent is hidden first, so at most one game
                                // is expanded at a time. Dividers are LinearLayouts too, but they
                                // hold no match_details view, so the null check skips them.
                                if (match_details.getVisibility() == View.VISIBLE) {
                                    match_details.setVisibility(View.GONE);
                                } else {
                                    ViewGroup parent = (ViewGroup) game_view.getParent();
                                    for (int i = 0; i < parent.getChildCount(); i++) {
                                        View ch = parent.getChildAt(i);
                                        if (ch instanceof LinearLayout) {
                                            View md = ch.findViewById(R.id.match_details);
                                            if (md != null) {
                                                md.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    // Details already loaded for this Game are reused without a
                                    // network call.
                                    if (game.getMatchDetails() != null) {
                                        populateMatchDetails(game_view, game.getMatchDetails());
                                    } else {
                                        // The fetched details are stored on the Game before
                                        // drawing, so a later tap uses the cache. On error nothing
                                        // is drawn and the panel stays hidden.
                                        new WidgetsMatchDetailsTask(PickTeamActivity.this, game.getId()) {
                                            @Override
                                            protected void onPostExecute(Exception e) {
                                                super.onPostExecute(e);
                                                if (e == null) {
                                                    game.setMatchDetails(getMatchDetails());
                                                    PickTeamActivity.this.populateMatchDetails(game_view, game.getMatchDetails());
                                                }
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            }
                        });
                    }
                    home_name.setText(game.getHome());
                    away_name.setText(game.getAway());
                    // Locale.US with "HH:mm" gives a 24-hour kick-off time, for example 15:00,
                    // whatever the device locale.
                    DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
                    // "Postponed" shows a red postponed label, and "PreMatch" shows the kick-off
                    // time. Any other period shows the score: home "2" and away "1" become "2:1"
                    // in a medium typeface.
                    if ("Postponed".equals(game.getPeriod())) {
                        time.setTextColor(getResources().getColor(R.color.faded_red));
                        time.setText(R.string.period_postponed);
                    } else if ("PreMatch".equals(game.getPeriod())) {
                        time.setText(formatter.format(game.getMatchDate()));
                    } else {
                        time.setText(CytaLixClient.format("%s:%s", game.getHomeScore(), game.getAwayScore()));
                        time.setTypeface(EPLFormat.getRobotoMedium(this));
                    }
                    // Each shirt image is loaded into its ImageView from a path built from the
                    // team's alias.
                    IOUtilities.setDrawableToImageView(this, home_shirt, "https://static.shirts-cdn.example/static/design/shirts/android/" + game.getHomeAlias() + "@2x.png");
                    IOUtilities.setDrawableToImageView(this, away_shirt, "https://static.shirts-cdn.example/static/design/shirts/android/" + game.getAwayAlias() + "@2x.png");
                    mFixturesLayout.addView(game_view);
                }
            }
        }
    }

    /**
     * Both columns are emptied before filling, so reopening a game does not duplicate its lines.
     * Each DetailItem adds a black title followed by one turquoise line per player, and the panel
     * is made visible only after both columns are filled.
     */
    private void populateMatchDetails(View game_view, MatchDetails matchDetails) {
        View match_details = game_view.findViewById(R.id.match_details);
        ViewGroup home_details = (ViewGroup) game_view.findViewById(R.id.home_details);
        ViewGroup away_details = (ViewGroup) game_view.findViewById(R.id.away_details);
        Typeface titleTF = EPLFormat.getRobotoLight(this);
        Typeface playerTF = EPLFormat.getRobotoRegular(this);
        home_details.removeAllViews();
        away_details.removeAllViews();
        // 8dp of top padding on each title; on a 2.0-density screen that is 16px.
        int titleTopPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        for (DetailItem item : matchDetails.getHome()) {
            TextView title = new TextView(this);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setTextColor(getResources().getColor(R.color.black));
            title.setTypeface(titleTF);
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            home_details.addView(title);
            // The padding is set on the title, giving space above each group but none between the
            // player lines under it.
            title.setPadding(0, titleTopPadding, 0, 0);
            for (String player : item.getPlayers()) {
                TextView pview = new TextView(this);
                pview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                pview.setTextColor(getResources().getColor(R.color.turquoise_blue));
                pview.setTypeface(playerTF);
                pview.setText(player);
                pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                pview.setPadding(0, 0, 0, 0);
                home_details.addView(pview);
            }
        }
        // The away column is built exactly like the home column, into away_details.
        for (DetailItem item : matchDetails.getAway()) {
            TextView title = new TextView(this);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setTextColor(getResources().getColor(R.color.black));
            title.setTypeface(titleTF);
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            away_details.addView(title);
            title.setPadding(0, titleTopPadding, 0, 0);
            for (String player : item.getPlayers()) {
                TextView pview = new TextView(this);
                pview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                pview.setTextColor(getResources().getColor(R.color.turquoise_blue));
                pview.setTypeface(playerTF);
                pview.setText(player);
                pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                pview.setPadding(0, 0, 0, 0);
                away_details.addView(pview);
            }
        }
        // The panel is shown only after both columns are complete, so it never appears
        // half-filled.
        match_details.setVisibility(View.VISIBLE);
    }

    /**
     * A complete team shows the confirm button and hides the info block; an incomplete team does
     * the reverse. The budget text is updated in both cases. It is the start bank minus the team's
     * total price, then players chosen, then total slots: with a start bank of 100 and players
     * costing 92.5 in total, 7.5 is passed as remaining.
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
                mClient.getConfiguration().getRegisterConfig().getStartBank() - mClient.getTeam().getTotalPrice(),
                mClient.getTeam().getCount(),
                mClient.getConfiguration().getRegisterConfig().getMaxPositions().getCount()));
    }

    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        // A null task is ignored, and a cancelled task only shows a toast.
        if (task != null) {
            if (task.isCancelled()) {
                Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
            } else {
                Object result = null;
                try {
                    // The task's result is null on success and an Exception on failure. If get()
                    // itself throws, the trace is printed and result stays null, so that case
                    // takes the success branch.
                    result = task.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    // Only the auto-pick task changes the screen on success; other successful
                    // tasks end here without any visible effect.
                    if (task instanceof RegisterGetRandomTeamTask) {
                        RegisterGetRandomTeamTask randTeamTtask = (RegisterGetRandomTeamTask) task;
                        // The task's team is handed to the shared team, then every slot and the
                        // budget text are repainted from it.
                        mClient.getTeam().addTeam(randTeamTtask.getTeam());
                        populatePlayers();
                    }
                } else {
                    // A failure shows its message, passed through the client's translate, in a
                    // dialog whose single button only dismisses it.
                    Exception ex = (Exception) result;
                    new AlertDialog.Builder(this)
                            .setMessage(mClient.translate(ex.getMessage()))
                            .setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        }
    }
}
