package vn.belretro.app360.sdk;

import vn.belretro.app360.sdk.scopedid.SessionManager;

/**
 * Session restore never fails initialisation: on failure the stale session is cleared and success
 * reported.
 */
final class InitSessionFallbackCallback implements SessionManager.SessionCallback {
    final InitListener listener;

    InitSessionFallbackCallback(InitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception exception) {
        // If the session could not be restored, clear it and still report success.
        SessionManager.clearSession();
        listener.onSuccess();
    }

    @Override
    public void onSuccess() {
        listener.onSuccess();
    }
}
