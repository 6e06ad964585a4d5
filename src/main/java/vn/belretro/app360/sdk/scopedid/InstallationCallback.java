/*
 * Receives installation create and update responses. On success it logs the returned uid and
 * stores it in shared preferences, so later tracking updates the installation instead of creating
 * one. A failure is only logged.
 */
package vn.belretro.app360.sdk.scopedid;

import android.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.belretro.app360.sdk.scopedid.data.Installation;

final class InstallationCallback implements Callback<Installation> {
  @Override public void success(Installation installation, Response response) {
    onInstallation(installation, response);
  }

  @Override public void failure(RetrofitError error) {
    Log.i("InstallationManager", "Fail to track installation", error);
  }

  public void onInstallation(Installation installation, Response response) {
    Log.d("InstallationManager", "Installation ID " + installation.getUid());
    SharedPrefManager.saveInstallationUid(installation);
  }
}
