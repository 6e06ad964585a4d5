/*
 * Shows the user's leagues in four blocks (prize, private, global and recent prize), each rebuilt
 * from the league list held on mClient. A LeagueListTask fetches that list. When the task is
 * started by getList, its result comes back through the AsyncTaskManager to onTaskComplete. When
 * it is started by a pull-to-refresh, the result arrives in the task's overridden onPostExecute.
 * Both paths store the list on mClient and then call populateLeagues, which clears every container
 * and refills it with rows from getLeagueView. A static sUpdate flag, set through setUpdate, makes
 * the next onStart fetch the list again.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.LeagueListTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code LeaguesFragment} is a place to list all leagues the user has
 * joined, which are sorted in categories: prize, private, global and recent
 * prize leagues.
 */
public class LeaguesFragment extends BaseFragment implements OnTaskCompleteListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreateView with this fragment as its completion listener, so tasks handed to it
     * by getList report back through onTaskComplete.
     */
    AsyncTaskManager mAsyncTaskManager;

    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Each category has a *Layout block, switched between VISIBLE and GONE, and a plain container
     * that league rows and dividers are added to.
     */
    private ViewGroup mPrivateLeaguesLayout;
    private ViewGroup mPrivateLeagues;
    private ViewGroup mPrizeLeaguesLayout;
    private ViewGroup mPrizeLeagues;
    private ViewGroup mGlobalLeaguesLayout;
    private ViewGroup mGlobalLeagues;
    private View mButtonJoinPrizeLeague;
    private View mButtonJoinCreateLeague;
    private View mButtonHistory;
    private ViewGroup mRecentLeaguesLayout;
    private ViewGroup mRecentLeagues;

    private List<OnDataLoadedListener> mOnDataLoadedListeners = new ArrayList<>();
    /**
     * Static, so the flag is shared by every instance of the fragment and outlives any single one;
     * onStart reads it and clears it.
     */
    private static boolean sUpdate = false;

    @Override
    protected String getTitle() {
        return "Leagues";
    }

    /**
     * Other screens call this to request a reload; the request is acted on at this fragment's next
     * onStart.
     */
    public static void setUpdate(boolean update){
        sUpdate = update;
    }

    public interface OnDataLoadedListener
    {
        void onTeamLoaded();
        void onFixturesLoaded();
    }

    public void addOnOnDataLoadedListener(OnDataLoadedListener listener)
    {
        mOnDataLoadedListeners.add(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root = inflater.inflate(R.layout.leagues, null);

        // Needs a context, so it is built here, once the fragment is attached, rather than at
        // field initialisation.
        mAsyncTaskManager = new AsyncTaskManager(getContext(), this);

        mPrizeLeagues = (ViewGroup) root.findViewById(R.id.prize_leagues);
        mPrizeLeaguesLayout = (ViewGroup) root.findViewById(R.id.prize_leagues_block);
        mPrivateLeagues = (ViewGroup) root.findViewById(R.id.private_leagues);
        mPrivateLeaguesLayout = (ViewGroup) root.findViewById(R.id.private_leagues_block);
        mGlobalLeagues = (ViewGroup) root.findViewById(R.id.global_leagues);
        mGlobalLeaguesLayout = (ViewGroup) root.findViewById(R.id.global_leagues_block);
        mRecentLeagues = (ViewGroup)root.findViewById(R.id.recent_leagues);
        mRecentLeaguesLayout = (ViewGroup)root.findViewById(R.id.recent_leagues_layout);
        mButtonHistory = root.findViewById(R.id.btn_history);
        mButtonJoinCreateLeague = root.findViewById(R.id.btn_join_create_league);
        mButtonJoinPrizeLeague = root.findViewById(R.id.btn_join_prize);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh);

        mRefreshLayout.setOnRefreshListener(this);
        // The refresh spinner cycles through these four colours.
        mRefreshLayout.setColorSchemeResources(R.color.dark_sky_blue, R.color.green, R.color.macaroni_and_cheese, R.color.faded_red);

        mButtonJoinPrizeLeague
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getContext(), PrizeLeaguesActivity.class);
                        startActivity(intent);
                    }
                });

        mButtonJoinCreateLeague
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getContext(), LeagueJoinCreateActivity.class);
                        startActivity(intent);
                    }
                });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts a fetch and also draws at once from whatever list mClient already holds, so a
        // cached list appears immediately and is redrawn when the task finishes; with no cached
        // list, populateLeagues does nothing.
        getList();
        populateLeagues();
    }

    @Override
    public void onStart()
    {
        // The flag is cleared before fetching, so each setUpdate(true) triggers only one extra
        // request.
        if(sUpdate) {
            sUpdate = false;
            getList();
        }
        super.onStart();
    }

    /**
     * Rebuilds all four blocks from mClient's league list; it can run several times on the same
     * view.
     */
    private void populateLeagues(){
        // A null list means nothing has loaded yet, so the existing rows and block visibility are
        // left untouched.
        if(mClient.getLeagueList() != null) {
            // Clearing first matters because this runs after view creation, after each task and
            // after each refresh; without it, every run would append duplicate rows.
            mPrizeLeagues.removeAllViews();
            mPrivateLeagues.removeAllViews();
            mGlobalLeagues.removeAllViews();
            mRecentLeagues.removeAllViews();

            // A divider goes before every row except the first, so n leagues give n-1 dividers; if
            // first is still true after a loop, that category was empty.
            boolean first = true;
            // The divider is full width and 1dp tall, converted to pixels; at density 2.0 that is
            // 2px.
            LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
            // The dividers are indented 32dp on the left, which is 64px at density 2.0; all of
            // them share this one params object.
            marginLayoutParams.setMargins(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics())), 0, 0, 0);

            for (com.cytalix.app.components.api.team.League league : mClient.getLeagueList().getPrizeLeagues()) {

                if (first)
                    first = false;
                else {
                    View div = new View(getContext());
                    // Alpha 51 of 255 makes the line about 20% opaque.
                    div.setBackgroundColor(Color.argb(51, 115, 163, 187));
                    div.setLayoutParams(marginLayoutParams);
                    mPrizeLeagues.addView(div);
                }

                // league type 1: prize league
                View view = getLeagueView(league, 1);
                mPrizeLeagues.addView(view);
            }

            // A block with no leagues is hidden entirely, header included.
            if(first)
                mPrizeLeaguesLayout.setVisibility(View.GONE);
            else
                mPrizeLeaguesLayout.setVisibility(View.VISIBLE);

            first = true;
            for (com.cytalix.app.components.api.team.League league : mClient.getLeagueList().getPrivateLeagues()) {
                if( first)
                    first = false;
                else
                {
                    View div = new View(getContext());
                    div.setBackgroundColor(Color.argb(51, 115, 163, 187));
                    div.setLayoutParams(marginLayoutParams);
                    mPrivateLeagues.addView(div);
                }

                // league type 0: private league
                View view = getLeagueView(league, 0);
                mPrivateLeagues.addView(view);
            }
            if(first)
                mPrivateLeaguesLayout.setVisibility(View.GONE);
            else
                mPrivateLeaguesLayout.setVisibility(View.VISIBLE);

            first = true;

            for (com.cytalix.app.components.api.team.League league : mClient.getLeagueList().getGlobalLeagues()) {
                if(first)
                    first = false;
                else{
                    View div = new View(getContext());
                    div.setBackgroundColor(Color.argb(51, 115, 163, 187));
                    div.setLayoutParams(marginLayoutParams);
                    mGlobalLeagues.addView(div);
                }

                // league type 2: global league
                View view = getLeagueView(league, 2);
                mGlobalLeagues.addView(view);
            }

            if(first)
                mGlobalLeaguesLayout.setVisibility(View.GONE);
            else
                mGlobalLeaguesLayout.setVisibility(View.VISIBLE);

            // This block tests the list size instead of the first flag, with the same effect: an
            // empty list hides it.
            if(mClient.getLeagueList().getPrizeRecentLeagues().size() > 0)
            {
                mRecentLeaguesLayout.setVisibility(View.VISIBLE);
                first = true;
                for(final com.cytalix.app.components.api.team.League league: mClient.getLeagueList().getPrizeRecentLeagues())
                {
                    if(first)
                        first = false;
                    else
                    {
                        View div = new View(getContext());
                        div.setBackgroundColor(Color.argb(51, 115, 163, 187));
                        div.setLayoutParams(marginLayoutParams);
                        mRecentLeagues.addView(div);
                    }

                    // Recent leagues open their table with type 1, the same as prize leagues.
                    View view = getLeagueView(league, 1);
                    mRecentLeagues.addView(view);
                }
            }else
                mRecentLeaguesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a fresh task; its result reaches onTaskComplete, not this method.
     */
    public void getList(){
        LeagueListTask task = new LeagueListTask(getContext());
        mAsyncTaskManager.setupTask(task);
    }

    /**
     * Inflates a new row for each league. Tapping the row opens LeagueTableActivity with the
     * league id, the given league_type and the name as extras.
     */
    private View getLeagueView(final com.cytalix.app.components.api.team.League league, final int league_type){
        ViewGroup view = ((ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.league_item, null));
        TextView name = (TextView)view.findViewById(R.id.name);
        View own = view.findViewById(R.id.own);
        ImageView rank = (ImageView)view.findViewById(R.id.rank);
        TextView points = (TextView)view.findViewById(R.id.points);
        TextView league_rank = (TextView)view.findViewById(R.id.league_rank);

        name.setText(league.getName());

        // The own marker appears only on leagues where the user is an admin.
        if(league.isAdmin())
            own.setVisibility(View.VISIBLE);
        else
            own.setVisibility(View.GONE);

        league_rank.setText(Integer.toString(league.getRank()));
        // Only "up", "down" and "neutral" set an image; any other value matches no case and leaves
        // the image the layout gives.
        switch (league.getMovement()){
            case "up":
                rank.setImageResource(R.drawable.rank_up);
                break;
            case "down":
                rank.setImageResource(R.drawable.rank_down);
                break;
            case "neutral":
                rank.setImageResource(R.drawable.rank_neutral);
        }

        // For example, a score of 120 shows as "120pts".
        points.setText(Integer.toString(league.getScore()) + "pts");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LeagueTableActivity.class);
                intent.putExtra("league_id", league.getId());
                intent.putExtra("league_type", league_type);
                intent.putExtra("league_name", league.getName());
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Cancelled tasks get a toast. Otherwise a null result counts as success and an Exception
     * result is shown in a dialog.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task){
        if(task != null){
            if(task.isCancelled())
                Toast.makeText(getContext(), R.string.task_cancelled, Toast.LENGTH_LONG).show();
            else{
                Object result = null;

                try {
                    // get() returns the finished task's result. If it throws, the trace is printed
                    // and result stays null, so the success branch below is taken.
                    result = task.get();
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                if(result == null){
                    // Only LeagueListTask results are applied; a null result from any other task
                    // type is ignored.
                    if (task instanceof LeagueListTask) {
                        LeagueListTask ctask = (LeagueListTask) task;
                        mClient.setLeagueList(ctask.getLeagueList());
                        populateLeagues();
                    }
                }else {
                    Exception ex = (Exception)result;
                    // Both the error message and the OK label pass through mClient.translate
                    // before display.
                    new AlertDialog.Builder(getContext()).setMessage(mClient.translate(ex.getMessage())).setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Shows the spinner straight away; it is hidden again in onPostExecute below.
        mRefreshLayout.setRefreshing(true);
        // This anonymous subclass bypasses mAsyncTaskManager, so onTaskComplete is not called; its
        // own onPostExecute handles success and failure.
        LeagueListTask task = new LeagueListTask(getContext()){
            @Override
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);
                // The spinner is stopped before the isAdded check, so it is cleared even when the
                // result is then dropped.
                LeaguesFragment.this.mRefreshLayout.setRefreshing(false);
                // Once the fragment is detached, getContext and getResources are no longer usable,
                // so the result is discarded.
                if (!LeaguesFragment.this.isAdded()) {
                    return;
                }

                if(result == null){
                    LeaguesFragment.this.mClient.setLeagueList(getLeagueList());
                    LeaguesFragment.this.populateLeagues();
                }else{
                    Exception ex = (Exception)result;
                    new AlertDialog.Builder(LeaguesFragment.this.getContext()).setMessage(LeaguesFragment.this.mClient.translate(ex.getMessage())).setNeutralButton(LeaguesFragment.this.mClient.translate(LeaguesFragment.this.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        };

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
