/*
 * Covers the latest-points screen, sharing a week's points, and another team's points history
 * reached from the global league table. fieldPoints adds up the scores of the players in the four
 * pitch lines, leaving the bench out, and the tests compare that sum to the served points and to
 * the "Points:" label. Taps made inside blocks synchronized on the server object happen while
 * requests are still on their way. Comparing errors() before and after settle shows that those
 * taps, and taps on hidden buttons, raise no error dialog.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Latest points, sharing them, and another team's points history.
 */
public class PointsTest extends GameScreenTestBase {

	/** The points of the eleven on the pitch (the captain's counted as the screen shows them). */
	static int fieldPoints(View root) {
		int sum = 0;
		// Only goalkeepers, defenders, midfielders and forwards are summed; the bench does not
		// count.
		for (int row : new int[]{R.id.goalkeepers, R.id.defenders, R.id.midfielders, R.id.forwards}) {
			ViewGroup line = root.findViewById(row);
			for (int i = 0; i < line.getChildCount(); i++) {
				sum += ((PlayerFieldItemLayout) line.getChildAt(i)).getPlayer().getScore();
			}
		}
		return sum;
	}

	@Test
	public void latestPointsShowEachPlayedWeekWithItsFixturesWithinTheServedRange() throws Exception {
		// One week is played before the team exists, so the team joins in matchweek 2. Its points
		// object, keyed by week number, has weeks "2" and "3".
		mServer.playMatchweek();
		GameActivity game = startWithPlayedWeeks("0901000101", 2);
		JSONObject points = mServer.account("0901000101").getJSONObject("team").getJSONObject("points");
		View screen = openFromMenu(game, R.id.menu_latest_points, LatestPointsActivityFragment.class).getView();
		View next = screen.findViewById(R.id.btn_next), previous = screen.findViewById(R.id.btn_previous);
		ViewGroup fixtures = screen.findViewById(R.id.fixtures);

		// the last played week by default; next stops there
		waitText(screen, R.id.deadline, "Matchweek 3");
		waitText(screen, R.id.points, "Points: " + points.getInt("3"));
		assertEquals(points.getInt("3"), fieldPoints(screen));
		// Besides the eleven on the pitch, the bench holds four players.
		assertEquals(4, ((ViewGroup) screen.findViewById(R.id.bench)).getChildCount());
		waitText(fixtures, R.id.text, "Matchweek 3");
		assertEquals(View.GONE, next.getVisibility());
		int errors = errors();
		// performClick runs the listener even though the button is GONE. The tap must not load a
		// week past the last played one or show an error.
		next.performClick();
		settle();
		assertEquals(errors, errors());
		assertEquals("Matchweek 3", text(screen, R.id.deadline));

		// the team's first week (it joined in matchweek 2), its fixtures and a result's details;
		// previous stops there
		previous.performClick();
		waitText(screen, R.id.deadline, "Matchweek 2");
		assertEquals("Points: " + points.getInt("2"), text(screen, R.id.points));
		assertEquals(points.getInt("2"), fieldPoints(screen));
		waitText(fixtures, R.id.text, "Matchweek 2");
		// openPlayedGame checks that the opened game's details name as many scorers as its score
		// says.
		openPlayedGame(fixtures);
		// The team's first week is as far back as the screen goes, even though matchweek 1 was
		// played.
		assertEquals(View.GONE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		previous.performClick();
		settle();
		assertEquals(errors, errors());
		assertEquals("Matchweek 2", text(screen, R.id.deadline));

		// a pull brings the latest week back; a player opens his info
		pull(screen.findViewById(R.id.refresh));
		// A pull reloads the latest played week, even though matchweek 2 was shown.
		waitText(screen, R.id.deadline, "Matchweek 3");
		PlayerFieldItemLayout player = (PlayerFieldItemLayout) ((ViewGroup) screen.findViewById(R.id.forwards)).getChildAt(0);
		player.performClick();
		PlayerInfoActivity info = next(game, PlayerInfoActivity.class);
		assertEquals(player.getPlayer().getId(), info.getIntent().getIntExtra("player_id", 0));
		waitText(info.getWindow().getDecorView(), R.id.name, player.getPlayer().getName());

		// a pull and a share still on their way when the screen is left end quietly
		synchronized (mServer) {
			// Pull, share and fragment switch all happen before any reply is handled, so the
			// replies reach a screen that is no longer shown.
			pull(screen.findViewById(R.id.refresh));
			game.findViewById(R.id.action_bar_btn_share).performClick();
			game.startFragment(new FixturesActivityFragment());
			showing(game, FixturesActivityFragment.class);
		}
		settle();
		assertEquals(errors, errors());
	}

	@Test
	public void sharingPointsOffersTheShareAppsRewardsAShareAndFallsBackToTheFacebookDialog() throws Exception {
		final String phone = "0901000102";
		startSignedIn(phone);
		mServer.playMatchweek();
		mServer.playMatchweek();
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The splash screen, built after the weeks are played, decides where to go. Its next
		// started intent is reused to build the game screen.
		Intent start = idleUntil("the game screen", () -> shadowOf(splash).getNextStartedActivity());

		// a share tapped while the points are still on their way does nothing
		GameActivity game;
		synchronized (mServer) {
			// The game screen is built while the lock is held, so its points are still loading
			// when share is tapped.
			game = Robolectric.buildActivity(GameActivity.class, start).setup().get();
			showing(game, LatestPointsActivityFragment.class);
			game.findViewById(R.id.action_bar_btn_share).performClick();
		}
		settle();
		// The team joined before matchweek 1, so after two played weeks its latest points are
		// those of week "2".
		int points = mServer.account(phone).getJSONObject("team").getJSONObject("points").getInt("2");

		// signed in after a played week, the points screen offers its share once by itself
		Dialog popup = dialogWith(R.id.fb_share_button);
		assertEquals("In Matchweek 2 You Earned", text(popup.getWindow().getDecorView(), R.id.text));
		popup.findViewById(R.id.btn_close).performClick();

		// no app takes a share: the Facebook share dialog, whose button shares the served link
		game.findViewById(R.id.action_bar_btn_share).performClick();
		Dialog dialog = dialogWith(R.id.fb_share_button);
		assertEquals(points + " PTS", text(dialog.getWindow().getDecorView(), R.id.points));
		dialog.findViewById(R.id.fb_share_button).performClick();
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text starts with the week, the points and the server's share link.
		assertTrue(shared, shared.startsWith("In Matchweek 2 I've earned " + points + " PTS " + mServer.url() + "share/"));

		// the dialog's own share button, with no app to share to, opens Facebook's web sharer
		game.findViewById(R.id.action_bar_btn_share).performClick();
		dialogWith(R.id.btn_share).findViewById(R.id.btn_share).performClick();
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?"));

		// with a share app: the chooser offers it, and a share that went through earns the reward
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.chat";
		app.activityInfo.name = "com.example.chat.Share";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		final ShadowActivity shadow = shadowOf(game);
		game.findViewById(R.id.action_bar_btn_share).performClick();
		ShadowActivity.IntentForResult sent = idleUntil("the share chooser", new Callable<ShadowActivity.IntentForResult>() {
			@Override
			public ShadowActivity.IntentForResult call() {
				ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
				// Entries with requestCode -1 come from plain startActivity calls and are skipped,
				// leaving the chooser that was started for a result.
				while (started != null && started.requestCode == -1) {
					started = shadow.getNextStartedActivityForResult();
				}
				return started;
			}
		});
		Intent target = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.chat.Share", target.getComponent().getClassName());
		// The text sent to the app puts a line break after "PTS" where the dialog's text had a
		// space.
		assertEquals(shared.replace(" PTS ", " PTS\n"), target.getStringExtra(Intent.EXTRA_TEXT));
		final double balance = mServer.account(phone).getDouble("balance");
		// Returning RESULT_OK from the chooser counts as a completed share. The test waits until
		// the account's balance rises above its earlier value.
		shadow.receiveResult(sent.intent, Activity.RESULT_OK, null);
		idleUntil("the share reward", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return mServer.account(phone).getDouble("balance") > balance;
			}
		});
	}

	@Test
	public void aLeagueTableRowOpensThatTeamsPointsWeekByWeek() throws Exception {
		GameActivity game = startWithPlayedWeeks("0901000103", 3);
		game.findViewById(R.id.action_bar_btn_men).performClick();
		((ViewGroup) game.findViewById(R.id.menu_global_leagues)).getChildAt(0).performClick();
		LeagueTableActivity table = next(game, LeagueTableActivity.class);
		final ListView rows = table.findViewById(R.id.list);
		idleUntil("the league table", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getChildCount() > 1;
			}
		});
		// Uses row 0 unless it is this test's own team, in which case row 1, so another team's
		// history is opened.
		int other = "Team 0901000103".equals(text(rows.getChildAt(0), R.id.name)) ? 1 : 0;
		View row = rows.getChildAt(other);
		String name = text(row, R.id.name), round = text(row, R.id.roundscore), all = text(row, R.id.total);
		rows.performItemClick(row, other, 0);
		PointsHistoryActivity history = next(table, PointsHistoryActivity.class);
		final View screen = history.getWindow().getDecorView();
		assertEquals(name, text(screen, R.id.action_bar_header));

		int total = 0;
		// Walks weeks 3, 2 and 1 in turn, tapping previous before every week but the first.
		for (final int week : new int[]{3, 2, 1}) {
			if (week < 3) {
				screen.findViewById(R.id.btn_previous).performClick();
			}
			idleUntil("matchweek " + week, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The deadline label begins with "Matchweek N " followed by more text, so it
					// is matched by prefix.
					return text(screen, R.id.deadline).startsWith("Matchweek " + week + " ");
				}
			});
			assertEquals("Points: " + fieldPoints(screen), text(screen, R.id.points));
			if (week == 3) {
				// On the latest week, the points equal the row's round score and next is hidden.
				assertEquals("Points: " + round, text(screen, R.id.points));
				assertEquals(View.GONE, screen.findViewById(R.id.btn_next).getVisibility());
			}
			total += fieldPoints(screen);
		}
		assertEquals(View.GONE, screen.findViewById(R.id.btn_previous).getVisibility());
		// The three weeks' pitch points add up to the total shown in the league table row.
		assertEquals(all, Integer.toString(total));
		int errors = errors();
		// Previous is hidden on matchweek 1; the tap must change nothing and show no error.
		screen.findViewById(R.id.btn_previous).performClick();
		settle();
		assertEquals(errors, errors());
		assertTrue(text(screen, R.id.deadline).startsWith("Matchweek 1 "));
	}
}
