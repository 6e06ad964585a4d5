/*
 * Drives the team screens of GameActivity against mServer: picking a new-season squad by hand and
 * by auto-pick, changing the line-up and captain on the pitch page and on the list page, and
 * playing the triple-captain chip after a refill. Each test signs in as PHONE and acts through
 * taps on real views. It waits with idleUntil until the screen reaches a state, then compares what
 * is shown with what mServer.account(PHONE) stored. The lineUp and listLineUp helpers turn either
 * page into one string, and savedLineUp turns the stored team into the same form, so a save can be
 * checked as string equality.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalix.app.async.TeamTransfersApproveTask;
import com.cytalix.app.async.TeamTransfersTask;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;
import com.cytalix.app.widgets.PlayerListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The new-season squad, the line-up and captain on the pitch and the list, the triple-captain chip. */
public class TeamTest extends GameScreenTestBase {
	/**
	 * Account key used by every test here: each one signs in with it, and savedLineUp and the
	 * assertions read mServer.account(PHONE) to see what the server stored.
	 */
	private static final String PHONE = "0901000001";

	@Test
	public void newSeasonSquadIsPickedByHandAndAutoPickThenNamedAndSaved() throws Exception {
		startSignedIn(PHONE);
		// The season changes on the server after the first sign-in, so the app only sees it after
		// the restart below, which is what brings up the new-season squad picker.
		mServer.startNewSeason();
		final GameActivity game = restartSignedIn();
		final View squad = showing(game, PickTeamNewSeasonActivityFragment.class).getView();

		// a goalkeeper by hand
		PlayerFieldItemLayout slot = (PlayerFieldItemLayout) ((ViewGroup) squad.findViewById(R.id.goalkeepers)).getChildAt(0);
		// Tapping the first, still empty goalkeeper slot opens the picker, which is expected to be
		// filtered to goalkeepers.
		slot.performClick();
		final PickPlayerActivity pick = next(game, PickPlayerActivity.class);
		assertEquals("Goalkeeper", pick.getIntent().getStringExtra("filter"));
		final ListView list = (ListView) pick.findViewById(R.id.list);
		idleUntil("the goalkeepers to choose from", () -> !listedPlayers(list).isEmpty());
		Player keeper = listedPlayers(list).get(0);
		assertEquals("Goalkeeper", keeper.getPosition());
		// The row view is built from the adapter instead of taken from the list's children, so the
		// click does not depend on the list having been laid out.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(pick.isFinishing());
		// Robolectric does not deliver the finished picker's result by itself; handing its result
		// code to the game is what fills the tapped slot.
		shadowOf(game).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), null);
		assertEquals(keeper.getId(), slot.getPlayer().getId());

		// the rest by auto-pick, then the team is complete
		squad.findViewById(R.id.btn_autopick).performClick();
		// Auto-pick answers asynchronously; the complete button only becomes visible once every
		// slot is filled, so its visibility marks the end of the wait.
		idleUntil("a complete squad", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return squad.findViewById(R.id.btn_team_complete).getVisibility() == View.VISIBLE;
			}
		});
		squad.findViewById(R.id.btn_team_complete).performClick();
		ConfirmTeamNewSeasonActivity confirm = next(game, ConfirmTeamNewSeasonActivity.class);
		((TextView) confirm.findViewById(R.id.team_name)).setText("Second Wind");
		confirm.findViewById(R.id.btn_confirm_name).performClick();

		// Confirming the name goes through SplashScreen into a fresh GameActivity, so the pitch
		// and menu checked below are the ones loaded after the save.
		final GameActivity again = next(next(confirm, SplashScreen.class), GameActivity.class);
		View field = fieldPage(again).getView();
		JSONObject team = mServer.account(PHONE).getJSONObject("team");
		assertEquals("Second Wind", team.getString("name"));
		assertEquals("Second Wind", ((TextView) again.findViewById(R.id.menu_team_name)).getText().toString());
		// The saved squad and the shown players are compared as sets, so their order does not
		// matter; the bench is included in the shown ids so all squad members are counted.
		Set<Integer> saved = ids(team.getJSONArray("squad"));
		assertTrue(saved.contains(keeper.getId()));
		Set<Integer> shown = new TreeSet<Integer>();
		for (PlayerFieldItemLayout v : fieldPlayers(field, R.id.goalkeepers, R.id.defenders, R.id.midfielders, R.id.forwards, R.id.bench)) {
			shown.add(v.getPlayer().getId());
		}
		assertEquals(saved, shown);
	}

	@Test
	public void lineUpAndCaptainAreSetOnThePitchSavedAndReloaded() throws Exception {
		final GameActivity game = startSignedIn(PHONE);
		final View field = fieldPage(game).getView();
		ViewGroup forwards = (ViewGroup) field.findViewById(R.id.forwards);
		ViewGroup bench = (ViewGroup) field.findViewById(R.id.bench);
		// More than two children under the fixtures means the field page has finished loading, so
		// the taps below act on the loaded team.
		idleUntil("the matchweek's fixtures under the pitch", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) field.findViewById(R.id.fixtures)).getChildCount() > 2;
			}
		});

		// a forward off for the bench midfielder: every outfield bench player is offered
		List<PlayerFieldItemLayout> offered = change(field, forwards.getChildAt(0));
		// The bench holds a goalkeeper and three outfield players, so three copies are offered for
		// an outfield player.
		assertEquals(3, offered.size());
		for (PlayerFieldItemLayout candidate : offered) {
			if (candidate.getPlayer().isMidfielder()) {
				candidate.performClick();
				break;
			}
		}
		// After a forward goes off for a midfielder, one forward and five midfielders remain, and
		// the action bar buttons appear because there is now an unsaved change.
		assertEquals(1, forwards.getChildCount());
		assertEquals(5, ((ViewGroup) field.findViewById(R.id.midfielders)).getChildCount());
		assertTrue(game.findViewById(R.id.action_bar_action_buttons).isShown());

		// one forward left, the minimum: only bench forwards may replace him
		offered = change(field, forwards.getChildAt(0));
		// With only one forward on the pitch, only the two bench forwards are offered, so the
		// formation can never drop below one forward.
		assertEquals(2, offered.size());
		for (PlayerFieldItemLayout candidate : offered) {
			assertTrue(candidate.getPlayer().isForward());
		}
		// Tapping the overlay itself closes it without making a change.
		field.findViewById(R.id.popup_screen).performClick();

		// bench with bench: the first substitute and the third change places
		int first = player(bench, 1).getId(), third = player(bench, 3).getId();
		for (PlayerFieldItemLayout candidate : change(field, bench.getChildAt(1))) {
			// getRelatedView links each offered copy to the real view it stands for, which is how
			// the third substitute is found among the offered copies.
			if (candidate.getRelatedView() == bench.getChildAt(3)) {
				candidate.performClick();
			}
		}
		assertEquals(third, player(bench, 1).getId());
		assertEquals(first, player(bench, 3).getId());

		// captain, then info
		ViewGroup defenders = (ViewGroup) field.findViewById(R.id.defenders);
		defenders.getChildAt(0).performClick();
		popup().getContentView().findViewById(R.id.captain).performClick();
		assertTrue(player(defenders, 0).isCaptain());
		defenders.getChildAt(1).performClick();
		popup().getContentView().findViewById(R.id.info).performClick();
		PlayerInfoActivity info = next(game, PlayerInfoActivity.class);
		assertEquals(player(defenders, 1).getId(), info.getIntent().getIntExtra("player_id", 0));
		// Closes the overlay left open on the pitch after the info screen was started.
		field.findViewById(R.id.popup_screen).performClick();

		// The line-up and the goalkeeper view are captured before submitting; a new goalkeeper
		// view later shows the pitch was rebuilt from the server's answer, not just left as it
		// was.
		final String chosen = lineUp(field);
		final View goalkeeper = ((ViewGroup) field.findViewById(R.id.goalkeepers)).getChildAt(0);
		game.findViewById(R.id.action_bar_action_btn_submit).performClick();
		// Both conditions are needed: the server may already hold the line-up while the pitch
		// still shows views from before the submit.
		idleUntil("the line-up saved and redrawn from the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return chosen.equals(savedLineUp()) && goalkeeper != ((ViewGroup) field.findViewById(R.id.goalkeepers)).getChildAt(0);
			}
		});
		assertEquals(chosen, lineUp(field));

		// another change, then cancel: the saved line-up comes back from the server
		change(field, forwards.getChildAt(0)).get(0).performClick();
		assertNotEquals(chosen, lineUp(field));
		game.findViewById(R.id.action_bar_action_btn_cancel).performClick();
		idleUntil("the saved line-up reloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return chosen.equals(lineUp(field));
			}
		});
		// Cancel must not have written anything: the server still holds the line-up submitted
		// earlier.
		assertEquals(chosen, savedLineUp());
	}

	@Test
	public void lineUpAndCaptainAreSetFromTheListPage() throws Exception {
		final GameActivity game = startSignedIn(PHONE);
		// Captured from the pitch page before any change, to prove later that the list-page edits
		// were saved.
		final String before = lineUp(fieldPage(game).getView());
		Fragment shown = game.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View list = null;
		// The list page is a sibling of the field page inside the content fragment, found by its
		// type among the child fragments.
		for (Fragment page : shown.getChildFragmentManager().getFragments()) {
			if (page instanceof PickTeamGamePlayersListFragment) {
				list = page.getView();
			}
		}
		ViewGroup field = (ViewGroup) list.findViewById(R.id.field);
		ViewGroup bench = (ViewGroup) list.findViewById(R.id.bench);
		// rows() keeps only PlayerListItemLayout children, skipping any other views in the field
		// and bench containers.
		List<PlayerListItemLayout> fieldRows = rows(field), benchRows = rows(bench);

		// the last forward of a 4-4-2 may go for any outfield substitute, never the keeper
		PlayerListItemLayout forward = fieldRows.get(fieldRows.size() - 1);
		assertTrue(forward.getPlayer().isForward());
		forward.performClick();
		// Bench row 0 is the goalkeeper, so it is never offered for an outfield player; rows 1 to
		// 3 are.
		assertFalse(offered(benchRows.get(0)));
		for (int i = 1; i < 4; i++) {
			assertTrue(offered(benchRows.get(i)));
		}
		int sub = benchRows.get(2).getPlayer().getId(), forwardId = forward.getPlayer().getId();
		// Tapping an offered substitute swaps the two players, so each row now holds the other's
		// id.
		benchRows.get(2).performClick();
		assertEquals(sub, forward.getPlayer().getId());
		assertEquals(forwardId, benchRows.get(2).getPlayer().getId());

		// bench order: the third substitute becomes the first
		int third = benchRows.get(3).getPlayer().getId();
		// Tapping two bench rows in turn swaps them, which moves the third substitute to first.
		benchRows.get(1).performClick();
		benchRows.get(3).performClick();
		assertEquals(third, benchRows.get(1).getPlayer().getId());

		// captain: the button on the field row being changed
		PlayerListItemLayout captain = fieldRows.get(2);
		captain.performClick();
		captain.findViewById(R.id.btn_captain).performClick();
		assertTrue(captain.getPlayer().isCaptain());
		// The action bar buttons appear once there is an unsaved change, which submit then sends.
		assertTrue(game.findViewById(R.id.action_bar_action_buttons).isShown());

		game.findViewById(R.id.action_bar_action_btn_submit).performClick();
		final int captainId = captain.getPlayer().getId();
		final PlayerListItemLayout keeper = fieldRows.get(0);
		final ViewGroup rows = field;
		// Waits until the server stores the new captain and the first field row has been replaced
		// by a new view, meaning the list was redrawn from the answer.
		idleUntil("the line-up saved and redrawn from the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONObject team = mServer.account(PHONE).getJSONObject("team");
				return team.getInt("captain") == captainId && rows(rows).get(0) != keeper;
			}
		});
		JSONObject team = mServer.account(PHONE).getJSONObject("team");
		assertTrue(ids(team.getJSONArray("field")).contains(sub));
		assertEquals(third, team.getJSONObject("bench").getInt("first"));
		assertNotEquals(before, savedLineUp());
		// After the save, the list page, the stored team and the line-up string all agree.
		assertEquals(savedLineUp(), listLineUp(list));
	}

	@Test
	public void tripleCaptainIsRefusedWhenTheBalanceIsShortThenPlayedAfterARefill() throws Exception {
		// Installs a test store wired to mServer so that buyCoins on the refill screen can
		// complete a purchase.
		installPlayStore(new TestPlayStore(true), mServer);
		fieldPage(startSignedIn(PHONE));
		// 40 of the 50 coins go on the two transfer edges, through the app's own tasks
		Context context = RuntimeEnvironment.getApplication();
		assertNull(run(new TeamTransfersTask(context, new String[]{"bank", "teamlimit"},
				CytaLixClient.getInstance(null).getGameTeam().getTransfersIds())));
		assertNull(run(new TeamTransfersApproveTask(context)));
		// A restart makes the app load the reduced balance before the chip screen opens.
		GameActivity game = restartSignedIn();

		fieldPage(game).getParentFragment().getView().findViewById(R.id.btn_tp_captain).performClick();
		ConfirmChipsActivity chips = next(game, ConfirmChipsActivity.class);
		shown(chips, R.id.main);
		// The chip costs 30 and the balance is 10, so the confirm button stays hidden and only a
		// refill is possible.
		assertEquals("-30", text(chips, R.id.price));
		assertEquals("Your balance: 10", text(chips, R.id.balance));
		assertEquals(View.GONE, chips.findViewById(R.id.btn_confirm).getVisibility());
		chips.findViewById(R.id.btn_refill).performClick();

		// 100 coins bought on the balance screen, then back: the balance is read and the price asked again
		RefillBalanceActivity refill = next(chips, RefillBalanceActivity.class);
		// Buys the product at index 0 of the refill screen.
		buyCoins(refill, 0);
		awaitDialog("Payment was successfully verified");
		refill.finish();
		// Passing the refill result back to the chip screen makes it read the balance again: 10 +
		// 100 = 110, now enough for the 30-coin price.
		shadowOf(chips).receiveResult(refill.getIntent(), shadowOf(refill).getResultCode(), null);
		shown(chips, R.id.btn_confirm);
		assertEquals("Your balance: 110", text(chips, R.id.balance));
		chips.findViewById(R.id.btn_confirm).performClick();
		awaitFinish(chips);
		JSONObject account = mServer.account(PHONE);
		// 110 - 30 = 80 coins are left on the server after the chip is played.
		assertEquals(80, account.getDouble("balance"), 0.001);
		assertTrue(account.getJSONObject("team").getBoolean("tripleCaptainUsed"));

		// back on the game screen: the menu shows the balance left, the pitch the chip played
		backTo(game);
		assertEquals("80", text(game, R.id.menu_my_balance_details));
		View screen = fieldPage(game).getParentFragment().getView();
		View button = screen.findViewById(R.id.btn_tp_captain);
		assertTrue(button.isActivated());
		assertEquals(game.getString(R.string.pick_team_game_tp_captain_activated), text(screen, R.id.tp_captain_text));
		// Once the chip is activated, tapping its button again starts no confirm screen.
		button.performClick();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ helpers

	private static PickTeamGameFieldFragment fieldPage(final GameActivity game) throws Exception {
		// Returns null until the content frame shows PickTeamGameActivityFragment with a field
		// page whose bench holds four players, so the wait only ends once the team has been drawn.
		return idleUntil("the pitch with the team", new Callable<PickTeamGameFieldFragment>() {
			@Override
			public PickTeamGameFieldFragment call() {
				Fragment shown = game.getSupportFragmentManager().findFragmentById(R.id.content_frame);
				// The child fragment list is checked for null before it is iterated.
				if (!(shown instanceof PickTeamGameActivityFragment) || shown.getChildFragmentManager().getFragments() == null) {
					return null;
				}
				for (Fragment page : shown.getChildFragmentManager().getFragments()) {
					if (page instanceof PickTeamGameFieldFragment && page.getView() != null
							&& ((ViewGroup) page.getView().findViewById(R.id.bench)).getChildCount() == 4) {
						return (PickTeamGameFieldFragment) page;
					}
				}
				return null;
			}
		});
	}

	/** Taps a player, then "change": the copies offered on the overlay (the tapped one left out). */
	private static List<PlayerFieldItemLayout> change(View field, View player) {
		// Opens the player's popup and chooses change, which fills the popup_screen overlay with
		// copies of the players who may replace him.
		player.performClick();
		popup().getContentView().findViewById(R.id.change).performClick();
		ViewGroup overlay = (ViewGroup) field.findViewById(R.id.popup_screen);
		List<PlayerFieldItemLayout> offered = new ArrayList<PlayerFieldItemLayout>();
		// Starts at 1 because the overlay's first child is the tapped player's own copy.
		for (int i = 1; i < overlay.getChildCount(); i++) {
			offered.add((PlayerFieldItemLayout) overlay.getChildAt(i));
		}
		return offered;
	}

	private static Player player(ViewGroup line, int index) {
		return ((PlayerFieldItemLayout) line.getChildAt(index)).getPlayer();
	}

	private static List<PlayerListItemLayout> rows(ViewGroup list) {
		List<PlayerListItemLayout> rows = new ArrayList<PlayerListItemLayout>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof PlayerListItemLayout) {
				rows.add((PlayerListItemLayout) list.getChildAt(i));
			}
		}
		return rows;
	}

	/**
	 * A row counts as offered when its change marker is shown and it is not covered by the dark
	 * overlay.
	 */
	private static boolean offered(PlayerListItemLayout row) {
		return row.findViewById(R.id.tochange).getVisibility() == View.VISIBLE
				&& row.findViewById(R.id.black_screen).getVisibility() != View.VISIBLE;
	}

	/** The pitch as shown: the players on the field, the bench in order, the captain. */
	private static String lineUp(View field) {
		// The four outfield lines go into one field list and the bench into another, matching how
		// savedLineUp reads the stored team.
		List<Player> on = new ArrayList<Player>(), subs = new ArrayList<Player>();
		for (PlayerFieldItemLayout v : fieldPlayers(field, R.id.goalkeepers, R.id.defenders, R.id.midfielders, R.id.forwards)) {
			on.add(v.getPlayer());
		}
		for (PlayerFieldItemLayout v : fieldPlayers(field, R.id.bench)) {
			subs.add(v.getPlayer());
		}
		return lineUp(on, subs);
	}

	/** The list page as shown, in the same form. */
	private static String listLineUp(View list) {
		List<Player> on = new ArrayList<Player>(), subs = new ArrayList<Player>();
		for (PlayerListItemLayout row : rows((ViewGroup) list.findViewById(R.id.field))) {
			on.add(row.getPlayer());
		}
		for (PlayerListItemLayout row : rows((ViewGroup) list.findViewById(R.id.bench))) {
			subs.add(row.getPlayer());
		}
		return lineUp(on, subs);
	}

	/**
	 * Field ids go into a TreeSet, so line order and order within a line do not matter, while
	 * bench order is kept because it is part of the line-up. For example, field 7, 3, 9 with
	 * captain 3 and bench 12, 4 gives "field [3, 7, 9] bench [12, 4] captain 3"; captain stays 0
	 * when no field player is captain.
	 */
	private static String lineUp(List<Player> field, List<Player> bench) {
		TreeSet<Integer> on = new TreeSet<Integer>();
		int captain = 0;
		for (Player p : field) {
			on.add(p.getId());
			if (p.isCaptain()) {
				captain = p.getId();
			}
		}
		List<Integer> subs = new ArrayList<Integer>();
		for (Player p : bench) {
			subs.add(p.getId());
		}
		return "field " + on + " bench " + subs + " captain " + captain;
	}

	/**
	 * Reads the bench keys in the order gk, first, second, third so the list matches the order of
	 * the bench views on the page.
	 */
	private String savedLineUp() throws Exception {
		JSONObject team = mServer.account(PHONE).getJSONObject("team");
		JSONObject bench = team.getJSONObject("bench");
		List<Integer> subs = new ArrayList<Integer>();
		for (String place : new String[]{"gk", "first", "second", "third"}) {
			subs.add(bench.getInt(place));
		}
		return "field " + ids(team.getJSONArray("field")) + " bench " + subs + " captain " + team.getInt("captain");
	}
}
