/*
 * Shows the user's squad by position, this matchweek's fixtures and the team's status figures, and
 * lets the user choose a captain, then submit or reload the team. onCreate fills the status labels
 * from the shared client. It starts a pick-team task when the client holds no team, builds the
 * player rows, and shows fixtures either from the client cache or from a background fetch that
 * stores them back. Tapping a player lifts a copy of its view into an overlay above the field and
 * opens a small action popup beside it; tapping the overlay puts things back. Team tasks finish in
 * onTaskComplete, which stores the returned team in the client and rebuilds the rows.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.TeamPickTeamTask;
import com.cytalix.app.async.WidgetsGetFixturesTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.team.Team;
import com.cytalix.app.components.api.widgets.Fixtures;
import com.cytalix.app.components.api.widgets.fixtures.Game;
import com.cytalix.app.components.api.widgets.fixtures.GameWeek;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.io.IOUtilities;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TransferActivity extends BaseActivity implements OnTaskCompleteListener {

	private TextView mMatchweek;
	private TextView mFT;
	/**
	 * Shows the per-club player limit, raised by one when the limit edge has been used (see
	 * onCreate).
	 */
	private TextView mTL;
	private TextView mBudget;
	private TextView mET;
	private TextView mCoins;

	/**
	 * Each row holds its position's starting players first and then its bench players, so a child
	 * index alone does not tell field from bench.
	 */
	private ViewGroup mGoalkeepers;
	private ViewGroup mDefenders;
	private ViewGroup mMidfielders;
	private ViewGroup mForwards;
	private ViewGroup mFixturesLayout;

	/**
	 * Overlay above the field. While a player is tapped it holds a PlayerFieldItemLayout copy
	 * linked to the hidden original through getRelatedView; removePopupScreen casts every child to
	 * that type.
	 */
	private ViewGroup mPopupScreen;

	/**
	 * Runs pick-team tasks and reports them to onTaskComplete, since this activity is passed in as
	 * the listener.
	 */
	AsyncTaskManager mAsyncTaskManager;

	@Override
	public void setNeedUpdate(boolean needUpdate) {

		// The rows are refreshed before the base class records the flag.
		if (needUpdate) {
			updateTeam();
		}

		super.setNeedUpdate(needUpdate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the getTeam call below, because getTeam hands its task to this manager.
		mAsyncTaskManager = new AsyncTaskManager(this, this);

		setContentView(R.layout.transfer_layout);

		mMatchweek = (TextView) findViewById(R.id.matchweek);
		mFT = (TextView) findViewById(R.id.ft);
		mTL = (TextView) findViewById(R.id.tl);
		mBudget = (TextView) findViewById(R.id.budget);
		mET = (TextView) findViewById(R.id.et);
		mCoins = (TextView) findViewById(R.id.coins);

		mGoalkeepers = (ViewGroup) findViewById(R.id.goalkeepers);
		mDefenders = (ViewGroup) findViewById(R.id.defenders);
		mMidfielders = (ViewGroup) findViewById(R.id.midfielders);
		mForwards = (ViewGroup) findViewById(R.id.forwards);
		mFixturesLayout = (ViewGroup) findViewById(R.id.fixtures);
		mPopupScreen = (ViewGroup) findViewById(R.id.popup_screen);
		mPopupScreen.setOnClickListener(onPopupScreenClick);

		mBudget.setText(EPLFormat.formatPrice(mClient.getTeamStatus().getTeamBudget()));
		mFT.setText(CytaLixClient.format("%d", mClient.getTeamStatus().getFreeTransfers()));
		// Example: a limit of 3 per club with the edge used shows "4".
		mTL.setText(CytaLixClient.format("%d", mClient.getConfiguration().getRegisterConfig()
				.getMaxFromOneTeam()
				+ (mClient.getTeamStatus().isTeamLimitEdgeUsed() ? 1 : 0)));
		mCoins.setText(EPLFormat.formatDecimal(mClient.getTeamStatus().getBalance()));
		mMatchweek.setText(CytaLixClient.format("Matchweek %d / %s",
				mClient.getTeamStatus().getNextGameWeek(), mClient.getTeamStatus()
						.getDeadline()));

		// With no team in the client, a task with no captain and no team is started;
		// populatePlayers then draws nothing, and the rows are filled when the task completes.
		if (mClient.getGameTeam() == null) {
			getTeam();
		}
		populateTeam();
		populatePlayers();
		// Cached fixtures show at once. Otherwise a fetch runs on the thread pool, and only a null
		// result caches the fixtures and fills the list; any other result leaves the list empty.
		if (mClient.getFixtures() != null) {
			populateFixtures();
		} else {
			WidgetsGetFixturesTask task = new WidgetsGetFixturesTask(this, null) {
				@Override
				protected void onPostExecute(Exception result) {
					super.onPostExecute(result);

					if (result == null) {
						TransferActivity.this.mClient.setFixtures(getFixtures());
						TransferActivity.this.populateFixtures();
					}
				}
			};

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		setOnActionBarActionCancelClickListener(onActionBarActionCancelClickListener);
		setOnActionBarActionSubmitClickListener(onActionBarActionSubmitClickListener);
	}

	/**
	 * Reverses addTempPlayerToPopupScreen: each overlay copy makes its linked field view visible
	 * again, then the overlay is emptied and hidden.
	 */
	private void removePopupScreen() {
		for (int i = 0; i < mPopupScreen.getChildCount(); i++) {
			PlayerFieldItemLayout view = (PlayerFieldItemLayout) mPopupScreen
					.getChildAt(i);
			view.getRelatedView().setVisibility(View.VISIBLE);
		}
		mPopupScreen.removeAllViews();
		mPopupScreen.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the list from scratch: a main matchweek header, then for each day a date header
	 * followed by its games. Does nothing while the client has no fixtures.
	 */
	private synchronized void populateFixtures() {
		Fixtures fixtures = mClient.getFixtures();
		if (fixtures != null) {
			mFixturesLayout.removeAllViews();

			// create main matchweek header
			View main_header = getLayoutInflater().inflate(R.layout.game_week_header,
					null);
			TextView mh = (TextView) main_header.findViewById(R.id.text);
			mh.setText(CytaLixClient.format(
					getResources().getString(R.string.latest_points_matchweek),
					fixtures.getGameWeek()));
			mFixturesLayout.addView(main_header);

			for (GameWeek game_week : fixtures.getGames()) {
				// create gameweek header
				View game_week_header = getLayoutInflater().inflate(
						R.layout.fixture_header, null);
				TextView t = (TextView) game_week_header.findViewById(R.id.text);
				String date = game_week.getDate();
				// Only the trimmed text after the first slash is kept, so "A / B" shows as "B"; a
				// date with no slash is shown whole.
				if (date.contains("/")) {
					date = date.split("/")[1].trim();
				}
				t.setText(date);

				mFixturesLayout.addView(game_week_header);

				// A divider goes before every game except a day's first, so a day with n games
				// gets n−1 lines.
				boolean first = true;
				for (Game game : game_week.getGames()) {
					if (first) {
						first = false;
					} else {
						// Create top division line
						LinearLayout div = new LinearLayout(this);
						// 1 dp converted to pixels for the screen density and rounded.
						div.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue
										.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
												getResources().getDisplayMetrics()))));
						div.setBackgroundColor(Color.rgb(202, 228, 244));
						mFixturesLayout.addView(div);
					}

					View game_view = getLayoutInflater().inflate(R.layout.game_item,
							null);
					TextView home_name = (TextView) game_view.findViewById(R.id.home_name);
					TextView away_name = (TextView) game_view.findViewById(R.id.away_name);
					ImageView home_shirt = (ImageView) game_view
							.findViewById(R.id.home_shirt);
					ImageView away_shirt = (ImageView) game_view
							.findViewById(R.id.away_shirt);
					TextView time = (TextView) game_view.findViewById(R.id.time);

					home_name.setText(game.getHome());
					away_name.setText(game.getAway());

					// Shows kick-off time in 24-hour hours and minutes; the US locale keeps the
					// digits the same on any device locale.
					DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
					time.setText(formatter.format(game.getMatchDate()));

					// Each shirt image is loaded from a fixed path plus the team alias and an
					// "@2x.png" suffix.
					IOUtilities.setDrawableToImageView(
							this,
							home_shirt,
							"https://static.league-manager.example/static/design/shirts/android/"
									+ game.getHomeAlias() + "@2x.png");
					IOUtilities.setDrawableToImageView(
							this,
							away_shirt,
							"https://static.league-manager.example/static/design/shirts/android/"
									+ game.getAwayAlias() + "@2x.png");

					mFixturesLayout.addView(game_view);
				}
			}

		}
	}

	private View.OnClickListener onPopupScreenClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			removePopupScreen();
		}
	};

	/**
	 * The width is read before addTempPlayerToPopupScreen hides the view, so showPopoup can centre
	 * the popup on it.
	 */
	View.OnClickListener onPlayerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupScreen.setVisibility(View.VISIBLE);

			int wid = v.getWidth();
			PlayerFieldItemLayout tempView = addTempPlayerToPopupScreen(v);

			showPopoup(tempView, wid);
		}
	};

	View.OnClickListener onActionBarActionCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Drops local edits by starting a task with no captain and no team; onTaskComplete
			// replaces the client's team with the one returned.
			getTeam();
		}
	};

	View.OnClickListener onActionBarActionSubmitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateTeamConfirm();
		}
	};

	public void updateTeam() {
		populateTeam();
	}

	/**
	 * The task is only handed to the manager here; its result comes back through onTaskComplete.
	 */
	public void getTeam() {
		TeamPickTeamTask task = new TeamPickTeamTask(this, null, null);
		mAsyncTaskManager.setupTask(task);
	}

	/**
	 * Sends the client's team with the id of the player findCaptain returns, or null when there is
	 * none. Without a loaded team, no request is made.
	 */
	public void updateTeamConfirm() {
		if (mClient.getGameTeam() == null) {
			return;
		}
		Player captain = mClient.getGameTeam().findCaptain();
		Integer captain_id = captain != null ? captain.getId() : null;

		TeamPickTeamTask task = new TeamPickTeamTask(this, captain_id,
				mClient.getGameTeam());
		mAsyncTaskManager.setupTask(task);
	}

	private void populateTeam() {
		mClient.getGameTeam();
	}

	/**
	 * Does nothing without a team. Otherwise it clears any open overlay and all four rows, then
	 * adds field players from their position lists and bench players after them.
	 */
	private void populatePlayers() {
		Team team = mClient.getGameTeam();
		if (team != null) {
			mPopupScreen.removeAllViews();
			mPopupScreen.setVisibility(View.GONE);

			mGoalkeepers.removeAllViews();
			mDefenders.removeAllViews();
			mMidfielders.removeAllViews();
			mForwards.removeAllViews();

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

			// Bench goalkeepers go straight to the goalkeeper row. Bench groups first, second and
			// third are sorted by the player's position flag, keeping that order within each row,
			// and a player with none of the three flags is left out.
			for (Player player : team.getPlayers().getBench().getGoalkeepers()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mGoalkeepers.addView(view);
			}
			for (Player player : team.getPlayers().getBench().getFirst()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				if (player.isDefender()) {
					mDefenders.addView(view);
				} else if (player.isMidfielder()) {
					mMidfielders.addView(view);
				} else if (player.isForward()) {
					mForwards.addView(view);
				}
			}
			for (Player player : team.getPlayers().getBench().getSecond()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				if (player.isDefender()) {
					mDefenders.addView(view);
				} else if (player.isMidfielder()) {
					mMidfielders.addView(view);
				} else if (player.isForward()) {
					mForwards.addView(view);
				}
			}
			for (Player player : team.getPlayers().getBench().getThird()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				if (player.isDefender()) {
					mDefenders.addView(view);
				} else if (player.isMidfielder()) {
					mMidfielders.addView(view);
				} else if (player.isForward()) {
					mForwards.addView(view);
				}
			}

		}
	}

	/**
	 * Zero width with weight 1 makes the views in a row share its width equally; for example, four
	 * defenders get a quarter each.
	 */
	private PlayerFieldItemLayout getPlayerView(Player player) {
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);

		PlayerFieldItemLayout view = (PlayerFieldItemLayout) getLayoutInflater().inflate(
				R.layout.player_field_item, null);
		view.setLayoutParams(layout_params);
		view.setPlayer(player);
		view.setOnClickListener(onPlayerClick);

		return view;
	}

	/**
	 * This overlay copy has no layout params and no click listener; addTempPlayerToPopupScreen
	 * gives it size and position.
	 */
	private PlayerFieldItemLayout getTempPlayerView(Player player) {
		PlayerFieldItemLayout view = (PlayerFieldItemLayout) getLayoutInflater().inflate(
				R.layout.player_field_item, null);
		view.setPlayer(player);
		return view;
	}

	/**
	 * Opens the info and captain actions in a popup under the overlay copy. The copy's own cancel
	 * control closes the overlay.
	 */
	private void showPopoup(final PlayerFieldItemLayout view, int wid) {
		final PopupWindow popup = new PopupWindow(this);

		View contentView = getLayoutInflater().inflate(R.layout.player_popup, null);

		ImageView changeView = (ImageView) contentView.findViewById(R.id.change);
		ImageView info = (ImageView) contentView.findViewById(R.id.info);
		ImageView captain = (ImageView) contentView.findViewById(R.id.captain);

		view.setOnCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removePopupScreen();
			}
		});

		// The info icon turns red when the status is "injury" or "red".
		if ("injury".equals(view.getPlayer().getStatus())
				|| "red".equals(view.getPlayer().getStatus())) {
			info.setImageResource(R.drawable.ic_info_red);
		}

		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TransferActivity.this, PlayerInfoActivity.class);
				intent.putExtra("player_id", view.getPlayer().getId());
				startActivity(intent);
			}
		});

		// Closes the popup. If the player was not captain, it marks the player and redraws both
		// the copy and the field view. Tapping a player who is already captain just closes the
		// overlay.
		captain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();

				if (!view.getPlayer().isCaptain()) {
					view.getPlayer().setCaptain(true);
					view.setPlayer(view.getPlayer());
					view.getRelatedView().setPlayer(view.getPlayer());

					// clear the previous captain, wherever it is on the field
					boolean cap_changed = false;
					// Searches goalkeepers, defenders, midfielders, then forwards, and clears the
					// flag on the first other captain found. Once cap_changed is set, the later
					// rows are skipped.
					for (int i = 0; i < mGoalkeepers.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mGoalkeepers
								.getChildAt(i);
						if (pv.getPlayer().isCaptain()
								&& pv.getPlayer().getId() != view.getPlayer().getId()) {
							pv.getPlayer().setCaptain(false);
							pv.setPlayer(pv.getPlayer());
							cap_changed = true;
							break;
						}
					}
					if (!cap_changed) {
						for (int i = 0; i < mDefenders.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mDefenders
									.getChildAt(i);
							if (pv.getPlayer().isCaptain()
									&& pv.getPlayer().getId() != view.getPlayer().getId()) {
								pv.getPlayer().setCaptain(false);
								pv.setPlayer(pv.getPlayer());
								cap_changed = true;
								break;
							}
						}
					}
					if (!cap_changed) {
						for (int i = 0; i < mMidfielders.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mMidfielders
									.getChildAt(i);
							if (pv.getPlayer().isCaptain()
									&& pv.getPlayer().getId() != view.getPlayer().getId()) {
								pv.getPlayer().setCaptain(false);
								pv.setPlayer(pv.getPlayer());
								cap_changed = true;
								break;
							}
						}
					}
					if (!cap_changed) {
						for (int i = 0; i < mForwards.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mForwards
									.getChildAt(i);
							if (pv.getPlayer().isCaptain()
									&& pv.getPlayer().getId() != view.getPlayer().getId()) {
								pv.getPlayer().setCaptain(false);
								pv.setPlayer(pv.getPlayer());
								break;
							}
						}
					}

					// Goes through the setNeedUpdate override above, which refreshes before the
					// base class stores the flag.
					setNeedUpdate(true);
				} else {
					removePopupScreen();
				}

			}
		});

		popup.setContentView(contentView);

		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.player_popup_back));

		// The popup measures 125 dp by 42 dp, converted to pixels for this screen.
		int popupHeight = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 42f, getResources().getDisplayMetrics()));
		int popupWidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 125f, getResources().getDisplayMetrics()));

		popup.setWidth(popupWidth);
		popup.setHeight(popupHeight);

		// Centres the popup on the tapped view. Example: a 250 px popup over a 90 px view gives
		// xoffset −80. The popup is also raised 8 dp so it overlaps the anchor's bottom edge.
		int xoffset = 0 - (popupWidth - wid) / 2;
		int yoffset = 0
				- Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
						getResources().getDisplayMetrics()));

		// The right edge uses the copy's left edge, set directly in addTempPlayerToPopupScreen, so
		// it is valid before any layout pass.
		int right = view.getLeft() + xoffset + popupWidth;

		Point displaySize = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(displaySize);

		// keep the popup inside the screen
		if (right > displaySize.x) {
			// Shifts the popup left to stay on screen. Example: right 1100 on a 1080 px display
			// cuts xoffset by 21, so the right edge lands at 1079.
			xoffset -= right - displaySize.x + 1;
		}

		popup.showAsDropDown(view, xoffset, yoffset);

		// When the copy leaves the window, for example when removePopupScreen empties the overlay,
		// the popup is dismissed too; errors from dismiss are ignored.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewDetachedFromWindow(View v) {
				try {
					popup.dismiss();
				} catch (Exception e) {}
			}

			@Override
			public void onViewAttachedToWindow(View v) {
			}
		});

	}

	/**
	 * Places a copy of the tapped view in the overlay at the same position and hides the original.
	 * The position starts from the view's offset inside its own parent.
	 */
	private PlayerFieldItemLayout addTempPlayerToPopupScreen(View v) {
		int wid = v.getWidth();
		int hei = v.getHeight();
		int top = v.getTop();
		int left = v.getLeft();

		PlayerFieldItemLayout tempView = getTempPlayerView(((PlayerFieldItemLayout) v)
				.getPlayer());
		tempView.setRelatedView(((PlayerFieldItemLayout) v));

		// sum up offsets relative to the field layout
		View parent = (View) v.getParent();
		// Adds each ancestor's offset until the field_layout view is reached, giving coordinates
		// relative to it. If no such ancestor exists, the sum runs up to the root.
		while (parent != null && parent.getId() != R.id.field_layout) {
			top += parent.getTop();
			left += parent.getLeft();

			parent = (View) parent.getParent();
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wid, hei);
		params.setMargins(left, top, 0, 0);
		tempView.setLayoutParams(params);
		// Margins place the copy at the next layout pass; setting left and top now also lets
		// showPopoup read getLeft straight away.
		tempView.setLeft(left);
		tempView.setTop(top);

		mPopupScreen.addView(tempView);

		// INVISIBLE rather than GONE keeps the row's spacing, so the other players do not move.
		v.setVisibility(View.INVISIBLE);
		return tempView;
	}

	/**
	 * A cancelled task shows a toast. Otherwise the task's result is read, and null means success.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
			} else {
				Object result = null;
				try {
					// If get throws, the trace is printed and result stays null, so the success
					// branch runs.
					result = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == null) {
					if (task instanceof TeamPickTeamTask) {
						TeamPickTeamTask ctask = (TeamPickTeamTask) task;

						// When the task returned no team, the client keeps its current team, and
						// the rows are rebuilt either way.
						if (ctask.getTeam() != null) {
							mClient.setGameTeam(ctask.getTeam());
						}

						populateTeam();
						populatePlayers();
					}
				} else {
					// A non-null result is treated as an Exception. Its message, translated by the
					// client, is shown in a dialog with one dismiss button.
					final Exception ex = (Exception) result;
					new AlertDialog.Builder(this)
							.setMessage(mClient.translate(ex.getMessage()))
							.setNeutralButton(
									mClient.translate(getResources().getString(R.string.ok)),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		}
	}

	public interface OnDataLoadedListener {
		public void onFixturesLoaded();
		public void onTeamLoaded();
	}

}
