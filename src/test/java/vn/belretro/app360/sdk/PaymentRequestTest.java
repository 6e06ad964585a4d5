/*
 * Builds and executes each kind of payment request after signing in, and checks the failure that
 * reaches its listener. The billing server never takes a payment, so every request ends in
 * onFailure. The test checks both the RequestError and the exact message. The second test maps
 * four failures onto request errors: a rejected amount, the server being down, an unreachable host
 * and a missing session. assertRefused waits through SdkHarness.await, so each request finishes
 * before the next one starts.
 */
package vn.belretro.app360.sdk;

import static org.junit.Assert.assertEquals;
import static vn.belretro.app360.sdk.App360RequestException.RequestError.INTERNAL_SERVER;
import static vn.belretro.app360.sdk.App360RequestException.RequestError.INVALID_REQUEST;
import static vn.belretro.app360.sdk.App360RequestException.RequestError.NETWORK_UNAVAILABLE;
import static vn.belretro.app360.sdk.App360RequestException.RequestError.UNAUTHORIZED;
import static vn.belretro.app360.sdk.App360RequestException.RequestError.UNKNOWN;
import static vn.belretro.app360.sdk.SdkHarness.await;
import static vn.belretro.app360.sdk.SdkHarness.sPay;
import static vn.belretro.app360.sdk.SdkHarness.signIn;

import android.app.Application;
import android.content.Context;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vn.belretro.app360.sdk.SdkHarness.Bank;
import vn.belretro.app360.sdk.SdkHarness.Card;
import vn.belretro.app360.sdk.SdkHarness.Got;
import vn.belretro.app360.sdk.SdkHarness.Sms;
import vn.belretro.app360.sdk.SdkHarness.Status;
import vn.belretro.app360.sdk.payment.BankRequest;
import vn.belretro.app360.sdk.payment.CardRequest;
import vn.belretro.app360.sdk.payment.SmsRequest;
import vn.belretro.app360.sdk.payment.StatusRequest;
import vn.belretro.app360.sdk.payment.utils.Const;

/** Payment requests reach the billing stand-in, which never takes a payment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentRequestTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        SdkHarness.reset(mContext);
    }

    @After
    public void tearDown() {
        SdkHarness.drain();
    }

    @Test
    public void paymentsComeBackUnpaid() {
        signIn(mContext, "gus");
        Card card = new Card();
        new CardRequest.Builder().setCardVendor("viettel").setCardCode("1234").setCardSerial("5678").setPayload("order-1")
                .setListener(card).build().execute();
        // The message names the vendor, the serial and the user, but not the card code.
        assertRefused(UNKNOWN, "card viettel 5678 for gus was not paid", card);

        Sms sms = new Sms();
        new SmsRequest.Builder().setAmounts(Const.SmsAmount.AMOUNT_500, Const.SmsAmount.AMOUNT_1000).setSmsVendor("viettel")
                .setListener(sms).build().execute();
        assertRefused(UNKNOWN, "sms 500,1000 via viettel for gus was not paid", sms);
        Sms anyTelco = new Sms();
        // With null amounts and no vendor, the message lists all eight amounts and names no
        // vendor.
        new SmsRequest.Builder().setAmounts((int[]) null).setListener(anyTelco).build().execute();
        assertRefused(UNKNOWN, "sms 500,1000,2000,3000,4000,5000,10000,15000 for gus was not paid", anyTelco);

        Bank bank = new Bank();
        new BankRequest.Builder().setAmount(20000).setListener(bank).build().execute();
        assertRefused(UNKNOWN, "bank transfer of 20000 for gus was not paid", bank);

        Status status = new Status();
        new StatusRequest.Builder().setTransactionId("tx-9").setListener(status).build().execute();
        assertRefused(UNKNOWN, "transaction tx-9 for gus was not paid", status);
    }

    @Test
    public void errorsReachListenerAsRequestErrors() {
        signIn(mContext, "hal");
        Bank noAmount = new Bank();
        // No setAmount here, so the server's minimum of 10000 rejects it, while the 20000 above
        // passes that check.
        new BankRequest.Builder().setListener(noAmount).build().execute();
        assertRefused(INVALID_REQUEST, "amount must be at least 10000 , ", noAmount);

        // sPay is static and shared, so the finally block always brings billing back up for later
        // tests.
        sPay.setDown(true);
        try {
            assertRefused(INTERNAL_SERVER, "billing is down", status());
        } finally {
            sPay.setDown(false);
        }

        String url = System.getProperty("app360.payment.url");
        // Nothing listens on port 1 of localhost, so the connection fails; this only takes effect
        // if the payment URL is read per request, and the original value is put back afterwards.
        System.setProperty("app360.payment.url", "http://127.0.0.1:1/payments/v1");
        try {
            assertRefused(NETWORK_UNAVAILABLE, "Unable execute request", status());
        } finally {
            System.setProperty("app360.payment.url", url);
        }

        // With the session cleared, the request is refused as UNAUTHORIZED.
        App360SDK.clearSession();
        assertRefused(UNAUTHORIZED, "sign in before paying", status());
    }

    private static Status status() {
        Status status = new Status();
        new StatusRequest.Builder().setTransactionId("tx-1").setListener(status).build().execute();
        return status;
    }

    /**
     * requestError casts mError, so a success (null mError) throws NullPointerException and an
     * error of another type throws ClassCastException, which fails the test either way.
     */
    private static void assertRefused(App360RequestException.RequestError error, String message, Got<?> got) {
        await(got);
        assertEquals(error, got.requestError());
        assertEquals(message, got.mError.getMessage());
    }
}
