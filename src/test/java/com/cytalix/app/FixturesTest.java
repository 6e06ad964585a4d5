/*
 * Walks the fixtures screen after one played matchweek: the coming week's unplayed games, then the
 * played week's scores. It then steps back and forth across all 38 matchweeks, checking that the
 * limits hold at both ends, and opens the standings tab. The scores read on Matchweek 1 are turned
 * into a map from club to points, and every standings row is checked against that map.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

public class FixturesTest extends GameScreenTestBase {

	@Test
	public void fixturesBrowseTheWholeSeasonWithPlayedMatchDetailsAndTheStandingsFromTheResults() throws Exception {
		GameActivity game = startSignedIn("0901000201");
		mServer.playMatchweek();
		View screen = openFromMenu(game, R.id.menu_fixtures, FixturesActivityFragment.class).getView();
		ViewGroup fixtures = screen.findViewById(R.id.fixtures);
		View previous = screen.findViewById(R.id.btn_previous);
		View next = screen.findViewById(R.id.btn_next);

		// the coming matchweek: kick-off times, nothing to open
		waitText(screen, R.id.deadline, "Matchweek 2");
		// Only rows that hold match_details are games. There are ten per matchweek, and each
		// unplayed game shows a kick-off time and takes no taps.
		int games = 0;
		for (int i = 0; i < fixtures.getChildCount(); i++) {
			View row = fixtures.getChildAt(i);
			if (row.findViewById(R.id.match_details) != null) {
				games++;
				assertTrue(text(row, R.id.time).matches("\\d\\d:\\d\\d"));
				assertFalse(row.hasOnClickListeners());
			}
		}
		assertEquals(10, games);

		// the played one, the first: results with their details; previous stops there
		previous.performClick();
		waitText(screen, R.id.deadline, "Matchweek 1");
		assertEquals(View.GONE, previous.getVisibility());
		openPlayedGame(fixtures);
		Map<String, Integer> points = new HashMap<>();
		for (int i = 0; i < fixtures.getChildCount(); i++) {
			View row = fixtures.getChildAt(i);
			if (row.findViewById(R.id.match_details) != null) {
				String[] score = text(row, R.id.time).split(":");
				int home = Integer.parseInt(score[0]), away = Integer.parseInt(score[1]);
				// A win gives 3 points, a draw 1 and a loss 0; for example, a 2:1 row gives the
				// home club 3 and the away club 0.
				points.put(text(row, R.id.home_name), home > away ? 3 : home == away ? 1 : 0);
				points.put(text(row, R.id.away_name), away > home ? 3 : home == away ? 1 : 0);
			}
		}

		// next through the season; it stops at the last matchweek
		int errors = errors();
		previous.performClick();
		settle();
		assertEquals("Matchweek 1", text(screen, R.id.deadline));
		int week = 1;
		// The next button hides at the last matchweek, so the loop ends at 38; one more click
		// there must not move the screen on.
		while (next.getVisibility() == View.VISIBLE) {
			next.performClick();
			waitText(screen, R.id.deadline, "Matchweek " + ++week);
		}
		assertEquals(38, week);
		next.performClick();
		settle();
		assertEquals("Matchweek 38", text(screen, R.id.deadline));
		assertEquals(errors, errors());

		// the standings tab: every club with its one game and the points its result gave
		screen.findViewById(R.id.menu_league_table).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.league_table_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.matches_layout).getVisibility());
		final ViewGroup standings = screen.findViewById(R.id.standings);
		idleUntil("the standings", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return standings.getChildCount() == 20;
			}
		});
		for (int i = 0; i < 20; i++) {
			View row = standings.getChildAt(i);
			assertEquals(Integer.toString(i + 1), text(row, R.id.rank));
			assertEquals("1", text(row, R.id.games));
			String club = text(row, R.id.name);
			// Standings names carry more text after the first space; the part before that space is
			// the fixture name, which keys the points map.
			assertEquals(club, points.get(club.substring(0, club.indexOf(' '))).toString(), text(row, R.id.points));
		}
	}
}
