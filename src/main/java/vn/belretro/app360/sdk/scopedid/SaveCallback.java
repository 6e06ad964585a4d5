package vn.belretro.app360.sdk.scopedid;

/**
 * Result of ScopedUser.save and of linking or unlinking a social account.
 */
public interface SaveCallback {
  void onFailure(Exception e);

  void onSuccess();
}
