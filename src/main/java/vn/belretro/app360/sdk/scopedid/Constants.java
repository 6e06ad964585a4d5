/*
 * Holds the API base URL; the app360.scopedid.url system property overrides it when the class
 * loads.
 */
package vn.belretro.app360.sdk.scopedid;

public final class Constants {
  public static final String SCOPED_ID_BASE_URL = System.getProperty("app360.scopedid.url", "https://api.backend.example/scoped_id/v1/");

    private Constants() {
    }
}
