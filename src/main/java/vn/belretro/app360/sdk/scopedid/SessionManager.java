/*
 * Manages the login session. getSession restores a stored token, or reports success when there is
 * none. Both createSession forms wait for the campaign preference and then post a new session.
 * Every successful response passes through SessionServiceCallback, which records the session in
 * memory and in shared preferences, loads the scoped user and tracks the installation. The caller
 * is notified from the user load. The session service is a static field assigned only in
 * getSession, so that call must come before any createSession.
 */
package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.belretro.app360.sdk.App360SDK;

public class SessionManager {
  private static final int MAX_WAIT_ATTEMPTS = 10;

  public interface OnWaitingCampaignPrefListener {
    /**
     * Called once the campaign preference is available, or with {@code false} when waiting gave
     * up.
     *
     * @param success whether the campaign preference was found
     */
    void onFinish(boolean success);
  }

  /**
   * In-memory copy that App360Service.Factory reads to choose bearer authentication; it is null
   * until a session response arrives, and again after clearSession.
   */
  private static SessionService.Session currentSession;

  static SessionService sessionService;

  /**
   * Returns null when no token has been saved. It shares the preferences file that holds the
   * installation uid, under a different key.
   */
  private static String readSessionToken() {
    SharedPreferences pref = App360SDK.getContext().getSharedPreferences(App360SDK.class.getName(),
            Context.MODE_PRIVATE);
    return pref.getString("session_token", null);
  }

  private static void saveSessionToken(String token) {
    SharedPreferences pref = App360SDK.getContext().getSharedPreferences(App360SDK.class.getName(),
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("session_token", token);
    editor.apply();
  }

  /**
   * Removes both the in-memory session and the stored token, so the next getSession finds nothing
   * to restore.
   */
  public static void clearSession() {
    currentSession = null;
    SharedPreferences pref = App360SDK.getContext().getSharedPreferences(App360SDK.class.getName(),
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.remove("session_token");
    editor.apply();
  }

  public static void createSession(String name, String accessToken,
      SessionCallback listener) {
    SessionManager.waitingCampaignPref(new SessionIdentityCreateListener(name, accessToken, listener));
  }

  public static void createSession(String scopedId, SessionCallback listener) {
    SessionManager.waitingCampaignPref(new SessionCreateListener(scopedId, listener));
  }

  public static SessionService.Session getCurrentSession() {
    return currentSession;
  }

  /**
   * With a stored token, the session is fetched and processed like a new one. Without one, success
   * is reported at once and getCurrentSession stays null.
   */
  public static void getSession(SessionCallback listener) {
    String token = readSessionToken();
    sessionService = SessionService.Factory.create2(App360SDK.getAppId(),
        App360SDK.getAppSecret());
    if (!TextUtils.isEmpty(token)) {
      sessionService.getSession(token, new SessionServiceCallback(listener));
    } else {
      listener.onSuccess();
    }
  }

  /**
   * Waiting for the campaign preferences setting on background thread. When it was done or exceed
   * the max attempts, triggers the attached listener.
   *
   * @param listener notified when waiting ends
   */
  public static void waitingCampaignPref(OnWaitingCampaignPrefListener listener) {
    Timer timer = new Timer();
    TimerTask pollTask = new CampaignPrefPollTask(listener, timer);
    // The first poll runs immediately, then every 100 ms, on the Timer's own thread.
    timer.schedule(pollTask, 0, 100);
  }

  /**
   * Stores the session returned by the API, then loads the scoped user and tracks the
   * installation.
   */
  static class SessionServiceCallback implements Callback<SessionService.Session> {
    private final SessionCallback callback;

    public SessionServiceCallback(SessionCallback callback) {
      this.callback = callback;
    }

    @Override public void success(SessionService.Session session, Response response) {
      onSessionCreated(session, response);
    }

    @Override public void failure(RetrofitError error) {
      if (callback != null) {
        callback.onFailure(error);
      }
    }

    /**
     * Order matters here. currentSession is set before trackInstallation builds its client, so the
     * installation calls carry the bearer token. The caller hears of success only once the scoped
     * user has loaded.
     */
    public void onSessionCreated(SessionService.Session session, Response response) {
      currentSession = session;
      saveSessionToken(session._id);

      ScopedUser.initialize(session._id, new ScopedUserCallbackAdapter(callback));

      try {
        InstallationManager.trackInstallation();
      } catch (IOException ioe) {
        // This failure is only logged, because the session itself has already succeeded.
        Log.w("SessionServiceCallback", "fail to read properties");
      }
    }
  }

  private static class ScopedUserCallbackAdapter implements ScopedUser.ScopedUserCallback {
    private final SessionCallback callback;

    public ScopedUserCallbackAdapter(SessionCallback callback) {
      this.callback = callback;
    }

    @Override public void onSuccess2() {
      if (callback != null) {
        callback.onSuccess();
      }
    }

    @Override public void onFailure2(Exception ex) {
      if (callback != null) {
        callback.onFailure(ex);
      }
    }
  }

  /**
   * SessionCallback Handle the callback when the session create api call is successful or not.
   */
  public interface SessionCallback {

    void onFailure(Exception e);

    void onSuccess();
  }
}
