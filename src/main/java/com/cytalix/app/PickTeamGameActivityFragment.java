/*
 * Runs the team-picking screen as a fragment inside GameActivity, with the same two-page pager,
 * listeners and TeamPickTeamTask flow as the activity version. Unlike that version, it fetches
 * fixtures and the team every time its view is created, shows a season-over message when the
 * deadline is empty, and always takes the triple-captain state from the team status. Popup removal
 * requests from the host and from page changes are forwarded to the field fragment. The host must
 * be a GameActivity, because it is cast to that type and to BaseActivity to register the action
 * bar listeners and the popup listener.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PickTeamGameActivityFragment extends BaseFragment
	implements OnTaskCompleteListener, GameActivity.OnPopuMustBeRemovedListener {
	AsyncTaskManager mAsyncTaskManager;
	private ViewPager mContent;
	private View mButtonTPCaptain;
	private TextView mDeadLine;

	/**
	 * Set to the field fragment in onCreateView, so both page changes and host requests reach it.
	 */
	private GameActivity.OnPopuMustBeRemovedListener mOnPopuMustBeRemovedListener;

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.pick_team);
	}

	public void setOnPopuMustBeRemovedListener(GameActivity.OnPopuMustBeRemovedListener onPopuMustBeRemovedListener) {
		mOnPopuMustBeRemovedListener = onPopuMustBeRemovedListener;
	}

	/**
	 * The host calls this because onCreateView registers this fragment with GameActivity, and the
	 * call is passed on to the field fragment.
	 */
	@Override
	public void onPopupRemove() {
		if (mOnPopuMustBeRemovedListener != null) {
			mOnPopuMustBeRemovedListener.onPopupRemove();
		}
	}

	public interface OnDataLoadedListener {
		void onTeamLoaded();
		void onFixturesLoaded();
	}

	/**
	 * Only flags the host activity and does no local refresh, unlike setNeedUpdate.
	 */
	public void setNeedUpdateList(boolean needUpdate) {
		((BaseActivity) getActivity()).setNeedUpdate(needUpdate);
	}

	public void setNeedUpdate(boolean needUpdate) {
		// Refreshes locally first, then passes the flag to the host activity.
		if (needUpdate) {
			updateTeam();
		}
		((BaseActivity) getActivity()).setNeedUpdate(needUpdate);
	}

	/**
	 * Cleared in onCreateView, so a recreated view does not keep notifying the fragments from an
	 * earlier view.
	 */
	private List<PickTeamGameActivity.OnDataLoadedListener> mOnDataLoadedListeners = new ArrayList<PickTeamGameActivity.OnDataLoadedListener>();
	public void addOnOnDataLoadedListener(PickTeamGameActivity.OnDataLoadedListener listener) {
		mOnDataLoadedListeners.add(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Completed tasks set up through this manager are reported to this fragment's
		// onTaskComplete.
		mAsyncTaskManager = new AsyncTaskManager(getContext(), this);
		final View root = inflater.inflate(R.layout.pick_team_game_layout_fragment, null);

		mDeadLine = (TextView) root.findViewById(R.id.deadline);

		mButtonTPCaptain = (View) root.findViewById(R.id.btn_tp_captain);
		mButtonTPCaptain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// As in the activity, the confirm screen opens only while the triple captain is
				// not shown as activated.
				if (!mButtonTPCaptain.isActivated()) {
					Intent confirm = new Intent(getContext(), ConfirmChipsActivity.class);
					PickTeamGameActivityFragment.this.startActivity(confirm);
				}
			}
		});

		// Views are found through root because getView() returns null until onCreateView has
		// returned.
		root.findViewById(R.id.page_c1).setSelected(true);

		mContent = (ViewPager)root.findViewById(R.id.content);
		mContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Any page change first dismisses an open popup on the field fragment.
				if (mOnPopuMustBeRemovedListener != null)
					mOnPopuMustBeRemovedListener.onPopupRemove();
				if (page == 0) {
					root.findViewById(R.id.page_c1).setSelected(true);
					root.findViewById(R.id.page_c2).setSelected(false);
				} else {
					root.findViewById(R.id.page_c1).setSelected(false);
					root.findViewById(R.id.page_c2).setSelected(true);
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
		mOnDataLoadedListeners.clear();
		addOnOnDataLoadedListener(field_fragment);
		addOnOnDataLoadedListener(players_list_fragment);
		// The child fragment manager is used because the pages are nested inside this fragment.
		mContent.setAdapter(new EplFragmentPagerAdapter(getChildFragmentManager(),
				field_fragment, players_list_fragment));
		setOnPopuMustBeRemovedListener(field_fragment);

		// There is no check for cached fixtures here, so they are refetched every time the view is
		// created.
		WidgetsGetFixturesTask task = new WidgetsGetFixturesTask(getContext(), null){
			@Override
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);
				if (result == null) {
					mClient.setFixtures(getFixtures());
					for (PickTeamGameActivity.OnDataLoadedListener listener: mOnDataLoadedListeners) {
						try {
							listener.onFixturesLoaded();
						} catch (Exception ignore) {}
					}
				}
			}
		};
		// Run directly on the thread pool rather than through the manager, so onTaskComplete is
		// not called for it.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		((BaseActivity) getActivity()).setOnActionBarActionCancelClickListener(onActionBarActionCancelClickListener);
		((BaseActivity) getActivity()).setOnActionBarActionSubmitClickListener(onActionBarActionSubmitClickListener);

		((GameActivity) getActivity()).setOnPopuMustBeRemovedListener(this);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Done here rather than in onCreateView because setTPCaptainActivated needs getView(),
		// which is only set after onCreateView returns.
		setTPCaptainActivated(mClient.getTeamStatus().isTripleCaptainEdgeUsed());
		// The fetch always runs, and populateTeam shows any cached team until the result arrives.
		getTeam();
		populateTeam();
	}

	public void updateTeam() {
		// The background step only posts the refresh to the UI thread and returns null, so
		// onTaskComplete sees a successful task that is not a TeamPickTeamTask and does nothing
		// more.
		TaskBase<String, Exception> task = new TaskBase<String, Exception>(getContext().getResources()) {
			@Override
			protected Exception doInBackground(String... params) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						populateTeam();
						for (PickTeamGameActivity.OnDataLoadedListener listener: mOnDataLoadedListeners) {
							try {
								listener.onTeamLoaded();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				return null;
			}
		};
		mAsyncTaskManager.setupTask(task);
	}

	public void updateTeamList() {
		// Refreshes the deadline and only the players-list fragment, and runs outside the manager,
		// so onTaskComplete is not called.
		TaskBase<String, Exception> task = new TaskBase<String, Exception>(getContext().getResources()) {
			@Override
			protected Exception doInBackground(String... params) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						populateTeam();
						for (PickTeamGameActivity.OnDataLoadedListener listener: mOnDataLoadedListeners) {
							try {
								if (listener instanceof PickTeamGamePlayersListFragment) {
									listener.onTeamLoaded();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				return null;
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getTeam() {
		TeamPickTeamTask task = new TeamPickTeamTask(getContext(), null, null);
		mAsyncTaskManager.setupTask(task);
	}

	public void updateTeamConfirm() {
		if (mClient.getGameTeam() == null) return;
		Player captain = mClient.getGameTeam().findCaptain();
		Integer integer = (captain != null) ? captain.getId() : null;
		TeamPickTeamTask task = new TeamPickTeamTask(getContext(), integer, mClient.getGameTeam());
		mAsyncTaskManager.setupTask(task);
	}

	private void populateTeam() {
		Team team = mClient.getGameTeam();
		if (team != null) {
			// A null or empty deadline means there is nothing left to pick for, so a translated
			// season-over message is shown on a red background.
			if (TextUtils.isEmpty(team.getDeadline())) {
				mDeadLine.setText(mClient.translate(getResources().getString(R.string.season_over)));
				mDeadLine.setBackgroundResource(R.color.faded_red);
			} else {
				// The resource string receives the game week and then the deadline, in that order.
				mDeadLine.setText(CytaLixClient.format(
						getContext().getString(R.string.pick_team_deadline_text), team.getGameWeek(), team.getDeadline()));
			}
			// Unlike the activity, this always uses the team status and never the team's own
			// triple-captain flag.
			setTPCaptainActivated(mClient.getTeamStatus().isTripleCaptainEdgeUsed());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		setTPCaptainActivated(mClient.getTeamStatus().isTripleCaptainEdgeUsed());
	}

	private void setTPCaptainActivated(boolean activated) {
		mButtonTPCaptain.setActivated(activated);
		// getView() must be non-null, so this is only called from onViewCreated or later.
		TextView tp_captain_text = (TextView) getView().findViewById(R.id.tp_captain_text);
		ImageView tp_captain_icon = (ImageView) getView().findViewById(R.id.tp_captain_icon);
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
		// A null task is ignored, and a cancelled one only shows a toast.
		if (task == null) return;
		if (task.isCancelled()) {
			Toast.makeText(getContext(), R.string.task_cancelled, Toast.LENGTH_LONG).show();
			return;
		}
		Object result = null;
		try {
			result = task.get();
		}catch (final Exception e) {
			e.printStackTrace();
		}
		// A null result is handled as success, and only TeamPickTeamTask results update the
		// client's team and notify the listeners.
		if (result == null) {
			if (task instanceof TeamPickTeamTask) {
				TeamPickTeamTask ctask = (TeamPickTeamTask) task;
				if (ctask.getTeam() != null)
					mClient.setGameTeam(ctask.getTeam());
				populateTeam();
				for (PickTeamGameActivity.OnDataLoadedListener listener: mOnDataLoadedListeners) {
					try {
						listener.onTeamLoaded();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} else {
			// Any non-null result is treated as an exception, and its translated message is shown
			// in a dialog with a translated OK button.
			final Exception ex = (Exception)result;
			AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(mClient.translate(ex.getMessage()))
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
	 * Cancel reruns the fetch, so on success the client's team is replaced by the server's
	 * version.
	 */
	View.OnClickListener onActionBarActionCancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getTeam();
		}
	};
	/**
	 * Submit sends the cached team with its captain id, and does nothing if no team has been
	 * loaded.
	 */
	View.OnClickListener onActionBarActionSubmitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			updateTeamConfirm();
		}
	};
}
