/*
 * Shows a team's points for one matchweek as a pitch made of four position rows plus a bench row,
 * with score, average, best and rank texts above them. onCreateView reads the matchweek argument,
 * binds the views and takes the client's cached TeamPoints only when it is for that same gameweek.
 * onStart starts a PointsTask through onRefresh when nothing was cached. The task's onPostExecute
 * stores the result, writes it back to the client cache under the same gameweek rule, and repaints
 * through populateTeam, or shows a translated error dialog. Listeners added with
 * addOnOnDataLoadedListener are told of a loaded team only when updateTeam is called.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.PointsTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.points.TeamPoints;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the completion listener for the AsyncTaskManager and as the swipe-to-refresh listener,
 * and both routes end in populateTeam.
 */
public class LatestPointsFieldFragment extends BaseFragment implements OnTaskCompleteListener, SwipeRefreshLayout.OnRefreshListener  {
	/**
	 * Bundle key for the int matchweek read in onCreateView; if the key is absent, getInt yields
	 * 0.
	 */
	public static final String ARG_MATCHWEEK = "matchweek";
	AsyncTaskManager mAsyncTaskManager;

	private ViewGroup mGoalkeepers;
	private ViewGroup mDefenders;
	private ViewGroup mMidfielders;
	private ViewGroup mForwards;
    private ViewGroup mBench;

	/**
	 * Points for mMatchweek; null until the client cache or a finished task supplies them, and
	 * both populate methods do nothing while it is null.
	 */
	private TeamPoints mTeamPoints;

	private int mMatchweek;

	private TextView mPoints, mAverage, mBest, mRank;
	private SwipeRefreshLayout mRefreshLayout;

