package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.stubs.BillingService;
import com.cytalix.app.async.RegisterCodeTask;
import com.cytalix.app.async.RegisterCreateTeamTask;
import com.cytalix.app.async.RegisterGetRandomTeamTask;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.stubs.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs each test against a fresh stand-in game server, with the app pointed at it and the app's
 * session state (CytaLixClient, kept in a static) cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected GameServer mServer;

	/**
	 * The Play Store's billing stand-in as the tests use it: it notes the product of every buy
	 * request that reaches it, and lets the buyer pay only when told to (test code only).
	 */
	static class TestPlayStore extends BillingService {
		final List<String> mBuyRequests = new ArrayList<>();
		private final boolean mPays;

		TestPlayStore(boolean pays) {
			super(RuntimeEnvironment.getApplication());
			mPays = pays;
		}

		@Override
		protected boolean paid(String sku) {
			mBuyRequests.add(sku);
			return mPays;
		}
	}

	@Before
	public void startServer() throws Exception {
		mServer = GameServer.start();
		System.setProperty("cytalix.api.url", mServer.url());
		System.setProperty("cytalix.images.url", mServer.url());
		Field instance = CytaLixClient.class.getDeclaredField("m_Instance");
		instance.setAccessible(true);
		instance.set(null, null);
		CytaLixApplication.mPopupTime = 0;
		installPlayStore(new BillingService(RuntimeEnvironment.getApplication()), mServer);
	}

	/**
	 * Makes the Play Store's billing service bindable, as a device provides it (BalanceFragment's
	 * bind intent reaches the stand-in), and has the game server trust the store's signing key.
	 */
	static void installPlayStore(BillingService store, GameServer server) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		server.setPlayPublicKey(store.publicKey());
	}

	/**
	 * Lets the app's requests still under way finish within this test, so none of them reaches the
	 * next test's server or main looper. The setting keeps pointing at the stopped stand-in.
	 */
	@After
	public void stopServer() throws Exception {
		try {
			settle();
		} finally {
			mServer.stop();
		}
	}

	/**
	 * Waits until the app's requests under way have finished and handed on their results, and
	 * those results started no new ones.
	 */
	protected static void settle() throws Exception {
		idleUntil("the app's background requests", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A request counts as done once its result is posted; the idle hands that on.
				boolean done = !requestsUnderWay();
				shadowOf(Looper.getMainLooper()).idle();
				return done && !requestsUnderWay();
			}
		});
	}

	/**
	 * True while an AsyncTask is queued or running, other than a countdown asleep between its
	 * ticks.
	 */
	private static boolean requestsUnderWay() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int asleep = 0;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			boolean app = false;
			boolean sleeping = false;
			for (StackTraceElement frame : thread.getValue()) {
				app |= frame.getClassName().startsWith("com.cytalix.app");
				sleeping |= frame.getMethodName().equals("sleep");
			}
			if (thread.getKey().getName().startsWith("AsyncTask") && app && sleeping) {
				asleep++;
			}
		}
		return !pool.getQueue().isEmpty() || pool.getActiveCount() > asleep;
	}

	/**
	 * Runs the main looper until done answers true; background tasks post their results there.
	 */
	protected static <T> T idleUntil(String what, Callable<T> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = done.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Waits for the activity that from starts, checks its class, launches it as Android would and
	 * lets the loads it starts finish (on a device their progress dialog holds the screen).
	 */
	protected static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		Intent intent = idleUntil("an activity started by " + from.getClass().getSimpleName(), new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(from).getNextStartedActivity();
			}
		});
		assertNotNull(intent.getComponent());
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		settle();
		return activity;
	}

	/** Waits until the activity is finishing (closed by its own code). */
	protected static void awaitFinish(Activity activity) throws Exception {
		idleUntil(activity.getClass().getSimpleName() + " to close", activity::isFinishing);
	}

	/**
	 * Starts the app with no sign-in, which loads the served settings and opens the landing screen.
	 */
	protected static LoginActivity startSignedOut() throws Exception {
		return next(Robolectric.buildActivity(SplashScreen.class).setup().get(), LoginActivity.class);
	}

	/** Starts the app again from its launcher screen, signed in with the stored token. */
	protected static GameActivity restartSignedIn() throws Exception {
		return next(Robolectric.buildActivity(SplashScreen.class).setup().get(), GameActivity.class);
	}

	/**
	 * Registers a manager with an auto-picked squad through the app's own registration tasks (the
	 * password is "secret1", the country the first served one), then starts the app again, signed
	 * in: SplashScreen opens GameActivity.
	 */
	protected GameActivity startSignedIn(String phone) throws Exception {
		startSignedOut();
		register(phone);
		return restartSignedIn();
	}

	/**
	 * Registers a manager ("Team " + phone, password "secret1") as startSignedIn does; the app
	 * then holds that manager's sign-in.
	 */
	protected void register(String phone) throws Exception {
		register(phone, "Team " + phone, "secret1");
	}

	/** Registers a manager as register does, then drops the stored token: the app is signed out again. */
	protected void registerSignedOut(String phone, String teamName, String password) throws Exception {
		register(phone, teamName, password);
		PublicSettings.setSecurePreferenseString("access_token", "", RuntimeEnvironment.getApplication());
	}

	/**
	 * Registers a manager with an auto-picked squad through the app's own registration tasks, the
	 * country the first served one.
	 */
	private void register(String phone, String teamName, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RegisterGetRandomTeamTask squad = new RegisterGetRandomTeamTask(context);
		assertNull(run(squad));
		RegisterCreateTeamTask create = new RegisterCreateTeamTask(context, teamName, phone, "1", password,
				squad.getTeam().getIds());
		assertNull(run(create));
		assertNull(run(new RegisterCodeTask(context, mServer.lastSmsCode(phone), create.getPhone())));
	}

	private static Fragment content(GameActivity game) {
		return game.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Waits until the game screen's content frame holds a screen of that class. */
	protected static <T extends Fragment> T showing(final GameActivity game, final Class<T> screen) throws Exception {
		return screen.cast(idleUntil(screen.getSimpleName() + " in the content frame",
				() -> screen.isInstance(content(game)) && content(game).getView() != null ? content(game) : null));
	}

	/**
	 * Opens the side menu, taps one of its entries and waits for the new screen in content_frame
	 * (the menu slides with animations, so the clock is moved on too).
	 */
	protected static <T extends Fragment> T openFromMenu(final GameActivity game, int entry, final Class<T> screen)
			throws Exception {
		settle();
		final Fragment before = content(game);
		game.findViewById(R.id.action_bar_btn_men).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		game.findViewById(entry).performClick();
		return idleUntil(screen.getSimpleName(), new Callable<T>() {
			@Override
			public T call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Fragment shown = content(game);
				return shown != before && screen.isInstance(shown) && shown.getView() != null ? screen.cast(shown) : null;
			}
		});
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Waits for a shown dialog with this message.
	 */
	protected static AlertDialog awaitDialog(final String message) throws Exception {
		return idleUntil("the dialog \"" + message + "\"", new Callable<AlertDialog>() {
			@Override
			public AlertDialog call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && message.contentEquals(shadowOf(dialog).getMessage())
						? dialog : null;
			}
		});
	}

	/**
	 * Waits for a shown dialog that holds a view with that id; a screen's progress dialog may have
	 * opened after it.
	 */
	protected static Dialog dialogWith(final int id) throws Exception {
		return idleUntil("a dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
					return shown.get(i);
				}
			}
			return null;
		});
	}

	/** A pull on the swipe-refresh area: the library hands it to the listener the screen set. */
	protected static void pull(View refresh) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
	}

	/**
	 * The coin packs of the balance screen (BalanceFragment in the activity's content frame), once
	 * the store has listed them and the buyer's profile is loaded.
	 */
	protected static ViewGroup coinPacks(FragmentActivity screen) throws Exception {
		final BalanceFragment balance = (BalanceFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		final ViewGroup packs = balance.getView().findViewById(R.id.skuList);
		idleUntil("the coin packs and the profile", () -> packs.getChildCount() == 5 && balance.mUserProfile != null);
		return packs;
	}

	/**
	 * Taps the buy button of a coin pack on the balance screen; the store's purchase screen opens
	 * and, the buyer having paid (TestPlayStore), answers the screen with the purchase it returns.
	 */
	protected static Intent buyCoins(FragmentActivity screen, int pack) throws Exception {
		coinPacks(screen).getChildAt(pack).findViewById(R.id.btn_purchase).performClick();
		ShadowActivity.IntentSenderRequest buy = shadowOf(screen).getLastIntentSenderRequest();
		assertEquals(BalanceFragment.PURCHASE_SENDER_REQUEST_CODE, buy.requestCode);
		buy.send();
		Intent paid = shadowOf(screen).getNextStartedActivity();
		// the store's screen (its start is recorded more than once) is no screen of the app's to follow
		shadowOf(screen).clearNextStartedActivities();
		shadowOf(screen).callOnActivityResult(BalanceFragment.PURCHASE_SENDER_REQUEST_CODE, Activity.RESULT_OK, paid);
		return paid;
	}

	protected static Set<Integer> ids(JSONArray array) throws Exception {
		Set<Integer> ids = new TreeSet<Integer>();
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getInt(i));
		}
		return ids;
	}

	/** The players a list shows, in order. */
	protected static List<Player> listedPlayers(ListView list) {
		List<Player> players = new ArrayList<Player>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			players.add((Player) list.getAdapter().getItem(i));
		}
		return players;
	}

	/**
	 * Runs an app task to its end, its completion included, and returns its result.
	 */
	protected static Exception run(TaskBase<Void, Exception> task) throws Exception {
		task.execute();
		Exception result = task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}
}
