/*
 * Reports this installation to the API, choosing between create and update by whether an
 * installation uid is already stored.
 */
package vn.belretro.app360.sdk.scopedid;

import android.text.TextUtils;

import java.io.IOException;

import retrofit.Callback;

import vn.belretro.app360.sdk.scopedid.data.Installation;

public class InstallationManager {
  private static final String TAG = "InstallationManager";

  private static Callback<Installation> installationCallback = new InstallationCallback();

  public static void trackInstallation() throws IOException {
    sendInstallation();
  }

  private static void sendInstallation() throws IOException {
    // Built before the request is sent, so it carries whatever session is current at this moment.
    App360Service service = App360Service.Factory.getService();
    String installationId = SharedPrefManager.getInstallationUid();
    // A missing uid reads as empty. The first run therefore sends a POST, and once the callback
    // has stored the returned uid, later runs send a PATCH to it.
    if (TextUtils.isEmpty(installationId)) {
      Installation installation = Installation.getCurrentInstallation();
      service.createInstallation(installation, installationCallback);
    } else {
      Installation installation = Installation.getCurrentInstallation();
      service.updateInstallation(installationId, installation, installationCallback);
    }
  }
}
