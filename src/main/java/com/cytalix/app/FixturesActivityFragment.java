/*
 * Shows two tabs, one with a single game week of match fixtures and one with the league standings
 * table. Fixtures load through a WidgetsGetFixturesTask handed to mAsyncTaskManager, which reports
 * back to onTaskComplete; that method stores the result in mFixtures and rebuilds the list with
 * populateFixtures. Standings load in onRefresh, triggered by the swipe gesture or by
 * onViewCreated when the client holds none. They are kept on the inherited mClient and drawn by
 * populateStandings. The next and previous buttons request another week using the numbers carried
 * in mFixtures, and tapping a scored game expands its match details, which are fetched once and
 * cached on the Game.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.WidgetsGetFixturesTask;
import com.cytalix.app.async.WidgetsGetStandingsTask;
import com.cytalix.app.async.WidgetsMatchDetailsTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.Fixtures;
import com.cytalix.app.components.api.widgets.MatchDetails;
import com.cytalix.app.components.api.widgets.Standing;
import com.cytalix.app.components.api.widgets.fixtures.Game;
import com.cytalix.app.components.api.widgets.fixtures.GameWeek;
import com.cytalix.app.components.api.widgets.matchdetails.DetailItem;
import com.cytalix.app.io.IOUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own task-completion listener and swipe-refresh listener, so both fixtures results
 * and pull-to-refresh gestures come back into this instance.
 */
