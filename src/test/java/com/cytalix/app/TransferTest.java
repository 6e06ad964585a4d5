/*
 * Exercises the transfers screen and the replacement picker against mServer: selling squad
 * players, picking replacements within the budget and the three-per-club limit, buying the budget
 * and team-limit edges, refilling the balance from the confirm screen, and paying for transfers
 * beyond the free ones. A typical path is transfers() to open the squad, sell() to mark players,
 * picker() to submit and open PickPlayerGameActivity, candidate() and tap() to fill open slots,
 * then confirm() to reach ConfirmChangesActivity, whose confirm button sends the changes. After
 * each flow the test compares the server's stored account with what the menu and the squad show.
 * candidate() reads the app's Team from CytaLixClient, so it reflects the sales and picks made so
 * far.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.cytalix.app.async.TeamTripleCapainApproveTask;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.team.Team;
import com.cytalix.app.components.api.widgets.players.FilterItem;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;
import com.cytalix.app.widgets.PlayerTransferItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Transfers, the edges bought with them, and refilling the balance from a confirm screen. */
public class TransferTest extends GameScreenTestBase {
	/**
	 * Account key shared by these tests for signing in and for reading the stored account back
	 * from mServer.
	 */
	private static final String PHONE = "0901000002";

	@Test
	public void transferSellsAndBuysAndShowsWhatTheServerApplied() throws Exception {
		GameActivity game = startSignedIn(PHONE);
		View screen = transfers(game);
		// Before any matchweek has been played, the free-transfer count shows the infinity sign.
		assertEquals("\u221E", text(game, R.id.ft));
		List<PlayerFieldItemLayout> squad = squad(screen);

		// two marked to sell, one of them taken back
		PlayerFieldItemLayout out = cheapest(squad, "Forward", null), kept = cheapest(squad, "Defender", null);
		// sell toggles: the second tap on kept takes its sale back, so only out stays marked as
		// deleted.
		sell(out);
		sell(kept);
		sell(kept);
		assertTrue(out.getPlayer().isDeleted());
		assertFalse(kept.getPlayer().isDeleted());

		// the replacement list holds forwards only; one within the budget and the club limit
		PickPlayerGameActivity pick = picker(game);
		List<Player> offered = offered(pick);
		for (Player p : offered) {
			assertEquals("Forward", p.getPosition());
		}
		// The money for the replacement is the current budget plus the sold forward's price, since
		// that sale frees it.
		Player in = candidate(pick, squad, null, CytaLixClient.getInstance(null).getTeamStatus().getTeamBudget() + out.getPlayer().getPrice());
		// One sale leaves 14 of 15 players; filling the open slot brings the count back to 15.
		assertTrue(text(pick, R.id.matchweek).endsWith("Players: 14/15"));
		tap(pick, in);
		assertEquals(in, slot(pick, 0).getPlayer());
		assertTrue(text(pick, R.id.matchweek).endsWith("Players: 15/15"));

		// a tap on Confirm before the server's check has arrived does nothing
		ConfirmChangesActivity confirm;
		// Both taps happen while this thread holds mServer's monitor, and settle() runs only after
		// the block ends; the confirm screen is built by hand from the intent the picker started.
		synchronized (mServer) {
			pick.findViewById(R.id.action_bar_action_btn_submit).performClick();
			confirm = Robolectric.buildActivity(ConfirmChangesActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
			confirm.findViewById(R.id.btn_confirm).performClick();
		}
		settle();
		assertFalse(confirm.isFinishing());
		shown(confirm, R.id.btn_confirm);
		// With unlimited free transfers the change costs nothing.
		assertEquals("0", text(confirm, R.id.price));
		confirm.findViewById(R.id.btn_confirm).performClick();
		awaitFinish(confirm);

		JSONObject account = mServer.account(PHONE);
		JSONArray saved = account.getJSONObject("team").getJSONArray("squad");
		backTo(game);
		List<Integer> shownIds = new ArrayList<Integer>();
		for (PlayerFieldItemLayout v : squad(screen)) {
			shownIds.add(v.getPlayer().getId());
		}
		assertEquals(15, shownIds.size());
		// Every id the server stored must appear among the 15 players shown after returning to the
		// game screen.
		for (int i = 0; i < saved.length(); i++) {
			assertTrue(shownIds.contains(saved.getInt(i)));
		}
		assertTrue(shownIds.contains(in.getId()));
		assertEquals(15, account.getJSONObject("team").getInt("freeTransfers"));
		assertEquals("Unlimited transfers", text(game, R.id.menu_transfers_details));
		// The budget the app holds after the transfer matches the bank the server stored.
		assertEquals(account.getJSONObject("team").getDouble("bank"), CytaLixClient.getInstance(null).getTeamStatus().getTeamBudget(), 0.001);
		// No coins were spent, so the menu still shows the starting balance of 50.
		assertEquals("50", text(game, R.id.menu_my_balance_details));
	}

	@Test
	public void edgesBoughtWithATransferArePricedByTheServerAndPaidAfterARefill() throws Exception {
		installPlayStore(new TestPlayStore(true), mServer);
		startSignedIn(PHONE);
		// Plays the triple captain through the app's own task, spending 30 of the 50 coins, so 20
		// are left for the edges.
		assertNull(run(new TeamTripleCapainApproveTask(RuntimeEnvironment.getApplication())));
		GameActivity game = restartSignedIn();
		View screen = transfers(game);
		// Each edge is bought with its button and the dialog that follows; two edges of 20 each
		// show as -40 coins.
		buyEdge(screen, R.id.plus_budget);
		buyEdge(screen, R.id.plus_tl);
		assertEquals(View.GONE, screen.findViewById(R.id.plus_budget).getVisibility());
		assertEquals("4", text(game, R.id.tl));
		assertEquals("-40", text(game, R.id.coins));

		// two more from the club the squad has most of: four from one club, allowed by the edge
		List<PlayerFieldItemLayout> squad = squad(screen);
		String club = mostCommonClub(squad);
		// Example: if the most common club has 2 players, more is 2, so two players from other
		// clubs are sold and two from the club are picked, making 4.
		int more = 4 - count(squad, club);
		sellOutside(squad, club, more);
		PickPlayerGameActivity pick = picker(game);
		select(pick, R.id.spinner_team_filter, clubFilter(squad, club));
		for (int i = 0; i < more; i++) {
			// With a club given, candidate ignores the budget argument and returns the cheapest
			// open-slot player of that club.
			tap(pick, candidate(pick, squad, club, 0));
		}
		assertEquals(more, filled(pick));

		// the edges priced by the server, more than the 20 coins left: only a refill is offered
		ConfirmChangesActivity confirm = confirm(pick);
		shown(confirm, R.id.btn_refill);
		assertTrue(confirm.findViewById(R.id.bank_increase).isShown());
		assertEquals("-20", text(confirm, R.id.bank_increase_price));
		assertEquals("-20", text(confirm, R.id.team_limit_increase_price));
		assertEquals("-40", text(confirm, R.id.price));
		assertEquals(View.GONE, confirm.findViewById(R.id.btn_confirm).getVisibility());
		assertEquals("Your Balance: 20", text(confirm, R.id.balance));

		// refill: 100 coins bought on the balance screen, then back: the balance is read again
		confirm.findViewById(R.id.btn_refill).performClick();
		RefillBalanceActivity refill = next(confirm, RefillBalanceActivity.class);
		buyCoins(refill, 0);
		awaitDialog("Payment was successfully verified");
		refill.finish();
		shadowOf(confirm).receiveResult(refill.getIntent(), shadowOf(refill).getResultCode(), null);
		shown(confirm, R.id.btn_confirm);
		assertEquals(View.GONE, confirm.findViewById(R.id.btn_refill).getVisibility());
		// 20 + 100 = 120 after the refill, enough for the 40 the edges cost.
		assertEquals("Your Balance: 120", text(confirm, R.id.balance));
		confirm.findViewById(R.id.btn_confirm).performClick();
		awaitFinish(confirm);

		JSONObject account = mServer.account(PHONE);
		JSONObject team = account.getJSONObject("team");
		// 120 - 40 = 80 coins are left on the server.
		assertEquals(80, account.getDouble("balance"), 0.001);
		assertTrue(team.getBoolean("bankEdgeUsed"));
		assertTrue(team.getBoolean("teamLimitEdgeUsed"));
		backTo(game);
		// Four players from one club stay in the squad, which the team-limit edge allows.
		assertEquals(4, count(squad(screen), club));
		assertEquals(View.GONE, screen.findViewById(R.id.plus_tl).getVisibility());
		assertEquals(team.getDouble("bank"), CytaLixClient.getInstance(null).getTeamStatus().getTeamBudget(), 0.001);
		assertEquals("80", text(game, R.id.menu_my_balance_details));
	}

	@Test
	public void replacementOverTheBudgetOrPastTheClubLimitIsRefused() throws Exception {
		GameActivity game = startSignedIn(PHONE);
		View screen = transfers(game);
		List<PlayerFieldItemLayout> squad = squad(screen);
		String club = mostCommonClub(squad);
		// Frees slots outside the club so the club can be filled further; sells 4 minus the club's
		// current count.
		sellOutside(squad, club, 4 - count(squad, club));
		PickPlayerGameActivity pick = picker(game);

		// the club filled up to its limit, then one more from it is refused
		select(pick, R.id.spinner_team_filter, clubFilter(squad, club));
		// Picks from the club until it has three players, the most candidate() treats as allowed
		// without an edge; the next tap must be refused.
		for (int n = count(squad, club); n < 3; n++) {
			tap(pick, candidate(pick, squad, club, 0));
		}
		int filled = filled(pick);
		tap(pick, candidate(pick, squad, club, 0));
		// The refused tap leaves the number of filled slots unchanged and shows the
		// too-many-from-one-club message with the club's name.
		assertEquals(filled, filled(pick));
		awaitDialog(pick.getString(R.string.e_max_from_one_team, clubName(squad, club))).dismiss();

		// the dearest player left costs more than the money left: refused
		select(pick, R.id.spinner_team_filter, "");
		select(pick, R.id.spinner_sort_filter, "price");
		// The first offered player after sorting by price is tapped; it costs more than the money
		// left, so the slot count stays the same.
		tap(pick, offered(pick).get(0));
		assertEquals(filled, filled(pick));
		awaitDialog(pick.getString(R.string.e_not_enough_money)).dismiss();
		// Submit with open slots neither finishes the picker nor starts another screen.
		pick.findViewById(R.id.action_bar_action_btn_submit).performClick();
		assertFalse(pick.isFinishing());
		assertNull(shadowOf(pick).getNextStartedActivity());
	}

	@Test
	public void transferBeyondTheFreeOnesIsCharged() throws Exception {
		startSignedIn(PHONE);
		mServer.playMatchweek();
		GameActivity game = restartSignedIn();
		View screen = transfers(game);
		// After one matchweek there is one free transfer; the first sale uses it, leaving 0.
		assertEquals("1", text(game, R.id.ft));
		List<PlayerFieldItemLayout> squad = squad(screen);
		sell(cheapest(squad, "Forward", null));
		assertEquals("0", text(game, R.id.ft));
		// A sale beyond the free ones asks for confirmation, then counts as one extra transfer
		// costing 10 coins.
		cheapest(squad, "Midfielder", null).performClick();
		popup().getContentView().findViewById(R.id.delete).performClick();
		dialogWith(R.id.btn_confirm).findViewById(R.id.btn_confirm).performClick();
		assertEquals("1", text(game, R.id.et));
		assertEquals("-10", text(game, R.id.coins));

		PickPlayerGameActivity pick = picker(game);
		// The money for replacements is the budget plus the prices of every player marked as
		// deleted; each pick then lowers it, so the second pick fits what is left after the first.
		double budget = CytaLixClient.getInstance(null).getTeamStatus().getTeamBudget();
		for (PlayerFieldItemLayout v : squad) {
			budget += v.getPlayer().isDeleted() ? v.getPlayer().getPrice() : 0;
		}
		for (int i = 0; i < 2; i++) {
			Player in = candidate(pick, squad, null, budget);
			tap(pick, in);
			budget -= in.getPrice();
		}
		ConfirmChangesActivity confirm = confirm(pick);
		shown(confirm, R.id.btn_confirm);
		// The confirm screen shows the one extra transfer and its price of 10.
		assertEquals("(1)", text(confirm, R.id.transfers_text));
		assertEquals("-10", text(confirm, R.id.price));
		confirm.findViewById(R.id.btn_confirm).performClick();
		awaitFinish(confirm);

		JSONObject account = mServer.account(PHONE);
		// 50 - 10 = 40 coins left, and no free transfers remain.
		assertEquals(40, account.getDouble("balance"), 0.001);
		assertEquals(0, account.getJSONObject("team").getInt("freeTransfers"));
		backTo(game);
		assertEquals("40", text(game, R.id.menu_my_balance_details));
		assertEquals("0 free transfers", text(game, R.id.menu_transfers_details));
	}

	// ------------------------------------------------------------------ helpers

	/** The transfers screen from the menu, once it shows the squad. */
	private static View transfers(GameActivity game) throws Exception {
		// Waits until all 15 squad players are drawn before returning the screen.
		final View screen = openFromMenu(game, R.id.menu_transfers, TransferActivityFragment.class).getView();
		idleUntil("the squad", () -> squad(screen).size() == 15);
		return screen;
	}

	private static List<PlayerFieldItemLayout> squad(View screen) {
		// Collects the four outfield and goalkeeper lines, which hold the whole squad of 15 on
		// this screen.
		return fieldPlayers(screen, R.id.goalkeepers, R.id.defenders, R.id.midfielders, R.id.forwards);
	}

	/** Taps a player and "delete" (again to take the sale back). */
	private static void sell(PlayerFieldItemLayout player) {
		// The delete choice toggles the sale, so a second call on the same player takes it back.
		player.performClick();
		popup().getContentView().findViewById(R.id.delete).performClick();
	}

	private static void buyEdge(View screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		dialogWith(R.id.btn_confirm).findViewById(R.id.btn_confirm).performClick();
	}

	/** The cheapest squad player of a position, outside the given club. */
	private static PlayerFieldItemLayout cheapest(List<PlayerFieldItemLayout> squad, String position, String notClub) {
		// Returns null when no player has that position; with notClub null no club is excluded,
		// and on equal prices the first one found is kept.
		PlayerFieldItemLayout best = null;
		for (PlayerFieldItemLayout v : squad) {
			Player p = v.getPlayer();
			if (p.getPosition().equals(position) && !p.getTeamAlias().equals(notClub)
					&& (best == null || p.getPrice() < best.getPlayer().getPrice())) {
				best = v;
			}
		}
		return best;
	}

	/**
	 * Counts each player's club against the best so far; on a tie the club met first is kept, and
	 * an empty squad gives null.
	 */
	private static String mostCommonClub(List<PlayerFieldItemLayout> squad) {
		String club = null;
		for (PlayerFieldItemLayout v : squad) {
			if (club == null || count(squad, v.getPlayer().getTeamAlias()) > count(squad, club)) {
				club = v.getPlayer().getTeamAlias();
			}
		}
		return club;
	}

	private static int count(List<PlayerFieldItemLayout> squad, String club) {
		int n = 0;
		for (PlayerFieldItemLayout v : squad) {
			n += v.getPlayer().getTeamAlias().equals(club) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Returns the display name of the first squad player from that club, or null if there is none.
	 */
	private static String clubName(List<PlayerFieldItemLayout> squad, String club) {
		for (PlayerFieldItemLayout v : squad) {
			if (v.getPlayer().getTeamAlias().equals(club)) {
				return v.getPlayer().getTeamName();
			}
		}
		return null;
	}

	/** The view filter id of a club, looked up by its name in the served filter. */
	private static String clubFilter(List<PlayerFieldItemLayout> squad, String club) {
		// The served filter is matched by display name because the squad only carries the club's
		// alias and name, not its filter id.
		for (FilterItem item : CytaLixClient.getInstance(null).getPlayerFilter().getView()) {
			if (item.getName().equals(clubName(squad, club))) {
				return item.getId();
			}
		}
		throw new AssertionError("no filter for " + club);
	}

	/** Sells the cheapest forward, midfielder, defender (in turn) outside the club: as many as asked. */
	private static void sellOutside(List<PlayerFieldItemLayout> squad, String club, int how) {
		// Sells from each position in turn, one per position, so how must not exceed 3.
		String[] positions = {"Forward", "Midfielder", "Defender"};
		for (int i = 0; i < how; i++) {
			sell(cheapest(squad, positions[i], club));
		}
	}

	/** Submit on the transfers screen: the replacement picker, once it lists players. */
	private static PickPlayerGameActivity picker(GameActivity game) throws Exception {
		// Submit on the transfers screen opens the picker; the wait ends once its list holds
		// players.
		game.findViewById(R.id.action_bar_action_btn_submit).performClick();
		final PickPlayerGameActivity pick = next(game, PickPlayerGameActivity.class);
		idleUntil("players to choose from", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !offered(pick).isEmpty();
			}
		});
		return pick;
	}

	private static List<Player> offered(PickPlayerGameActivity pick) {
		return listedPlayers((ListView) pick.findViewById(R.id.list));
	}

	/**
	 * The first offered player for a slot still open and new to the team: within the money and
	 * the club limit, or, when a club is given, the cheapest of that club whatever the limit.
	 */
	private static Player candidate(PickPlayerGameActivity pick, List<PlayerFieldItemLayout> squad, String club, double budget) {
		// Club counts are built from the players added during this transfer and the squad players
		// not marked as deleted, so a sold player no longer counts against his club.
		Team team = CytaLixClient.getInstance(null).getGameTeam();
		Map<String, Integer> clubs = new HashMap<String, Integer>();
		List<Player> all = new ArrayList<Player>(team.getAddedPlayers());
		for (PlayerFieldItemLayout v : squad) {
			if (!v.getPlayer().isDeleted()) {
				all.add(v.getPlayer());
			}
		}
		for (Player p : all) {
			// Example: two kept players from one club plus one added from it give that club a
			// count of 3, which rules out a fourth pick.
			clubs.put(p.getTeamAlias(), clubs.containsKey(p.getTeamAlias()) ? clubs.get(p.getTeamAlias()) + 1 : 1);
		}
		Player best = null;
		ViewGroup picked = (ViewGroup) pick.findViewById(R.id.picked);
		for (Player p : offered(pick)) {
			boolean open = false;
			for (int i = 0; i < picked.getChildCount(); i++) {
				PlayerTransferItemLayout slot = (PlayerTransferItemLayout) picked.getChildAt(i);
				// A player fits only if some slot of his position is still empty; players already
				// in the team are skipped.
				open |= slot.getPlayer() == null && slot.getPosition().equals(p.getPosition());
			}
			if (!open || team.hasPlayer(p)) {
				continue;
			}
			// With no club given, the first player within the budget and with fewer than three
			// from his club is returned at once.
			if (club == null && p.getPrice() <= budget && (!clubs.containsKey(p.getTeamAlias()) || clubs.get(p.getTeamAlias()) < 3)) {
				return p;
			}
			if (club != null && p.getTeamAlias().equals(club) && (best == null || p.getPrice() < best.getPrice())) {
				best = p;
			}
		}
		// Returns the cheapest player found for the given club, or null when no offered player
		// fits.
		return best;
	}

	private static void tap(PickPlayerGameActivity pick, Player player) {
		ListView list = (ListView) pick.findViewById(R.id.list);
		// The player is found by equality in the currently offered list; the assertion fails if he
		// is not listed.
		int index = offered(pick).indexOf(player);
		assertTrue("a player to tap", index >= 0);
		// The row view comes from the adapter, so the click works even if the row is not laid out.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
	}

	private static PlayerTransferItemLayout slot(PickPlayerGameActivity pick, int index) {
		return (PlayerTransferItemLayout) ((ViewGroup) pick.findViewById(R.id.picked)).getChildAt(index);
	}

	private static int filled(PickPlayerGameActivity pick) {
		int n = 0;
		ViewGroup picked = (ViewGroup) pick.findViewById(R.id.picked);
		for (int i = 0; i < picked.getChildCount(); i++) {
			n += ((PlayerTransferItemLayout) picked.getChildAt(i)).getPlayer() != null ? 1 : 0;
		}
		return n;
	}

	/** Chooses a spinner entry by its filter id and waits for the list to load again. */
	private static void select(final PickPlayerGameActivity pick, int spinner, String id) throws Exception {
		// Records the list before the change and waits until it differs and is not empty, so the
		// assertions after select see the reloaded list.
		Spinner s = (Spinner) pick.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++) {
			if (((FilterItem) s.getItemAtPosition(i)).getId().equals(id)) {
				final List<Player> before = offered(pick);
				s.setSelection(i);
				idleUntil("the list loaded again", new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return !offered(pick).equals(before) && !offered(pick).isEmpty();
					}
				});
				settle();
				return;
			}
		}
		throw new AssertionError("no filter " + id);
	}

	/** Submit on the picker: the confirm screen. */
	private static ConfirmChangesActivity confirm(PickPlayerGameActivity pick) throws Exception {
		// Submitting must finish the picker before the confirm screen is taken as its next
		// activity.
		pick.findViewById(R.id.action_bar_action_btn_submit).performClick();
		assertTrue(pick.isFinishing());
		return next(pick, ConfirmChangesActivity.class);
	}
}
