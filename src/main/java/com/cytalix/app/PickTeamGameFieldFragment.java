/*
 * Shows the picked team as goalkeeper, defender, midfielder and forward rows plus a bench, and a
 * fixtures list, all built from the CytaLixClient singleton. Tapping a player hides it behind a
 * copy on the mPopupScreen overlay and opens a PopupWindow with info, change and, for field
 * players, captain actions. Change copies each allowed swap partner onto the overlay; tapping one
 * calls the client swap. removePopupScreen then restores the originals, moves any whose position
 * no longer fits its row, and the parent fragment is flagged to refresh its list.
 */
package com.cytalix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cytalix.app.async.WidgetsMatchDetailsTask;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.team.Team;
import com.cytalix.app.components.api.widgets.Fixtures;
import com.cytalix.app.components.api.widgets.MatchDetails;
import com.cytalix.app.components.api.widgets.fixtures.Game;
import com.cytalix.app.components.api.widgets.fixtures.GameWeek;
import com.cytalix.app.components.api.widgets.matchdetails.DetailItem;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.io.IOUtilities;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the loaded and popup-removal callbacks: onTeamLoaded and onFixturesLoaded rebuild
 * views, and onPopupRemove closes the overlay.
 */
@SuppressLint("ValidFragment")
public class PickTeamGameFieldFragment extends Fragment implements PickTeamGameActivity.OnDataLoadedListener,
		GameActivity.OnPopuMustBeRemovedListener {

	/**
	 * Set in onCreateView and used for every inflation here, so the populate and popup methods
	 * depend on onCreateView having run.
	 */
	LayoutInflater mInflater;

	/**
	 * Field rows. Besides holding views, their child counts are compared with the configured
	 * minimum per position to decide which swaps are offered.
	 */
	private ViewGroup mGoalkeepers;
	private ViewGroup mDefenders;
	private ViewGroup mMidfielders;
	private ViewGroup mForwards;

	/**
	 * A view whose parent is this group is treated as a bench player when tapped.
	 */
	private ViewGroup mBench;

	private ViewGroup mFixturesLayout;

	/**
	 * Overlay holding temporary player copies. removePopupScreen casts every child to
	 * PlayerFieldItemLayout and uses its related view, so children should only come from
	 * addTempPlayerToPopupScreen.
	 */
	private ViewGroup mPopupScreen;

	/**
	 * Both long-click listeners return false, so long presses are not consumed; they also give the
	 * drag listeners a path to this fragment.
	 */
	private OnLongClickListener onPlayerBenchLongClick = new BenchLongClickListener(this);
	
	private OnLongClickListener onPlayerLongClick = new FieldLongClickListener(this);
	
	/**
	 * Starts the popup flow for every player view built by getPlayerView.
	 */
	OnClickListener onPlayerClick = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			mPopupScreen.setVisibility(View.VISIBLE);

			// Width of the tapped view, used later to centre the popup over the copy.
			final int wid = v.getWidth();

			final PlayerFieldItemLayout tempView = addTempPlayerToPopupScreen(v);

			// The parent group decides which popup opens; the copy, not the original, becomes the
			// popup's anchor.
			if (v.getParent().equals(mBench)) {
				showPopoupBench(tempView, wid);
			} else
				showPopoup(tempView, wid);
		}
	};

	private OnClickListener onPopupScreenClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			removePopupScreen();
		}
	};

	/**
	 * Holds only field players, because populatePlayers leaves bench views out. It is cleared
	 * whenever the rows are rebuilt, and updateViews walks it.
	 */
	List<PlayerFieldItemLayout> mPlayerViews = new ArrayList<PlayerFieldItemLayout>();

	/**
	 * Popup for a field player, anchored to its overlay copy. Info opens PlayerInfoActivity,
	 * change offers bench partners, and captain moves the captaincy. The popup is dismissed when
	 * the copy leaves the window.
	 */
	private void showPopoup(final PlayerFieldItemLayout view, int wid) {

		final PopupWindow popup = new PopupWindow(getContext());

		View contentView = mInflater.inflate(R.layout.player_popup, null);
		ImageView change = (ImageView) contentView.findViewById(R.id.change);
		ImageView info = (ImageView) contentView.findViewById(R.id.info);
		ImageView captain = (ImageView) contentView.findViewById(R.id.captain);

		// Cancelling from the copy closes the whole overlay, restoring every hidden original.
		view.setOnCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removePopupScreen();
			}
		});

		// Only the statuses "injury" and "red" change the info icon; any other status, or null,
		// keeps the layout's default.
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
				getContext().startActivity(intent);
			}
		});

		change.setOnClickListener(new OnClickListener() {

			// Runs when a bench copy is tapped. The tapped copy carries the bench player and the
			// popup's copy the field player, matching the argument order of swapPlayersFeildBench.
			private OnClickListener onTempPlayerToChangeClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) v;
					Player benchPlayer = toCv.getPlayer();
					Player fieldPlayer = view.getPlayer();
					mClient.swapPlayersFeildBench(fieldPlayer, benchPlayer);
					removePopupScreen();
					((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdateList(true);
				}
			};

			@Override
			public void onClick(View v) {
				view.setChanging(true);
				popup.dismiss();

				// A goalkeeper is offered only the first goalkeeper found on the bench; the early
				// return ends the handler after adding that one copy.
				if (view.getPlayer().isGoalkeeper()) {
					for (int i = 0; i < mBench.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mBench.getChildAt(i);
						if (pv.getPlayer().isGoalkeeper()) {
							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);
							tv.setOnClickListener(onTempPlayerToChangeClick);
							return;
						}
					}
				} else if (view.getPlayer().isDefender()) {

					// min is true when the defender row holds exactly the configured minimum. Then
					// only bench defenders are offered; otherwise any outfield bench player is.
					// Example: with a minimum of 3 and 3 defenders, only bench defenders appear;
					// with 4 defenders, every non-goalkeeper on the bench does.
					boolean min = mDefenders.getChildCount() == mClient.getConfiguration().getRegisterConfig()
							.getMinPositions().getDefender();

					for (int i = 0; i < mBench.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mBench.getChildAt(i);
						Player p = pv.getPlayer();
						if (!p.isGoalkeeper() && (p.isDefender() || !min)) {
							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);
							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
				} else if (view.getPlayer().isMidfielder()) {

					// Same rule as for defenders, applied to the midfield row and its minimum.
					boolean min = mMidfielders.getChildCount() == mClient.getConfiguration().getRegisterConfig()
							.getMinPositions().getMidfielder();

					for (int i = 0; i < mBench.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mBench.getChildAt(i);
						Player p = pv.getPlayer();
						if (!p.isGoalkeeper() && (p.isMidfielder() || !min)) {
							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);
							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
				} else if (view.getPlayer().isForward()) {

					// Same rule again for the forward row.
					boolean min = mForwards.getChildCount() == mClient.getConfiguration().getRegisterConfig()
							.getMinPositions().getForward();

					for (int i = 0; i < mBench.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mBench.getChildAt(i);
						Player p = pv.getPlayer();
						if (!p.isGoalkeeper() && (p.isForward() || !min)) {
							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);
							tv.setOnClickListener(onTempPlayerToChangeClick);
						}
					}
				}
			}
		});

		// Makes this player captain and clears the flag on one other field player. Tapping a
		// player who is already captain only closes the overlay.
		captain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();

				if (!view.getPlayer().isCaptain()) {

					view.getPlayer().setCaptain(true);
					// setPlayer is called again with the same object on the copy and on the
					// original, so both views show the changed flag.
					view.setPlayer(view.getPlayer());
					view.getRelatedView().setPlayer(view.getPlayer());

					// Rows are searched in the order goalkeepers, defenders, midfielders,
					// forwards. The first other captain found is cleared and cap_changed skips the
					// later rows, so at most one earlier captain is reset; bench players are not
					// searched.
					boolean cap_changed = false;
					for (int i = 0; i < mGoalkeepers.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mGoalkeepers.getChildAt(i);
						if (pv.getPlayer().isCaptain() && pv.getPlayer().getId() != view.getPlayer().getId()) {
							pv.getPlayer().setCaptain(false);
							pv.setPlayer(pv.getPlayer());
							cap_changed = true;
							break;
						}
					}

					if (!cap_changed)
						for (int i = 0; i < mDefenders.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mDefenders.getChildAt(i);
							if (pv.getPlayer().isCaptain() && pv.getPlayer().getId() != view.getPlayer().getId()) {
								pv.getPlayer().setCaptain(false);
								pv.setPlayer(pv.getPlayer());
								cap_changed = true;
								break;
							}
						}

					if (!cap_changed)
						for (int i = 0; i < mMidfielders.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mMidfielders.getChildAt(i);
							if (pv.getPlayer().isCaptain() && pv.getPlayer().getId() != view.getPlayer().getId()) {
								pv.getPlayer().setCaptain(false);
								pv.setPlayer(pv.getPlayer());
								cap_changed = true;
								break;
							}
						}

					if (!cap_changed)
						for (int i = 0; i < mForwards.getChildCount(); i++) {
							PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mForwards.getChildAt(i);
							if (pv.getPlayer().isCaptain() && pv.getPlayer().getId() != view.getPlayer().getId()) {
								pv.getPlayer().setCaptain(false);
								pv.setPlayer(pv.getPlayer());
								break;
							}
						}

					removePopupScreen();
					((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdateList(true);
				} else
					removePopupScreen();
			}
		});

		popup.setContentView(contentView);
		popup.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.player_popup_back));

		// Popup size is fixed in dp and converted to pixels for the current density: 42 by 125 dp
		// here.
		int popupHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getContext()
				.getResources().getDisplayMetrics()));

		int popupWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getContext()
				.getResources().getDisplayMetrics()));

		popup.setWidth(popupWidth);
		popup.setHeight(popupHeight);

		// The negative x offset centres the popup on the anchor, and the minus 8 dp y offset pulls
		// it up over the anchor's lower edge. Example at density 2: popup 250 px and anchor 100 px
		// give xoffset -(250 - 100) / 2 = -75.
		int xoffset = 0 - (popupWidth - wid) / 2;
		int yoffset = 0
				- Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources()
						.getDisplayMetrics()));

		// Right edge of the popup, using the copy's left as set in field-layout coordinates by
		// addTempPlayerToPopupScreen, compared with the display width.
		int right = view.getLeft() + xoffset + popupWidth;

		Point displaySize = new Point();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getSize(displaySize);

		// Shifts the popup left so its right edge ends one pixel inside the display. Example: left
		// 950, xoffset -75 and width 250 give right 1125. On a 1080 px display, xoffset becomes
		// -75 - 46 = -121 and the right edge lands at 1079.
		if (right > displaySize.x) {
			xoffset -= (right - displaySize.x + 1);
		}

		popup.showAsDropDown(view, xoffset, yoffset);

		// Ties the popup's life to the copy: removePopupScreen's removeAllViews detaches the copy,
		// which dismisses the popup. Any exception from dismiss is ignored.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {

			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				try {
					popup.dismiss();
				} catch (Exception ignored) {
				}
				;

			}

		});
	}

	/**
	 * Bench version of the popup: 85 dp wide and with no captain action. Its change action offers
	 * field players and other bench players as partners.
	 */
	private void showPopoupBench(final PlayerFieldItemLayout view, int wid) {

		final PopupWindow popup = new PopupWindow(getContext());

		View contentView = mInflater.inflate(R.layout.player_popup_bench, null);
		ImageView change = (ImageView) contentView.findViewById(R.id.change);
		ImageView info = (ImageView) contentView.findViewById(R.id.info);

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
				getContext().startActivity(intent);
			}
		});

		change.setOnClickListener(new OnClickListener() {

			// Here the tapped copy is a field player and the popup's copy the bench player, again
			// in swapPlayersFeildBench argument order.
			private OnClickListener onTempPlayerToChangeClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) v;
					Player fieldPlayer = toCv.getPlayer();
					Player benchPlayer = view.getPlayer();
					mClient.swapPlayersFeildBench(fieldPlayer, benchPlayer);
					removePopupScreen();
					((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdateList(true);
				}
			};

			// Bench-to-bench swap, used for the copies of other bench players added at the end of
			// the change handler.
			private OnClickListener onTempPlayerToChangeBenchClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) v;
					Player fieldPlayer = toCv.getPlayer();
					Player benchPlayer = view.getPlayer();
					mClient.swapPlayersBenchBench(fieldPlayer, benchPlayer);
					removePopupScreen();
					((PickTeamGameActivityFragment) getParentFragment()).setNeedUpdateList(true);
				}
			};

			@Override
			public void onClick(View v) {
				view.setChanging(true);
				popup.dismiss();

				// Each flag is true when that field row is exactly at its configured minimum. A
				// row at its minimum is offered only to a bench player of the same position.
				boolean min_mid = mMidfielders.getChildCount() == mClient.getConfiguration().getRegisterConfig()
						.getMinPositions().getMidfielder();

				boolean min_def = mDefenders.getChildCount() == mClient.getConfiguration().getRegisterConfig()
						.getMinPositions().getDefender();

				boolean min_for = mForwards.getChildCount() == mClient.getConfiguration().getRegisterConfig()
						.getMinPositions().getForward();

				// Same-position field players are always offered; other outfield rows are offered
				// only when not at their minimum. Example: a bench defender with midfield at its
				// minimum and forwards above theirs sees defenders and forwards. A bench
				// goalkeeper sees only field goalkeepers.
				if (view.getPlayer().isGoalkeeper()) {
					for (int i = 0; i < mGoalkeepers.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mGoalkeepers.getChildAt(i);
						PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);
						tv.setOnClickListener(onTempPlayerToChangeClick);
					}
				} else if (view.getPlayer().isDefender()) {

					for (int i = 0; i < mDefenders.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mDefenders.getChildAt(i);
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

				// Outfield bench players can also trade places with each other. The player being
				// changed is skipped by id, and bench goalkeepers are never offered.
				if (!view.getPlayer().isGoalkeeper()) {
					for (int i = 0; i < mBench.getChildCount(); i++) {
						PlayerFieldItemLayout pv = (PlayerFieldItemLayout) mBench.getChildAt(i);
						Player p = pv.getPlayer();
						if (!p.isGoalkeeper() && p.getId() != view.getPlayer().getId()) {
							PlayerFieldItemLayout tv = addTempPlayerToPopupScreen(pv);
							tv.setOnClickListener(onTempPlayerToChangeBenchClick);
						}
					}
				}
			}
		});

		popup.setContentView(contentView);
		popup.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.player_popup_back));

		int popupHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getContext()
				.getResources().getDisplayMetrics()));

		int popupWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getContext()
				.getResources().getDisplayMetrics()));

		popup.setWidth(popupWidth);
		popup.setHeight(popupHeight);

		// Centring and the right-edge clamp work as in showPopoup, with the 85 dp width.
		int xoffset = 0 - (popupWidth - wid) / 2;
		int yoffset = 0
				- Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources()
						.getDisplayMetrics()));
		int right = view.getLeft() + xoffset + popupWidth;

		Point displaySize = new Point();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getSize(displaySize);

		if (right > displaySize.x) {
			xoffset -= (right - displaySize.x + 1);
		}

		popup.showAsDropDown(view, xoffset, yoffset);
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {

			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				try {
					popup.dismiss();
				} catch (Exception ignored) {
				}
				;

			}

		});
	}

	/**
	 * Places a copy of player view v on the overlay at the same spot and hides v. The position is
	 * the sum of v's top and left and those of each ancestor, up to the one with id field_layout
	 * or until no parent remains. Example: v at left 40 and top 0, in a row at left 0 and top 300
	 * directly inside field_layout, gets margins left 40 and top 300.
	 */
	private PlayerFieldItemLayout addTempPlayerToPopupScreen(View v) {

		int wid = v.getWidth();
		int hei = v.getHeight();
		int top = v.getTop();
		int left = v.getLeft();

		// v must be a PlayerFieldItemLayout. The copy is given v's player and keeps v as its
		// related view, which removePopupScreen uses to restore it.
		final PlayerFieldItemLayout tempView = getTempPlayerView(((PlayerFieldItemLayout) v).getPlayer());
		tempView.setMode(2);

		tempView.setRelatedView((PlayerFieldItemLayout) v);
		View parent = (View) v.getParent();
		while (parent != null && parent.getId() != R.id.field_layout) {
			top += parent.getTop();
			left += parent.getLeft();
			parent = (View) parent.getParent();
		}

		LayoutParams params = new LayoutParams(wid, hei);
		params.setMargins(left, top, 0, 0);
		tempView.setLayoutParams(params);
		// setLeft and setTop place the copy right away, before the next layout pass applies the
		// margins.
		tempView.setLeft(left);
		tempView.setTop(top);
		mPopupScreen.addView(tempView);

		// INVISIBLE rather than GONE keeps v's space, so the rest of its row does not shift under
		// the overlay.
		v.setVisibility(View.INVISIBLE);
		return tempView;

	}

	/**
	 * Clicking the overlay runs onPopupScreenClick, which calls removePopupScreen. The null check
	 * covers calls made before onCreateView has found the overlay.
	 */
	@Override
	public void onPopupRemove() {
		if (mPopupScreen != null) {
			mPopupScreen.performClick();
		}
	}

	/**
	 * Undoes the overlay. Each copy and its original are refreshed and the original is shown
	 * again. If a swap left the original in a row that no longer matches its player's position
	 * string, it is moved to the end of the matching row; goalkeeper and bench views are never
	 * moved. Clearing the overlay afterwards detaches the copies, which dismisses their popups.
	 */
	final void removePopupScreen() {

		for (int i = 0; i < mPopupScreen.getChildCount(); i++) {
			PlayerFieldItemLayout view = (PlayerFieldItemLayout) mPopupScreen.getChildAt(i);
			view.update();

			view.getRelatedView().setVisibility(View.VISIBLE);
			view.getRelatedView().update();

			PlayerFieldItemLayout plView = view.getRelatedView();
			Player player = plView.getPlayer();
			ViewGroup parent = (ViewGroup) plView.getParent();
			// Example: a midfield original whose player now reports "Defender" is removed from the
			// midfield row and appended to the defender row.
			switch (parent.getId()) {
			case R.id.midfielders:
				if (!player.isMidfielder()) {
					parent.removeView(plView);
					switch (player.getPosition()) {
					case "Defender":
						mDefenders.addView(plView);
						break;
					case "Forward":
						mForwards.addView(plView);
						break;
					}
				}
				break;
			case R.id.defenders:
				if (!player.isDefender()) {
					parent.removeView(plView);
					switch (player.getPosition()) {
					case "Midfielder":
						mMidfielders.addView(plView);
						break;
					case "Forward":
						mForwards.addView(plView);
						break;
					}
				}
				break;
			case R.id.forwards:
				if (!player.isForward()) {
					parent.removeView(plView);
					switch (player.getPosition()) {
					case "Defender":
						mDefenders.addView(plView);
						break;
					case "Midfielder":
						mMidfielders.addView(plView);
						break;
					}
				}
				break;
			}
		}

		mPopupScreen.removeAllViews();
		mPopupScreen.setVisibility(View.GONE);
	}

	/**
	 * Shared client from getInstance(null), taken when the fragment is constructed. Team,
	 * fixtures, configuration and both swap calls go through it.
	 */
	CytaLixClient mClient = CytaLixClient.getInstance(null);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mInflater = inflater;

		// Inflated without a parent, so the layout root's own layout parameters are not applied
		// here.
		View root = inflater.inflate(R.layout.pick_team_game_field, null);
		mGoalkeepers = (ViewGroup) root.findViewById(R.id.goalkeepers);
		mDefenders = (ViewGroup) root.findViewById(R.id.defenders);
		mMidfielders = (ViewGroup) root.findViewById(R.id.midfielders);
		mForwards = (ViewGroup) root.findViewById(R.id.forwards);

		mBench = (ViewGroup) root.findViewById(R.id.bench);
		mFixturesLayout = (ViewGroup) root.findViewById(R.id.fixtures);

		mPopupScreen = (ViewGroup) root.findViewById(R.id.popup_screen);
		mPopupScreen.setOnClickListener(onPopupScreenClick);

			// Back closes an open overlay and consumes the key; otherwise the key is left
			// unhandled for the rest of the system.
			root.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if( keyCode == KeyEvent.KEYCODE_BACK )  {
						boolean ret = false;

						if(mPopupScreen != null && mPopupScreen.getVisibility() == View.VISIBLE) {
							removePopupScreen();
							ret = true;
						}

						return ret;
					} else {
						return false;
					}
				}
			});

		return root;
	}

	/**
	 * Views are filled only after onCreateView has found every group; later loads arrive through
	 * onTeamLoaded and onFixturesLoaded.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		populatePlayers();
		populateFixtures();
	}

	/**
	 * Rebuilds the fixtures list from the client: a main header with the game week, then for each
	 * GameWeek a date header and its games. If no fixtures are loaded, the existing list is left
	 * as is. Synchronized on the fragment, so overlapping calls do not interleave their
	 * removeAllViews and addView steps.
	 */
	private synchronized void populateFixtures() {
		Fixtures fixtures = mClient.getFixtures();

		if (fixtures != null) {
			mFixturesLayout.removeAllViews();

			View main_header = mInflater.inflate(R.layout.game_week_header, null);
			TextView mh = (TextView) main_header.findViewById(R.id.text);
			mh.setText(CytaLixClient.format(getResources().getString(R.string.latest_points_matchweek),
					fixtures.getGameWeek()));

			mFixturesLayout.addView(main_header);

			for (GameWeek game_week : fixtures.getGames()) {

				View game_week_header = mInflater.inflate(R.layout.fixture_header, null);
				TextView t = (TextView) game_week_header.findViewById(R.id.text);
				String date = game_week.getDate();
				// Keeps only the trimmed text between the first and second slash: "A / B" becomes
				// "B" and "A/B/C" becomes "B".
				if (date.contains("/")) {
					date = date.split("/")[1].trim();
				}

				t.setText(date);

				mFixturesLayout.addView(game_week_header);

				boolean first = true;
				for (final Game game : game_week.getGames()) {

					// A 1 dp divider goes before every game except the first of each week.
					if (first) {
						first = false;
					} else {

						LinearLayout div = new LinearLayout(getContext());
						div.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
						div.setBackgroundColor(Color.rgb(202, 228, 244));
						mFixturesLayout.addView(div);
					}

					final View game_view = mInflater.inflate(R.layout.game_item, null);
					TextView home_name = (TextView) game_view.findViewById(R.id.home_name);
					TextView away_name = (TextView) game_view.findViewById(R.id.away_name);
					ImageView home_shirt = (ImageView) game_view.findViewById(R.id.home_shirt);
					ImageView away_shirt = (ImageView) game_view.findViewById(R.id.away_shirt);
					TextView time = (TextView) game_view.findViewById(R.id.time);

					final View match_details = game_view.findViewById(R.id.match_details);

					// Only games with a home score are expandable. A tap toggles the details
					// panel, and opening one closes any other panel among the list's children.
					if (!TextUtils.isEmpty(game.getHomeScore())) {

						game_view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								if (match_details.getVisibility() == View.VISIBLE) {
									match_details.setVisibility(View.GONE);
								} else {
									// Scans the siblings of this game view, since the games of
									// every week sit directly in the fixtures layout next to the
									// headers and dividers.
									ViewGroup parent = (ViewGroup) game_view.getParent();
									for (int i = 0; i < parent.getChildCount(); i++) {
										View ch = parent.getChildAt(i);
										if (ch instanceof LinearLayout) {
											View md = ch.findViewById(R.id.match_details);
											if (md != null)
												md.setVisibility(View.GONE);
										}
									}

									// Details are fetched once per game and cached on it. The
									// result is shown only if the fragment is still added when the
									// task returns, and a failed fetch leaves the panel closed.
									if (game.getMatchDetails() != null) {
										populateMatchDetails(game_view, game.getMatchDetails());
									} else {
										new WidgetsMatchDetailsTask(PickTeamGameFieldFragment.this.getContext(), game
												.getId()) {
											@Override
											protected void onPostExecute(Exception e) {
												super.onPostExecute(e);
												if (e == null) {
													game.setMatchDetails(getMatchDetails());
													if (PickTeamGameFieldFragment.this.isAdded())
														populateMatchDetails(game_view, game.getMatchDetails());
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

					// Postponed games show the period label in red, pre-match games the kick-off
					// time as HH:mm, and any other game the score as home:away in medium type.
					final DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);

					if ("Postponed".equals(game.getPeriod())) {
						time.setTextColor(getResources().getColor(R.color.faded_red));
						time.setText(R.string.period_postponed);
					} else if ("PreMatch".equals(game.getPeriod())) {
						time.setText(formatter.format(game.getMatchDate()));
					} else {
						time.setText(CytaLixClient.format("%s:%s", game.getHomeScore(), game.getAwayScore()));
						time.setTypeface(EPLFormat.getRobotoMedium(getContext()));
					}

					// Shirt images are looked up by each team's alias inside the image address.
					IOUtilities.setDrawableToImageView(getContext(), home_shirt,
							"https://static.kitstore.example/static/design/shirts/android/" + game.getHomeAlias()
									+ "@2x.png");
					IOUtilities.setDrawableToImageView(getContext(), away_shirt,
							"https://static.kitstore.example/static/design/shirts/android/" + game.getAwayAlias()
									+ "@2x.png");

					mFixturesLayout.addView(game_view);
				}

			}
		}

	}

	/**
	 * Fills the home and away columns of a game's details panel, each detail title followed by its
	 * player names at 13 sp, then shows the panel. Both columns are cleared first, so a repeated
	 * call does not duplicate entries.
	 */
	private void populateMatchDetails(View game_view, MatchDetails matchDetails) {

		View match_details = game_view.findViewById(R.id.match_details);
		ViewGroup home_details = (ViewGroup) game_view.findViewById(R.id.home_details);
		ViewGroup away_details = (ViewGroup) game_view.findViewById(R.id.away_details);

		Typeface titleTF = EPLFormat.getRobotoLight(getContext());
		Typeface playerTF = EPLFormat.getRobotoRegular(getContext());

		home_details.removeAllViews();
		away_details.removeAllViews();

		int _4dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics()));
		int _8dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
				.getDisplayMetrics()));
		int titleTopPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
				.getDisplayMetrics()));

		for (DetailItem item : matchDetails.getHome()) {
			TextView title = new TextView(getContext());
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			title.setTextColor(getResources().getColor(R.color.black));
			title.setTypeface(titleTF);
			title.setText(item.getTitle());
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			home_details.addView(title);
			title.setPadding(0, titleTopPadding, 0, 0);

			for (String player : item.getPlayers()) {
				TextView pview = new TextView(getContext());
				pview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				pview.setTextColor(getResources().getColor(R.color.turquoise_blue));
				pview.setTypeface(playerTF);
				pview.setText(player);
				pview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				pview.setPadding(0, 0, 0, 0);
				home_details.addView(pview);

			}
		}

		for (DetailItem item : matchDetails.getAway()) {
			TextView title = new TextView(getContext());
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			title.setTextColor(getResources().getColor(R.color.black));
			title.setTypeface(titleTF);
			title.setText(item.getTitle());
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			away_details.addView(title);
			title.setPadding(0, titleTopPadding, 0, 0);

			for (String player : item.getPlayers()) {
				TextView pview = new TextView(getContext());
				pview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				pview.setTextColor(getResources().getColor(R.color.turquoise_blue));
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
	 * Rebuilds every row from the client's team; with no team loaded, nothing changes. The overlay
	 * is cleared first because its copies point at the views that are about to be dropped.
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
			mBench.removeAllViews();
			mPlayerViews.clear();

			for (Player player : team.getPlayers().getField().getGoalkeepers()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mGoalkeepers.addView(view);
				mPlayerViews.add(view);
			}

			for (Player player : team.getPlayers().getField().getDefenders()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mDefenders.addView(view);
				mPlayerViews.add(view);
			}

			for (Player player : team.getPlayers().getField().getMidfielders()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mMidfielders.addView(view);
				mPlayerViews.add(view);
			}

			for (Player player : team.getPlayers().getField().getForwards()) {
				PlayerFieldItemLayout view = getPlayerView(player);
				mForwards.addView(view);
				mPlayerViews.add(view);
			}

			// Bench order is goalkeepers, then the first, second and third bench groups, as the
			// client lists them.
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

	/**
	 * Width 0 with weight 1 shares the row width equally, so four players in a 400 px row get 100
	 * px each. Players with an empty bench value get the field long-click listener, the others the
	 * bench one.
	 */
	private PlayerFieldItemLayout getPlayerView(Player player) {
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		PlayerFieldItemLayout view = (PlayerFieldItemLayout) mInflater.inflate(R.layout.player_field_item, null);
		view.setLayoutParams(layout_params);
		view.setMode(2);
		view.setPlayer(player);
		view.setOnClickListener(onPlayerClick);

		if (TextUtils.isEmpty(player.getBench())) {
			view.setOnLongClickListener(onPlayerLongClick);
		} else {
			view.setOnLongClickListener(onPlayerBenchLongClick);
		}

		return view;
	}

	/**
	 * Copy for the overlay with only its player set; callers set its mode, related view, position
	 * and click handling.
	 */
	private PlayerFieldItemLayout getTempPlayerView(Player player) {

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

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Refreshes field player views only, since bench views are not in mPlayerViews.
	 */
	private void updateViews() {
		for (PlayerFieldItemLayout pv : mPlayerViews) {
			pv.update();
		}

	}

	/**
	 * Drag shadow that draws a bitmap snapshot of the dragged view, with the touch point at its
	 * centre.
	 */
	private static class MyDragShadowBuilder extends View.DragShadowBuilder {

		/**
		 * Static, so every instance draws the snapshot of whichever shadow was built last.
		 */
		private static Drawable shadow;

		public MyDragShadowBuilder(View v) {
			super(v);
			shadow = new ColorDrawable(Color.LTGRAY);

			// The snapshot is taken at construction; a view with zero width or height makes
			// createBitmap throw IllegalArgumentException.
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.draw(c);

			shadow = new BitmapDrawable(v.getResources(), b);
		}

		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {

			int width = getView().getWidth();
			int height = getView().getHeight();

			shadow.setBounds(0, 0, width, height);

			size.set(width, height);
			// Example: a 120 by 80 view gives a 120 by 80 shadow touched at (60, 40).
			touch.set(width / 2, height / 2);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			shadow.draw(canvas);
		}

	}

	/**
	 * Hooks into the parent fragment's pager, id content, but only if the parent's view already
	 * exists; getParentFragment must not return null here. Selecting page 0 later refreshes the
	 * field views.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getParentFragment().getView() != null) {
			((ViewPager) getParentFragment().getView().findViewById(R.id.content))
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {

							// Waits 100 ms on a pool thread, then runs updateViews on the main
							// thread in onPostExecute.
							AsyncTask upd = new AsyncTask() {
								@Override
								protected void onPostExecute(Object o) {
									updateViews();
								}

								@Override
								protected Object doInBackground(Object[] params) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									return null;
								}
							};

							// Only page 0 starts the refresh; other pages do nothing.
							switch (position) {
							case 0:
								upd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								break;

							}

						}

						@Override
						public void onPageScrollStateChanged(int state) {

						}
					});
		}

	}

}
