package vn.belretro.app360.sdk.payment.data;

/**
 * State of a transaction as named by the payment server's "status".
 */
public enum TransactionStatus {
    OK, PENDING, FAILED, CANCELLED, EXPIRED, UNKNOWN;

    public static TransactionStatus parseString(String status) {
        for (TransactionStatus transactionStatus : values()) {
            if (transactionStatus.name().equalsIgnoreCase(status)) {
                return transactionStatus;
            }
        }
        return UNKNOWN;
    }
}
