package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytalix.app.async.LeagueCreateLeagueTask;
import com.cytalix.app.components.CytaLixClient;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class GameActivityTest extends AppTestBase {

	/** Starts the app again from its launcher screen, signed in with the stored token. */
	static GameActivity restart() throws Exception {
		return next(Robolectric.buildActivity(SplashScreen.class).setup().get(), GameActivity.class);
	}

	static Fragment content(GameActivity game) {
		return game.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Waits until the content frame holds a screen of that class. */
	static <T extends Fragment> T showing(final GameActivity game, final Class<T> screen) throws Exception {
		return screen.cast(idleUntil(screen.getSimpleName() + " in the content frame",
				() -> screen.isInstance(content(game)) && content(game).getView() != null ? content(game) : null));
	}

	/** Opens the side menu, taps one of its entries and waits for the new screen it opens. */
	static <T extends Fragment> T fromMenu(final GameActivity game, int entry, final Class<T> screen) throws Exception {
		settle();
		final Fragment before = content(game);
		game.findViewById(R.id.action_bar_btn_men).performClick();
		game.findViewById(entry).performClick();
		idleUntil("a new screen", () -> content(game) != before);
		return showing(game, screen);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The latest shown dialog that holds a view with that id. */
	static Dialog dialogWith(final int id) throws Exception {
		return idleUntil("a dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
		});
	}

	@Test
	public void signedInTheMenuShowsTheTeamAndItsLeaguesAndOpensEveryScreen() throws Exception {
		startSignedIn("0911000001");
		assertNull(run(new LeagueCreateLeagueTask(RuntimeEnvironment.getApplication(), "Friends League", 1)));
		mServer.playMatchweek();
		GameActivity game = restart();

		// The summary and the leagues come from team/status.
		View menu = game.findViewById(R.id.menu);
		JSONObject account = mServer.account("0911000001");
		int points = account.getJSONObject("team").getJSONObject("points").getInt("1");
		assertEquals("Team 0911000001", text(menu, R.id.menu_team_name));
		assertEquals(Integer.toString(points), text(menu, R.id.menu_team_overall_points));
		assertEquals(points + " pts", text(menu, R.id.menu_latest_points_details));
		assertEquals(Integer.toString(account.getInt("balance")), text(menu, R.id.menu_my_balance_details));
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
		PickTeamGameActivityFragment team = fromMenu(game, R.id.menu_pick_team, PickTeamGameActivityFragment.class);
		String deadline = client.getTeamStatus().getDeadline();
		assertFalse(deadline.isEmpty());
		idleUntil("the deadline", () -> text(team.getView(), R.id.deadline).equals("Matchweek 2 deadline: " + deadline));
		fromMenu(game, R.id.menu_transfers, TransferActivityFragment.class);
		fromMenu(game, R.id.menu_leagues, LeaguesFragment.class);
		fromMenu(game, R.id.menu_fixtures, FixturesActivityFragment.class);
		fromMenu(game, R.id.menu_statistics, StatisticsFragment.class);
		fromMenu(game, R.id.menu_my_balance, BalanceFragment.class);
		fromMenu(game, R.id.menu_get_free_coins, BalanceGetFreeCoinsFragment.class);
		fromMenu(game, R.id.menu_action_bar_btn_profile, AccountFragment.class);
		fromMenu(game, R.id.menu_latest_points, LatestPointsActivityFragment.class);

		// Within two minutes the menu asks for no popup, though the server holds a new one.
		mServer.playMatchweek();
		long asked = CytaLixApplication.mPopupTime;
		fromMenu(game, R.id.menu_statistics, StatisticsFragment.class);
		assertEquals(asked, CytaLixApplication.mPopupTime);

		// Two minutes on, it asks again; the popup's button follows its link into the app.
		CytaLixApplication.mPopupTime -= 2 * 60 * 1000 + 1;
		game.findViewById(R.id.action_bar_btn_men).performClick();
		popup = dialogWith(R.id.btn_ok);
		assertEquals("Matchweek 2 is over", text(popup.getWindow().getDecorView(), R.id.title));
		popup.findViewById(R.id.btn_ok).performClick();
		Intent link = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("fbYOUR_FACEBOOK_APP_ID://my-points"), link.getData());
		assertTrue(game.isFinishing());
	}

	@Test
	public void withTheGameClosedTheSeasonBreakShowsAndWithNoTeamTheNewSquadScreen() throws Exception {
		startSignedIn("0911000002");
		mServer.setGameClosed(true);
		GameActivity game = restart();
		SeasonBreakFragment seasonBreak = showing(game, SeasonBreakFragment.class);
		assertEquals("The season is over", text(seasonBreak.getView(), R.id.text));
		fromMenu(game, R.id.menu_pick_team, SeasonBreakFragment.class);
		fromMenu(game, R.id.menu_transfers, SeasonBreakFragment.class);
		fromMenu(game, R.id.menu_fixtures, SeasonBreakFragment.class);
		fromMenu(game, R.id.menu_leagues, LeaguesFragment.class);

		// A new season leaves the manager without a team: the team screens ask for a new squad.
		mServer.startNewSeason();
		game = restart();
		showing(game, PickTeamNewSeasonActivityFragment.class);
		assertEquals(View.VISIBLE, game.findViewById(R.id.menu_join_prize_leagues_block).getVisibility());
		fromMenu(game, R.id.menu_fixtures, FixturesActivityFragment.class);
		fromMenu(game, R.id.menu_transfers, PickTeamNewSeasonActivityFragment.class);
		fromMenu(game, R.id.menu_leagues, PickTeamNewSeasonActivityFragment.class);
	}

	/** Whether the dialog shows that text. */
	static boolean shows(Dialog dialog, int string) {
		return shows(dialog.getWindow().getDecorView(), dialog.getContext().getString(string));
	}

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
	public void theHelpButtonExplainsEachScreenAndPointsCanBeShared() throws Exception {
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

		startSignedIn("0911000003");
		mServer.playMatchweek();
		GameActivity game = restart();

		// The points of a matchweek just played are offered for sharing.
		showing(game, LatestPointsActivityFragment.class);
		Dialog share = dialogWith(R.id.fb_share_button);
		int points = mServer.account("0911000003").getJSONObject("team").getJSONObject("points").getInt("1");
		assertEquals("In Matchweek 1 You Earned", text(share.getWindow().getDecorView(), R.id.text));
		assertEquals(points + " PTS", text(share.getWindow().getDecorView(), R.id.points));
		share.findViewById(R.id.fb_share_button).performClick();
		assertFalse(share.isShowing());
		Intent chooser = shadowOf(game).getNextStartedActivity();
		String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("In Matchweek 1 I've earned " + points + " PTS " + mServer.url() + "share/card?"));

		// The share button asks the server for the link again; with no app to share to, the dialog's
		// own button opens Facebook's web sharer.
		assertEquals(View.VISIBLE, game.findViewById(R.id.action_bar_btn_share).getVisibility());
		game.findViewById(R.id.action_bar_btn_share).performClick();
		Dialog again = idleUntil("the share dialog again", () -> ShadowDialog.getLatestDialog() != share
				&& ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
		again.findViewById(R.id.btn_share).performClick();
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?"));

		// The team and the transfers screens each have their own help; other screens have none.
		fromMenu(game, R.id.menu_pick_team, PickTeamGameActivityFragment.class);
		game.findViewById(R.id.action_bar_btn_help).performClick();
		assertTrue(shows(dialogWith(R.id.btn_close), R.string.help_pick_team_game_text));
		fromMenu(game, R.id.menu_transfers, TransferActivityFragment.class);
		game.findViewById(R.id.action_bar_btn_help).performClick();
		assertTrue(shows(dialogWith(R.id.btn_close), R.string.help_transfers_text));
		fromMenu(game, R.id.menu_statistics, StatisticsFragment.class);
		assertEquals(View.GONE, game.findViewById(R.id.action_bar_btn_help).getVisibility());
	}
}
