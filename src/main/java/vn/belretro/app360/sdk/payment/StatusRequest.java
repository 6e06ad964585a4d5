/*
 * Looks up a transaction's status. The Builder stores the transaction id and listener, execute
 * posts the id to the status endpoint, and StatusRequestCallback reports the parsed Transaction
 * through onFinish or the error through onError.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.interfaces.StatusRequestListener;

public class StatusRequest {
    StatusRequestListener listener;

    private String transactionId;

    public void execute() {
        // A new service is created on each execute, as the other payment requests do.
        PaymentService service = PaymentServiceFactory.createService();
        service.checkStatus(transactionId, new StatusRequestCallback(this));
    }


    private StatusRequest(Builder builder) {
        transactionId = builder.transactionId;
        listener = builder.listener;
    }

    /**
     * Builder
     */
    public static class Builder {
        private String transactionId;
        private StatusRequestListener listener;

        public StatusRequest build() {
            return new StatusRequest(this);
        }

        public Builder setListener(final StatusRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }
    }
}
