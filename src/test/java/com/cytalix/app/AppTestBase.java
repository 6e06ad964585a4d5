package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.vending.stubs.BillingService;
import com.cytalix.app.async.RegisterCodeTask;
import com.cytalix.app.async.RegisterCreateTeamTask;
import com.cytalix.app.async.RegisterGetRandomTeamTask;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.stubs.GameServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs each test against a fresh stand-in game server, with the app pointed at it and the app's
 * session state (CytaLixClient, kept in a static) cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected GameServer mServer;
	protected BillingService mPlayStore;

	@Before
	public void startServer() throws Exception {
		mServer = GameServer.start();
		System.setProperty("cytalix.api.url", mServer.url());
		System.setProperty("cytalix.images.url", mServer.url());
		Field instance = CytaLixClient.class.getDeclaredField("m_Instance");
		instance.setAccessible(true);
		instance.set(null, null);
		CytaLixApplication.mPopupTime = 0;
		installPlayStore(mPlayStore = new BillingService(RuntimeEnvironment.getApplication()), mServer);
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
	 * Waits until the app's requests under way have finished and handed on their results.
	 */
	protected static void settle() throws Exception {
		idleUntil("the app's background requests", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !requestsUnderWay();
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

	/**
	 * Starts the app with no sign-in, which loads the served settings and opens the landing screen.
	 */
	protected static LoginActivity startSignedOut() throws Exception {
		return next(Robolectric.buildActivity(SplashScreen.class).setup().get(), LoginActivity.class);
	}

	/**
	 * Registers a manager with an auto-picked squad through the app's own registration tasks (the
	 * password is "secret1", the country the first served one), then starts the app again, signed
	 * in: SplashScreen opens GameActivity.
	 */
	protected GameActivity startSignedIn(String phone) throws Exception {
		startSignedOut();
		register(phone);
		return next(Robolectric.buildActivity(SplashScreen.class).setup().get(), GameActivity.class);
	}

	/**
	 * Registers a manager ("Team " + phone) through the app's own registration tasks, as
	 * startSignedIn does; the app then holds that manager's sign-in.
	 */
	protected void register(String phone) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RegisterGetRandomTeamTask squad = new RegisterGetRandomTeamTask(context);
		assertNull(run(squad));
		RegisterCreateTeamTask create = new RegisterCreateTeamTask(context, "Team " + phone, phone, "1", "secret1",
				squad.getTeam().getIds());
		assertNull(run(create));
		assertNull(run(new RegisterCodeTask(context, mServer.lastSmsCode(phone), create.getPhone())));
	}

	/**
	 * Taps a side-menu entry of the game screen and waits for the fragment it opens.
	 */
	protected static <T extends BaseFragment> T openMenu(final GameActivity game, int entry, final Class<T> type)
			throws Exception {
		settle();
		game.findViewById(entry).performClick();
		return idleUntil(type.getSimpleName(), new Callable<T>() {
			@Override
			public T call() {
				Object shown = game.getSupportFragmentManager().findFragmentById(R.id.content_frame);
				return type.isInstance(shown) && ((BaseFragment) shown).getView() != null ? type.cast(shown) : null;
			}
		});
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
	 * Registers a manager with an auto-picked squad through the app's own registration tasks (the
	 * country the first served one), then drops the stored token: the app is signed out again.
	 */
	protected void registerSignedOut(String phone, String teamName, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RegisterGetRandomTeamTask squad = new RegisterGetRandomTeamTask(context);
		assertNull(run(squad));
		RegisterCreateTeamTask create = new RegisterCreateTeamTask(context, teamName, phone, "1", password,
				squad.getTeam().getIds());
		assertNull(run(create));
		assertNull(run(new RegisterCodeTask(context, mServer.lastSmsCode(phone), create.getPhone())));
		PublicSettings.setSecurePreferenseString("access_token", "", context);
	}

	/** The message of the dialog that shows a refusal; the dialog is closed as the user would. */
	protected static String refusal() throws Exception {
		AlertDialog dialog = idleUntil("a refusal", () -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog) ? latest : null;
		});
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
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
