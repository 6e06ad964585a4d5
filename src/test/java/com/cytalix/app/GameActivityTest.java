/*
 * Checks the GameActivity shell: the side menu's summary and leagues, read from the server's team
 * status, and the popup the menu asks for after a played matchweek, with its two-minute pause. It
 * also checks that every menu entry opens its screen in the content frame, and which screens a
 * closed season and a new season lead to. The last test covers the help button's dialogs on each
 * screen. The tests build state through the app's own tasks and server calls, then restart the app
 * signed in so GameActivity loads everything fresh. The shows helpers search a dialog's views for
 * a given text.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytalix.app.async.LeagueCreateLeagueTask;
import com.cytalix.app.components.CytaLixClient;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameActivityTest extends AppTestBase {

	@Test
	public void signedInTheMenuShowsTheTeamAndItsLeaguesAndOpensEveryScreen() throws Exception {
		startSignedIn("0911000001");
		// A private league is created before the matchweek is played, so its rank and points
		// appear in the menu after the restart.
		assertNull(run(new LeagueCreateLeagueTask(RuntimeEnvironment.getApplication(), "Friends League", 1)));
		mServer.playMatchweek();
		GameActivity game = restartSignedIn();

		// The summary and the leagues come from team/status.
		View menu = game.findViewById(R.id.menu);
		JSONObject account = mServer.account("0911000001");
		// These are the team's points for matchweek 1, keyed "1". The summary shows them bare, the
		// latest-points details add " pts", and the league row adds "pts" with no space.
		int points = account.getJSONObject("team").getJSONObject("points").getInt("1");
		assertEquals("Team 0911000001", text(menu, R.id.menu_team_name));
		assertEquals(Integer.toString(points), text(menu, R.id.menu_team_overall_points));
		assertEquals(points + " pts", text(menu, R.id.menu_latest_points_details));
		assertEquals(Integer.toString(account.getInt("balance")), text(menu, R.id.menu_my_balance_details));
		// The bank is shown as a pound amount with one decimal and an m suffix; Locale.US keeps
		// the decimal separator a dot.
		assertEquals(String.format(Locale.US, "\u00a3%.1fm", account.getJSONObject("team").getDouble("bank")),
				text(menu, R.id.menu_team_bank));
		assertEquals("Matchweek 2", text(menu, R.id.menu_pick_team_details));
		ViewGroup leagues = (ViewGroup) game.findViewById(R.id.menu_private_leagues);
		assertEquals(1, leagues.getChildCount());
		assertEquals("Friends League", text(leagues.getChildAt(0), R.id.league_name));
		assertEquals("1", text(leagues.getChildAt(0), R.id.league_rank));
		assertEquals(points + "pts", text(leagues.getChildAt(0), R.id.league_pts));
		assertEquals(View.VISIBLE, game.findViewById(R.id.menu_latest_points).getVisibility());

		// After a played matchweek the first screen is its points; clubs and player filters load alongside.
		showing(game, LatestPointsActivityFragment.class);
		// This is the app's shared client, whose static instance startServer cleared, so
		// everything it holds was loaded during this test.
		CytaLixClient client = CytaLixClient.getInstance(null);
		idleUntil("clubs and player filters", () -> client.getClubs() != null && !client.getClubs().isEmpty()
				&& client.getPlayerFilter() != null && client.getPlayerFilterFull() != null);

		// Opening the menu shows the server's popup (the matchweek played).
		game.findViewById(R.id.action_bar_btn_men).performClick();
		Dialog popup = dialogWith(R.id.btn_ok);
		assertEquals("Matchweek 1 is over", text(popup.getWindow().getDecorView(), R.id.title));
		popup.findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup.isShowing());

		// Every entry opens its screen in the content frame, the account button too.
		PickTeamGameActivityFragment team = openFromMenu(game, R.id.menu_pick_team, PickTeamGameActivityFragment.class);
		String deadline = client.getTeamStatus().getDeadline();
		assertFalse(deadline.isEmpty());
		idleUntil("the deadline", () -> text(team.getView(), R.id.deadline).equals("Matchweek 2 deadline: " + deadline));
		openFromMenu(game, R.id.menu_transfers, TransferActivityFragment.class);
		openFromMenu(game, R.id.menu_leagues, LeaguesFragment.class);
		openFromMenu(game, R.id.menu_fixtures, FixturesActivityFragment.class);
		openFromMenu(game, R.id.menu_statistics, StatisticsFragment.class);
		openFromMenu(game, R.id.menu_my_balance, BalanceFragment.class);
		openFromMenu(game, R.id.menu_get_free_coins, BalanceGetFreeCoinsFragment.class);
		openFromMenu(game, R.id.menu_action_bar_btn_profile, AccountFragment.class);
		openFromMenu(game, R.id.menu_latest_points, LatestPointsActivityFragment.class);

		// Within two minutes the menu asks for no popup, though the server holds a new one.
		mServer.playMatchweek();
		long asked = CytaLixApplication.mPopupTime;
		openFromMenu(game, R.id.menu_statistics, StatisticsFragment.class);
		assertEquals(asked, CytaLixApplication.mPopupTime);

		// Two minutes on, it asks again; the popup's button follows its link into the app.
		CytaLixApplication.mPopupTime -= 2 * 60 * 1000 + 1;
		game.findViewById(R.id.action_bar_btn_men).performClick();
		popup = dialogWith(R.id.btn_ok);
		assertEquals("Matchweek 2 is over", text(popup.getWindow().getDecorView(), R.id.title));
		// The popup's OK button opens its link as a view intent and closes GameActivity.
		popup.findViewById(R.id.btn_ok).performClick();
		Intent link = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("fbYOUR_FACEBOOK_APP_ID://my-points"), link.getData());
		assertTrue(game.isFinishing());
	}

	@Test
	public void withTheGameClosedTheSeasonBreakShowsAndWithNoTeamTheNewSquadScreen() throws Exception {
		startSignedIn("0911000002");
		// With the game closed, the team, transfer and fixture entries all show the season break,
		// while the leagues entry still opens its own screen.
		mServer.setGameClosed(true);
		GameActivity game = restartSignedIn();
		SeasonBreakFragment seasonBreak = showing(game, SeasonBreakFragment.class);
		assertEquals("The season is over", text(seasonBreak.getView(), R.id.text));
		openFromMenu(game, R.id.menu_pick_team, SeasonBreakFragment.class);
		openFromMenu(game, R.id.menu_transfers, SeasonBreakFragment.class);
		openFromMenu(game, R.id.menu_fixtures, SeasonBreakFragment.class);
		openFromMenu(game, R.id.menu_leagues, LeaguesFragment.class);

		// A new season leaves the manager without a team: the team screens ask for a new squad.
		mServer.startNewSeason();
		game = restartSignedIn();
		showing(game, PickTeamNewSeasonActivityFragment.class);
		assertEquals(View.VISIBLE, game.findViewById(R.id.menu_join_prize_leagues_block).getVisibility());
		openFromMenu(game, R.id.menu_fixtures, FixturesActivityFragment.class);
		openFromMenu(game, R.id.menu_transfers, PickTeamNewSeasonActivityFragment.class);
		openFromMenu(game, R.id.menu_leagues, PickTeamNewSeasonActivityFragment.class);
	}

	/** Whether the dialog shows that text. */
	static boolean shows(Dialog dialog, int string) {
		return shows(dialog.getWindow().getDecorView(), dialog.getContext().getString(string));
	}

	/**
	 * Searches the view tree depth-first and returns true on the first TextView, buttons included,
	 * whose text equals the given one exactly.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	@Test
	public void theHelpButtonExplainsEachScreen() throws Exception {
		// The squad screen of a new manager opens with its help.
		LoginActivity landing = startSignedOut();
		landing.findViewById(R.id.btn_play_now).performClick();
		PickTeamActivity squad = next(landing, PickTeamActivity.class);
		Dialog help = dialogWith(R.id.btn_close);
		assertTrue(shows(help, R.string.help_pick_team_text));
		help.findViewById(R.id.btn_close).performClick();
		assertFalse(help.isShowing());
		squad.findViewById(R.id.action_bar_btn_help).performClick();
		assertTrue(shows(dialogWith(R.id.btn_close), R.string.help_pick_team_text));

		// startSignedIn starts the app afresh and registers a different manager, leaving the squad
		// screen above behind.
		GameActivity game = startSignedIn("0911000003");
		// The team and the transfers screens each have their own help; other screens have none.
		openFromMenu(game, R.id.menu_pick_team, PickTeamGameActivityFragment.class);
		game.findViewById(R.id.action_bar_btn_help).performClick();
		assertTrue(shows(dialogWith(R.id.btn_close), R.string.help_pick_team_game_text));
		openFromMenu(game, R.id.menu_transfers, TransferActivityFragment.class);
		game.findViewById(R.id.action_bar_btn_help).performClick();
		assertTrue(shows(dialogWith(R.id.btn_close), R.string.help_transfers_text));
		// On a screen without help, the action bar's help button is set to GONE.
		openFromMenu(game, R.id.menu_statistics, StatisticsFragment.class);
		assertEquals(View.GONE, game.findViewById(R.id.action_bar_btn_help).getVisibility());
	}
}
