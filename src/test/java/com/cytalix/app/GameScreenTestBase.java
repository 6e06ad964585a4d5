package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of the game's read-only screens (points, fixtures, statistics, player info)
 * share: a start with played matchweeks, the side menu, and reading screens.
 */
public abstract class GameScreenTestBase extends AppTestBase {

	/**
	 * Signs a new manager in (startSignedIn), lets the stand-in play that many matchweeks, then
	 * starts the app again: SplashScreen opens GameActivity with the team's points.
	 */
	protected GameActivity startWithPlayedWeeks(String phone, int weeks) throws Exception {
		startSignedIn(phone);
		for (int i = 0; i < weeks; i++) {
			mServer.playMatchweek();
		}
		return next(Robolectric.buildActivity(SplashScreen.class).setup().get(), GameActivity.class);
	}

	/**
	 * Opens the side menu, taps one of its entries and waits for the new screen in content_frame
	 * (the menu slides with animations, so the clock is moved on too).
	 */
	protected static <T extends Fragment> T openFromMenu(final GameActivity game, int entry, final Class<T> screen)
			throws Exception {
		settle();
		final Fragment before = game.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		game.findViewById(R.id.action_bar_btn_men).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		game.findViewById(entry).performClick();
		return idleUntil(screen.getSimpleName(), new Callable<T>() {
			@Override
			public T call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Fragment shown = game.getSupportFragmentManager().findFragmentById(R.id.content_frame);
				return shown != before && screen.isInstance(shown) && shown.getView() != null ? screen.cast(shown) : null;
			}
		});
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the view is there with the given text. */
	protected static void waitText(final View root, final int id, final String expected) throws Exception {
		idleUntil("\"" + expected + "\"", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return root.findViewById(id) != null && expected.equals(text(root, id));
			}
		});
	}

	/** How many error dialogs (alerts with a message, not progress) have been shown. */
	protected static int errors() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && shadowOf((AlertDialog) d).getMessage() != null) {
				n++;
			}
		}
		return n;
	}

	/** A pull on the swipe-refresh area: the library hands it to the listener the screen set. */
	protected static void pull(View refresh) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
	}

	/** Goals named in a match-details column: one per name under "Goals scored", n for "Name (n)". */
	private static int goals(ViewGroup column) {
		int goals = 0;
		boolean scorers = false;
		for (int i = 0; i < column.getChildCount(); i++) {
			TextView line = (TextView) column.getChildAt(i);
			String s = line.getText().toString();
			if (line.getCurrentTextColor() == line.getResources().getColor(R.color.black)) {
				scorers = "Goals scored".equals(s);
			} else if (scorers) {
				goals += s.endsWith(")") ? Integer.parseInt(s.substring(s.lastIndexOf('(') + 1, s.length() - 1)) : 1;
			}
		}
		return goals;
	}

	/**
	 * Taps the first played game of a fixtures list and checks that its details name as many
	 * scorers on each side as the score says; a second tap closes them.
	 */
	protected static void openPlayedGame(ViewGroup fixtures) throws Exception {
		View game = null;
		for (int i = 0; i < fixtures.getChildCount() && game == null; i++) {
			View row = fixtures.getChildAt(i);
			if (row.findViewById(R.id.match_details) != null && row.hasOnClickListeners()) {
				game = row;
			}
		}
		final View details = game.findViewById(R.id.match_details);
		game.performClick();
		idleUntil("match details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return details.getVisibility() == View.VISIBLE;
			}
		});
		String[] score = text(game, R.id.time).split(":");
		assertEquals(Integer.parseInt(score[0]), goals((ViewGroup) game.findViewById(R.id.home_details)));
		assertEquals(Integer.parseInt(score[1]), goals((ViewGroup) game.findViewById(R.id.away_details)));
		game.performClick();
		assertEquals(View.GONE, details.getVisibility());
	}
}
