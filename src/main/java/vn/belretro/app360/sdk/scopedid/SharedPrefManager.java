/*
 * Stores the installation uid in the SDK's private preferences file, which is opened through
 * App360SDK's context on each call.
 */
package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.content.SharedPreferences;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.scopedid.data.Installation;

public class SharedPrefManager {

  private static final String KEY_INSTALLATION_UID = "installation_uid";

  public static String getInstallationUid() {
    // A missing uid reads as an empty string, which InstallationManager treats as not yet
    // installed.
    return prefs().getString(KEY_INSTALLATION_UID, "");
  }

  public static void saveInstallationUid(Installation installation) {
    // apply writes to disk asynchronously, but the new value is visible to reads at once.
    edit().putString(KEY_INSTALLATION_UID, installation.getUid()).apply();
  }

  private static SharedPreferences.Editor edit() {
    return prefs().edit();
  }

  private static SharedPreferences prefs() {
    return App360SDK.getContext()
        .getSharedPreferences(App360SDK.class.getName(), Context.MODE_PRIVATE);
  }
}
