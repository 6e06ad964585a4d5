/*
 * Once the campaign-preference wait ends, builds a session request for a scoped id and posts it
 * through the shared session service. An IOException while building the request goes to the
 * caller's failure method.
 */
package vn.belretro.app360.sdk.scopedid;

import java.io.IOException;

import vn.belretro.app360.sdk.App360SDK;

final class SessionCreateListener implements SessionManager.OnWaitingCampaignPrefListener {
    final String scopedId;
    final SessionManager.SessionCallback callback;

  SessionCreateListener(String scopedId, SessionManager.SessionCallback callback) {
    this.scopedId = scopedId;
    this.callback = callback;
  }

  /**
   * The success flag is not consulted, so a wait that timed out still creates the session.
   */
  @Override public void onFinish(boolean success) {
    try {
      SessionService.Session session =
          new SessionService.Session(App360SDK.getContext(), this.scopedId);
      SessionManager.sessionService.createSession(session,
          new SessionManager.SessionServiceCallback(callback));
    } catch (IOException ioe) {
      callback.onFailure(ioe);
    }
  }
}
