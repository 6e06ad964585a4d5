package vn.belretro.app360.sdk.payment.interfaces;

/**
 * Result of a payment request.
 */
public interface TransactionHandler<T> {
    void onFailure(Throwable throwable);

    void onSuccess(T transaction);
}