public class FixturesActivityFragment extends BaseFragment implements OnTaskCompleteListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Recreated in each onCreateView with this fragment as listener, so every task passed to
     * setupTask reports to onTaskComplete.
     */
    AsyncTaskManager mAsyncTaskManager;

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Despite its name, shows the formatted matchweek heading set in populateFixtures.
     */
    private TextView mDeadLine;
    private ViewGroup mFixturesLayout;
    private ViewGroup mStandingsLayout;
    private View mButtonNext;
    private View mButtonPrevious;

    /**
     * Container for the matches tab (R.id.matches_layout); mCreateLayout below is the league table
     * tab, and mMenuJoin and mMenuCreate are their tab labels.
     */
    private View mJoinLayout;
    private View mCreateLayout;

    private TextView mMenuJoin;
    private TextView mMenuCreate;

    // Fields for fixtures
    private Fixtures mFixtures;

    /**
     * Supplies the screen title from the fixtures_title string resource.
     */
    @Override
    protected String getTitle() {
        return getResources().getString(R.string.fixtures_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_* attributes on the layout's root element are not
        // applied against the container.
        View root = inflater.inflate(R.layout.fixtures, null);

        // Must exist before onViewCreated calls getTeam, which passes tasks to this manager.
        mAsyncTaskManager = new AsyncTaskManager(getContext(), this);

        mDeadLine = (TextView) root.findViewById(R.id.deadline);
        mButtonNext = root.findViewById(R.id.btn_next);
        mButtonPrevious = root.findViewById(R.id.btn_previous);
        mFixturesLayout = (ViewGroup) root.findViewById(R.id.fixtures);
        mStandingsLayout = (ViewGroup) root.findViewById(R.id.standings);

        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        mRefreshLayout.setOnRefreshListener(this);
        // The spinner cycles through these four colours while a standings refresh runs.
        mRefreshLayout.setColorSchemeResources(R.color.dark_sky_blue, R.color.green, R.color.macaroni_and_cheese, R.color.faded_red);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The getNext value must be either the literal "false", meaning there is no later
                // week, or an integer string, because parseInt throws otherwise. Before any
                // fixtures have loaded, a tap simply retries the default week with null.
                if(null != mFixtures) {
                    if(!"false".equals(mFixtures.getNext())){
                        getTeam(Integer.parseInt(mFixtures.getNext()));
                    }
                }else{
                    getTeam(null);
                }
            }
        });
        mButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next button, using getPrevious to step back one week.
                if(null != mFixtures) {
                    if(!"false".equals(mFixtures.getPrevious())){
                        getTeam(Integer.parseInt(mFixtures.getPrevious()));
                    }
                }else{
                    getTeam(null);
                }
            }
        });

        mJoinLayout = root.findViewById(R.id.matches_layout);
        mCreateLayout = root.findViewById(R.id.league_table_layout);


        mMenuJoin = (TextView) root.findViewById(R.id.menu_matches);
        mMenuCreate = (TextView) root.findViewById(R.id.menu_league_table);

        // Set Default State
        mMenuJoin.setSelected(true);

        // Switches to the league table tab by hiding the matches container and swapping the
        // selected flag, typeface and colour between the two labels. Only the selected flag is set
        // at startup, so the initial fonts and colours come from the layout.
        mMenuCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJoinLayout.setVisibility(View.GONE);
                mCreateLayout.setVisibility(View.VISIBLE);
                mMenuJoin.setSelected(false);
                mMenuJoin.setTypeface(EPLFormat.getRobotoRegular(getContext()));
                mMenuJoin.setTextColor(getResources().getColor(R.color.brownish_grey));

                mMenuCreate.setSelected(true);
                mMenuCreate.setTypeface(EPLFormat.getRobotoMedium(getContext()));
                mMenuCreate.setTextColor(getResources().getColor(R.color.dusty_blue));
            }
        });

        // Reverse of the table tab handler. It restores the matches container and gives the
        // matches label the medium font and the highlight colour.
        mMenuJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCreateLayout.setVisibility(View.GONE);

                mJoinLayout.setVisibility(View.VISIBLE);

                mMenuCreate.setSelected(false);
                mMenuCreate.setTypeface(EPLFormat.getRobotoRegular(getContext()));
                mMenuCreate.setTextColor(getResources().getColor(R.color.brownish_grey));

                mMenuJoin.setSelected(true);
                mMenuJoin.setTypeface(EPLFormat.getRobotoMedium(getContext()));
                mMenuJoin.setTextColor(getResources().getColor(R.color.dusty_blue));
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fields outlive the view, so when the view is rebuilt with fixtures already held, no new
        // request is made and populateFixtures below redraws them immediately.
        if(null == mFixtures) {
            getTeam(null);
        }

        // Both populate methods do nothing while their data is null, so on first display they draw
        // nothing until a task completes.
        populateFixtures();
        populateStandings();

        // Check if there is no data and execute asynchronous task
        if(null == mClient.getStandings()){
            onRefresh();
        }
    }

    /**
     * Clears and rebuilds the fixtures container from mFixtures. Each game week gets a date header
     * followed by one row per game, with 1dp dividers between games. It also shows or hides the
     * next and previous buttons to match the available weeks.
     */
    private synchronized void populateFixtures() {
        if(null != mFixtures) {
            mDeadLine.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_matchweek), mFixtures.getGameWeek()));
            mFixturesLayout.removeAllViews();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            List<GameWeek> weeks = mFixtures.getGames();
            for (final GameWeek game_week : weeks) {
                View game_week_header = inflater.inflate(R.layout.fixture_header, null);
                TextView t = (TextView) game_week_header.findViewById(R.id.text);
                String date = game_week.getDate();
                // Keeps only the text between the first and second slash, trimmed, for example
                // "Saturday / 14 May" becomes "14 May". Dates without a slash are shown unchanged.
                if (date.contains("/")) {
                    date = date.split("/")[1].trim();
                }
                t.setText(date);
                mFixturesLayout.addView(game_week_header);

                // The flag puts a divider before every game except the first in a week, so a week
                // with three games gets two dividers.
                boolean first = true;
                for (final Game game : game_week.getGames()) {
                    if (first) {
                        first = false;
                    } else {
                        View div = new View(getContext());
                        // 1dp converted to pixels and rounded, so at density 2.0 the divider is
                        // 2px tall and at 0.75 it is 1px.
                        div.setLayoutParams(
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
                        div.setBackgroundColor(getResources().getColor(R.color.duck_egg_blue));
                        mFixturesLayout.addView(div);
                    }
                    final View game_view = inflater.inflate(R.layout.game_item, null);
                    TextView home_name = (TextView) game_view.findViewById(R.id.home_name);
                    TextView away_name = (TextView) game_view.findViewById(R.id.away_name);
                    ImageView home_shirt = (ImageView) game_view.findViewById(R.id.home_shirt);
                    ImageView away_shirt = (ImageView) game_view.findViewById(R.id.away_shirt);
                    TextView time = (TextView) game_view.findViewById(R.id.time);
                    final View match_details = game_view.findViewById(R.id.match_details);

                    // Only games with a non-empty home score become tappable; other rows have no
                    // click listener and never expand.
                    if (!TextUtils.isEmpty(game.getHomeScore())) {
                        game_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap on an expanded row collapses it. Otherwise every
                                // match_details panel among the rows in the same container is
                                // hidden first, so at most one game is expanded at a time.
                                if (match_details.getVisibility() == View.VISIBLE) {
                                    match_details.setVisibility(View.GONE);
                                } else {
                                    ViewGroup parent = (ViewGroup) game_view.getParent();
                                    for (int i = 0; i < parent.getChildCount(); i++) {
                                        View ch = parent.getChildAt(i);
                                        // Dividers are plain Views and are skipped here;
                                        // LinearLayout children without a match_details view
                                        // return null and are also skipped.
                                        if (ch instanceof LinearLayout) {
                                            View md = ch.findViewById(R.id.match_details);
                                            if (md != null) {
                                                md.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    // Details fetched earlier are cached on the Game object, so
                                    // only the first expansion of a game hits the network. If the
                                    // fetch fails, nothing is cached and the panel stays hidden.
                                    if (null != game.getMatchDetails()) {
                                        populateMatchDetails(game_view, game.getMatchDetails());
                                    } else {
                                        new WidgetsMatchDetailsTask(getContext(), game.getId()) {
                                            @Override
                                            protected void onPostExecute(final Exception e) {
                                                super.onPostExecute(e);
                                                if (null == e) {
                                                    game.setMatchDetails(getMatchDetails());
                                                    populateMatchDetails(game_view, game.getMatchDetails());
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

                    // Formats kickoff as 24-hour hours and minutes in the device's default time
                    // zone, for example 19:45.
                    DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);

                    // Postponed games show the postponed label in red, pre-match games show
                    // kickoff time, and any other period shows the score as "home:away", for
                    // example "2:1", in the medium typeface.
                    if ("Postponed".equals(game.getPeriod())) {
                        time.setTextColor(getResources().getColor(R.color.faded_red));
                        time.setText(R.string.period_postponed);
                    } else if ("PreMatch".equals(game.getPeriod())) {
                        time.setText(formatter.format(game.getMatchDate()));
                    } else {
                        time.setText(CytaLixClient.format("%s:%s", game.getHomeScore(), game.getAwayScore()));
                        time.setTypeface(EPLFormat.getRobotoMedium(getContext()));
                    }

                    // Shirt images are looked up by team alias: the alias plus "@2x.png" is
                    // appended to a fixed base path.
                    IOUtilities.setDrawableToImageView(getContext(), home_shirt, "https://static.shirtserver.example/static/design/shirts/android/" + game.getHomeAlias() + "@2x.png");
                    IOUtilities.setDrawableToImageView(getContext(), away_shirt, "https://static.shirtserver.example/static/design/shirts/android/" + game.getAwayAlias() + "@2x.png");
                    mFixturesLayout.addView(game_view);
                }
            }
            // A "false" value hides the matching button, so the user cannot step past the first or
            // last available week.
            if("false".equals(mFixtures.getNext())){
                mButtonNext.setVisibility(View.GONE);
            }else{
                mButtonNext.setVisibility(View.VISIBLE);
            }

            if("false".equals(mFixtures.getPrevious())){
                mButtonPrevious.setVisibility(View.GONE);
            }else{
                mButtonPrevious.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the home and away columns of an expanded game row, then makes the panel visible. Each
     * DetailItem becomes a 13sp title with 8dp top padding, followed by one 14sp line per player.
     * Both columns are cleared first, so opening the same game again does not duplicate entries.
     */
    private void populateMatchDetails(View game_view, final MatchDetails matchDetails) {
        View match_details = game_view.findViewById(R.id.match_details);
        ViewGroup home_details = (ViewGroup) game_view.findViewById(R.id.home_details);
        ViewGroup away_details = (ViewGroup) game_view.findViewById(R.id.away_details);

        Typeface titleTF = EPLFormat.getRobotoLight(getContext());
        Typeface playerTF = EPLFormat.getRobotoRegular(getContext());

        home_details.removeAllViews();
        away_details.removeAllViews();

        int _4dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        int _8dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        int titleTopPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));

        for (final DetailItem item : matchDetails.getHome()) {
            TextView title = new TextView(getContext());
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setTextColor(getResources().getColor(R.color.black));
            title.setTypeface(titleTF);
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            home_details.addView(title);
            title.setPadding(0, titleTopPadding, 0, 0);
            for (final String player : item.getPlayers()) {
                TextView pview = new TextView(getContext());
                pview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                pview.setTextColor(getResources().getColor(R.color.turquoise_blue));
                pview.setTypeface(playerTF);
                pview.setText(player);
                pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                pview.setPadding(0, 0, 0, 0);
                home_details.addView(pview);
            }
        }
        // Same construction as the home column, applied to the away team's items.
        for (final DetailItem item : matchDetails.getAway()) {
            TextView title = new TextView(getContext());
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setTextColor(getResources().getColor(R.color.black));
            title.setTypeface(titleTF);
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            away_details.addView(title);
            title.setPadding(0, titleTopPadding, 0, 0);
            for (final String player : item.getPlayers()) {
                TextView pview = new TextView(getContext());
                pview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                pview.setTextColor(getResources().getColor(R.color.turquoise_blue));
                pview.setTypeface(playerTF);
                pview.setText(player);
                pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                pview.setPadding(0, 0, 0, 0);
                away_details.addView(pview);
            }
        }
        match_details.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the table from the standings held on the shared client. Row 0 uses its own layout.
     * Rows 1 to 3 get very_light_blue, row 4 gets ice_blue_two, and the last row gets
     * very_light_pink, overriding the earlier colours. For example, with 20 teams row 19 is pink,
     * and with only 4 teams row 3 is pink instead of blue. Row 0 never receives a background here.
     */
    private synchronized void populateStandings() {
        List<Standing> standings = mClient.getStandings();
        if(null != standings) {
            mStandingsLayout.removeAllViews();

            LayoutInflater inflater = getActivity().getLayoutInflater();

            for (int i = 0; i < standings.size(); i++) {
                Standing standing = standings.get(i);
                View view;
                if (i == 0) {
                    view = inflater.inflate(R.layout.standings_item_first, null);
                } else {
                    view = inflater.inflate(R.layout.standings_item, null);
                    if (i < 4) {
                        view.setBackgroundResource(R.color.very_light_blue);
                    } else if (i < 5) {
                        view.setBackgroundResource(R.color.ice_blue_two);
                    }
                    if (i == standings.size() - 1) {
                        view.setBackgroundResource(R.color.very_light_pink);
                    }
                }
                TextView rank = (TextView) view.findViewById(R.id.rank);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView games = (TextView) view.findViewById(R.id.games);
                TextView points = (TextView) view.findViewById(R.id.points);
                rank.setText(CytaLixClient.format("%d", standing.getRank()));
                name.setText(standing.getName());
                games.setText(CytaLixClient.format("%d", standing.getGames()));
                points.setText(CytaLixClient.format("%d", standing.getPoints()));

                mStandingsLayout.addView(view);
            }
        }
    }

    /**
     * A null matchweek asks the task for its default week. The task goes to the manager, whose
     * listener is this fragment, so the result arrives in onTaskComplete.
     */
    public void getTeam(Integer matchweek){
        WidgetsGetFixturesTask fttask = new WidgetsGetFixturesTask(getContext(), matchweek);
        mAsyncTaskManager.setupTask(fttask);
    }

    /**
     * Handles completed manager tasks. A cancelled task shows a toast. Otherwise the value from
     * get() is checked: null counts as success, and any non-null value is treated as an Exception
     * and shown in a dialog.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if(null == task) {
            return;
        }

        if (task.isCancelled()) {
            Toast.makeText(getContext(), R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            Object result = null;
            try {
                // If get itself throws, the stack trace is printed and result remains null.
                result = task.get();
            } catch(final Exception e) {
                e.printStackTrace();
            }

            if(null == result) {
                // Only fixtures tasks are consumed on success; any other task type with a null
                // result is ignored.
                if(task instanceof WidgetsGetFixturesTask){
                    WidgetsGetFixturesTask ctask = (WidgetsGetFixturesTask) task;
                    mFixtures = ctask.getFixtures();

                    populateFixtures();
                }
            } else {
                // Both the error message and the OK label pass through the client's translate
                // before display.
                final Exception ex = (Exception) result;
                new AlertDialog.Builder(getContext())
                        .setMessage(mClient.translate(ex.getMessage()))
                        .setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        }
    }

    /**
     * Starts a standings fetch and shows the spinner until it finishes, on success or failure.
     * Success stores the list on the client and redraws the table; failure shows the translated
     * error in a dialog.
     */
    @Override
    public void onRefresh() {
        // Posting queues the spinner change on the view's message queue, so it also takes effect
        // when called from onViewCreated before layout.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });
        WidgetsGetStandingsTask task = new WidgetsGetStandingsTask(getContext()) {
            @Override
            protected void onPostExecute(final Exception result) {
                super.onPostExecute(result);
                // If the fragment has been detached, successful standings are still stored on the
                // client for the next view, but no views or dialogs are touched.
                if (!FixturesActivityFragment.this.isAdded()) {
                    if (null == result) {
                        FixturesActivityFragment.this.mClient.setStandings(getStandings());
                    }
                    return;
                }
                // Stops the spinner before branching, so it ends for both success and failure.
                mRefreshLayout.setRefreshing(false);
                if (null == result) {
                    FixturesActivityFragment.this.mClient.setStandings(getStandings());
                    populateStandings();
                } else {
                    final Exception ex = result;
                    new AlertDialog.Builder(FixturesActivityFragment.this.getContext())
                            .setMessage(FixturesActivityFragment.this.mClient.translate(ex.getMessage()))
                            .setNeutralButton(FixturesActivityFragment.this.mClient.translate(FixturesActivityFragment.this.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            }
        };
        // The thread pool executor lets this run without waiting behind other AsyncTasks on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