    public interface OnDataLoadedListener {
        void onTeamLoaded();
        void onFixturesLoaded();
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.latest_points_title);
    }

    public int getMatchweek() {
        return mMatchweek;
    }
    /**
     * Kept in the order added; the same listener added twice is notified twice.
     */
    private List<OnDataLoadedListener> mOnDataLoadedListeners = new ArrayList<LatestPointsFieldFragment.OnDataLoadedListener>();
    public void addOnOnDataLoadedListener(OnDataLoadedListener l) {
		mOnDataLoadedListeners.add(l);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.latest_points_field_layout_fragment, null);
		mAsyncTaskManager = new AsyncTaskManager(getContext(), this);
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments Bundle.
		mMatchweek = getArguments().getInt(ARG_MATCHWEEK);
		
		mGoalkeepers = (ViewGroup) root.findViewById(R.id.goalkeepers);
		mDefenders = (ViewGroup) root.findViewById(R.id.defenders);
		mMidfielders = (ViewGroup) root.findViewById(R.id.midfielders);
		mForwards = (ViewGroup) root.findViewById(R.id.forwards);		
		mBench = (ViewGroup) root.findViewById(R.id.bench);
		
		mPoints = (TextView) root.findViewById(R.id.points);
		mAverage = (TextView) root.findViewById(R.id.average);
		mBest = (TextView) root.findViewById(R.id.best);
		mRank = (TextView) root.findViewById(R.id.rank);
		
		mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
		
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorSchemeResources(R.color.dark_sky_blue, R.color.green, R.color.macaroni_and_cheese, R.color.faded_red);
		
		
		// Reuses the cached points only for the same week: if the cache holds week 12 and this
		// fragment shows week 12, onStart skips the fetch; for week 11 mTeamPoints stays null and
		// a fetch starts.
		if(mClient.getTeamPoints() != null && mMatchweek == mClient.getTeamPoints().getGameWeek()){
			mTeamPoints = mClient.getTeamPoints();
		}

		return root;
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Nothing is fetched when a cached or earlier result is already held, so returning to the
		// fragment repaints without a network call.
		if(mTeamPoints == null){
			getTeam(mMatchweek);
		}
		// Runs right after the task is started, so with no data yet it does nothing and the task's
		// onPostExecute paints the screen later.
		populateTeam();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * Each listener is called inside its own try/catch, so one that throws does not stop the rest
	 * from being notified.
	 */
	public void updateTeam(){
        for( OnDataLoadedListener l : mOnDataLoadedListeners) {
            try {
                l.onTeamLoaded();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
	
	/**
	 * Delegates to onRefresh, which always loads mMatchweek.
	 */
	public void getTeam(Integer matchweek){
        onRefresh();
	}
	
	
	/**
	 * Each summary line is a resource format string filled with one value from getPoints() by
	 * CytaLixClient.format.
	 */
	private void populateTeam() {
		if (mTeamPoints != null) {
			mPoints.setText(CytaLixClient.format(
				getResources().getString(R.string.latest_points_points),
				mTeamPoints.getPoints().getScore()));
			mAverage.setText(CytaLixClient.format(
				getResources().getString(R.string.latest_points_avg),
				mTeamPoints.getPoints().getAverage()));
			mBest.setText(CytaLixClient.format(
				getResources().getString(R.string.latest_points_best),
				mTeamPoints.getPoints().getBest()));
			mRank.setText(CytaLixClient.format(
				getResources().getString(R.string.latest_points_rank),
				mTeamPoints.getPoints().getGwRank()));
			populatePlayers();
			
			if(!mClient.isFbShowed() && mClient.getTeamStatus().showPointsAfterSignin()){
			}
		}
	}

	/**
	 * All five rows are emptied first, so repeated refreshes replace the player views instead of
	 * appending a second set.
	 */
	private void populatePlayers() {
		if (mTeamPoints != null) {
			mGoalkeepers.removeAllViews();
			mDefenders.removeAllViews();
			mMidfielders.removeAllViews();
			mForwards.removeAllViews();
            mBench.removeAllViews();

			for (Player player : mTeamPoints.getPlayers().getField().getGoalkeepers()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mGoalkeepers.addView(view);
			}

			for (Player player : mTeamPoints.getPlayers().getField().getDefenders()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mDefenders.addView(view);
			}

			for (Player player : mTeamPoints.getPlayers().getField().getMidfielders()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mMidfielders.addView(view);
			}

			for (Player player : mTeamPoints.getPlayers().getField().getForwards()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                mForwards.addView(view);
			}

            for (Player player : mTeamPoints.getPlayers().getBench()) {
                PlayerFieldItemLayout view = getPlayerView(player);
                mBench.addView(view);
            }
		}
	}

    private PlayerFieldItemLayout getPlayerView(Player player) {
        // Width 0 with weight 1 splits a row evenly: four defenders each get a quarter of the row,
        // two forwards each get half.
        LinearLayout.LayoutParams layout_params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);


        // Needs an attached activity for its inflater.
        PlayerFieldItemLayout view = (PlayerFieldItemLayout) getActivity().getLayoutInflater().inflate(R.layout.player_field_item, null);

        view.setLayoutParams(layout_params);
        // points display mode
        view.setMode(1);
        view.setPlayer(player);

        // One shared listener serves every player view; it reads the player back from the clicked
        // view.
        view.setOnClickListener(onPlayerClick);

        return view;
    }

    /**
     * Opens PlayerInfoActivity with the clicked player's id under the "player_id" extra.
     */
    View.OnClickListener onPlayerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
            Intent intent = new Intent(getContext(), PlayerInfoActivity.class);
            intent.putExtra("player_id", view.getPlayer().getId());
            startActivity(intent);
        }
    };

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(getContext(), R.string.task_cancelled, Toast.LENGTH_LONG).show();
			} else {
				Object result = null;
				try {
					result = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result == null ) {
					if (task instanceof PointsTask) {
						PointsTask ctask = (PointsTask)task;
						mTeamPoints = ctask.getTeamPoints();
						
						// The cache is overwritten only when it already holds this week: cache at
						// week 12 and fragment at week 12 gets replaced, while a fragment at week
						// 11 leaves it untouched.
						if(mClient.getTeamPoints() != null && mMatchweek == mClient.getTeamPoints().getGameWeek()){
							mClient.setTeamPoints(mTeamPoints);
						}
						
						populateTeam();
					}

				}
				else {
					Exception ex = (Exception) result;
                    new AlertDialog.Builder(getContext())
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

    @Override
    public void onRefresh() {
        // The spinner is shown before the task starts and cleared in onPostExecute.
        mRefreshLayout.setRefreshing(true);

        PointsTask task = new PointsTask(getContext(), mMatchweek) {
            @Override
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);
                // Cleared before the isAdded check, so the spinner stops on every completion,
                // including when the fragment has left its activity.
                LatestPointsFieldFragment.this.mRefreshLayout.setRefreshing(false);
                // Once detached, the fragment has no context for resources or dialogs, so the
                // result is dropped.
                if (!LatestPointsFieldFragment.this.isAdded()) {
                    return;
                }
                if (result == null ) {
                    LatestPointsFieldFragment.this.mTeamPoints = getTeamPoints();

                    if(LatestPointsFieldFragment.this.mClient.getTeamPoints() != null
                            && LatestPointsFieldFragment.this.mMatchweek == LatestPointsFieldFragment.this.mClient.getTeamPoints().getGameWeek()){
                        LatestPointsFieldFragment.this.mClient.setTeamPoints(LatestPointsFieldFragment.this.mTeamPoints);
                    }

                    LatestPointsFieldFragment.this.populateTeam();
                }
                else {
                    new AlertDialog.Builder(LatestPointsFieldFragment.this.getContext())
                            .setMessage(LatestPointsFieldFragment.this.mClient.translate(result.getMessage()))
                            .setNeutralButton(LatestPointsFieldFragment.this.mClient.translate(LatestPointsFieldFragment.this.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();

                }
            }
        };

        // The thread pool executor lets this fetch run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
