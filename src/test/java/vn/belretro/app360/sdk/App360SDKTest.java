/*
 * Drives the SDK's sign-in, session restore, scoped-user save and link, version check,
 * installation tracking and install-referrer flows against the identity test server that
 * SdkHarness starts once per sandbox. setUp leaves every test signed out and pointed at this
 * context. tearDown waits out retrofit calls still running, so that late callbacks land in the
 * test that started them and not in the next one. The assertions check both the client state
 * (ScopedUser, SessionManager, SharedPrefManager) and what the server recorded (sIds.installation,
 * sIds.log).
 */
package vn.belretro.app360.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static vn.belretro.app360.sdk.SdkHarness.APP;
import static vn.belretro.app360.sdk.SdkHarness.SECRET;
import static vn.belretro.app360.sdk.SdkHarness.await;
import static vn.belretro.app360.sdk.SdkHarness.init;
import static vn.belretro.app360.sdk.SdkHarness.restore;
import static vn.belretro.app360.sdk.SdkHarness.sIds;
import static vn.belretro.app360.sdk.SdkHarness.signIn;
import static vn.belretro.app360.sdk.SdkHarness.until;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import retrofit.RetrofitError;
import vn.belretro.app360.sdk.SdkHarness.Got;
import vn.belretro.app360.sdk.scopedid.ScopedUser;
import vn.belretro.app360.sdk.scopedid.SessionManager;
import vn.belretro.app360.sdk.scopedid.SharedPrefManager;
import vn.belretro.app360.sdk.scopedid.data.UpdateUrl;

