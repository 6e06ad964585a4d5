/*
 * Handles the newest-version lookup started by App360SDK.initialize; its outcome only produces log
 * lines and never reaches the caller's listener.
 */
package vn.belretro.app360.sdk;

import android.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.belretro.app360.sdk.scopedid.data.Version;

final class VersionCheckCallback implements Callback<Version> {
    @Override
    public void failure(RetrofitError retrofitError) {
        Log.i(App360SDK.logTag, "Failed to check for newest SDK version", retrofitError);
    }

    @Override
    public void success(Version version, Response response) {
        checkVersion(version, response);
    }

    public void checkVersion(Version version, Response response) {
        // The check is case-insensitive equality, not an ordering: any server name that differs
        // from getVersion, older or newer, is logged as a newer version.
        if (!version.getVersionName().equalsIgnoreCase(App360SDK.getVersion())) {
            Log.i(App360SDK.logTag, String.format("Newer version %s available since %s. %s",
                    version.getVersionName(), version.getMetadata().getCreationTime(), version.getMessage()));
        }
    }
}
