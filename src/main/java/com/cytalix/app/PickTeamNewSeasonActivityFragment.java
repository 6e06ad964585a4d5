/*
 * Builds the new-season squad picker: one row of tappable slots per position, sized from the
 * register configuration's maximum positions, a fixtures list below, and reset, auto-pick and
 * confirm buttons. Tapping a slot either opens PickPlayerActivity with a position filter and the
 * slot index, or removes that player from the shared team held by CytaLixClient. Every team change
 * ends in populatePlayers or updateTeamInfo, which copy the team's per-position arrays into the
 * slots and refresh the budget line and confirm button. Auto-pick runs through AsyncTaskManager,
 * whose callback onTaskComplete merges the returned team. Fixtures are cached on the client and
 * match details on each game, so they are fetched once; onAttach must run before onStart because
 * onStart reads mActivity.
 */
package com.cytalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class PickTeamNewSeasonActivityFragment extends BaseFragment implements
		OnTaskCompleteListener {
	/**
	 * onActivityResult ignores the result code and intent data and simply re-reads the shared
	 * team, so a cancelled pick also redraws every slot.
	 */
	private static final int REQUEST_CODE_PICK_PLAYERS = 100;
	/**
	 * Each row holds PlayerFieldItemLayout slots; the child at index i shows entry i of the team's
	 * array for that position, which populatePlayers and the picker's player_index depend on.
	 */
	private ViewGroup mGoalkeepers;
	private ViewGroup mDefenders;
	private ViewGroup mMidfielders;
	private ViewGroup mForwards;
	private ViewGroup mFixturesLayout;
	private View mAutoPick;
	private View mButtonTeamComplete;
	private View mTeamInfoLayout;
	TextView mTeamInfo;
	private View mReset;
	AsyncTaskManager mAsyncTaskManager;
	/**
	 * Set in onAttach; onStart uses it for the layout inflater and to show help.
	 */
	Activity mActivity;
	CytaLixClient mClient;
	/**
	 * All four slot listeners follow one pattern: an empty slot opens the picker with that slot's
	 * child index, and a filled slot removes its player from the team model first, then clears
	 * only this slot and refreshes the budget instead of redrawing every row.
	 */
	private OnClickListener onGoalkeeperClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
			if (view.getPlayer() == null) {
				Intent intent = new Intent(getActivity(),
						PickPlayerActivity.class);
				// The filter string tells the picker which position to offer; it must match the
				// position of this row.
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
	 * Same as the goalkeeper listener, but for the defender row, filter and removal call.
	 */
	private OnClickListener onDefenderClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
			if (view.getPlayer() == null) {
				Intent intent = new Intent(getActivity(),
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
	 * Same as the goalkeeper listener, but for the midfielder row.
	 */
	private OnClickListener onMidFielderClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
			if (view.getPlayer() == null) {
				Intent intent = new Intent(getActivity(),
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
	 * Same as the goalkeeper listener, but for the forward row.
	 */
	private OnClickListener onForwardClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
			if (view.getPlayer() == null) {
				Intent intent = new Intent(getActivity(),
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pick-player request is handled; other request codes are ignored.
		switch (requestCode) {
		case REQUEST_CODE_PICK_PLAYERS:
			populatePlayers();
			break;
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.pick_team_layout_new_season,
				null);
		// The client instance is shared, so the team and cached fixtures it holds outlive this
		// fragment.
		mClient = CytaLixClient.getInstance(getActivity().getBaseContext());
		// The team is initialised before any slot or budget text reads from it.
		mClient.getTeam().init(getActivity().getBaseContext());
		// The manager reports finished tasks back to this fragment's onTaskComplete.
		mAsyncTaskManager = new AsyncTaskManager(getActivity(), this);
		// get reference to all required views
		mGoalkeepers = (ViewGroup) root.findViewById(R.id.goalkeepers);
		mDefenders = (ViewGroup) root.findViewById(R.id.defenders);
		mMidfielders = (ViewGroup) root.findViewById(R.id.midfielders);
		mForwards = (ViewGroup) root.findViewById(R.id.forwards);
		mFixturesLayout = (ViewGroup) root.findViewById(R.id.fixtures);
		mAutoPick = root.findViewById(R.id.btn_autopick);
		mButtonTeamComplete = root.findViewById(R.id.btn_team_complete);
		mTeamInfo = (TextView) root.findViewById(R.id.team_info);
		// The confirm button is only visible while updateTeamInfo finds the team complete.
		mButtonTeamComplete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ConfirmTeamNewSeasonActivity.class);
				startActivity(intent);

			}
		});
		mTeamInfoLayout = root.findViewById(R.id.team_info_layout);
		mReset = root.findViewById(R.id.btn_reset);
		TextView pick_info = (TextView) root.findViewById(R.id.pick_info);
		// Fills the pick_team_max_limit format with the largest number of players allowed from one
		// club.
		pick_info.setText(CytaLixClient.format(Locale.US, getResources()
				.getString(R.string.pick_team_max_limit), mClient
				.getConfiguration().getRegisterConfig().getMaxFromOneTeam()));
		mReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the team model, then redraws all slots and the budget from it.
				mClient.getTeam().reset();
				populatePlayers();
			}
		});
		mAutoPick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current player ids go to the task; its result is merged in onTaskComplete
				// rather than here.
				RegisterGetRandomTeamTask grtTask = new RegisterGetRandomTeamTask(
						getActivity(), mClient.getTeam().getIds());
				mAsyncTaskManager.setupTask(grtTask);
			}
		});
		// just create players view
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// add views manually Goalkeepers
		for (int i = 0; i < mClient.getConfiguration().getRegisterConfig()
				.getMaxPositions().getGoalkeeper(); i++) {
			// One shared weighted layout params object, zero width and weight 1, makes the slots
			// in a row split the width equally; for example five defenders each get one fifth.
			PlayerFieldItemLayout view = (PlayerFieldItemLayout) inflater
					.inflate(R.layout.player_field_item, null);
			view.setLayoutParams(layout_params);
			view.setOnClickListener(onGoalkeeperClick);
			mGoalkeepers.addView(view);
		}
		// Defenders
		for (int i = 0; i < mClient.getConfiguration().getRegisterConfig()
				.getMaxPositions().getDefender(); i++) {
			View view = inflater.inflate(R.layout.player_field_item, null);
			view.setLayoutParams(layout_params);
			view.setOnClickListener(onDefenderClick);
			mDefenders.addView(view);
		}
		// MidFielders
		for (int i = 0; i < mClient.getConfiguration().getRegisterConfig()
				.getMaxPositions().getMidfielder(); i++) {
			View view = inflater.inflate(R.layout.player_field_item, null);
			view.setLayoutParams(layout_params);
			view.setOnClickListener(onMidFielderClick);
			mMidfielders.addView(view);
		}
		// Forwards
		for (int i = 0; i < mClient.getConfiguration().getRegisterConfig()
				.getMaxPositions().getForward(); i++) {
			View view = inflater.inflate(R.layout.player_field_item, null);
			view.setLayoutParams(layout_params);
			view.setOnClickListener(onForwardClick);
			mForwards.addView(view);
		}
		// Runs only after all four rows exist, because it finds slots by child index.
		populatePlayers();
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		final LayoutInflater inflater = mActivity.getLayoutInflater();
		// check if fixtures is not loaded already
		if (mClient.getFixtures() != null) {
			populateFixtures(mClient.getFixtures(), inflater, mActivity);
		} else {
			// The overridden onPostExecute replaces any completion handling of the task itself; on
			// failure nothing is shown or cached.
			WidgetsGetFixturesTask task = new WidgetsGetFixturesTask(
					getActivity(), null) {
				@Override
				protected void onPostExecute(Exception result) {
					if (result == null) {
						// The callback can arrive after the fragment is detached, so views are
						// only touched while it is added; the client still caches the fixtures.
						if (PickTeamNewSeasonActivityFragment.this.isAdded())
							populateFixtures(getFixtures(), inflater, mActivity);
						mClient.setFixtures((getFixtures()));
					}
				}
			};
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
		// The player filter is requested only while the client holds none; the result is not used
		// in this class.
		if (mClient.getPlayerFilter() == null) {
			WidgetsGetPlayerFilterTask getPalyerFilterTask = new WidgetsGetPlayerFilterTask(
					this.getActivity(), true);
			getPalyerFilterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		((BaseActivity) mActivity).showHelp();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	private void populatePlayers() {
		// Copies each position array into the slot with the same index; null entries leave that
		// slot empty.
		for (int i = 0; i < mClient.getTeam().getGoalkeepersArr().length; i++) {
			((PlayerFieldItemLayout) mGoalkeepers.getChildAt(i))
					.setPlayer(mClient.getTeam().getGoalkeepersArr()[i]);
		}
		for (int i = 0; i < mClient.getTeam().getDefendersArr().length; i++) {
			((PlayerFieldItemLayout) mDefenders.getChildAt(i))
					.setPlayer(mClient.getTeam().getDefendersArr()[i]);
		}
		for (int i = 0; i < mClient.getTeam().getMidfieldersArr().length; i++) {
			((PlayerFieldItemLayout) mMidfielders.getChildAt(i))
					.setPlayer(mClient.getTeam().getMidfieldersArr()[i]);
		}
		for (int i = 0; i < mClient.getTeam().getForwardsArr().length; i++) {
			((PlayerFieldItemLayout) mForwards.getChildAt(i))
					.setPlayer(mClient.getTeam().getForwardsArr()[i]);
		}
		updateTeamInfo();
	}

	private void populateFixtures(Fixtures fixtures, LayoutInflater inflater,
			Context context) {
		// Null fixtures leave whatever list is already shown.
		if (fixtures != null) {
			// Clearing first keeps repeated onStart calls from appending a second copy of the
			// list.
			mFixturesLayout.removeAllViews();
			final View main_header = inflater.inflate(R.layout.game_week_header,
					null);
			TextView mh = (TextView) main_header.findViewById(R.id.text);
			mh.setText(CytaLixClient.format(getResources().getString(
					R.string.latest_points_matchweek), fixtures.getGameWeek()));
			mFixturesLayout.addView(main_header);
			for (GameWeek game_week : fixtures.getGames()) {
				final View game_week_header = inflater.inflate(
						R.layout.fixture_header, null);
				TextView t = (TextView) game_week_header.findViewById(R.id.text);
				String date = game_week.getDate();
				// Only the text after the first slash is kept, trimmed; for example "A / B"
				// becomes "B".
				if (date.contains("/")) {
					date = date.split("/")[1].trim();
				}
				t.setText(date);
				mFixturesLayout.addView(game_week_header);
				// A divider goes between games of one date but never before the first.
				boolean first = true;
				for (final Game game : game_week.getGames()) {
					if (first) {
						first = false;
					} else {
						LinearLayout div = new LinearLayout(context);
						// Converts 1dp to pixels; at a display density of 2.0 the divider is 2
						// pixels high.
						div.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								Math.round(TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 1,
										getResources().getDisplayMetrics()))));
						div.setBackgroundColor(Color.rgb(202, 228, 244));
						mFixturesLayout.addView(div);
					}

					final View game_view = inflater.inflate(R.layout.game_item,
							null);
					TextView home_name = (TextView) game_view
							.findViewById(R.id.home_name);
					TextView away_name = (TextView) game_view
							.findViewById(R.id.away_name);
					ImageView home_shirt = (ImageView) game_view
							.findViewById(R.id.home_shirt);
					ImageView away_shirt = (ImageView) game_view
							.findViewById(R.id.away_shirt);
					TextView time = (TextView) game_view.findViewById(R.id.time);
					final View match_details = game_view
							.findViewById(R.id.match_details);
					// Only games with a home score can be expanded to show details.
					if (!TextUtils.isEmpty(game.getHomeScore())) {
						game_view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping an open panel closes it; otherwise every panel in the
								// list is closed first, so at most one is open.
								if (match_details.getVisibility() == View.VISIBLE) {
									match_details.setVisibility(View.GONE);
								} else {
									ViewGroup parent = (ViewGroup) game_view
											.getParent();
									for (int i = 0; i < parent
											.getChildCount(); i++) {
										View ch = parent.getChildAt(i);
										// Divider rows are also LinearLayouts but have no details
										// panel, hence the null check below.
										if (ch instanceof LinearLayout) {
											View md = ch
													.findViewById(R.id.match_details);
											if (md != null) {
												md.setVisibility(View.GONE);
											}
										}
									}

									// Details cached on the game are reused; otherwise they are
									// fetched once and stored on the game.
									if (game.getMatchDetails() != null) {
										populateMatchDetails(game_view,
												game.getMatchDetails());
									} else {
										new WidgetsMatchDetailsTask(
												getActivity(), game.getId()) {
											@Override
											protected void onPostExecute(
													Exception e) {
												super.onPostExecute(e);
												if (e == null) {
													// Stored even if the fragment is gone, so a later
													// tap on this game needs no new request.
													game.setMatchDetails(getMatchDetails());
													if (PickTeamNewSeasonActivityFragment.this.isAdded())
														populateMatchDetails(
																game_view, game.getMatchDetails());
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
					DateFormat formatter = new SimpleDateFormat("HH:mm",
							Locale.US);
					// The period picks the label: Postponed shows a red notice, PreMatch shows
					// kickoff as HH:mm, and any other period shows the score, so 2 and 1 give
					// "2:1".
					if ("Postponed".equals(game.getPeriod())) {
						time.setTextColor(getResources().getColor(
								R.color.faded_red));
						time.setText(R.string.period_postponed);
					} else if ("PreMatch".equals(game.getPeriod())) {
						time.setText(formatter.format(game
								.getMatchDate()));
					} else {
						time.setText(CytaLixClient.format("%s:%s",
								game.getHomeScore(), game.getAwayScore()));
						time.setTypeface(EPLFormat
								.getRobotoMedium(getActivity()));
					}
					// Shirt images are loaded from an address built from each team's alias.
					IOUtilities
							.setDrawableToImageView(
									getActivity(),
									home_shirt,
									"https://static.fantasy-cdn.example/static/design/shirts/android/"
											+ game.getHomeAlias() + "@2x.png");
					IOUtilities
							.setDrawableToImageView(
									getActivity(),
									away_shirt,
									"https://static.fantasy-cdn.example/static/design/shirts/android/"
											+ game.getAwayAlias() + "@2x.png");

					mFixturesLayout.addView(game_view);
				}
			}
		}
	}

	private void populateMatchDetails(View game_view,
			MatchDetails matchDetails) {
		// Rebuilds both team columns from scratch and only then shows the panel.
		View match_details = game_view.findViewById(R.id.match_details);
		ViewGroup home_details = (ViewGroup) game_view
				.findViewById(R.id.home_details);
		ViewGroup away_details = (ViewGroup) game_view
				.findViewById(R.id.away_details);
		Typeface titleTF = EPLFormat.getRobotoLight(getActivity());
		Typeface playerTF = EPLFormat.getRobotoRegular(getActivity());
		// first clear!
		home_details.removeAllViews();
		away_details.removeAllViews();
		final int _4dp = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics()));
		final int _8dp = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics()));
		// Top padding on each title separates it from the previous group of players.
		final int titleTopPadding = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics()));
		// Each detail item adds a black title followed by one colored line per player name.
		for (DetailItem item : matchDetails.getHome()) {
			TextView title = new TextView(getActivity());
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
				TextView pview = new TextView(getActivity());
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
		// Same layout as the home column, filled from the away items.
		for (DetailItem item : matchDetails.getAway()) {
			TextView title = new TextView(getActivity());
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
				TextView pview = new TextView(getActivity());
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
		match_details.setVisibility(View.VISIBLE);
	}

	/**
	 * A complete team shows the confirm button and hides the info line; otherwise the reverse.
	 */
	protected void updateTeamInfo() {
		if (mClient.getTeam().isCompleted(getActivity().getBaseContext())) {
			mButtonTeamComplete.setVisibility(View.VISIBLE);
			mTeamInfoLayout.setVisibility(View.GONE);
		} else {
			mButtonTeamComplete.setVisibility(View.GONE);
			mTeamInfoLayout.setVisibility(View.VISIBLE);

		}
		// The text shows remaining budget, picked count and total slots; for example a start bank
		// of 100 and players costing 92 leave 8.
		mTeamInfo.setText(CytaLixClient.format(Locale.US, getResources()
				.getString(R.string.pick_team_budjet),
				mClient.getConfiguration().getRegisterConfig().getStartBank()
						- mClient.getTeam().getTotalPrice(), mClient.getTeam()
						.getCount(), mClient.getConfiguration()
						.getRegisterConfig().getMaxPositions().getCount()));

	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// handle here update fields based on finished task
		if (task != null) {
			// A cancelled task only shows a toast; no result is read.
			if (task.isCancelled()) {
				Toast.makeText(getActivity(), R.string.task_cancelled,
						Toast.LENGTH_LONG).show();
			} else {
				Object result = null;
				try {
					// A task that throws here has its exception taken as the result.
					result = task.get();
				} catch (Exception e) {
					e.printStackTrace();
					result = e;
				}
				// if result is not instance of exception then success
				if (result == null) {
					// A null result means success; only the random-team task needs handling here.
					if (task instanceof RegisterGetRandomTeamTask) {
						// populate team
						RegisterGetRandomTeamTask randTeamTtask = (RegisterGetRandomTeamTask) task;
						// Returned players are merged into the team, then every slot and the
						// budget are redrawn.
						mClient.getTeam().addTeam(randTeamTtask.getTeam());
						populatePlayers();
					}
				} else {
					// The failure message is translated by the client before being shown in a
					// dialog.
					Exception ex = (Exception) result;
					new AlertDialog.Builder(getActivity())
							.setMessage(mClient.translate(ex.getMessage()))
							.setNeutralButton(
									mClient.translate(getResources().getString(
											R.string.ok)),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).create().show();
				}
			}
		}
	}
}
