package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of the game's screens (team, transfers, points, fixtures, statistics, player
 * info) share: a start with played matchweeks, reading and tapping the pitch and its screens.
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
		return restartSignedIn();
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

	/** The activity comes back to the front, as when the screen it started finishes. */
	protected static void backTo(Activity activity) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnStop(activity);
		instrumentation.callActivityOnRestart(activity);
		instrumentation.callActivityOnStart(activity);
		instrumentation.callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the view is shown. */
	protected static View shown(final Activity activity, final int id) throws Exception {
		return idleUntil("view " + activity.getResources().getResourceEntryName(id) + " shown", new Callable<View>() {
			@Override
			public View call() {
				View view = activity.findViewById(id);
				return view.isShown() ? view : null;
			}
		});
	}

	/** The latest popup window: the actions offered for a tapped player. */
	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The players shown on these lines (goalkeepers, defenders, ... bench) of a pitch, line by line. */
	protected static List<PlayerFieldItemLayout> fieldPlayers(View screen, int... lines) {
		List<PlayerFieldItemLayout> players = new ArrayList<PlayerFieldItemLayout>();
		for (int line : lines) {
			ViewGroup group = (ViewGroup) screen.findViewById(line);
			for (int i = 0; i < group.getChildCount(); i++) {
				players.add((PlayerFieldItemLayout) group.getChildAt(i));
			}
		}
		return players;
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
