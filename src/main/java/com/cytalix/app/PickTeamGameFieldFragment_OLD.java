/*
 * Builds a team-picking screen: rows for goalkeepers, defenders, midfielders and forwards, a bench
 * row and a fixtures list, all filled from the team and fixtures cached in the client. Tapping a
 * player puts a copy of its view on an overlay at the same spot, hides the original and opens a
 * popup menu with info, change and, for field players, captain actions. Change shows the eligible
 * swap partners as more copies on the overlay, and tapping one asks the client to swap the two
 * players and flags the parent fragment for an update. The overlay is closed by tapping it, by the
 * back key or by the cancel action on a copy. The container fields and inflater set in
 * onCreateView must exist before any populate or popup call, and the loaded-data callbacks rebuild
 * the views.
 */
package com.cytalix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * Suppresses lint's fragment-constructor check, which the constructor taking a BaseActivity would
 * trip.
 */
@SuppressLint({ "ValidFragment", "ValidFragment" })
public class PickTeamGameFieldFragment_OLD extends Fragment implements
		PickTeamGameActivity.OnDataLoadedListener {

	// Supplies the team, fixtures, position minimums and the swap operation; set by the
	// one-argument constructor or by onAttach.
	CytaLixClient mClient;
	// Used to build popups and divider views and to start the player info screen.
	Context mContext;

	// Only read when picking the typeface for a played game's score.
	private BaseActivity mActivity;

	// Child counts of these rows are compared with the configured minimum per position to decide
	// which swaps to offer.
	private ViewGroup mGoalkeepers;
	private ViewGroup mDefenders;
	private ViewGroup mMidfielders;
	private ViewGroup mForwards;
	// Holds bench players in the order populatePlayers adds them; a click's parent being this view
	// selects the bench menu.
	private ViewGroup mBench;
	private ViewGroup mFixturesLayout;
	// Overlay that holds copies of player views while a selection is open; each child is a
	// PlayerFieldItemLayout whose related view is the hidden original, which removePopupScreen
	// relies on.
	private ViewGroup mPopupScreen;

	// Kept from onCreateView; every later inflate in this class uses it.
	LayoutInflater mInflater;

	// Set on every player view by getPlayerView, so it runs for field and bench players alike.
	View.OnClickListener onPlayerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The overlay is shown before the copy is added so the copy appears at once.
			mPopupScreen.setVisibility(View.VISIBLE);

			// The original's width is used to center the popup; the copy gets the same width
			// through its layout params.
			int wid = v.getWidth();
			PlayerFieldItemLayout tempView = addTempPlayerToPopupScreen(v);

			// Bench players get the smaller menu without the captain action.
			if (v.getParent().equals(mBench)) {
				showPopoupBench(tempView, wid);
			} else {
				showPopoup(tempView, wid);

			}
		}
	};

	// Opens the field-player menu anchored to the copy and wires its info, change and captain
	// actions.
	private void showPopoup(final PlayerFieldItemLayout view, final int wid) {
		final PopupWindow pw = new PopupWindow(mContext);
		View cv = mInflater.inflate(R.layout.player_popup, null);

		final ImageView change = (ImageView) cv.findViewById(R.id.change);
		final ImageView info = (ImageView) cv.findViewById(R.id.info);
		final ImageView captain = (ImageView) cv.findViewById(R.id.captain);

		// Tapping the cancel control on the copy closes the whole overlay and shows the originals
		// again.
		view.setOnCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removePopupScreen();
			}
		});

		// Only the statuses "injury" and "red" change the info icon; any other status keeps the
		// layout's default icon.
		if ("injury".equals(view.getPlayer().getStatus())) {
			info.setImageResource(R.drawable.ic_info_red);
		} else if ("red".equals(view.getPlayer().getStatus())) {
			info.setImageResource(R.drawable.ic_info_suspend);
		}

		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PlayerInfoActivity.class);
				intent.putExtra("player_id", view.getPlayer().getId());
				mContext.startActivity(intent);
			}
		});

		change.setOnClickListener(new OnClickListener() {
			// Runs when a bench candidate copy is tapped; here v is the bench copy and view is the
			// field player being replaced.
			private OnClickListener onTempPlayerToChangeClick = new OnClickListener() {

				@Override
				public void onClick(View v) {
					PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) v;
					Player benchPlayer = toCv.getPlayer();
					Player fieldPlayer = view.getPlayer();

					// The fragment does not redraw itself after the swap; it only marks the parent
					// fragment as needing an update.
					mClient.swapPlayersFeildBench(fieldPlayer, benchPlayer);
					((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdate(true);
				}
			};

			public void onClick(View v) {

				// The popup closes, but the overlay stays with the field copy marked as changing,
				// and candidate copies are added next to it.
				view.setChanging(true);

				pw.dismiss();

				// true when the line is already at its minimum size, so only same-position players may come in
				boolean enable;

				// A field goalkeeper can only swap with a bench goalkeeper, and the break limits
				// the offer to the first one found.
				if (view.getPlayer().isGoalkeeper()) {


					for (int i = 0;	i < mBench.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mBench.getChildAt(i);

						if (pv.getPlayer().isGoalkeeper()) {


							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

							tv.setOnClickListener(onTempPlayerToChangeClick);

							break;
						}
					}
					
				} else if (view.getPlayer().isDefender()) {
					// enable is true when the defender row is at its minimum; then only bench
					// defenders are offered, otherwise any outfield bench player. Example: minimum
					// 3 and 3 on the field gives defenders only, while 4 on the field lets in
					// midfielders and forwards as well.
					enable = (mDefenders.getChildCount() == mClient.getConfiguration().getRegisterConfig().getMinPositions().getDefender());
					for (int i = 0; i < mBench.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mBench.getChildAt(i);
						Player p = pv.getPlayer();
						if (!(p.isGoalkeeper()) && (p.isDefender() || !(enable))) {
		
							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);
		
							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
					
				} else if (view.getPlayer().isMidfielder()) {
					// Same rule for midfielders: at the minimum only a bench midfielder may
					// replace one.
					enable = (mMidfielders.getChildCount() == mClient
							.getConfiguration().getRegisterConfig()
							.getMinPositions().getMidfielder());
					for (int i = 0; i < mBench.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mBench
								.getChildAt(i);
						Player p = pv.getPlayer();
						if (!(p.isGoalkeeper())
								&& (p.isMidfielder() || !(enable))) {

							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
				} else if (view.getPlayer().isForward()) {
					// Same rule for forwards; a player matching none of the four positions gets no
					// candidates, leaving only its own copy on the overlay.
					enable = (mForwards.getChildCount() == mClient.getConfiguration().getRegisterConfig().getMinPositions().getForward());
					for (int i = 0; i < mBench.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mBench.getChildAt(i);
						Player p = pv.getPlayer();
						if (!(p.isGoalkeeper()) && (p.isForward() || !(enable))) {
		
							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);
		
							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
				}
			
			}
		});

		// Makes the tapped field player captain and clears the flag on whichever other field
		// player held it.
		captain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				if (!view.getPlayer().isCaptain()) {
					// The flag is set on the shared Player object and both the copy and the hidden
					// original are refreshed so each shows it.
					view.getPlayer().setCaptain(true);
					view.setPlayer(view.getPlayer());
					view.getRelatedView().setPlayer(view.getPlayer());

					// Rows are searched in order goalkeepers, defenders, midfielders, forwards,
					// and the scan stops at the first other captain found; comparing ids skips the
					// new captain's own original in its row.
					boolean cap_changed = false;

					for (int i = 0; i < mGoalkeepers.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mGoalkeepers
								.getChildAt(i);
						if (pv.getPlayer().isCaptain()
								&& pv.getPlayer().getId() != view.getPlayer()
										.getId()) {
							pv.getPlayer().setCaptain(false);
							pv.setPlayer(pv.getPlayer());
							cap_changed = true;
							break;
						}
					}

					if (!cap_changed)
						for (int i = 0; i < mDefenders.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mDefenders
									.getChildAt(i);
							if (pv.getPlayer().isCaptain()
									&& pv.getPlayer().getId() != view.getPlayer()
											.getId()) {
								pv.getPlayer().setCaptain(false);
								pv.setPlayer(pv.getPlayer());
								cap_changed = true;
								break;
							}
						}

					if (!cap_changed)
						for (int i = 0; i < mMidfielders.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mMidfielders
									.getChildAt(i);
							if (pv.getPlayer().isCaptain()
									&& pv.getPlayer().getId() != view.getPlayer()
											.getId()) {
								pv.getPlayer().setCaptain(false);
								pv.setPlayer(pv.getPlayer());
								cap_changed = true;
								break;
							}
						}

					// The forward row is searched last, so it does not set cap_changed.
					if (!cap_changed)
						for (int i = 0; i < mForwards.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mForwards
									.getChildAt(i);
							if (pv.getPlayer().isCaptain()
									&& pv.getPlayer().getId() != view.getPlayer()
											.getId()) {
								pv.getPlayer().setCaptain(false);
								pv.setPlayer(pv.getPlayer());
								break;
							}
						}

					((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdate(true);

				} else {
					// Tapping captain on the player who is already captain only closes the
					// overlay.
					removePopupScreen();
				}
			}
		});

		// Popup content and background are set before its size and position are worked out.
		pw.setContentView(cv);

		pw.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.player_popup_back));

		// Sizes are given in dp and turned into pixels by display density; at density 2 the popup
		// is 250 by 84 pixels.
		final int popupHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, mContext.getResources().getDisplayMetrics()));
		final int popupWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, mContext.getResources().getDisplayMetrics()));

		pw.setWidth(popupWidth);
		pw.setHeight(popupHeight);

		// Centers the popup over the player: popup 250 and player 100 pixels wide give xoffset
		// -75; yoffset moves it up 8dp, 16 pixels at density 2.
		int xoffset = 0 - (popupWidth - wid) / 2;
		int yoffset = 0 - Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics()));
		// view.getLeft() is the copy's left set by addTempPlayerToPopupScreen, so right estimates
		// the popup's right edge for comparison with the screen width.
		int right = view.getLeft() + xoffset + popupWidth;

		Point displaySize = new Point();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getSize(displaySize);

		// keep the popup inside the right edge of the screen
		if (right > displaySize.x) {
			// Example with a 1080-pixel screen, left 950, xoffset -75 and width 250: right is
			// 1125, so xoffset becomes -75 - 45 - 1 = -121.
			xoffset = xoffset - ((right - displaySize.x)) - 1;
		}

		pw.showAsDropDown(view, xoffset, yoffset);

		// When the copy leaves the window, as when the overlay is cleared, the popup is dismissed
		// with it; any exception from dismiss is ignored.
		view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
			
			@Override
			public void onViewDetachedFromWindow(View v) {
				try {pw.dismiss();} catch(Exception e) {}
			}
			
			@Override
			public void onViewAttachedToWindow(View v) {
			}
		});
		
	}

	// Bench-player menu: same build as showPopoup with no captain action and an 85dp wide popup.
	private void showPopoupBench(final PlayerFieldItemLayout view, final int wid) {
		final PopupWindow pw = new PopupWindow(mContext);
		View cv = mInflater.inflate(R.layout.player_popup_bench, null);

		final ImageView change = (ImageView) cv.findViewById(R.id.change);
		final ImageView info = (ImageView) cv.findViewById(R.id.info);

		view.setOnCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removePopupScreen();
			}
		});

		if ("injury".equals(view.getPlayer().getStatus())) {
			info.setImageResource(R.drawable.ic_info_red);
		} else if ("red".equals(view.getPlayer().getStatus())) {
			info.setImageResource(R.drawable.ic_info_suspend);
		}

		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PlayerInfoActivity.class);
				intent.putExtra("player_id", view.getPlayer().getId());
				mContext.startActivity(intent);
			}
		});

		change.setOnClickListener(new OnClickListener() {
			// Here the tapped candidate is a field player and view is the bench player, so the
			// arguments are swapped to keep the field player first.
			private OnClickListener onTempPlayerToChangeClick = new OnClickListener() {

				@Override
				public void onClick(View v) {
					PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) v;
					Player fieldPlayer = toCv.getPlayer();
					Player benchPlayer = view.getPlayer();

					mClient.swapPlayersFeildBench(fieldPlayer, benchPlayer);
					((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdate(true);
				}
			};

			public void onClick(View v) {

				view.setChanging(true);

				pw.dismiss();

				// Each flag is true when that outfield row is at its minimum; such a row can only
				// trade with a player of its own position, so it is left out of cross-position
				// offers.
				boolean min_mid = (mMidfielders.getChildCount() == mClient.getConfiguration().getRegisterConfig().getMinPositions().getMidfielder());
				boolean min_def = (mDefenders.getChildCount() == mClient.getConfiguration().getRegisterConfig().getMinPositions().getDefender());
				boolean min_for = (mForwards.getChildCount() == mClient.getConfiguration().getRegisterConfig().getMinPositions().getForward());

				// A bench goalkeeper is offered every field goalkeeper and nothing else.
				if (view.getPlayer().isGoalkeeper()) {
					for (int i = 0; i < mGoalkeepers.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mGoalkeepers.getChildAt(i);

						PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

						tv.setOnClickListener(onTempPlayerToChangeClick);
					}
				} else if (view.getPlayer().isDefender()) {
					// Same-position players are always offered, since a like-for-like swap leaves
					// row counts unchanged.
					for (int i = 0; i < mDefenders.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mDefenders.getChildAt(i);

						PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

						tv.setOnClickListener(onTempPlayerToChangeClick);
					}
					// Example: a bench defender with midfielders at their minimum sees defenders
					// and, if forwards are above theirs, forwards but no midfielders.
					if (!min_mid) {
						for (int i = 0; i < mMidfielders.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mMidfielders.getChildAt(i);

							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
					if (!min_for) {
						for (int i = 0; i < mForwards.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mForwards.getChildAt(i);

							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
				} else if (view.getPlayer().isMidfielder()) {
					for (int i = 0; i < mMidfielders.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mMidfielders.getChildAt(i);

						PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

						tv.setOnClickListener(onTempPlayerToChangeClick);
					}
					// Defenders are offered for a bench midfielder only when the defender row is
					// above its minimum.
					if (!min_def) {
						for (int i = 0; i < mDefenders.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mDefenders.getChildAt(i);

							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
					if (!min_for) {
						for (int i = 0; i < mForwards.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mForwards.getChildAt(i);

							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
				} else if (view.getPlayer().isForward()) {
					// A bench forward always sees field forwards, then midfielders and defenders
					// only where their rows are above minimum.
					for (int i = 0; i < mForwards.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mForwards.getChildAt(i);

						PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

						tv.setOnClickListener(onTempPlayerToChangeClick);
					}
					if (!min_mid) {
						for (int i = 0; i < mMidfielders.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mMidfielders.getChildAt(i);

							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
					if (!min_def) {
						for (int i = 0; i < mDefenders.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mDefenders.getChildAt(i);

							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);

							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
				}
						
			}
		});
		
		pw.setContentView(cv);

		pw.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.player_popup_back));

		final int popupHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, mContext.getResources().getDisplayMetrics()));
		// Narrower than the field menu since it shows two actions instead of three.
		final int popupWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, mContext.getResources().getDisplayMetrics()));

		pw.setWidth(popupWidth);
		pw.setHeight(popupHeight);

		int xoffset = 0 - (popupWidth - wid) / 2;
		int yoffset = 0 - Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics()));
		int right = view.getLeft() + xoffset + popupWidth;

		Point displaySize = new Point();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getSize(displaySize);

		// keep the popup inside the right edge of the screen
		if (right > displaySize.x) {
			xoffset = xoffset - ((right - displaySize.x)) - 1;
		}

		pw.showAsDropDown(view, xoffset, yoffset);
		
		view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
			
			@Override
			public void onViewDetachedFromWindow(View v) {
				try {pw.dismiss();} catch(Exception e) {}
			}
			
			@Override
			public void onViewAttachedToWindow(View v) {
			}
		});
		

	}

	// Makes a copy of a player view on the overlay at the original's position, hides the original,
	// links the copy to it through the related view and returns the copy.
	private PlayerFieldItemLayout addTempPlayerToPopupScreen(View v) {
		final int wid = v.getWidth();
		final int hei = v.getHeight();

		int top = v.getTop();
		int left = v.getLeft();

		PlayerFieldItemLayout pv = (PlayerFieldItemLayout)v;

		final PlayerFieldItemLayout tempView = getTempPlayerView(pv.getPlayer());
		// Uses the same mode as the views made by getPlayerView.
		tempView.setMode(2);
		tempView.setRelatedView(pv);

		View parent = (View) v.getParent();

		// accumulate offsets up to the field layout so the copy lands over the original
		while (parent != null && parent.getId() != R.id.field_layout) {
			top = top + parent.getTop();
			left = left + parent.getLeft();
			parent = (View) parent.getParent();
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wid, hei);
		params.setMargins(left, top, 0, 0);
		tempView.setLayoutParams(params);

		// Setting left and top right away lets showPopoup read getLeft before a layout pass runs.
		tempView.setLeft(left);
		tempView.setTop(top);

		mPopupScreen.addView(tempView);
		// INVISIBLE rather than GONE keeps the original's space so the row does not reflow behind
		// the overlay.
		v.setVisibility(View.INVISIBLE);
		return tempView;
	}

	// The fragment can take the hosting activity at construction. A system re-creation uses the
	// no-argument constructor, and onAttach then fills in the same fields.
	public PickTeamGameFieldFragment_OLD() {
	}

	// Fills the context, activity and client at once, so onAttach leaves them as they are.
	public PickTeamGameFieldFragment_OLD(BaseActivity context) {
		mContext = context;
		mActivity = context;
		mClient = CytaLixClient.getInstance(mContext);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (mClient == null && context instanceof BaseActivity) {
			mContext = context;
			mActivity = (BaseActivity) context;
			mClient = CytaLixClient.getInstance(mContext);
		}
	}

	// Shows every original again through each copy's related view before clearing the overlay;
	// clearing detaches the copies, which in turn dismisses any popup anchored to them.
	private void removePopupScreen() {
		for (int i = 0; i < mPopupScreen.getChildCount(); i++) {
			PlayerFieldItemLayout view = (PlayerFieldItemLayout) mPopupScreen.getChildAt(i);
			view.getRelatedView().setVisibility(View.VISIBLE);
		}
		mPopupScreen.removeAllViews();
		mPopupScreen.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View root = inflater.inflate(R.layout.pick_team_game_field, null);

		mGoalkeepers = (ViewGroup) root.findViewById(R.id.goalkeepers);
		mDefenders = (ViewGroup) root.findViewById(R.id.defenders);
		mMidfielders = (ViewGroup) root.findViewById(R.id.midfielders);
		mForwards = (ViewGroup) root.findViewById(R.id.forwards);
		mBench = (ViewGroup) root.findViewById(R.id.bench);
		mFixturesLayout = (ViewGroup) root.findViewById(R.id.fixtures);
		mPopupScreen = (ViewGroup) root.findViewById(R.id.popup_screen);
		// A tap on the empty overlay area cancels the selection.
		mPopupScreen.setOnClickListener(onPopupScreenClick);
		root.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Back is consumed only while the overlay is visible; otherwise false lets normal
				// back handling go ahead.
				if (keyCode == KeyEvent.KEYCODE_BACK && mPopupScreen != null && mPopupScreen.getVisibility() == View.VISIBLE) {
					removePopupScreen();
					handled = true;
				}
				return handled;
			}

		});

		return root;
	}

	// Assigned when the instance is created, so it exists before onCreateView uses it.
	private OnClickListener onPopupScreenClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			removePopupScreen();
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Draws from whatever the client holds now; onTeamLoaded and onFixturesLoaded redraw when
		// new data arrives.
		populatePlayers();
		populateFixtures();
	}

	// Synchronized so calls on this instance don't interleave; with no fixtures the list is left
	// as it was.
	private synchronized void populateFixtures() {
		Fixtures fixtures = mClient.getFixtures();
		if (fixtures != null) {
			mFixturesLayout.removeAllViews();
			for (GameWeek game_week : fixtures.getGames()) {
				// Each game week adds a header with its date, then its games with a 1dp line
				// between them and none before the first.
				View game_week_header = mInflater.inflate(R.layout.game_week_header, null);
				TextView t = (TextView) game_week_header.findViewById(R.id.text);
				t.setText(game_week.getDate());
				mFixturesLayout.addView(game_week_header);
				boolean first = true;
				for (Game game : game_week.getGames()) {
					if (first) {
						first = false;
					} else {
						LinearLayout div = new LinearLayout(mContext);
						div.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
						div.setBackgroundColor(Color.rgb(202, 228, 244));
						mFixturesLayout.addView(div);
					}
					View game_view = mInflater.inflate(R.layout.game_item, null);
					TextView home_name = (TextView) game_view.findViewById(R.id.home_name);
					TextView away_name = (TextView) game_view.findViewById(R.id.away_name);

					ImageView home_shirt = (ImageView) game_view.findViewById(R.id.home_shirt);
					ImageView away_shirt = (ImageView) game_view.findViewById(R.id.away_shirt);
					TextView time = (TextView) game_view.findViewById(R.id.time);
					home_name.setText(game.getHome());
					away_name.setText(game.getAway());
					// Kickoff time is shown as hours and minutes in the device's default time
					// zone.
					DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
					// Postponed shows a red label, PreMatch shows the kickoff time, and any other
					// period shows the score "home:away" in a medium typeface.
					if ("Postponed".equals(game.getPeriod())) {
						time.setTextColor(getResources().getColor(R.color.faded_red));
						time.setText(R.string.period_postponed);
					} else if ("PreMatch".equals(game.getPeriod())) {
						time.setText(formatter.format(game.getMatchDate()));
					} else {
						time.setText(CytaLixClient.format("%s:%s", game.getHomeScore(), game.getAwayScore()));
						time.setTypeface(EPLFormat.getRobotoMedium(mActivity));
					}
					
					// Shirt images are fetched from a remote address built from each team's alias.
					IOUtilities.setDrawableToImageView(mContext, home_shirt, 
							"https://static.fantasy-app.example/static/design/shirts/android/"+game.getHomeAlias()+"@2x.png");
					IOUtilities.setDrawableToImageView(mContext, away_shirt, 
							"https://static.fantasy-app.example/static/design/shirts/android/"+game.getAwayAlias()+"@2x.png");
					
					mFixturesLayout.addView(game_view);
				}
			}

		}
	}

	// With no team the views stay as they were; otherwise the overlay and all rows are cleared and
	// rebuilt.
	private void populatePlayers() {
		Team team = mClient.getGameTeam();
		if (team != null) {
			// The overlay can be cleared without restoring originals because the rows holding them
			// are cleared too.
			mPopupScreen.removeAllViews();
			mPopupScreen.setVisibility(View.GONE);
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
	
			// Bench order is goalkeepers, then the first, second and third groups, and the bench
			// menu scans children in that order.
			for (Player player : team.getPlayers().getBench().getGoalkeepers()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mBench.addView(view);
			}
	
			for (Player player : team.getPlayers().getBench().getFirst()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mBench.addView(view);
			}
			for (Player player : team.getPlayers().getBench().getSecond()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mBench.addView(view);
			}
			for (Player player : team.getPlayers().getBench().getThird()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mBench.addView(view);
			}
		}
	}

	private PlayerFieldItemLayout getPlayerView(Player player) {
		// Zero width with weight 1 splits each row evenly; four defenders each get a quarter of
		// the width.
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		PlayerFieldItemLayout view = (PlayerFieldItemLayout) mInflater.inflate(R.layout.player_field_item, null);
		view.setLayoutParams(layout_params);
		view.setMode(2);
		view.setPlayer(player);
		view.setOnClickListener(onPlayerClick);

		return view;
	}

	private PlayerFieldItemLayout getTempPlayerView(Player player) {
		// The copy gets no layout params or click handler here; addTempPlayerToPopupScreen and the
		// menu code add them.
		PlayerFieldItemLayout view = (PlayerFieldItemLayout) mInflater.inflate(R.layout.player_field_item, null);
		view.setPlayer(player);

		return view;
	}

	@Override
	public void onFixturesLoaded() {
		populateFixtures();
	}

	@Override
	public void onTeamLoaded() {
		populatePlayers();
	}
}
