/*
 * Generic result callback for SDK calls: success receives the typed result, failure receives any
 * Throwable.
 */
package vn.belretro.app360.sdk.callback;

public interface App360Callback<T> {
    void onSuccess(T result);
    void onFailure(Throwable throwable);
}
