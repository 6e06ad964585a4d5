/*
 * Lists prize leagues as expandable cards and lets the user join one. refresh runs a
 * LeaguePrizeListTask directly, stores the list in mLeagues and rebuilds the cards through
 * populateItems and attachLeagueView. Joining goes through a confirmation dialog and a
 * LeagueJoinLeagueTask on mAsyncTaskManager, whose outcome arrives in onTaskComplete. That method
 * either finishes with RESULT_OK or opens ProfileActivity, keeping the league id in mLeagueId so
 * onActivityResult can repeat the join once a profile comes back.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.LeagueJoinLeagueTask;
import com.cytalix.app.async.LeaguePrizeListTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.leagues.Prize;
import com.cytalix.app.components.api.leagues.PrizeLeague;
import com.cytalix.app.components.api.leagues.PrizeLeagueList;
import com.cytalix.app.io.IOUtilities;

public class PrizeLeaguesActivity extends BaseActivity implements OnTaskCompleteListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Matched in onActivityResult to recognise the return from the profile screen.
     */
    private static final int REQUEST_CODE_PROFILE = 16;
    private AsyncTaskManager mAsyncTaskManager;
    private SwipeRefreshLayout mRefreshLayout;
    private ViewGroup mLeaguesLayout;
    private PrizeLeagueList mLeagues;

    /**
     * League waiting to be joined while the profile screen is open; it is read only when that
     * screen returns OK.
     */
    int mLeagueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        mAsyncTaskManager = new AsyncTaskManager(this, this);
        setContentView(R.layout.league_prize_leagues);

        mLeaguesLayout = findViewById(R.id.leagues);
        mRefreshLayout = findViewById(R.id.refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color.dark_sky_blue,
                R.color.green,
                R.color.macaroni_and_cheese,
                R.color.faded_red);

        // First load, with the refresh spinner shown while it runs.
        refresh();
    }

    private void populateItems() {
        if (mLeagues != null) {
            // Rebuilt from scratch so a refresh replaces the cards instead of duplicating them; a
            // null list leaves the current cards in place.
            mLeaguesLayout.removeAllViews();
            for (PrizeLeague league : mLeagues.getLeagues()) {
                mLeaguesLayout.addView(attachLeagueView(league));
            }
        }
    }

    private View attachLeagueView(PrizeLeague league) {
        // Passing the parent with attachToRoot false gives the card layout params from
        // mLeaguesLayout without adding it; populateItems adds it.
        View view = getLayoutInflater().inflate(R.layout.prize_league_item, mLeaguesLayout, false);
        final ImageView image = view.findViewById(R.id.image);
        ImageView icon = view.findViewById(R.id.icon);
        final ImageView iconArrow = view.findViewById(R.id.icon_arrow);
        TextView name = view.findViewById(R.id.name);
        final ViewGroup info = view.findViewById(R.id.info);
        ViewGroup prize = view.findViewById(R.id.prize);
        TextView playerLimit = view.findViewById(R.id.player_limit);
        TextView teamIn = view.findViewById(R.id.team_in);
        Button joinButton = view.findViewById(R.id.btn_join);
        TextView joinedText = view.findViewById(R.id.text_joined);
        TextView textError = view.findViewById(R.id.text_error);
        final View panel = view.findViewById(R.id.panel);

        // Joinable leagues start expanded with the arrow at 180 degrees, the open state the panel
        // toggle checks. Locked leagues keep the layout's default info visibility and show the
        // lock icon, the image, and a translated error when the league has one.
        if (league.canJoin()) {
            joinButton.setVisibility(View.VISIBLE);
            name.setTextColor(getResources().getColor(R.color.turquoise_blue_two));
            iconArrow.setImageResource(R.drawable.ic_arrow_drop_blue_league);
            info.setVisibility(View.VISIBLE);
            iconArrow.setRotation(180);
        } else {
            name.setTextColor(getResources().getColor(R.color.twilight_blue));
            icon.setImageResource(R.drawable.ic_locked);
            iconArrow.setImageResource(R.drawable.ic_arrow_drop_black);
            if (!TextUtils.isEmpty(league.getErrorMessage())) {
                textError.setText(mClient.translate(league.getErrorMessage()));
                textError.setVisibility(View.VISIBLE);
            }
            image.setVisibility(View.VISIBLE);
        }

        // Tapping the image behaves like tapping the panel.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.performClick();
            }
        });

        // Toggles the details; the arrow tracks the state, 180 degrees when open and 0 when
        // closed.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.getVisibility() == View.VISIBLE) {
                    info.setVisibility(View.GONE);
                    iconArrow.setRotation(0);
                } else {
                    info.setVisibility(View.VISIBLE);
                    iconArrow.setRotation(180);
                }
            }
        });

        // The button is made visible only for joinable leagues; confirming starts a
        // LeagueJoinLeagueTask whose outcome lands in onTaskComplete.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PrizeLeaguesActivity.this)
                        .setTitle("Join Prize League")
                        .setMessage("You cannot join other prize leagues until your current one is finished. Join this Prize League?")
                        .setPositiveButton(mClient.translate(getResources().getString(R.string.join))
                                , new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        mAsyncTaskManager.setupTask(new LeagueJoinLeagueTask(PrizeLeaguesActivity.this, league.getId()));
                                    }
                                }
                        )
                        .setNegativeButton(mClient.translate(getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        name.setText(league.getName());
        IOUtilities.setDrawableToImageView(this, image, league.getImageUrl());

        // Formatting with %d turns the counts into text for the labels.
        playerLimit.setText(CytaLixClient.format("%d", league.getLimit()));
        teamIn.setText(CytaLixClient.format("%d", league.getTotalTeams()));

        // Each prize row is inflated against this card's prize container and appended in list
        // order.
        for (Prize item : league.getPrize()) {
            prize.addView(attachPrize(item, prize));
        }

        // The league is kept on its card as the view tag.
        view.setTag(league);
        return view;
    }

    private View attachPrize(Prize prize, ViewGroup root) {
        View view = getLayoutInflater().inflate(R.layout.prize_item, root, false);
        TextView name = view.findViewById(R.id.name);
        TextView rank = view.findViewById(R.id.rank);

        name.setText(prize.getDescription());
        // Concatenating with an empty string turns the value into text, so setText takes it as a
        // CharSequence rather than as a resource id.
        rank.setText("" + prize.getSort());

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
                    if (task instanceof LeagueJoinLeagueTask) {
                        LeagueJoinLeagueTask joinTask = (LeagueJoinLeagueTask) task;
                        // A join counts as done on an "ok" status or when isHasProfile is true;
                        // any other outcome sends the user to the profile screen first.
                        if ("ok".equals(joinTask.getJoinStatus())
                                || joinTask.isHasProfile()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // a profile is required before joining; retry the join after it returns
                            Intent intent = new Intent(this, ProfileActivity.class);
                            intent.putExtra("get_result", true);

                            startActivityForResult(intent, REQUEST_CODE_PROFILE);
                            // Set after the launch but still in time, because onActivityResult
                            // runs only once this activity returns to the front.
                            mLeagueId = joinTask.getLeagueId();
                        }
                    }
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage(mClient.translate(ex.getMessage()))
                            .setNeutralButton(
                                    mClient.translate(getResources().getString(R.string.ok))
                                    , new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }
                            ).create().show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PROFILE:
                // Only an OK result repeats the join; a cancelled profile screen leaves the user
                // on the list without joining.
                if (resultCode == RESULT_OK) {
                    mAsyncTaskManager.setupTask(new LeagueJoinLeagueTask(this, mLeagueId));
                }
                break;
        }
    }

    private void refresh() {
        // Posting delays the spinner until the layout has been laid out, since calling
        // setRefreshing(true) before that may not show the indicator.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });

        // Runs outside mAsyncTaskManager, so its outcome is handled here instead of in
        // onTaskComplete; the spinner stops on success and on error.
        LeaguePrizeListTask task = new LeaguePrizeListTask(this) {
            @Override
            protected void onPostExecute(Exception ex) {
                super.onPostExecute(ex);
                mRefreshLayout.setRefreshing(false);
                if (ex == null) {
                    mLeagues = getPrizeLeagueList();
                    populateItems();
                } else {
                    new AlertDialog.Builder(PrizeLeaguesActivity.this)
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
        // The thread-pool executor lets the load run alongside other AsyncTasks instead of
        // queueing behind them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the same load path as onCreate.
        refresh();
    }
}
