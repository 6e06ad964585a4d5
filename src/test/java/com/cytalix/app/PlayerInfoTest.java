/*
 * Opens the player info screen straight from an intent carrying player_id, here for the captain of
 * a team after two played matchweeks, and walks its summary, history and fixtures tabs. page takes
 * the fragment at the pager's current index, checks its class, and waits until that fragment has
 * built its view. The test ends by opening an id the server does not know and checking that the
 * error dialog closes the screen.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlayerInfoTest extends GameScreenTestBase {

	private static PlayerInfoActivity open(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerInfoActivity.class).putExtra("player_id", id);
		// setup drives the activity through create, start and resume, so the screen asks for the
		// player as soon as it is built.
		return Robolectric.buildActivity(PlayerInfoActivity.class, intent).setup().get();
	}

	/** The page the pager shows, once made; it must be of that class. */
	private static View page(final ViewPager pager, Class<? extends Fragment> type) throws Exception {
		// The class check makes a tab tap that lands on the wrong page fail here, before waiting
		// for any view.
		final Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		assertEquals(type, shown.getClass());
		return idleUntil(type.getSimpleName(), new Callable<View>() {
			@Override
			public View call() {
				// idleUntil keeps idling while this returns null, which it does until the fragment
				// has created its view.
				return shown.getView();
			}
		});
	}

	@Test
	public void playerInfoShowsThePlayersSummaryHistoryAndFixturesTabs() throws Exception {
		String phone = "0901000401";
		startSignedIn(phone);
		mServer.playMatchweek();
		mServer.playMatchweek();
		int captain = mServer.account(phone).getJSONObject("team").getInt("captain");
		PlayerInfoActivity info = open(captain);
		View screen = info.getWindow().getDecorView();
		final ViewPager pager = info.findViewById(R.id.content);

		idleUntil("the player", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The pager's adapter is set only once the player has loaded, so no page can be
				// read before that.
				return pager.getAdapter() != null;
			}
		});
		View summary = page(pager, PlayerSummaryFragment.class);
		// The value is a price such as £5m or £5.5m: whole millions with at most one decimal.
		assertTrue(text(screen, R.id.value).matches("\u00A3\\d+(\\.\\d)?m"));
		assertTrue(info.findViewById(R.id.summary).isSelected());
		int total = Integer.parseInt(text(summary, R.id.total_points));
		assertEquals("Matchweek 2", text(summary, R.id.header_left));

		info.findViewById(R.id.history).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(info.findViewById(R.id.history).isSelected());
		ViewGroup weeks = page(pager, PlayerHistoryFragment.class).findViewById(R.id.history);
		assertEquals(2, weeks.getChildCount());
		assertEquals("Matchweek 2", text(weeks.getChildAt(0), R.id.header_left));
		assertEquals(text(summary, R.id.total), text(weeks.getChildAt(0), R.id.total));
		assertTrue(text(weeks.getChildAt(1), R.id.header_right).matches("[A-Z]{3} \\d+-\\d+ [A-Z]{3}"));
		// The summary's total equals the two history weeks added together, with the latest week
		// listed first.
		assertEquals(total, Integer.parseInt(text(weeks.getChildAt(0), R.id.total)) + Integer.parseInt(text(weeks.getChildAt(1), R.id.total)));

		info.findViewById(R.id.fixture).performClick();
		assertEquals(2, pager.getCurrentItem());
		ViewGroup matches = page(pager, PlayerFixtureFragment.class).findViewById(R.id.upcoming_matches);
		// After two played weeks, the fixtures tab lists five upcoming matchweeks, numbered 3 to
		// 7.
		assertEquals(5, matches.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(Integer.toString(3 + i), text(matches.getChildAt(i), R.id.matchweek));
		}

		// a player the server doesn't know: the error, and the screen closes
		PlayerInfoActivity unknown = open(99999);
		// The error dialog's neutral button closes it. Idling the main looper then lets the
		// activity finish.
		awaitDialog("Player not found").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unknown.isFinishing());
	}
}
