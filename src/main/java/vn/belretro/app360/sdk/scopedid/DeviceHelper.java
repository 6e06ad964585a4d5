package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device facts sent in the User-Agent and the installation record.
 */
public class DeviceHelper {
  public static String getAndroidVersion() {
    return Build.VERSION.RELEASE;
  }

  public static String getDeviceBrand() {
    return Build.BRAND;
  }

  public static String getDeviceId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String getDeviceModel() {
    return Build.MODEL;
  }

  public static String getLanguage() {
    return Locale.getDefault().getLanguage();
  }

  public static String getNetworkOperator(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm == null ? "" : tm.getNetworkOperatorName();
  }

  public static int[] getScreenSize(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return new int[] {metrics.widthPixels, metrics.heightPixels};
  }

  public static String getTimeZone() {
    return TimeZone.getDefault().getID();
  }
}
