/*
 * Reads app metadata from the package manager and build settings from the app360.properties asset.
 * init loads the asset once into a process-wide singleton. getCampaign, getChannel and
 * getSubChannel read from that singleton and throw IllegalStateException until init has succeeded.
 * The package lookups do not depend on init, and they return an empty string when the app's own
 * package cannot be found.
 */
package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import vn.belretro.app360.sdk.scopedid.data.Campaign;

public class BuildHelper {
  private static final String PROPERTIES_FILE = "app360.properties";
  private static final String DEFAULT_CHANNEL = "";
  private static final String DEFAULT_SUB_CHANNEL = "";

  /**
   * Set only by a successful init; it stays null if the asset cannot be opened or parsed.
   */
  private static BuildHelper instance;
  private Properties properties;

  /**
   * Clients should instantiate this class by calling {@link BuildHelper#init(Context)}
   */
  private BuildHelper() {
  }

  public static String getAppName(Context context) {
    PackageManager pm = context.getPackageManager();
    String applicationName;
    try {
      ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
      applicationName = String.valueOf(pm.getApplicationLabel(info));
    } catch (PackageManager.NameNotFoundException e) {
      applicationName = "";
    }
    return applicationName;
  }

  public static String getAppPackage(Context context) {
    return context.getPackageName();
  }

  public static String getAppVersion(Context context) {
    PackageManager pm = context.getPackageManager();
    String appVersion;
    try {
      PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
      appVersion = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      appVersion = "";
    }
    return appVersion;
  }

  /**
   * Each utm key missing from the asset becomes null in the returned Campaign rather than taking a
   * default.
   */
  public static Campaign getCampaign() {
    if (instance == null) {
      throw new IllegalStateException("Uninitialized. Must call init() first");
    }
    String utmCampaign = instance.properties.getProperty("utm_campaign", null);
    String utmSource = instance.properties.getProperty("utm_source", null);
    String utmMedium = instance.properties.getProperty("utm_medium", null);
    String utmTerm = instance.properties.getProperty("utm_term", null);
    String utmContent = instance.properties.getProperty("utm_content", null);

    Campaign campaign =
        new Campaign(utmCampaign, utmSource, utmMedium, utmTerm, utmContent);
    return campaign;
  }

  public static String getChannel() throws IllegalStateException {
    if (instance == null) {
      throw new IllegalStateException("Uninitialized. Must call init() first");
    }
    // An asset without a channel line gives the empty default.
    return instance.properties.getProperty("channel", DEFAULT_CHANNEL);
  }

  public static String getSubChannel() throws IllegalStateException {
    if (instance == null) {
      throw new IllegalStateException("Uninitialized. Must call init() first");
    }
    return instance.properties.getProperty("sub_channel", DEFAULT_SUB_CHANNEL);
  }

  /**
   * Later calls return at once, even with a different context, so after one success the asset is
   * read at most once per process.
   */
  public static void init(Context context) throws IOException {
    if (instance == null) {
      Properties config = new Properties();
      // Throws IOException when the asset is absent, which leaves instance null.
      InputStream in = context.getAssets().open(PROPERTIES_FILE);
      try {
        config.load(in);
      } finally {
        in.close();
      }

      instance = new BuildHelper();
      instance.properties = config;
    }
  }
}
