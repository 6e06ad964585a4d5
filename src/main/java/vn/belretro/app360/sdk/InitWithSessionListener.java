/*
 * Runs once the session restore in initialize completes: on success it creates a session for the
 * stored user id only when none is current, otherwise it reports success at once; failures are
 * forwarded unchanged.
 */
package vn.belretro.app360.sdk;

import vn.belretro.app360.sdk.scopedid.SessionManager;

final class InitWithSessionListener implements InitListener {
    final String userId;
    final InitListener listener;

    InitWithSessionListener(String userId, InitListener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception exception) {
        listener.onFailure(exception);
    }

    @Override
    public void onSuccess() {
        if (SessionManager.getCurrentSession() == null) {
            App360SDK.createSession(userId, listener);
        } else {
            listener.onSuccess();
        }
    }
}
