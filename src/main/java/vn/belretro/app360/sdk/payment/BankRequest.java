/*
 * Builds and sends a bank payment. The Builder validates and collects amount, payload and
 * listener, build copies them into the request, and execute posts amount and payload to the bank
 * endpoint, with the result reaching the listener through BankRequestCallback.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.interfaces.BankRequestListener;

public class BankRequest {
    BankRequestListener listener;

    private String payload = "";
    private String amount;

    public void execute() {
        // A new service, and so a new RestAdapter, is created on every execute.
        PaymentService service = PaymentServiceFactory.createService();
        service.submitBank(amount, payload, new BankRequestCallback(this));
    }


    private BankRequest(Builder builder) {
        payload = builder.payload;
        // Converted to text because the form field is a string; an amount that was never set is
        // sent as "0".
        amount = String.valueOf(builder.amount);
        listener = builder.listener;
    }

    /**
     * Builder
     */
    public static class Builder {
        private int amount;
        private String payload = "";
        private BankRequestListener listener;

        public BankRequest build() {
            return new BankRequest(this);
        }

        public Builder setAmount(int amount) {
            // Values below 10000 throw; exactly 10000 is accepted.
            if (amount < 10000) {
                throw new IllegalArgumentException("Amount must be larger than 10000");
            }

            this.amount = amount;
            return this;
        }

        public Builder setListener(final BankRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }
    }
}
