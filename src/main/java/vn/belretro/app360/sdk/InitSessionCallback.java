/*
 * Adapts a session callback to an InitListener, passing the session-creation outcome straight
 * through; App360SDK.createSession wraps its listener in it.
 */
package vn.belretro.app360.sdk;

import vn.belretro.app360.sdk.scopedid.SessionManager;

final class InitSessionCallback implements SessionManager.SessionCallback {
    final InitListener listener;

    InitSessionCallback(InitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception exception) {
        listener.onFailure(exception);
    }

    @Override
    public void onSuccess() {
        listener.onSuccess();
    }
}
