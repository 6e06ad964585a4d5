/*
 * Shows the user's game team laid out on a pitch: four position rows and a bench, plus a matchweek
 * and deadline line and the latest points total. onCreate binds the views. If the client holds no
 * team, it asks for one through a TeamPickTeamTask, then renders whatever team the client already
 * has. When that task finishes, onTaskComplete stores its team on the client and renders again, so
 * the screen fills in whether the team was cached or fetched. Tapping any player tile opens
 * PlayerInfoActivity with that player's id.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.TeamPickTeamTask;
import com.cytalix.app.async.WidgetsGetPlayerFilterTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.team.Team;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.util.ArrayList;
import java.util.List;

public class LatestPointsActivity extends BaseActivity implements OnTaskCompleteListener
{
	/**
	 * Runs the team request started by getTeam and reports its completion back to this activity
	 * through onTaskComplete.
	 */
	AsyncTaskManager	mAsyncTaskManager;

	private TextView	mDeadLine;
	private TextView	mPoints;
	private TextView	mAverage;
	private TextView	mBest;
	private ViewGroup	mGoalkeepers;
	private ViewGroup	mDefenders;
	private ViewGroup	mMidfielders;
	private ViewGroup	mForwards;
	private ViewGroup	mBench;

	/**
	 * Shared by every tile built in getPlayerView; the cast holds because only
	 * PlayerFieldItemLayout views are given this listener.
	 */
	View.OnClickListener onPlayerClick = new View.OnClickListener()
									   {
										   @Override
										   public void onClick(View v)
										   {

											   PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
											   Intent intent = new Intent(LatestPointsActivity.this,
													   PlayerInfoActivity.class);
											   intent.putExtra("player_id", view.getPlayer().getId());
											   LatestPointsActivity.this.startActivity(intent);
										   }
									   };

	public interface OnDataLoadedListener
	{
		public void onTeamLoaded();

		public void onFixturesLoaded();

	}

	/**
	 * Listeners are kept in registration order, duplicates included, and updateTeam calls them in
	 * that order.
	 */
	private List<OnDataLoadedListener> mOnDataLoadedListeners = new ArrayList<OnDataLoadedListener>();

	public void addOnOnDataLoadedListener(OnDataLoadedListener listener)
	{
		mOnDataLoadedListeners.add(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mAsyncTaskManager = new AsyncTaskManager(this,
				this);

		setContentView(R.layout.latest_points_field);

		mDeadLine = (TextView) findViewById(R.id.deadline);

		mGoalkeepers = (ViewGroup) findViewById(R.id.goalkeepers);
		mDefenders = (ViewGroup) findViewById(R.id.defenders);
		mMidfielders = (ViewGroup) findViewById(R.id.midfielders);
		mForwards = (ViewGroup) findViewById(R.id.forwards);
		mBench = (ViewGroup) findViewById(R.id.bench);

		mPoints = (TextView) findViewById(R.id.points);
		mAverage = (TextView) findViewById(R.id.average);
		mBest = (TextView) findViewById(R.id.best);

		// Fetch only when nothing is cached. populateTeam below still runs and does nothing while
		// the team is null, so the task's completion is what fills the screen in that case.
		if (mClient.getGameTeam() == null)
			getTeam();

		WidgetsGetPlayerFilterTask getPalyerFilterTask = new WidgetsGetPlayerFilterTask(this,
				false);
		// Started on the thread pool so it runs alongside other work instead of waiting behind
		// tasks on AsyncTask's serial default executor. It is not registered with
		// mAsyncTaskManager, so its completion does not reach onTaskComplete.
		getPalyerFilterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		populateTeam();
	}

	public void updateTeam()
	{
		// Each listener is called inside its own try, so a throwing listener only logs a stack
		// trace and the rest are still notified.
		for (OnDataLoadedListener listener : mOnDataLoadedListeners)
		{
			try
			{
				listener.onTeamLoaded();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void getTeam()
	{
		TeamPickTeamTask task = new TeamPickTeamTask(LatestPointsActivity.this,
				null,
				null);
		mAsyncTaskManager.setupTask(task);
	}

	private void populateTeam()
	{
		Team team = mClient.getGameTeam();
		if (team != null)
		{
			mDeadLine.setText(CytaLixClient.format("Matchweek %d / %s",
					team.getGameWeek(),
					mClient.getTeamStatus().getDeadline()));
			mPoints.setText(CytaLixClient.format("%s PTS",
					mClient.getTeamStatus().getLatestPoints()));
			populatePlayers();
		}
	}

	private void populatePlayers()
	{
		Team team = mClient.getGameTeam();
		if (team != null)
		{
			// Every row is cleared first so that a second call, such as after a fetch completes,
			// replaces the tiles instead of appending duplicates.
			mGoalkeepers.removeAllViews();
			mDefenders.removeAllViews();
			mMidfielders.removeAllViews();
			mForwards.removeAllViews();
			mBench.removeAllViews();

			for (Player player : team.getPlayers().getField().getGoalkeepers())
			{
				PlayerFieldItemLayout view = getPlayerView(player);
				mGoalkeepers.addView(view);
			}
			for (Player player : team.getPlayers().getField().getDefenders())
			{
				PlayerFieldItemLayout view = getPlayerView(player);
				mDefenders.addView(view);
			}
			for (Player player : team.getPlayers().getField().getMidfielders())
			{
				PlayerFieldItemLayout view = getPlayerView(player);
				mMidfielders.addView(view);
			}
			for (Player player : team.getPlayers().getField().getForwards())
			{
				PlayerFieldItemLayout view = getPlayerView(player);
				mForwards.addView(view);
			}

			// All four bench groups go into the single bench row in this order: goalkeepers, then
			// first, second and third.
			for (Player player : team.getPlayers().getBench().getGoalkeepers())
			{
				PlayerFieldItemLayout view = getPlayerView(player);
				mBench.addView(view);
			}
			for (Player player : team.getPlayers().getBench().getFirst())
			{
				PlayerFieldItemLayout view = getPlayerView(player);
				mBench.addView(view);
			}
			for (Player player : team.getPlayers().getBench().getSecond())
			{
				PlayerFieldItemLayout view = getPlayerView(player);
				mBench.addView(view);
			}
			for (Player player : team.getPlayers().getBench().getThird())
			{
				PlayerFieldItemLayout view = getPlayerView(player);
				mBench.addView(view);
			}
		}
	}

	private PlayerFieldItemLayout getPlayerView(Player player)
	{
		// Zero width with weight 1 makes the tiles in a row share its width equally; three
		// midfielders each get a third, five get a fifth.
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT,
				1);

		// Inflated without a parent, so the params set next are the only layout params the tile
		// carries when addView places it.
		PlayerFieldItemLayout view = (PlayerFieldItemLayout) this.getLayoutInflater().inflate(
				R.layout.player_field_item,
				null);
		view.setLayoutParams(layout_params);
		view.setMode(1);
		view.setPlayer(player);
		view.setOnClickListener(onPlayerClick);
		return view;
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		if (task != null)
		{
			if (task.isCancelled())
			{
				Toast.makeText(this,
						R.string.task_cancelled,
						Toast.LENGTH_LONG)
						.show();
			}
			else
			{
				Object result = null;
				try
				{
					result = task.get();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Null means success. Any other result is cast to Exception, so tasks are expected
				// to hand back their failure as the result.
				if (result == null)
				{
					if (task instanceof TeamPickTeamTask)
					{
						TeamPickTeamTask ctask = (TeamPickTeamTask) task;
						// Replaces the client's team with the one the task loaded, then redraws
						// everything from it.
						mClient.setGameTeam(ctask.getTeam());
						populateTeam();
					}
				}
				else
				{
					Exception ex = (Exception) result;
					// Both the error message and the button label go through the client's
					// translate before being shown.
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setMessage(mClient.translate(ex.getMessage()))
							.setNeutralButton(
									mClient.translate(getResources().getString(R.string.ok)),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									})
							.create();
					alertDialog.show();
				}
			}
		}
	}
}
