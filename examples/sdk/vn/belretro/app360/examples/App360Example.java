/*
 * Drives the App360 SDK end to end from one JUnit method under Robolectric, printing each result:
 * it initializes, reads and saves the scoped user, links Facebook, reads the update URL, pays by
 * card, asks a transaction's status and clears the session. Each asynchronous call is handed an
 * Outcome (or a CardOutcome for the card listener). The test thread then calls await, which runs
 * the main looper until the callback has written the outcome's text. The calls run one after
 * another, each awaited before the next starts, and the two local servers are created first and
 * stopped at the end.
 */
package vn.belretro.app360.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.InitListener;
import vn.belretro.app360.sdk.callback.App360Callback;
import vn.belretro.app360.sdk.payment.CardRequest;
import vn.belretro.app360.sdk.payment.StatusRequest;
import vn.belretro.app360.sdk.payment.data.CardTransaction;
import vn.belretro.app360.sdk.payment.data.Transaction;
import vn.belretro.app360.sdk.payment.interfaces.CardRequestListener;
import vn.belretro.app360.sdk.payment.interfaces.StatusRequestListener;
import vn.belretro.app360.sdk.scopedid.SaveCallback;
import vn.belretro.app360.sdk.scopedid.ScopedUser;
import vn.belretro.app360.sdk.scopedid.SharedPrefManager;
import vn.belretro.app360.sdk.scopedid.data.UpdateUrl;
import vn.belretro.app360.stubs.PaymentServer;
import vn.belretro.app360.stubs.ScopedIdServer;

/**
 * Uses the App360 SDK as an app would, against the stand-in servers of stubs/servers on 127.0.0.1.
 * Robolectric is the Android host, so it runs as a JUnit class: mvn test -Dtest=App360Example
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class App360Example {

    @Test
    public void run() throws Exception {
        ScopedIdServer identity = new ScopedIdServer();
        PaymentServer billing = new PaymentServer();
        // The servers' URLs are put in system properties before any SDK call, so they are already
        // set when initialize runs.
        System.setProperty("app360.scopedid.url", identity.url());
        System.setProperty("app360.payment.url", billing.url());
        // Robolectric's application serves as the Android context handed to the SDK.
        Context context = RuntimeEnvironment.getApplication();

        Outcome<Void> init = new Outcome<>();
        App360SDK.initialize("cytalix-example", "example-secret", "player-42", context, init);
        // await returns null if no callback arrived within its 500 passes, so a call that never
        // answers prints as "null" instead of blocking the run.
        System.out.println("initialize for player-42: " + init.await());

        ScopedUser user = ScopedUser.getCurrentUser();
        System.out.println("scoped user " + user.getId() + ", channel " + user.getChannel() + "/" + user.getSubChannel());

        user.put("nickname", "Striker");
        Outcome<Void> saved = new Outcome<>();
        user.save(saved);
        // The nickname printed here is read from the user object with get, after the save callback
        // has come back.
        System.out.println("save nickname: " + saved.await() + ", server has " + user.get("nickname"));

        Outcome<Void> linked = new Outcome<>();
        user.linkFacebook("fb-example-token", linked);
        System.out.println("link Facebook: " + linked.await());

        // Polls until SharedPrefManager holds a non-empty installation id, running the looper on
        // each pass. Unlike await, it has no pass limit, so it waits for as long as the id stays
        // empty.
        while (SharedPrefManager.getInstallationUid().isEmpty()) {
            Outcome.idle();
        }
        Outcome<UpdateUrl> url = new Outcome<>();
        App360SDK.getUpdateUrl(url);
        System.out.println("installation " + SharedPrefManager.getInstallationUid() + ", update URL: " + url.await());

        // The card request takes a CardRequestListener, which plain Outcome does not implement, so
        // CardOutcome is used here.
        CardOutcome card = new CardOutcome();
        new CardRequest.Builder().setCardVendor("viettel").setCardCode("1234-5678").setCardSerial("SN-0001")
                .setPayload("coins-100").setListener(card).build().execute();
        System.out.println("card payment: " + card.await());

        Outcome<Transaction> status = new Outcome<>();
        // Outcome's onFinish forwards the Transaction to onSuccess, so this line reads "ok " plus
        // the transaction.
        new StatusRequest.Builder().setTransactionId("tx-0001").setListener(status).build().execute();
        System.out.println("transaction status: " + status.await());

        App360SDK.clearSession();
        System.out.println("session cleared, current user: " + ScopedUser.getCurrentUser());
        // Both servers are stopped only after the last call has been awaited.
        identity.stop();
        billing.stop();
    }

    /** Takes any of the SDK's listeners and tells what came back. */
    static class Outcome<T> implements InitListener, SaveCallback, App360Callback<T>, StatusRequestListener {
        /**
         * Null until a callback runs. It is volatile so that a write from whichever thread runs
         * the callback is seen by the loop in await.
         */
        private volatile String mText;

        /**
         * One step of waiting: it runs every task queued on Robolectric's main looper, then sleeps
         * 20 ms so that background work such as the servers' replies can progress.
         */
        static void idle() throws InterruptedException {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        /** The SDK's callbacks land on the main looper: run it until this one has come back. */
        String await() throws InterruptedException {
            // Stops at 500 passes of 20 ms sleep plus looper work, so roughly ten seconds or more,
            // and then returns null.
            for (int i = 0; i < 500 && mText == null; i++) {
                idle();
            }
            return mText;
        }

        public void onSuccess() {
            mText = "ok";
        }

        public void onSuccess(T result) {
            // An UpdateUrl result is shown as its URL alone. Any other result, including null, is
            // shown as "ok " plus its string form, e.g. "ok null".
            mText = result instanceof UpdateUrl ? ((UpdateUrl) result).getUpdateUrl() : "ok " + result;
        }

        public void onFinish(Transaction transaction) {
            // The cast to T is unchecked and does nothing at run time, so the transaction reaches
            // onSuccess whatever T is.
            onSuccess((T) transaction);
        }

        public void onFailure(Exception e) {
            // The Exception overload goes through the Throwable one, so every failure reads
            // "refused," followed by the exception's toString.
            onFailure((Throwable) e);
        }

        public void onFailure(Throwable e) {
            mText = "refused," + e;
        }

        public void onError(Throwable e) {
            onFailure(e);
        }
    }

    /**
     * Only adds the CardRequestListener interface, with T fixed to CardTransaction; it has no
     * methods of its own.
     */
    static class CardOutcome extends Outcome<CardTransaction> implements CardRequestListener {
    }
}
