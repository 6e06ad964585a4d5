/*
 * Shows one team's points for a single matchweek and lets the user step between matchweeks.
 * getTeamPoints hands a PointsHistoryTask to mAsyncTaskManager, and onTaskComplete stores the
 * result in mTeamPoints and calls populateTeam. populateTeam fills the summary texts, shows or
 * hides the step buttons and rebuilds the player rows through populatePlayers. Pull-to-refresh
 * runs its own task outside the manager but feeds the same mTeamPoints and populateTeam path.
 * mTeamPoints is the one shared state: every redraw and button bound check reads it, and while it
 * is null nothing is drawn and either step button just repeats the default load.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.PointsHistoryTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.points.TeamPoints;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.util.ArrayList;
import java.util.List;

public class PointsHistoryActivity extends BaseActivity implements OnTaskCompleteListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra keys: the team id decides what is loaded, while the name only sets the title.
     */
    public static final String EXTRA_TEAM_ID = "team_id";
    public static final String EXTRA_TEAM_NAME = "team_name";

    /**
     * Built in onCreate with this activity as its listener, so a task handed to setupTask is
     * handled in onTaskComplete.
     */
    AsyncTaskManager mAsyncTaskManager;

    private SwipeRefreshLayout mRefreshLayout;
    private TextView mDeadLine;
    /**
     * Row containers for each position plus the bench; populatePlayers empties and refills all of
     * them on every redraw.
     */
    private ViewGroup mGoalkeepers;
    private ViewGroup mDefenders;
    private ViewGroup mMidfielders;
    private ViewGroup mForwards;
    private ViewGroup mBench;

    private TextView mPoints;
    private TextView mAverage;
    private TextView mBest;
    private TextView mRank;

    private View mButtonNext;
    private View mButtonPrevious;

    private int mTeamId;
    /**
     * Last loaded matchweek data, null until the first load succeeds; every redraw and every
     * step-button bound check reads it.
     */
    private TeamPoints mTeamPoints;

    /**
     * getPlayerView is the only place this listener is set, so every view it receives is a
     * PlayerFieldItemLayout and the cast holds; the player's id is passed to the details screen.
     */
    View.OnClickListener onPlayerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
            Intent intent = new Intent(PointsHistoryActivity.this, PlayerInfoActivity.class);
            intent.putExtra("player_id", view.getPlayer().getId());
            startActivity(intent);
        }
    };

    /**
     * Kept in registration order, and a listener added twice is called twice by updateTeam.
     */
    private List<OnDataLoadedListener> mOnDataLoadedListeners = new ArrayList<OnDataLoadedListener>();

    public void addOnOnDataLoadedListener(OnDataLoadedListener listener) {
        mOnDataLoadedListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.points_history_field_layout);
        mAsyncTaskManager = new AsyncTaskManager(this, this);

        mDeadLine = findViewById(R.id.deadline);
        mGoalkeepers = findViewById(R.id.goalkeepers);
        mDefenders = findViewById(R.id.defenders);
        mMidfielders = findViewById(R.id.midfielders);
        mForwards = findViewById(R.id.forwards);
        mBench = findViewById(R.id.bench);

        mPoints = findViewById(R.id.points);
        mAverage = findViewById(R.id.average);
        mBest = findViewById(R.id.best);
        mRank = findViewById(R.id.rank);
        mButtonNext = findViewById(R.id.btn_next);
        mButtonPrevious = findViewById(R.id.btn_previous);

        mRefreshLayout = findViewById(R.id.refresh);
        mRefreshLayout.setOnRefreshListener(this);

        // Without extras getExtras() returns null and the call throws, and the catch then finishes
        // the activity.
        try {
            mTeamId = getIntent().getExtras().getInt(EXTRA_TEAM_ID);
        } catch (Exception e) {
            finish();
        }

        // The team name is optional, so a missing name is ignored and the default title stays.
        try {
            String teamName = getIntent().getExtras().getString(EXTRA_TEAM_NAME);
            setTitle(teamName);

        } catch (Exception e) {
        }

        mRefreshLayout.setColorSchemeResources(R.color.dark_sky_blue,
                R.color.green,
                R.color.macaroni_and_cheese,
                R.color.faded_red);

        // Steps forward only while below the newest available week: at week 5 with max 7 it
        // requests week 6, and at week 7 the click does nothing. Before any data has loaded it
        // repeats the default load.
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTeamPoints != null) {
                    if (mTeamPoints.getGameWeek() < mTeamPoints.getAvailable().getMax()) {
                        getTeamPoints(mTeamId, mTeamPoints.getGameWeek() + 1);
                    }
                } else {
                    getTeamPoints(mTeamId, null);
                }
            }
        });

        // Mirror of the next button, bounded below by getAvailable().getMin(): at week 1 with min
        // 1 the click does nothing.
        mButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTeamPoints != null) {
                    if (mTeamPoints.getGameWeek() > mTeamPoints.getAvailable().getMin()) {
                        getTeamPoints(mTeamId, mTeamPoints.getGameWeek() - 1);
                    }
                } else {
                    getTeamPoints(mTeamId, null);
                }
            }
        });

        // A null matchweek leaves the choice of week to the task's default.
        getTeamPoints(mTeamId, null);

        // mTeamPoints is still null here, so this draws nothing; the real drawing happens once the
        // task completes.
        populateTeam();

    }

    /**
     * Only onTeamLoaded is sent; this class never calls onFixturesLoaded.
     */
    public void updateTeam() {
        // notify every registered listener; a failing listener doesn't stop the rest
        for (OnDataLoadedListener listener : mOnDataLoadedListeners) {
            try {
                listener.onTeamLoaded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call queues a new task and returns at once; the result is applied in onTaskComplete,
     * not returned here.
     */
    public void getTeamPoints(int id, Integer matchweek) {
        PointsHistoryTask task
                = new PointsHistoryTask(this, id, matchweek);
        mAsyncTaskManager.setupTask(task);
    }

    private void populateTeam() {
        if (mTeamPoints != null) {
            // The matchweek comes from the loaded data but the deadline comes from mClient's
            // current team status.
            mDeadLine.setText(CytaLixClient.format(getResources().getString(R.string.matchweek_n),
                    mTeamPoints.getGameWeek(),
                    mClient.getTeamStatus().getDeadline()));

            mPoints.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_points),
                    mTeamPoints.getPoints().getScore()));

            mAverage.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_avg),
                    mTeamPoints.getPoints().getAverage()));

            mBest.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_best),
                    mTeamPoints.getPoints().getBest()));

            mRank.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_rank),
                    mTeamPoints.getPoints().getGwRank()));

            // Uses the same bounds as the click handlers, so a button is hidden exactly when a
            // click on it would be ignored.
            if (mTeamPoints.getGameWeek() < mTeamPoints.getAvailable().getMax()) {
                mButtonNext.setVisibility(View.VISIBLE);
            } else {
                mButtonNext.setVisibility(View.GONE);
            }

            if (mTeamPoints.getGameWeek() > mTeamPoints.getAvailable().getMin()) {
                mButtonPrevious.setVisibility(View.VISIBLE);
            } else {
                mButtonPrevious.setVisibility(View.GONE);
            }

            populatePlayers();

            if (!mClient.isFbShowed() && mClient.getTeamStatus().showPointsAfterSignin()) {
            }
        }
    }

    /**
     * Clears all five rows first so a new week replaces the old players instead of adding to them;
     * each position list comes from the field section and the bench from its own list.
     */
    private void populatePlayers() {
        TeamPoints team = mTeamPoints;
        if (team != null) {
            mGoalkeepers.removeAllViews();
            mDefenders.removeAllViews();
            mMidfielders.removeAllViews();
            mForwards.removeAllViews();
            mBench.removeAllViews();

            for (Player player : team.getPlayers().getField().getGoalkeepers()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                mGoalkeepers.addView(view);
            }
            for (Player player : team.getPlayers().getField().getDefenders()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                mDefenders.addView(view);
            }
            for (Player player : team.getPlayers().getField().getMidfielders()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                mMidfielders.addView(view);
            }
            for (Player player : team.getPlayers().getField().getForwards()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                mForwards.addView(view);
            }
            for (Player player : team.getPlayers().getBench()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                mBench.addView(view);
            }
        }
    }

    private PlayerFieldItemLayout getPlayerView(Player player) {
        // Zero width with weight 1 makes the players in one row share its width equally: four
        // defenders each take a quarter.
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        PlayerFieldItemLayout view
                = (PlayerFieldItemLayout) getLayoutInflater().inflate(R.layout.player_field_item, null);
        view.setLayoutParams(layoutParams);
        view.setMode(1);
        view.setPlayer(player);
        view.setOnClickListener(onPlayerClick);

        return view;
    }

    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task != null) {
            if (task.isCancelled()) {
                Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
            } else {
                Exception ex = null;
                try {
                    // The task's result is an Exception on failure and null on success.
                    ex = (Exception) task.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ex == null) {
                    // Only a PointsHistoryTask updates the screen; any other successful task
                    // completes without a visible change.
                    if (task instanceof PointsHistoryTask) {
                        PointsHistoryTask pointsTask = (PointsHistoryTask) task;
                        mTeamPoints = pointsTask.getTeamPoints();
                        populateTeam();
                    }
                } else {
                    // The error message passes through mClient.translate before it is shown, and
                    // so does the button label.
                    new AlertDialog.Builder(this)
                            .setMessage(mClient.translate(ex.getMessage()))
                            .setNeutralButton(
                                    mClient.translate(getResources().getString(R.string.ok))
                                    , new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .create().show();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);

        // Runs outside mAsyncTaskManager, so onTaskComplete is not involved and onPostExecute
        // stops the spinner on both outcomes. A null matchweek loads the default week, which need
        // not be the week on screen.
        PointsHistoryTask task = new PointsHistoryTask(this, mTeamId, null) {
            @Override
            protected void onPostExecute(Exception ex) {
                super.onPostExecute(ex);
                mRefreshLayout.setRefreshing(false);
                if (ex == null) {
                    PointsHistoryActivity.this.mTeamPoints = getTeamPoints();
                    populateTeam();
                } else {
                    new AlertDialog.Builder(PointsHistoryActivity.this)
                            .setMessage(mClient.translate(ex.getMessage()))
                            .setNeutralButton(
                                    mClient.translate(getResources().getString(R.string.ok))
                                    , new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .create().show();
                }
            }
        };
        // The thread-pool executor lets this run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnDataLoadedListener {
        void onTeamLoaded();

        void onFixturesLoaded();
    }
}
