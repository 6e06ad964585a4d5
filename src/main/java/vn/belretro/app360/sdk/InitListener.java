package vn.belretro.app360.sdk;

/**
 * Result of App360SDK.initialize.
 */
public interface InitListener {
    void onFailure(Exception exception);

    void onSuccess();
}
