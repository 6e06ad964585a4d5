package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.cytalix.app.components.api.widgets.players.FilterItem;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;

public class StatisticsTest extends GameScreenTestBase {

	/** The position in a spinner of the filter of that name. */
	private static int indexOf(Spinner spinner, String name) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((FilterItem) spinner.getItemAtPosition(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	/** Picks a filter and waits for the list it gives: its first row ends with the order's postfix. */
	private static void choose(Spinner spinner, String name, final ListView list, final String postfix) throws Exception {
		final Object first = list.getCount() > 0 ? list.getItemAtPosition(0) : null;
		spinner.setSelection(indexOf(spinner, name));
		idleUntil(name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() > 0 && list.getItemAtPosition(0) != first && list.getChildCount() > 0
						&& text(list.getChildAt(0), R.id.points).endsWith(postfix);
			}
		});
	}

	/** Opens the statistics and waits for the first page of all players by total points. */
	private static ListView open(GameActivity game) throws Exception {
		View screen = openFromMenu(game, R.id.menu_statistics, StatisticsFragment.class).getView();
		final ListView list = screen.findViewById(R.id.list);
		idleUntil("the players", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() > 0 && text(list.getChildAt(0), R.id.points).endsWith(" pts");
			}
		});
		return list;
	}

	@Test
	public void statisticsListThePlayersInTheChosenOrderAndARowOpensThePlayer() throws Exception {
		GameActivity game = startSignedIn("0901000301");
		mServer.playMatchweek();
		ListView list = open(game);
		View screen = (View) list.getParent();
		Spinner view = screen.findViewById(R.id.spinner_team_filter);
		Spinner sort = screen.findViewById(R.id.spinner_sort_filter);

		// the views of the full filter (positions as well as clubs), the orders, the first page
		assertEquals("All players", ((FilterItem) view.getSelectedItem()).getName());
		indexOf(view, "Goalkeepers");
		assertEquals("Total points", ((FilterItem) sort.getSelectedItem()).getName());
		assertEquals(20, list.getCount());
		for (int i = 1; i < list.getCount(); i++) {
			assertTrue(((Player) list.getItemAtPosition(i - 1)).getTotalScore() >= ((Player) list.getItemAtPosition(i)).getTotalScore());
		}

		// another order: the list anew in that order, each row with its value
		choose(sort, "Price", list, "m");
		for (int i = 1; i < list.getCount(); i++) {
			assertTrue(((Player) list.getItemAtPosition(i - 1)).getPrice() >= ((Player) list.getItemAtPosition(i)).getPrice());
		}
		Player first = (Player) list.getItemAtPosition(0);
		assertEquals("\u00A3" + first.getPrice() + "m", text(list.getChildAt(0), R.id.points));

		list.performItemClick(list.getChildAt(0), 0, 0);
		PlayerInfoActivity info = next(game, PlayerInfoActivity.class);
		assertEquals(first.getId(), info.getIntent().getIntExtra("player_id", 0));
	}

	@Test
	public void theEndOfTheListLoadsTheNextPageOnceAndAFilterNarrowsTheList() throws Exception {
		GameActivity game = startSignedIn("0901000302");
		ListView list = open(game);
		Spinner view = ((View) list.getParent()).findViewById(R.id.spinner_team_filter);

		// the list reaches its end, and moves there again while the next page is on its way (the
		// stand-in is kept busy meanwhile): one more page, once
		synchronized (mServer) {
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
		assertEquals(40, list.getCount());
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((Player) list.getItemAtPosition(i)).getId());
		}
		assertEquals(40, ids.size());

		// one club: only its players
		choose(view, "Castleton City", list, " pts");
		for (int i = 0; i < list.getCount(); i++) {
			assertEquals("Castleton City", ((Player) list.getItemAtPosition(i)).getTeamName());
		}
	}
}