/** The SDK's session, scoped-user, installation and campaign jobs against the identity stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class App360SDKTest {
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
    public void initialiseOpensSessionForUserIdAndRestoresIt() {
        signIn(mContext, "alice");
        ScopedUser user = ScopedUser.getCurrentUser();
        assertEquals("alice", user.getId());
        assertEquals("alice", user.getToken());
        assertEquals("cytalix", user.getChannel());
        assertEquals("android", user.getSubChannel());

        // restore drops the in-memory user and initialises again without a user id, so the id can
        // only come back through the stored session token.
        restore(mContext);
        assertEquals("alice", ScopedUser.getCurrentUser().getId());

        // a stored session the server does not know for this app is dropped; init still succeeds
        assertNull(init(mContext, null, "other-app", SECRET).mError);
        assertNull(SessionManager.getCurrentSession());

        // a wrong app secret: the server's 401 reaches the listener
        Got<Object> refused = init(mContext, "bob", APP, "wrong");
        // The 401 reaches the listener as a RetrofitError, so the HTTP status is read from its
        // response; a wrapped error would fail this cast with ClassCastException.
        assertEquals(401, ((RetrofitError) refused.mError).getResponse().getStatus());
        assertNull(SessionManager.getCurrentSession());
    }

    @Test
    public void socialIdentityOpensSession() {
        assertNull(init(mContext, null, APP, SECRET).mError);
        Got<Object> got = new Got<>();
        // Got doubles as the SessionCallback; the provider name and access token replace the user
        // id used by signIn.
        SessionManager.createSession("facebook", "fb-token-1", got);
        assertNull(await(got).mError);
        ScopedUser user = ScopedUser.getCurrentUser();
        // The server picks the id for a social identity, so only a non-empty id is checked.
        assertTrue(user.getId().length() > 0);
        assertEquals("fb-token-1", user.getFacebookProfile().getAccessToken());
        assertNull(user.getGoogleProfile());
    }

    @Test
    public void clearSessionSignsOut() {
        signIn(mContext, "carl");
        App360SDK.clearSession();
        assertNull(ScopedUser.getCurrentUser());
        assertNull(SessionManager.getCurrentSession());
        // After clearSession no token is left to restore, so this init succeeds but opens no
        // session.
        assertNull(init(mContext, null, APP, SECRET).mError);
        assertNull("nothing left to restore", SessionManager.getCurrentSession());
    }

    @Test
    public void scopedUserSavesLinksAndUnlinks() {
        signIn(mContext, "dana");
        ScopedUser user = ScopedUser.getCurrentUser();
        user.put("nick", "Dee");
        Got<Object> saved = new Got<>();
        user.save(saved);
        assertNull(await(saved).mError);
        assertEquals("Dee", user.get("nick"));
        // put must throw for an underscore-prefixed key; fail only runs if it returns normally.
        try {
            user.put("_metadata", "x");
            fail("keys starting with _ belong to the server");
        } catch (IllegalArgumentException expected) {
        }

        Got<Object> linked = new Got<>();
        user.linkGoogle("g-token", linked);
        assertNull(await(linked).mError);
        // Each restore clears the in-memory user, so these checks show that the nick and the
        // Google link outlived it.
        restore(mContext);
        assertEquals("Dee", ScopedUser.getCurrentUser().get("nick"));
        assertEquals("g-token", ScopedUser.getCurrentUser().getGoogleProfile().getAccessToken());

        Got<Object> unlinked = new Got<>();
        ScopedUser.getCurrentUser().unlinkGoogle(unlinked);
        assertNull(await(unlinked).mError);
        restore(mContext);
        assertNull(ScopedUser.getCurrentUser().getGoogleProfile());
    }

    @Test
    public void versionCheckLogsNewerRelease() {
        // sIds is static and shared by every test in the sandbox, so the finally block clears the
        // release again.
        sIds.release("v1.5.0", "Faster sessions");
        try {
            init(mContext, null, APP, SECRET);
            // The version check finishes after init's listener has run, so the log is polled until
            // the matching line appears.
            until(() -> ShadowLog.getLogsForTag("App360SDK").stream().anyMatch(log ->
                    log.msg.startsWith("Newer version v1.5.0 available since ") && log.msg.endsWith("Faster sessions")));
        } finally {
            sIds.release(null, null);
        }
    }

    @Test
    public void installationIsTrackedAndGivesUpdateUrl() {
        Got<UpdateUrl> none = new Got<>();
        App360SDK.getUpdateUrl(none);
        // Before any sign-in there is no installation uid, and getUpdateUrl reports this through
        // the listener as an IllegalStateException.
        assertTrue("no installation yet", none.mError instanceof IllegalStateException);

        signIn(mContext, "fay");
        String uid = SharedPrefManager.getInstallationUid();
        Map<String, Object> installation = sIds.installation(uid);
        assertEquals(mContext.getPackageName(), installation.get("_app_identifier"));
        assertEquals("cytalix", installation.get("_channel"));
        // Without a referrer broadcast the origin is cfg_file;
        // referrerCampaignTagsSessionAndInstallation shows install_referrer instead.
        assertEquals("cfg_file", installation.get("_utm_origin"));

        Got<UpdateUrl> url = new Got<>();
        App360SDK.getUpdateUrl(url);
        assertEquals("market://details?id=" + mContext.getPackageName(), await(url).mValue.getUpdateUrl());

        // the next session updates the same installation
        int updates = Collections.frequency(sIds.log(), "PATCH installations/" + uid);
        // The count is taken before restore, so exactly one new PATCH shows that the restored
        // session updated the same installation; the unchanged uid shows that no new one was made.
        restore(mContext);
        until(() -> Collections.frequency(sIds.log(), "PATCH installations/" + uid) == updates + 1);
        assertEquals(uid, SharedPrefManager.getInstallationUid());
    }

    @Test
    public void referrerCampaignTagsSessionAndInstallation() {
        // The referrer string carries both utm fields and app360 channel fields; setPackage limits
        // the broadcast to this app's receivers.
        mContext.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(mContext.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_medium=cpc&utm_campaign=spring&app360_channel=partner&app360_sub_channel=web"));
        // Idling the main looper runs the receiver before signIn, so the campaign is known when
        // the session opens.
        shadowOf(Looper.getMainLooper()).idle();
        signIn(mContext, "erin");
        // The referrer's app360_channel and app360_sub_channel replace the cytalix/android pair
        // that initialiseOpensSessionForUserIdAndRestoresIt sees without a referrer.
        assertEquals("partner", ScopedUser.getCurrentUser().getChannel());
        assertEquals("web", ScopedUser.getCurrentUser().getSubChannel());
        Map<String, Object> installation = sIds.installation(SharedPrefManager.getInstallationUid());
        assertEquals("spring", installation.get("_utm_campaign"));
        assertEquals("install_referrer", installation.get("_utm_origin"));
        assertEquals("partner", installation.get("_channel"));
    }
}
