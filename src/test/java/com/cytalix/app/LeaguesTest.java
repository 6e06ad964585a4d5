/*
 * Exercises global, private and prize leagues against the server held by the base class. Setup
 * mostly runs the app's own async tasks (sign-in, create, join, settings save) directly and
 * expects a null result, then starts the app again signed in so the screens load the new state.
 * Each test then goes through the leagues menu, a league table, the join/create form or the admin
 * settings screens. It checks both the views and the server's JSON records of leagues and
 * accounts. Helpers find list rows by their name text, waiting until the row appears.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cytalix.app.async.LeagueCreateLeagueTask;
import com.cytalix.app.async.LeagueJoinByCodeTask;
import com.cytalix.app.async.LeagueSettingsSaveTask;
import com.cytalix.app.async.LoginTask;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.leagues.LeagueTableItem;
import com.cytalix.app.components.api.leagues.Member;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LeaguesTest extends AppTestBase {
	/**
	 * A is the manager who creates and administers leagues in most tests, and B is a second
	 * registered manager. Member rows name a team "Team " followed by the phone.
	 */
	private static final String A = "0901200001", B = "0901200002";

	/**
	 * The application context lets the tasks be built and run outside any activity.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	/** Signs a registered manager in through the app's sign-in task and starts the app again. */
	private GameActivity signIn(String phone) throws Exception {
		// A null result from run is taken as success. restartSignedIn then relaunches the app so
		// the game screen reflects this account.
		assertNull(run(new LoginTask(mContext, 1, phone, "secret1")));
		return restartSignedIn();
	}

	/** The signed-in manager creates a private league through the app's task; returns its id. */
	private int create(String name, int startWeek) throws Exception {
		LeagueCreateLeagueTask task = new LeagueCreateLeagueTask(mContext, name, startWeek);
		assertNull(run(task));
		// The id is read only after run has returned, once the task has finished talking to the
		// server.
		return task.getLeagueId();
	}

	/** A signed in with a league of their own that B (registered through the app) has joined. */
	private GameActivity adminWithMember(String league) throws Exception {
		startSignedIn(A);
		create(league, 1);
		// The join task runs as whoever signed in last, so it comes after registering B. signIn(A)
		// then switches the app back to the admin.
		register(B);
		assertNull(run(new LeagueJoinByCodeTask(mContext, mServer.league(league).getString("code"))));
		return signIn(A);
	}

	/** The row of a list of leagues or members with that name, or null. */
	private static View rowNamed(ViewGroup rows, String name) {
		// Rows without a name view are skipped. contentEquals compares against the shown
		// CharSequence without building a String from it.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = rows.getChildAt(i).findViewById(R.id.name);
			if (text != null && name.contentEquals(text.getText())) return rows.getChildAt(i);
		}
		return null;
	}

	private static View row(final ViewGroup rows, final String name) throws Exception {
		// Keeps idling until rowNamed returns a row, so rows filled in by a later server reply are
		// still found.
		return idleUntil("the row " + name, () -> rowNamed(rows, name));
	}

	private static LeagueTableActivity openTable(GameActivity game, int section, String name) throws Exception {
		LeaguesFragment leagues = openFromMenu(game, R.id.menu_leagues, LeaguesFragment.class);
		// section is the id of the list to search, such as R.id.global_leagues or
		// R.id.private_leagues.
		row((ViewGroup) leagues.getView().findViewById(section), name).performClick();
		LeagueTableActivity table = next(game, LeagueTableActivity.class);
		final ListView list = table.findViewById(R.id.list);
		// The table counts as loaded once its adapter is set and holds at least one row.
		idleUntil("the table of " + name, () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		return table;
	}

	/**
	 * Taps the button and returns the activity of the given class that the tap started.
	 */
	private static <T extends Activity> T tap(Activity from, int button, Class<T> opens) throws Exception {
		from.findViewById(button).performClick();
		return next(from, opens);
	}

	private static void confirm(String message) throws Exception {
		// Waits for the dialog showing exactly this message and taps its positive button.
		awaitDialog(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String clip(Activity activity) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the text of the first item of the clipboard's primary clip, where the invite
		// screen copies code and link.
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void myLeaguesListTheTeamsLeaguesRefreshOnPullAndOpenATable() throws Exception {
		GameActivity game = startSignedIn(A);
		LeaguesFragment leagues = openFromMenu(game, R.id.menu_leagues, LeaguesFragment.class);
		View root = leagues.getView();
		// Before any played week, the Overall row of the global list shows 0pts.
		View overall = row((ViewGroup) root.findViewById(R.id.global_leagues), "Overall");
		assertEquals("0pts", ((TextView) overall.findViewById(R.id.points)).getText().toString());
		// The private leagues block stays hidden while the team belongs to no private league.
		assertFalse(root.findViewById(R.id.private_leagues_block).isShown());

		create("Friday Five", 1);
		// A league created through the task reaches the list only after a pull to refresh.
		pull(root.findViewById(R.id.refresh));
		View mine = row((ViewGroup) root.findViewById(R.id.private_leagues), "Friday Five");
		assertTrue(root.findViewById(R.id.private_leagues_block).isShown());
		// The "own" marker shows that the signed-in manager administers this league.
		assertTrue(mine.findViewById(R.id.own).isShown());

		overall.performClick();
		LeagueTableActivity table = next(game, LeagueTableActivity.class);
		assertEquals("Overall", ((TextView) table.findViewById(R.id.action_bar_header)).getText().toString());
		// The table screen is started with the league type as an extra, which for this global row
		// is 2.
		assertEquals(2, table.getIntent().getIntExtra("league_type", -1));
	}

	@Test
	public void leagueTablePagesOnScrollAndARowOpensThatTeamsPointsHistory() throws Exception {
		GameActivity game = startSignedIn(A);
		mServer.playMatchweek();
		LeagueTableActivity table = openTable(game, R.id.global_leagues, "Overall");
		final ListView list = table.findViewById(R.id.list);
		// The first page holds 20 rows. Ranks start at 1 and the leader's total is at least the
		// 20th row's total.
		assertEquals(20, list.getAdapter().getCount());
		LeagueTableItem leader = (LeagueTableItem) list.getAdapter().getItem(0);
		assertEquals(1, leader.getRank());
		assertTrue(leader.getTotal() >= ((LeagueTableItem) list.getAdapter().getItem(19)).getTotal());
		assertFalse(table.findViewById(R.id.action_bar_btn_settings).isShown());
		assertFalse(table.findViewById(R.id.action_bar_btn_leave).isShown());

		// Selecting the last loaded row asks for the next page, growing the list from 20 to 40
		// rows and then to 41.
		list.setSelection(19);
		idleUntil("the second page", () -> list.getAdapter().getCount() == 40);
		// The first row of the second page has sort 21, so paging continues the order of the first
		// page.
		assertEquals(21, ((LeagueTableItem) list.getAdapter().getItem(20)).getSort());
		list.setSelection(39);
		idleUntil("the last page", () -> list.getAdapter().getCount() == 41);

		// Row 0 is the leader. Its points history is opened with that team's id and name as
		// extras.
		shadowOf(list).performItemClick(0);
		PointsHistoryActivity history = next(table, PointsHistoryActivity.class);
		assertEquals(leader.getId(), history.getIntent().getIntExtra("team_id", -1));
		assertEquals(leader.getName(), history.getIntent().getStringExtra("team_name"));
	}

	@Test
	public void createALeagueThenItsInviteGivesTheCodeAndLinkToCopyAndShare() throws Exception {
		GameActivity game = startSignedIn(A);
		LeaguesFragment leagues = openFromMenu(game, R.id.menu_leagues, LeaguesFragment.class);
		leagues.getView().findViewById(R.id.btn_join_create_league).performClick();
		LeagueJoinCreateActivity form = next(game, LeagueJoinCreateActivity.class);
		form.findViewById(R.id.menu_create).performClick();
		assertTrue(form.findViewById(R.id.create_layout).isShown());
		((EditText) form.findViewById(R.id.league_name)).setText("Office League");
		Spinner week = form.findViewById(R.id.matchweek);
		// Spinner position 4 is matchweek 5, as the adapter's label and, after creating, the
		// server's startWeek both show.
		week.setSelection(4);
		assertEquals("Matchweek 5", ((TextView) week.getAdapter().getView(4, null, week)).getText().toString());
		// Submitting creates the league, finishes the form and opens the invite screen.
		LeagueSettingsInviteActivity invite = tap(form, R.id.btn_create_submit, LeagueSettingsInviteActivity.class);
		assertTrue(form.isFinishing());

		JSONObject league = mServer.league("Office League");
		assertEquals(mServer.account(A).getInt("id"), league.getInt("admin"));
		assertEquals(5, league.getInt("startWeek"));
		final TextView code = invite.findViewById(R.id.code);
		// The code arrives asynchronously, so the test waits until the view has any text.
		idleUntil("the invitation", () -> code.getText().length() > 0);
		assertEquals(league.getString("code"), code.getText().toString());
		// Tapping the code copies it to the clipboard and changes the hint to the "copied" text.
		// Tapping the link copies the link's own text.
		code.performClick();
		assertEquals(league.getString("code"), clip(invite));
		assertEquals(invite.getString(R.string.invite_code_copied), ((TextView) invite.findViewById(R.id.tap_hint)).getText().toString());
		TextView link = invite.findViewById(R.id.link);
		link.performClick();
		assertEquals(link.getText().toString(), clip(invite));
		invite.findViewById(R.id.btn_share).performClick();
		// The share button starts a chooser whose wrapped intent carries text containing the
		// league code.
		Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(league.getString("code")));
	}

	@Test
	public void joinByCodeWhileWrongAndClosedCodesShowTheServersError() throws Exception {
		startSignedIn(A);
		register(B);
		// Both leagues are created after registering B, so B owns them. A later joins as a plain
		// member, which is why the "own" marker stays hidden at the end.
		create("Open League", 1);
		int closed = create("Closed League", 1);
		// Saving with the last argument true closes the league to new members, which the later
		// join attempt with its code confirms.
		assertNull(run(new LeagueSettingsSaveTask(mContext, closed, "Closed League", 1, true)));
		GameActivity game = signIn(A);
		openFromMenu(game, R.id.menu_leagues, LeaguesFragment.class);
		// The fragment's join/create button sits in the game activity's view tree, so the activity
		// finds it.
		LeagueJoinCreateActivity join = tap(game, R.id.btn_join_create_league, LeagueJoinCreateActivity.class);
		EditText code = join.findViewById(R.id.league_code);

		code.setText("NOSUCH");
		join.findViewById(R.id.btn_join_submit).performClick();
		// An unknown code shows the server's error. Dismissing it leaves the form open for another
		// try.
		awaitDialog("Wrong league code").dismiss();
		code.setText(mServer.league("Closed League").getString("code"));
		join.findViewById(R.id.btn_join_submit).performClick();
		awaitDialog("This league is closed to new members").dismiss();
		assertFalse(join.isFinishing());

		code.setText(mServer.league("Open League").getString("code"));
		join.findViewById(R.id.btn_join_submit).performClick();
		// A valid code for an open league finishes the form.
		awaitFinish(join);
		LeaguesFragment leagues = openFromMenu(game, R.id.menu_leagues, LeaguesFragment.class);
		View row = row((ViewGroup) leagues.getView().findViewById(R.id.private_leagues), "Open League");
		assertFalse(row.findViewById(R.id.own).isShown());
	}

	@Test
	public void aMemberLeavesALeagueFromItsTableWhichShowsThemNoSettings() throws Exception {
		startSignedIn(A);
		register(B);
		create("Leavers", 1);
		GameActivity game = signIn(A);
		// A joins B's league, so it has two members before A leaves and one afterwards.
		assertNull(run(new LeagueJoinByCodeTask(mContext, mServer.league("Leavers").getString("code"))));
		LeagueTableActivity table = openTable(game, R.id.private_leagues, "Leavers");
		// A member sees the leave button but not the settings.
		assertFalse(table.findViewById(R.id.action_bar_btn_settings).isShown());
		table.findViewById(R.id.action_bar_btn_leave).performClick();
		confirm("Do you want to leave this league?");
		awaitFinish(table);
		LeaguesFragment leagues = openFromMenu(game, R.id.menu_leagues, LeaguesFragment.class);
		// settle lets the list reload first. rowNamed is used instead of row, since the check is
		// that the row is absent.
		settle();
		assertNull(rowNamed((ViewGroup) leagues.getView().findViewById(R.id.private_leagues), "Leavers"));
		assertEquals(1, mServer.league("Leavers").getJSONArray("members").length());
	}

	@Test
	public void theAdminChangesTheGeneralSettings() throws Exception {
		GameActivity game = startSignedIn(A);
		// Start week 3 appears as spinner position 2 once the settings have loaded.
		create("Old Name", 3);
		LeagueTableActivity table = openTable(game, R.id.private_leagues, "Old Name");
		assertFalse(table.findViewById(R.id.action_bar_btn_leave).isShown());
		LeagueSettingsActivity settings = tap(table, R.id.action_bar_btn_settings, LeagueSettingsActivity.class);
		LeagueSettingsGeneralActivity general = tap(settings, R.id.btn_general_settings, LeagueSettingsGeneralActivity.class);
		final Spinner week = general.findViewById(R.id.matchweek);
		idleUntil("the settings", () -> week.getSelectedItemPosition() == 2);
		ToggleButton closed = general.findViewById(R.id.toggle_close_new);
		assertFalse(closed.isChecked());

		((EditText) general.findViewById(R.id.league_name)).setText("New Name ");
		// Position 9 is matchweek 10. The name typed above ends in a space.
		week.setSelection(9);
		closed.setChecked(true);
		general.findViewById(R.id.btn_submit).performClick();
		awaitFinish(general);

		// opened again, the settings show what was saved
		general = tap(settings, R.id.btn_general_settings, LeagueSettingsGeneralActivity.class);
		// The saved name comes back without the trailing space that was typed.
		assertEquals("New Name", text(general, R.id.league_name));
		assertEquals(9, ((Spinner) general.findViewById(R.id.matchweek)).getSelectedItemPosition());
		assertTrue(((ToggleButton) general.findViewById(R.id.toggle_close_new)).isChecked());
	}

	@Test
	public void aSuspendedMemberLeavesTheMembersListAndComesBackWhenTheSuspensionIsRemoved() throws Exception {
		GameActivity game = adminWithMember("Strict League");
		String member = "Team " + B;
		LeagueSettingsActivity settings = tap(openTable(game, R.id.private_leagues, "Strict League"),
				R.id.action_bar_btn_settings, LeagueSettingsActivity.class);
		LeagueSettingsAddSuspensionActivity add = tap(settings, R.id.btn_add_suspensions,
				LeagueSettingsAddSuspensionActivity.class);
		final ListView members = add.findViewById(R.id.list);
		// Only B is listed: the admin does not appear among the members that can be suspended.
		idleUntil("the members", () -> members.getCount() == 1);
		EditText search = add.findViewById(R.id.search);
		// The search filters at once without a server call: "nobody" matches no one, and the part
		// of B's phone after its first five digits matches B's team name.
		search.setText("nobody");
		assertEquals(0, members.getCount());
		search.setText(B.substring(5));
		assertEquals(1, members.getCount());
		assertEquals(member, ((Member) members.getItemAtPosition(0)).getName());
		shadowOf(members).performItemClick(0);
		// The confirmation text is the string resource with the member's team name filled in.
		confirm(CytaLixClient.format(add.getString(R.string.las_alert_text), member));
		idleUntil("the suspension", () -> members.getCount() == 0);
		int id = mServer.account(B).getInt("id");
		// The server keeps suspended members as a JSON array of account ids.
		assertEquals("[" + id + "]", mServer.league("Strict League").getJSONArray("suspended").toString());

		final LeagueSettingsAddSuspensionActivity again = tap(settings, R.id.btn_add_suspensions,
				LeagueSettingsAddSuspensionActivity.class);
		// With B suspended, the add screen has no one left to list and shows its empty view.
		idleUntil("no members", () -> again.findViewById(R.id.no_suspensions).isShown());

		final LeagueSettingsRemoveSuspensionActivity remove = tap(settings, R.id.btn_remove_suspensions,
				LeagueSettingsRemoveSuspensionActivity.class);
		final ViewGroup suspended = remove.findViewById(R.id.suspensions);
		View row = row(suspended, member);
		ToggleButton toggle = row.findViewById(R.id.check_box);
		assertEquals(remove.getString(R.string.suspension_suspended), toggle.getText().toString());
		// A tap switches the row's toggle from the "suspended" label to the "remove" label.
		// Submitting then lifts that suspension and empties the list.
		toggle.performClick();
		assertEquals(remove.getString(R.string.suspension_remove), toggle.getText().toString());
		remove.findViewById(R.id.btn_submit).performClick();
		idleUntil("the removal", () -> remove.findViewById(R.id.no_suspensions).isShown());
		assertEquals("[]", mServer.league("Strict League").getJSONArray("suspended").toString());

		LeagueSettingsAddSuspensionActivity back = tap(settings, R.id.btn_add_suspensions,
				LeagueSettingsAddSuspensionActivity.class);
		final ListView listed = back.findViewById(R.id.list);
		// With the suspension removed, B can be suspended again and is listed under the same
		// account id.
		idleUntil("the member back", () -> listed.getCount() == 1);
		assertEquals(id, ((Member) listed.getItemAtPosition(0)).getId());
	}

	@Test
	public void theAdminHandsTheLeagueToAMemberAndLosesTheSettings() throws Exception {
		GameActivity game = adminWithMember("Handover");
		LeagueSettingsActivity settings = tap(openTable(game, R.id.private_leagues, "Handover"),
				R.id.action_bar_btn_settings, LeagueSettingsActivity.class);
		LeagueSettingsChangeAdminActivity change = tap(settings, R.id.btn_change_admin,
				LeagueSettingsChangeAdminActivity.class);
		final ListView members = change.findViewById(R.id.list);
		idleUntil("the members", () -> members.getCount() == 1);
		shadowOf(members).performItemClick(0);
		confirm(CytaLixClient.format(change.getString(R.string.lca_alert_text), "Team " + B));
		// Confirming the handover sends the manager back to the game screen, and the server now
		// names B as admin.
		GameActivity back = next(change, GameActivity.class);
		assertEquals(mServer.account(B).getInt("id"), mServer.league("Handover").getInt("admin"));

		LeagueTableActivity table = openTable(back, R.id.private_leagues, "Handover");
		// A is now an ordinary member, so the table offers leave instead of settings.
		assertFalse(table.findViewById(R.id.action_bar_btn_settings).isShown());
		assertTrue(table.findViewById(R.id.action_bar_btn_leave).isShown());
	}

	@Test
	public void theAdminDeletesALeagueAndReturnsToTheGameScreen() throws Exception {
		GameActivity game = startSignedIn(A);
		create("Doomed", 1);
		LeagueSettingsActivity settings = tap(openTable(game, R.id.private_leagues, "Doomed"),
				R.id.action_bar_btn_settings, LeagueSettingsActivity.class);
		settings.findViewById(R.id.btn_delete).performClick();
		confirm(settings.getString(R.string.ls_delete_alert_text));
		GameActivity back = next(settings, GameActivity.class);
		// The game screen is started with FLAG_ACTIVITY_CLEAR_TOP, so the settings and table
		// screens above it are closed.
		assertTrue((back.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// After deletion the server has no league by that name.
		assertNull(mServer.league("Doomed"));
	}

	@Test
	public void joiningAPrizeLeagueAsksForTheProfileFirstThenJoins() throws Exception {
		GameActivity game = startSignedIn(A);
		LeaguesFragment leagues = openFromMenu(game, R.id.menu_leagues, LeaguesFragment.class);
		leagues.getView().findViewById(R.id.btn_join_prize).performClick();
		PrizeLeaguesActivity prize = next(game, PrizeLeaguesActivity.class);
		View autumn = row((ViewGroup) prize.findViewById(R.id.leagues), "Autumn Cup 2025");
		autumn.findViewById(R.id.btn_join).performClick();
		// Joining a prize league first asks for confirmation and then opens the profile form.
		confirm("You cannot join other prize leagues until your current one is finished. Join this Prize League?");

		ProfileActivity profile = next(prize, ProfileActivity.class);
		((EditText) profile.findViewById(R.id.first_name)).setText("Ana");
		((EditText) profile.findViewById(R.id.last_name)).setText("Lee");
		((EditText) profile.findViewById(R.id.email)).setText("ana@example.com");
		((TextView) profile.findViewById(R.id.date_of_birth)).setText("03/March/1990");
		profile.findViewById(R.id.btn_submit).performClick();
		awaitFinish(profile);
		// The profile's result code is handed to the prize screen by hand through receiveResult.
		// The prize screen then finishes with RESULT_OK, and A's account id is among the league's
		// members.
		shadowOf(prize).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), null);
		awaitFinish(prize);
		assertEquals(Activity.RESULT_OK, shadowOf(prize).getResultCode());
		assertTrue(ids(mServer.league("Autumn Cup 2025").getJSONArray("members")).contains(mServer.account(A).getInt("id")));
	}
}
