/*
 * After the campaign-preference wait ends, builds a session request from a social provider name
 * and its access token. It posts the request through SessionManager.sessionService, which
 * getSession must already have assigned.
 */
package vn.belretro.app360.sdk.scopedid;

import java.io.IOException;

import vn.belretro.app360.sdk.App360SDK;

final class SessionIdentityCreateListener implements SessionManager.OnWaitingCampaignPrefListener {
    final String provider;
    final String accessToken;
    final SessionManager.SessionCallback callback;

    SessionIdentityCreateListener(String provider, String accessToken,
                                  SessionManager.SessionCallback callback) {
        this.provider = provider;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * Runs on the timer thread whether or not the preference was found. An IOException from
     * building the metadata goes to onFailure instead of being thrown.
     */
    @Override public void onFinish(boolean success) {
        try {
            SessionService.Session session =
                    new SessionService.Session(App360SDK.getContext(), this.provider, this.accessToken);
            SessionManager.sessionService.createSession(session,
                    new SessionManager.SessionServiceCallback(callback));
        } catch (IOException ioe) {
            callback.onFailure(ioe);
        }
    }
}
