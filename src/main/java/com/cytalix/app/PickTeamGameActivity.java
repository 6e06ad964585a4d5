/*
 * Runs the team-picking screen as an activity: a two-page pager holds a field fragment and a
 * players-list fragment, and both are registered as listeners for team and fixture loads. Fixtures
 * are fetched only if the shared CytaLixClient has none, and the team only if the client has none
 * cached. Team fetches and submissions run as TeamPickTeamTask through AsyncTaskManager, which
 * calls back into onTaskComplete. On success the team is stored in the client, the deadline text
 * and triple-captain button are refreshed, and every listener is told. The action bar's cancel
 * refetches the team, and its submit sends the team with its captain's id.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.TeamPickTeamTask;
import com.cytalix.app.async.WidgetsGetFixturesTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.adapters.EplFragmentPagerAdapter;
import com.cytalix.app.components.api.team.Team;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.ArrayList;
import java.util.List;

public class PickTeamGameActivity extends BaseActivity implements OnTaskCompleteListener {
	CytaLixClient mClient;
	AsyncTaskManager mAsyncTaskManager;
	private ViewPager mContent;
	private View mButtonTPCaptain;
	private TextView mDeadLine;

	public interface OnDataLoadedListener {
		void onTeamLoaded();
		void onFixturesLoaded();
	}

	/**
	 * Listeners are notified in the order they were added, and each call is wrapped in its own try
	 * so one failing listener does not stop the rest.
	 */
	private List<OnDataLoadedListener> mOnDataLoadedListeners = new ArrayList<PickTeamGameActivity.OnDataLoadedListener>();
	@Override
	public void setNeedUpdate(boolean needUpdate) {
		// Refreshes from the client's cached team before passing the flag on to the base class.
		if (needUpdate) {
			updateTeam();
		}
		super.setNeedUpdate(needUpdate);
	}
	public void addOnOnDataLoadedListener(OnDataLoadedListener listener) {
		mOnDataLoadedListeners.add(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = CytaLixClient.getInstance(getBaseContext());
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		setContentView(R.layout.pick_team_game_layout);

		mDeadLine = (TextView) findViewById(R.id.deadline);

		mButtonTPCaptain = (View) findViewById(R.id.btn_tp_captain);
		mButtonTPCaptain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Once the triple captain is shown as activated, clicks do nothing, so the confirm
				// screen can only be opened while the chip is unused.
				if (!mButtonTPCaptain.isActivated()) {
					Intent confirm = new Intent(PickTeamGameActivity.this, ConfirmChipsActivity.class);
					PickTeamGameActivity.this.startActivity(confirm);
				}
			}
		});

		// Marks the first page indicator as selected up front, before any page change has been
		// reported.
		findViewById(R.id.page_c1).setSelected(true);

		mContent = (ViewPager)findViewById(R.id.content);
		mContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Page 0 is the field fragment because the adapter receives it first, and any
				// other page index selects the second indicator.
				if (page == 0) {
					findViewById(R.id.page_c1).setSelected(true);
					findViewById(R.id.page_c2).setSelected(false);
				} else {
					findViewById(R.id.page_c1).setSelected(false);
					findViewById(R.id.page_c2).setSelected(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		PickTeamGameFieldFragment field_fragment = new PickTeamGameFieldFragment();
		PickTeamGamePlayersListFragment players_list_fragment = new PickTeamGamePlayersListFragment();
		// Both fragments are registered before the adapter is set and before any fetch starts, so
		// neither can miss a load callback.
		addOnOnDataLoadedListener(field_fragment);
		addOnOnDataLoadedListener(players_list_fragment);
		mContent.setAdapter(new EplFragmentPagerAdapter(getSupportFragmentManager(), field_fragment, players_list_fragment));
		// The client's fixtures are reused when present, so the fetch runs only when none are
		// cached.
		if (mClient.getFixtures() == null) {
			WidgetsGetFixturesTask task = new WidgetsGetFixturesTask(this, null){
				@Override
				protected void onPostExecute(Exception result) {
					super.onPostExecute(result);
					// A failed fetch stores nothing and notifies no one, and an exception thrown
					// by a listener is ignored.
					if (result == null) {
						mClient.setFixtures(getFixtures());
						for (OnDataLoadedListener listener: mOnDataLoadedListeners) {
							try {
								listener.onFixturesLoaded();
							} catch (Exception ignore) {}
						}
					}
				}
			};
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// The button first reflects the team status, and populateTeam then overrides it with the
		// cached team's own flag when a team exists.
		setTPCaptainActivated(mClient.getTeamStatus().isTripleCaptainEdgeUsed());
		// With a cached team no fetch runs and populateTeam shows it at once; otherwise
		// populateTeam does nothing and the display waits for onTaskComplete.
		if (mClient.getGameTeam() == null) {
			getTeam();
		}
		populateTeam();

		setOnActionBarActionCancelClickListener(onActionBarActionCancelClickListener);
		setOnActionBarActionSubmitClickListener(onActionBarActionSubmitClickListener);
	}

	/**
	 * Re-reads only the client's cached team, with no network call, then notifies every listener.
	 */
	public void updateTeam() {
		populateTeam();
		for (OnDataLoadedListener listener: mOnDataLoadedListeners) {
			try {
				listener.onTeamLoaded();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void getTeam() {
		// Passes no captain id and no team, unlike updateTeamConfirm, which passes both.
		TeamPickTeamTask task = new TeamPickTeamTask(this, null, null);
		mAsyncTaskManager.setupTask(task);
	}

	public void updateTeamConfirm() {
		// There is nothing to submit until a team has been loaded.
		if (mClient.getGameTeam() == null) return;
		Player captain = mClient.getGameTeam().findCaptain();
		// The captain id stays null when the team has no captain.
		Integer integer = (captain != null) ? captain.getId() : null;
		TeamPickTeamTask task = new TeamPickTeamTask(this, integer, mClient.getGameTeam());
		mAsyncTaskManager.setupTask(task);
	}

	private void populateTeam() {
		Team team = mClient.getGameTeam();
		if (team != null) {
			// For game week 5 this reads "Gameweek 5 Deadline " followed by the team's deadline
			// value.
			mDeadLine.setText(CytaLixClient.format(
					"Gameweek %d Deadline %s", team.getGameWeek(), team.getDeadline()));
			setTPCaptainActivated(team.isTripleCaptain());
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Re-reads the status every time the activity starts, for example after returning from
		// ConfirmChipsActivity.
		setTPCaptainActivated(mClient.getTeamStatus().isTripleCaptainEdgeUsed());
	}
	/**
	 * The activated state also gates the button's click handler in onCreate.
	 */
	private void setTPCaptainActivated(boolean activated) {
		mButtonTPCaptain.setActivated(activated);
		TextView tp_captain_text = (TextView) findViewById(R.id.tp_captain_text);
		ImageView tp_captain_icon = (ImageView) findViewById(R.id.tp_captain_icon);
		if (activated) {
			tp_captain_text.setText(R.string.pick_team_game_tp_captain_activated);
			tp_captain_text.setTextColor(getResources().getColor(R.color.medium_green));
			tp_captain_icon.setImageResource(R.drawable.ic_tp_captain_active);
		} else {
			tp_captain_text.setText(R.string.pick_team_game_tp_captain);
			tp_captain_text.setTextColor(getResources().getColor(R.color.white));
			tp_captain_icon.setImageResource(R.drawable.ic_tp_captain);
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task == null) return;
		// A cancelled task only shows a toast; the team and listeners are left untouched.
		if (task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
			return;
		}
		Object result = null;
		try {
			// If get() throws, the thrown exception becomes the result, so it shows a dialog just
			// like a returned exception.
			result = task.get();
		}catch (final Exception e) {
			e.printStackTrace();
			result = e;
		}
		// A null result means success, and only TeamPickTeamTask results change the team; other
		// successful tasks have no effect here.
		if (result == null) {
			if (task instanceof TeamPickTeamTask) {
				TeamPickTeamTask ctask = (TeamPickTeamTask) task;
				// A task that yields no team keeps the cached one, but the display and listeners
				// are still refreshed.
				if (ctask.getTeam() != null)
					mClient.setGameTeam(ctask.getTeam());
				populateTeam();
				for (OnDataLoadedListener listener: mOnDataLoadedListeners) {
					try {
						listener.onTeamLoaded();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} else {
			// Any non-null result is treated as an exception, and its message is translated before
			// it is shown.
			final Exception ex = (Exception)result;
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage(mClient.translate(ex.getMessage()))
					.setNeutralButton(
							mClient.translate(getResources().getString(R.string.ok)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.show();
		}
	}

	/**
	 * Cancel reruns the team fetch, so on success the client's team is replaced by the fetched
	 * one.
	 */
	View.OnClickListener onActionBarActionCancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getTeam();
		}
	};
	View.OnClickListener onActionBarActionSubmitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			updateTeamConfirm();
		}
	};
}
