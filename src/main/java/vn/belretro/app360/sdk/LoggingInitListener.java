/*
 * Default InitListener used by the initialize overload that takes a userId but no listener; it
 * only logs the outcome, at error level in both cases.
 */
package vn.belretro.app360.sdk;

import android.util.Log;

final class LoggingInitListener implements InitListener {
    @Override
    public void onFailure(Exception exception) {
        Log.e(App360SDK.logTag, "Init App360SDK failed", exception);
    }

    @Override
    public void onSuccess() {
        Log.e(App360SDK.logTag, "Init App360SDK succeeded");
    }
}
