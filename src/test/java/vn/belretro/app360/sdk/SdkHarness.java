package vn.belretro.app360.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import vn.belretro.app360.sdk.callback.App360Callback;
import vn.belretro.app360.sdk.payment.data.BankTransaction;
import vn.belretro.app360.sdk.payment.data.CardTransaction;
import vn.belretro.app360.sdk.payment.data.SmsTransaction;
import vn.belretro.app360.sdk.payment.data.Transaction;
import vn.belretro.app360.sdk.payment.interfaces.BankRequestListener;
import vn.belretro.app360.sdk.payment.interfaces.CardRequestListener;
import vn.belretro.app360.sdk.payment.interfaces.SmsRequestListener;
import vn.belretro.app360.sdk.payment.interfaces.StatusRequestListener;
import vn.belretro.app360.sdk.scopedid.SaveCallback;
import vn.belretro.app360.sdk.scopedid.ScopedUser;
import vn.belretro.app360.sdk.scopedid.SessionManager;
import vn.belretro.app360.sdk.scopedid.SharedPrefManager;
import vn.belretro.app360.stubs.PaymentServer;
import vn.belretro.app360.stubs.ScopedIdServer;

/** Starts the two stand-ins once per Robolectric sandbox and waits for the SDK's callbacks. */
final class SdkHarness {
    static final String APP = "cytalix-test", SECRET = "s3cret";
    static ScopedIdServer sIds;
    static PaymentServer sPay;

    /** Before the SDK's first use: Constants reads app360.scopedid.url when it loads. */
    static void start() throws IOException {
        if (sIds == null) {
            sIds = new ScopedIdServer();
            sPay = new PaymentServer();
            System.setProperty("app360.scopedid.url", sIds.url());
            System.setProperty("app360.payment.url", sPay.url());
        }
    }

    /** Each test starts signed out, with the SDK pointed at this test's context. */
    static void reset(Context context) throws IOException {
        start();
        App360SDK.initialize(APP, SECRET, context, new Got<>());
        App360SDK.clearSession();
    }

    /**
     * Lets callbacks still in flight (installation tracking, version check) land within the test:
     * waits until no retrofit call is running (a finished call has posted its callback) and the
     * callbacks the main looper then runs started no new ones.
     */
    static void drain() {
        until(() -> {
            boolean done = !callsInFlight();
            shadowOf(Looper.getMainLooper()).idle();
            return done && !callsInFlight();
        });
    }

    /** True while a thread runs one of retrofit's asynchronous calls. */
    private static boolean callsInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("retrofit.CallbackRunnable")) return true;
            }
        }
        return false;
    }

    /** App360SDK.initialize, with a user id unless it is null; waits for the listener. */
    static Got<Object> init(Context context, String userId, String app, String secret) {
        Got<Object> got = new Got<>();
        if (userId == null) {
            App360SDK.initialize(app, secret, context, got);
        } else {
            App360SDK.initialize(app, secret, userId, context, got);
        }
        return await(got);
    }

    /** Opens a session for userId and waits until its installation is tracked too. */
    static void signIn(Context context, String userId) {
        assertNull(init(context, userId, APP, SECRET).mError);
        until(() -> !SharedPrefManager.getInstallationUid().isEmpty());
    }

    /** As after a restart: the user is forgotten, the stored session token is restored. */
    static void restore(Context context) {
        ScopedUser.clearUser();
        assertNull(init(context, null, APP, SECRET).mError);
    }

    /** Idles the paused main looper, where retrofit posts its callbacks, until done (for at most 20 s). */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Got<?>> T await(T got) {
        until(() -> got.mDone);
        return got;
    }

    /** Records the outcome of any SDK listener. */
    static class Got<T> implements InitListener, SaveCallback, SessionManager.SessionCallback, App360Callback<T> {
        volatile boolean mDone;
        volatile T mValue;
        volatile Throwable mError;

        public void onSuccess() {
            mDone = true;
        }

        public void onSuccess(T value) {
            mValue = value;
            mDone = true;
        }

        public void onFailure(Exception e) {
            onFailure((Throwable) e);
        }

        public void onFailure(Throwable e) {
            mError = e;
            mDone = true;
        }

        /** The failure's RequestError, as a payment listener receives it. */
        App360RequestException.RequestError requestError() {
            return ((App360RequestException) mError).getRequestError();
        }
    }

    static class Card extends Got<CardTransaction> implements CardRequestListener { }

    static class Sms extends Got<SmsTransaction> implements SmsRequestListener { }

    static class Bank extends Got<BankTransaction> implements BankRequestListener { }

    static class Status extends Got<Transaction> implements StatusRequestListener {
        public void onError(Throwable throwable) {
            onFailure(throwable);
        }

        public void onFinish(Transaction transaction) {
            onSuccess(transaction);
        }
    }
}
