package vn.belretro.app360.sdk.payment.interfaces;

import vn.belretro.app360.sdk.payment.data.Transaction;

/**
 * Result of a StatusRequest.
 */
public interface StatusRequestListener {
    void onError(Throwable throwable);

    void onFinish(Transaction transaction);
}
