/*
 * Drives registration end to end under Robolectric. The squad screen opens a player picker for a
 * slot, and the tapped row comes back as an activity result. Auto-pick fills the remaining slots,
 * and ConfirmTeamActivity then takes a team name, a phone and password, and an SMS code before the
 * splash and game screens open. One test calls Team's add methods directly to see which
 * EplException code each squad rule raises. The tests share the fixed PHONE, so the server's SMS
 * code and stored account are looked up by it. Filters must be loaded before a picker opens, and a
 * picker's list must be idle before its rows are read.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytalix.app.async.WidgetsGetPlayersTask;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.widgets.Team;
import com.cytalix.app.components.api.widgets.players.FilterItem;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.settings.components.RegisterConfig;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Registration: the squad (PickTeamActivity, PickPlayerActivity, Team), then ConfirmTeamActivity's three steps. */
public class RegisterTest extends AppTestBase {
	/**
	 * Number entered in the phone step; mServer.lastSmsCode and mServer.account are both looked up
	 * by it, so every test here uses this one value.
	 */
	private static final String PHONE = "7700900123";

	/**
	 * Runs before every test so the app holds RECEIVE_SMS when sms() broadcasts an incoming
	 * message.
	 */
	@Before
	public void allowSms() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
	}

	/**
	 * Builds the squad both ways: a goalkeeper picked by hand into slot 1 and a defender into slot
	 * 0, then auto-pick for the rest. The client's Team ids are then compared with the squad the
	 * server saved.
	 */
	@Test
	public void squadPickedByHandAndByAutoPickIsRegisteredAndTheGameOpens() throws Exception {
		LoginActivity login = startSignedOut();
		login.findViewById(R.id.btn_play_now).performClick();
		PickTeamActivity pick = next(login, PickTeamActivity.class);
		ViewGroup goalkeepers = (ViewGroup) pick.findViewById(R.id.goalkeepers);
		ViewGroup defenders = (ViewGroup) pick.findViewById(R.id.defenders);

		// a goalkeeper of one club, through the picker's club filter
		PickPlayerActivity picker = openPicker(pick, goalkeepers, 1);
		Spinner view = (Spinner) picker.findViewById(R.id.spinner_team_filter);
		// Index 3 of the club filter is any one club; its name is read back from the selected
		// FilterItem, so the row check does not depend on which club that is.
		view.setSelection(3);
		String club = ((FilterItem) view.getSelectedItem()).getName();
		// Passes only when every listed row is a goalkeeper of that club, so rows left from the
		// unfiltered list cannot satisfy it.
		rows(picker, "the club's goalkeepers", rows -> {
			for (Player p : rows) if (!club.equals(p.getTeamName()) || !p.isGoalkeeper()) return false;
			return true;
		});
		// pickRow delivers the result to pick, after which slot 1 on the goalkeeper line must hold
		// exactly the tapped player.
		Player keeper = pickRow(pick, picker, 0);
		assertEquals(keeper, ((PlayerFieldItemLayout) goalkeepers.getChildAt(1)).getPlayer());

		// a cheap defender from the second page of the list
		picker = openPicker(pick, defenders, 0);
		((Spinner) picker.findViewById(R.id.spinner_team_filter)).setSelection(0);
		Spinner price = (Spinner) picker.findViewById(R.id.spinner_score_filter);
		// The last entry of the price filter is chosen; its id parses as the maximum price that
		// cheapDefenders checks each row against.
		price.setSelection(price.getCount() - 1);
		double max = Double.parseDouble(((FilterItem) price.getSelectedItem()).getId());
		// The first page must hold at least 20 rows so that the list can be scrolled to its end.
		rows(picker, "a page", rows -> rows.size() >= 20 && cheapDefenders(rows, max));
		ListView list = (ListView) picker.findViewById(R.id.list);
		int shown = list.getCount();
		// Selecting the last row scrolls to the end of the list; the next check then waits until
		// the count grows past shown, proving a second page arrived.
		list.setSelection(shown - 1);
		rows(picker, "the next page", rows -> rows.size() > shown && cheapDefenders(rows, max));
		// Row shown + 1 lies on the second page; with 20 rows shown, index 21 is the second row
		// loaded after scrolling.
		Player defender = pickRow(pick, picker, shown + 1);
		assertEquals(defender, ((PlayerFieldItemLayout) defenders.getChildAt(0)).getPlayer());

		pick.findViewById(R.id.btn_autopick).performClick();
		// The complete button shows only once auto-pick has filled the remaining slots.
		idleUntil("the auto-picked rest", () -> pick.findViewById(R.id.btn_team_complete).getVisibility() == View.VISIBLE);
		// The ids are read here, while the squad is final, to compare with what the server stores
		// after joining.
		int[] ids = CytaLixClient.getInstance(null).getTeam().getIds();
		pick.findViewById(R.id.btn_team_complete).performClick();
		ConfirmTeamActivity confirm = next(pick, ConfirmTeamActivity.class);
		((Spinner) confirm.findViewById(R.id.country_list)).setSelection(1);
		// The country was set to index 1 before the name step, and its prefix is then expected to
		// read +44.
		toCodeStep(confirm, "Harbour Ten");
		assertEquals("+44", ((TextView) confirm.findViewById(R.id.prefix)).getText().toString());

		// The message wraps the server's latest code for PHONE; the next assertion checks that the
		// app copied that code into the field from the broadcast.
		sms("Your code is " + mServer.lastSmsCode(PHONE));
		assertEquals(mServer.lastSmsCode(PHONE), ((TextView) confirm.findViewById(R.id.register_code)).getText().toString());
		confirm.findViewById(R.id.btn_join).performClick();
		// Joining passes through the splash screen on the way to the game.
		next(next(confirm, SplashScreen.class), GameActivity.class);

		// A non-empty access token shows the session was saved.
		assertFalse(TextUtils.isEmpty(PublicSettings.getSecurePreferenseString("access_token", confirm)));
		JSONObject account = mServer.account(PHONE);
		assertEquals(PHONE, account.getString("phone"));
		assertEquals(2, account.getInt("country"));
		assertEquals("Harbour Ten", account.getString("teamName"));
		Set<Integer> stored = ids(account.getJSONObject("team").getJSONArray("squad"));
		Set<Integer> picked = new HashSet<>();
		for (int id : ids) picked.add(id);
		// A set of 15 ids means no player appears twice; a duplicate would shrink the set and fail
		// here.
		assertEquals(15, picked.size());
		assertEquals(picked, stored);
		// The two hand-picked players must survive auto-pick.
		assertTrue(stored.contains(keeper.getId()) && stored.contains(defender.getId()));
	}

	/**
	 * Calls Team's add methods directly with players fetched from the API, and reads each rule's
	 * EplException code through refused(). Then it walks cheapest-first players into the squad
	 * until one no longer fits the bank.
	 */
	@Test
	public void teamRefusesPlayersThatBreakTheSquadRules() throws Exception {
		LoginActivity login = startSignedOut();
		login.findViewById(R.id.btn_play_now).performClick();
		PickTeamActivity pick = next(login, PickTeamActivity.class);
		CytaLixClient client = CytaLixClient.getInstance(null);
		idleUntil("the player filters", () -> client.getPlayerFilter() != null);
		// One club from the loaded filters; its id narrows the fetch below to that club's players.
		FilterItem club = client.getPlayerFilter().getView().get(1);
		List<Player> clubPlayers = players("total_score", club.getId());
		Team team = client.getTeam();
		Player keeper = first(clubPlayers, "Goalkeeper"), defender = first(clubPlayers, "Defender");
		// A defender offered for a goalkeeper slot is refused with the wrong-position code, and
		// the slot stays free for the keeper added next.
		assertEquals(EplException.ERROR_CODE_WRONG_POSITION, refused(team, "Goalkeeper", defender, 0));
		assertTrue(team.addGoalkeeper(pick, keeper, 0));
		assertTrue(team.addDefender(pick, defender, 0));
		assertTrue(team.addMidfielder(pick, first(clubPlayers, "Midfielder"), 0));
		// After three players from one club, a fourth from that club is refused, whatever his
		// position.
		assertEquals(EplException.ERROR_CODE_MAX_FROM_ONE_TEAM, refused(team, "Forward", first(clubPlayers, "Forward"), 0));

		// the picker shows that refusal and stays open for another choice
		PickPlayerActivity picker = openPicker(pick, (ViewGroup) pick.findViewById(R.id.forwards), 0);
		((Spinner) picker.findViewById(R.id.spinner_team_filter)).setSelection(1);
		// rows() rules out an empty list before running this check, so get(0) always has a row to
		// read.
		rows(picker, "the club's forwards", rows -> club.getName().equals(rows.get(0).getTeamName()));
		shadowOf((ListView) picker.findViewById(R.id.list)).performItemClick(0);
		// The expected text is the app's own string with the club name filled in.
		awaitDialog(CytaLixClient.format(picker.getString(R.string.e_max_from_one_team), club.getName())).dismiss();
		assertFalse(picker.isFinishing());
		// The refusal added nobody, so the squad still holds the three players from above.
		assertEquals(3, team.getCount());

		// Players from other clubs, so the one-club limit reached above does not interfere.
		Player otherKeeper = notFrom(club, players("price", "Goalkeeper")).get(0);
		Player otherDefender = notFrom(club, players("price", "Defender")).get(0);
		assertTrue(team.addGoalkeeper(pick, otherKeeper, 1));
		// With slot 1 now filled, a second add into it is refused with the position-limit code
		// rather than as a duplicate.
		assertEquals(EplException.ERROR_CODE_MAX_POSITION, refused(team, "Goalkeeper", otherKeeper, 1));
		// Removing clears the slot, so the same player can be added there again.
		team.removeGoalkeeper(1);
		assertNull(team.getGoalkeepersArr()[1]);
		assertTrue(team.addGoalkeeper(pick, otherKeeper, 1));
		assertTrue(team.addDefender(pick, otherDefender, 1));
		// The same defender offered for free slot 2 is refused as already in the team.
		assertEquals(EplException.ERROR_CODE_PLAYER_ALREADY_IN_TEAM, refused(team, "Defender", otherDefender, 2));

		// the dearest players that position and club leave room for, until the budget is spent
		RegisterConfig rules = client.getConfiguration().getRegisterConfig();
		// Set only when a player costs more than the bank allows; the final assertion requires the
		// loop to reach that case.
		boolean overBudget = false;
		for (Player p : notFrom(club, players("price"))) {
			int slot = freeSlot(team, p);
			// Skips players with no free slot at their position, already in the squad, or from a
			// club at its limit, so the only refusal left possible is the budget.
			if (slot < 0 || team.hasPlayer(p) || !team.checkMaxFromOneTeam(p, rules.getMaxFromOneTeam())) continue;
			double spent = team.getTotalPrice();
			// For example, 95.0 spent plus a 6.0 player is 101.0, over a start bank of 100.0, so
			// that player must be refused.
			if (spent + p.getPrice() > rules.getStartBank()) {
				assertEquals(EplException.ERROR_CODE_NO_ENOUGH_MONEY, refused(team, p.getPosition(), p, slot));
				// A refused player must leave the total price unchanged.
				assertEquals(spent, team.getTotalPrice(), 0.001);
				overBudget = true;
				break;
			}
			// Under the bank, refused must return 0, meaning Team took the player.
			assertEquals(0, refused(team, p.getPosition(), p, slot));
		}
		assertTrue(overBudget);
	}

	/**
	 * A team name already used by another account is refused even in different case, and step 1
	 * stays open. A wrong code then leaves step 3 open, starts no screen, and saves neither token
	 * nor account.
	 */
	@Test
	public void confirmRefusesATakenTeamNameAndAWrongCode() throws Exception {
		ConfirmTeamActivity confirm = confirmWithAutoPickedSquad();
		// Creates an account named Harbour Nine; the lower-case entry below checks that the name
		// match ignores case.
		registerSignedOut("912345678", "Harbour Nine", "secret1");
		((TextView) confirm.findViewById(R.id.team_name)).setText("harbour nine");
		confirm.findViewById(R.id.btn_confirm_name).performClick();
		awaitDialog("This team name is already taken").dismiss();
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.step_1).getVisibility());

		toCodeStep(confirm, "Harbour Ten");
		// Picks a code that always differs from the one sent: if the real code is 12345, 54321 is
		// entered instead.
		String wrong = "12345".equals(mServer.lastSmsCode(PHONE)) ? "54321" : "12345";
		((TextView) confirm.findViewById(R.id.register_code)).setText(wrong);
		confirm.findViewById(R.id.btn_join).performClick();
		awaitDialog("Wrong code").dismiss();
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.step_3).getVisibility());
		assertNull(shadowOf(confirm).getNextStartedActivity());
		assertTrue(TextUtils.isEmpty(PublicSettings.getSecurePreferenseString("access_token", confirm)));
		assertNull(mServer.account(PHONE));
	}

	/**
	 * While the countdown runs, the resend button is invisible. Each finished countdown shows the
	 * attempts left: 2 after the first, 1 after one resend. A code entered afterwards still joins.
	 */
	@Test
	public void aNewCodeCanBeAskedForOnlyWhenTheCountdownIsOver() throws Exception {
		ConfirmTeamActivity confirm = confirmWithAutoPickedSquad();
		toCodeStep(confirm, "Harbour Ten");
		TextView info = (TextView) confirm.findViewById(R.id.text_request_code_info);
		View again = confirm.findViewById(R.id.btn_request_code_again);
		String seconds = confirm.getString(R.string.confirm_team_request_code_seconds);
		// Matched against every second from 1 to 60, since the exact second showing when the check
		// runs can vary.
		idleUntil("the countdown", () -> IntStream.rangeClosed(1, 60)
				.anyMatch(left -> info.getText().toString().equals(CytaLixClient.format(seconds, left))));
		assertEquals(View.INVISIBLE, again.getVisibility());

		String attempts = confirm.getString(R.string.confirm_team_request_code_attempts);
		waitOutTheCountdown(confirm);
		assertEquals(CytaLixClient.format(attempts, 2), info.getText().toString());
		again.performClick();
		// Resending restarts the countdown, which hides the button again.
		idleUntil("the countdown to start again", () -> again.getVisibility() == View.INVISIBLE);
		waitOutTheCountdown(confirm);
		assertEquals(CytaLixClient.format(attempts, 1), info.getText().toString());

		((TextView) confirm.findViewById(R.id.register_code)).setText(mServer.lastSmsCode(PHONE));
		confirm.findViewById(R.id.btn_join).performClick();
		next(confirm, SplashScreen.class);
	}

	/**
	 * The countdown compares the wall clock with the second the code step opened (mStart);
	 * moving that second 60 back is what a minute's wait does to it.
	 */
	private static void waitOutTheCountdown(ConfirmTeamActivity confirm) throws Exception {
		// mStart is private, so it is reached by reflection and read and written as an int.
		Field start = ConfirmTeamActivity.class.getDeclaredField("mStart");
		start.setAccessible(true);
		// Moving the start 60 seconds back makes the countdown see a full minute gone at its next
		// check.
		start.setInt(confirm, start.getInt(confirm) - 60);
		View again = confirm.findViewById(R.id.btn_request_code_again);
		idleUntil("the end of the countdown", () -> again.getVisibility() == View.VISIBLE);
	}

	/**
	 * Reaches the confirm screen with an auto-picked squad, for tests that only concern the
	 * confirm steps.
	 */
	private static ConfirmTeamActivity confirmWithAutoPickedSquad() throws Exception {
		LoginActivity login = startSignedOut();
		login.findViewById(R.id.btn_play_now).performClick();
		PickTeamActivity pick = next(login, PickTeamActivity.class);
		pick.findViewById(R.id.btn_autopick).performClick();
		idleUntil("the auto-picked squad", () -> pick.findViewById(R.id.btn_team_complete).getVisibility() == View.VISIBLE);
		pick.findViewById(R.id.btn_team_complete).performClick();
		return next(pick, ConfirmTeamActivity.class);
	}

	/** Steps 1 and 2: the team name, then phone and password (country as selected). */
	private static void toCodeStep(ConfirmTeamActivity confirm, String name) throws Exception {
		((TextView) confirm.findViewById(R.id.team_name)).setText(name);
		confirm.findViewById(R.id.btn_confirm_name).performClick();
		// Each step waits for the next panel to become visible before its fields are filled.
		idleUntil("the phone step", () -> confirm.findViewById(R.id.step_2).getVisibility() == View.VISIBLE);
		((TextView) confirm.findViewById(R.id.phone)).setText(PHONE);
		((TextView) confirm.findViewById(R.id.password)).setText("pass1234");
		confirm.findViewById(R.id.btn_confirm_phone).performClick();
		idleUntil("the code step", () -> confirm.findViewById(R.id.step_3).getVisibility() == View.VISIBLE);
	}

	/**
	 * Waits for the filters because callers set the picker's filter spinners right after it opens;
	 * then taps the slot's view.
	 */
	private static PickPlayerActivity openPicker(PickTeamActivity pick, ViewGroup line, int slot) throws Exception {
		idleUntil("the player filters", () -> CytaLixClient.getInstance(null).getPlayerFilter() != null);
		line.getChildAt(slot).performClick();
		return next(pick, PickPlayerActivity.class);
	}

	/** Waits until the picker shows rows that pass the check, with no load running. */
	private static void rows(PickPlayerActivity picker, String what, Predicate<List<Player>> check) throws Exception {
		ListView list = (ListView) picker.findViewById(R.id.list);
		idleUntil(what, () -> {
			List<Player> rows = listedPlayers(list);
			// The progress-dialog check keeps rows from an earlier load from passing while a new
			// load is still running.
			return !rows.isEmpty() && !picker.mAsyncTaskManager.getProgressDialog().isShowing() && check.test(rows);
		});
	}

	/**
	 * Returns true for an empty list; rows() rules that case out first.
	 */
	private static boolean cheapDefenders(List<Player> rows, double max) {
		for (Player p : rows) if (p.getPrice() > max || !p.isDefender()) return false;
		return true;
	}

	/** Taps a row; the picker closes and its result reaches the squad screen. */
	private static Player pickRow(PickTeamActivity pick, PickPlayerActivity picker, int row) {
		ListView list = (ListView) picker.findViewById(R.id.list);
		// The player is read from the adapter before the tap, while the picker is still open.
		Player player = (Player) list.getAdapter().getItem(row);
		shadowOf(list).performItemClick(row);
		assertTrue(picker.isFinishing());
		// Robolectric does not pass results between activities on its own; receiveResult delivers
		// RESULT_OK to pick, matched by the intent that started the picker.
		shadowOf(pick).receiveResult(picker.getIntent(), Activity.RESULT_OK, null);
		return player;
	}

	private static List<Player> players(String sort, String... filters) throws Exception {
		// Empty strings for the other arguments, and page 1 only.
		WidgetsGetPlayersTask task = new WidgetsGetPlayersTask(RuntimeEnvironment.getApplication(), "", sort, "", filters, 1);
		// run must return null before the task's players are read.
		assertNull(run(task));
		return task.getPlayers().getItems();
	}

	private static Player first(List<Player> players, String position) {
		for (Player p : players) if (position.equals(p.getPosition())) return p;
		// Fails the test when the list holds no player of that position.
		throw new AssertionError("no " + position);
	}

	private static List<Player> notFrom(FilterItem club, List<Player> players) {
		List<Player> others = new ArrayList<>();
		// Compares by club name, the field the club filter shows.
		for (Player p : players) if (!club.getName().equals(p.getTeamName())) others.add(p);
		return others;
	}

	private static int freeSlot(Team team, Player p) {
		// Goalkeeper, defender and midfielder are tested in turn; any other player uses the
		// forward slots.
		Player[] slots = p.isGoalkeeper() ? team.getGoalkeepersArr() : p.isDefender() ? team.getDefendersArr()
				: p.isMidfielder() ? team.getMidfieldersArr() : team.getForwardsArr();
		// Returns the first empty slot index, or -1 when the position is full.
		for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
		return -1;
	}

	/** The code Team refuses a player with at that position's slot, 0 when it takes him. */
	private static int refused(Team team, String position, Player p, int slot) {
		try {
			// Any position other than the first three goes to addForward.
			boolean added = "Goalkeeper".equals(position) ? team.addGoalkeeper(RuntimeEnvironment.getApplication(), p, slot)
					: "Defender".equals(position) ? team.addDefender(RuntimeEnvironment.getApplication(), p, slot)
					: "Midfielder".equals(position) ? team.addMidfielder(RuntimeEnvironment.getApplication(), p, slot)
					: team.addForward(RuntimeEnvironment.getApplication(), p, slot);
			// A false return without an exception fails the test, so 0 always means the player was
			// taken.
			assertTrue(added);
			return 0;
		} catch (EplException e) {
			return e.getCode();
		}
	}

	/** An SMS as the phone delivers it: one 3GPP deliver PDU, its text in UCS-2. */
	private static void sms(String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// UCS-2 here is UTF-16 big-endian with no byte-order mark, so body.length counts bytes,
		// two per character. One PDU carries at most 140 bytes, so texts must stay within 70
		// characters.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// no service centre, SMS-DELIVER, sender "1234", protocol 0, UCS-2, a timestamp, the text's length
		pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x52, 0x10, 0x61, 0x21, 0x43, 0, 0, (byte) body.length});
		pdu.write(body);
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// The pdus extra holds an array of PDUs, and format tells the receiving side to parse them
		// as 3GPP.
		intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper runs the receivers before returning, so the caller can check the
		// code field at once.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
