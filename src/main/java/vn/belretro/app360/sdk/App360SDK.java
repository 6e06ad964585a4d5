package vn.belretro.app360.sdk;

import android.content.Context;
import android.text.TextUtils;

import vn.belretro.app360.sdk.callback.App360Callback;
import vn.belretro.app360.sdk.scopedid.App360Service;
import vn.belretro.app360.sdk.scopedid.ScopedUser;
import vn.belretro.app360.sdk.scopedid.SessionManager;
import vn.belretro.app360.sdk.scopedid.SharedPrefManager;
import vn.belretro.app360.sdk.scopedid.data.UpdateUrl;

/**
 * Static entry point; appId, appSecret and context are process-wide and set by initialize.
 */
public class App360SDK {
    final static String logTag = App360SDK.class.getSimpleName();
    final private static String  SDK_VERSION = "v1.4.0";

    private static String appId;
    private static String appSecret;
    private static Context context;

    /* Default private constructor. */
    private App360SDK() {

    }

    /**
     * Fire-and-forget; the result is only logged by VersionCheckCallback.
     */
    private static void checkForUpdates() {
        App360Service.Factory.getService().getNewestVersion(new VersionCheckCallback());
    }

    static void createSession(String userId, InitListener listener) {
        SessionManager.createSession(userId, new InitSessionCallback(listener));
    }

    /**
     * Clears the session before the user, so the two stay consistent after logout.
     */
    public static void clearSession() {
        SessionManager.clearSession();
        ScopedUser.clearUser();
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Needs a stored installation uid; without one the callback fails at once with
     * IllegalStateException and no request is made.
     */
    public static void getUpdateUrl(final App360Callback<UpdateUrl> callback) {
        final String uid = SharedPrefManager.getInstallationUid();

        if (!TextUtils.isEmpty(uid)) {
            App360Service.Factory.getService().fetchUpdateUrl(uid, new UpdateUrlCallback(callback));
        } else {
            callback.onFailure(new IllegalStateException());
        }
    }

    /**
     * Get SDK Version.
     *
     * @return The SDK version, in the form "vMajor.minor.build".
     */
    public static String getVersion(){
        return SDK_VERSION;
    }

    /**
     * @param appId app id use when make request to server.
     * @param appSecret app secret.
     * @param context any application context.
     * @param listener Get callback when complete.
     */
    public static void initialize(String appId, String appSecret, Context context, InitListener listener){
        App360SDK.context = context;
        App360SDK.appId = appId;
        App360SDK.appSecret = appSecret;

        // Check for active session
        SessionManager.getSession(new InitSessionFallbackCallback(listener));
        // Runs regardless of the session outcome and does not delay the listener.
        checkForUpdates();
    }

    /**
     * @param appId app id use when make request to server.
     * @param appSecret app secret.
     * @param userId user id used to create a session.
     * @param context any application context.
     */
    public static void initialize(String appId, String appSecret, String userId, Context context){
        initialize(appId, appSecret, userId, context, new LoggingInitListener());
    }

    /**
     * @param appId app id use when make request to server.
     * @param appSecret app secret.
     * @param userId user id used to create a session.
     * @param context any application context.
     * @param listener Get callback when complete.
     */
    public static void initialize(String appId, String appSecret, String userId, Context context, InitListener listener){
        // Wraps the listener so a session for userId is created only when none was restored.
        initialize(appId, appSecret, context, new InitWithSessionListener(userId, listener));
    }

}
