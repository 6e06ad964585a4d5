/*
 * Checks that links into the app and a Play Store install referrer open the right screens. open
 * and opens resolve a link against the manifest, launch SplashScreen with it and follow it to
 * GameActivity, which needs a signed-in manager first (startSignedIn). joinAfterInstall sends the
 * referrer broadcast, then relaunches and expects the join-league screen. The helpers from
 * AppTestBase (next, showing, settle) drive the main looper until each screen has loaded.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppLinkTest extends AppTestBase {

	/** Starts the app from a link, as Android hands it over, signed in. */
	static GameActivity open(String link) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// With the browsable category, resolveActivity only matches filters that declare it, as a
		// link from a browser must.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		Context context = RuntimeEnvironment.getApplication();
		ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
		// buildActivity would start SplashScreen whatever the manifest says, so this checks that
		// the manifest really routes the link there.
		assertEquals(SplashScreen.class.getName(), target.activityInfo.name);
		return next(Robolectric.buildActivity(SplashScreen.class, intent).setup().get(), GameActivity.class);
	}

	/** Hands the Play Store's install referrer to the app, as after an install, then starts it again. */
	static LeagueJoinCreateActivity joinAfterInstall(String referrer) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER");
		// Setting the package limits the broadcast to this app's own receivers.
		broadcast.setPackage(context.getPackageName());
		broadcast.putExtra("referrer", referrer);
		context.sendBroadcast(broadcast);
		// The referrer must be kept across the relaunch for this to open the join-league screen.
		return next(restartSignedIn(), LeagueJoinCreateActivity.class);
	}

	static void opens(String host, Class<? extends Fragment> screen) throws Exception {
		showing(open("fbYOUR_FACEBOOK_APP_ID://" + host), screen);
	}

	@Test
	public void aLinkOpensItsScreenInTheGame() throws Exception {
		startSignedIn("0912000001");
		// Before any matchweek is played my-points has nothing to show and the team opens.
		opens("my-points", PickTeamGameActivityFragment.class);
		// Once a matchweek is played there are points, so my-points now opens the latest points
		// instead of the team.
		mServer.playMatchweek();
		opens("my-points", LatestPointsActivityFragment.class);
		opens("my-team", PickTeamGameActivityFragment.class);
		opens("transfers", TransferActivityFragment.class);
		opens("fixtures", FixturesActivityFragment.class);
		opens("leagues", LeaguesFragment.class);
		opens("statistics", StatisticsFragment.class);
		opens("balance", BalanceFragment.class);
		opens("invite", BalanceGetFreeCoinsFragment.class);
		GameActivity game = open("fbYOUR_FACEBOOK_APP_ID://prize-list");
		// The prize list is a separate activity, not a content-frame screen, so only the class of
		// the started intent is checked.
		assertEquals(PrizeLeaguesActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		game = open("fbYOUR_FACEBOOK_APP_ID://join-league?code=K7P2QX");
		LeagueJoinCreateActivity join = next(game, LeagueJoinCreateActivity.class);
		assertEquals("K7P2QX", ((TextView) join.findViewById(R.id.league_code)).getText().toString());

		// A host the app doesn't know is no link of the app's; handed over anyway, the usual screen opens.
		Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("fbYOUR_FACEBOOK_APP_ID://trophies"));
		// No intent filter declares the host trophies, so nothing resolves.
		assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(unknown, 0));
		game = next(Robolectric.buildActivity(SplashScreen.class, unknown).setup().get(), GameActivity.class);
		showing(game, LatestPointsActivityFragment.class);
		// so does a link without a host
		Intent hostless = new Intent(Intent.ACTION_VIEW, Uri.parse("fbYOUR_FACEBOOK_APP_ID:my-points"));
		game = next(Robolectric.buildActivity(SplashScreen.class, hostless).setup().get(), GameActivity.class);
		showing(game, LatestPointsActivityFragment.class);
	}

	@Test
	public void anInvitationReferrerWithAnEmptyValueStillOpensJoinLeague() throws Exception {
		startSignedIn("0912000003");
		// The empty utm_content value must not stop parsing; the code still comes from utm_medium.
		LeagueJoinCreateActivity join = joinAfterInstall("utm_source=invitation-league&utm_medium=K7P2QX&utm_content=");
		assertEquals("K7P2QX", ((TextView) join.findViewById(R.id.league_code)).getText().toString());
	}

	@Test
	public void anInstallFromALeagueInvitationOpensJoinLeagueWithItsCode() throws Exception {
		startSignedIn("0912000002");
		LeagueJoinCreateActivity join = joinAfterInstall("utm_source=invitation-league&utm_medium=K7P2%20QX");
		// The referrer value is URL-decoded: "K7P2%20QX" becomes "K7P2 QX".
		assertEquals("K7P2 QX", ((TextView) join.findViewById(R.id.league_code)).getText().toString());

		// The invitation is used once.
		GameActivity game = restartSignedIn();
		showing(game, PickTeamGameActivityFragment.class);
		// No activity is started on this launch, so the stored referrer was consumed by the first
		// one.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
