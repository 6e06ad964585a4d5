/*
 * Builds and sends a card payment. The Builder collects vendor, card code, serial, payload, sync
 * flag and listener, and build copies them into the request. execute posts them through
 * PaymentService, and CardRequestCallback delivers the outcome to the listener.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.data.CardTransaction;
import vn.belretro.app360.sdk.payment.interfaces.CardRequestListener;

public class CardRequest {
    /**
     * Package-private so that CardRequestCallback can reach the listener when the response
     * arrives.
     */
    CardRequestListener listener;

    private String vendor;
    private String cardCode;
    private String cardSerial;
    private String payload = "";
    private boolean sync;

    public void execute() {
        PaymentService service = PaymentServiceFactory.createService();
        // The payload travels in the form field named state.
        service.submitCard(cardCode, cardSerial, vendor, payload, sync, new CardRequestCallback(this));
    }

    private CardRequest(Builder builder) {
        vendor = builder.vendor;
        cardCode = builder.cardCode;
        cardSerial = builder.cardSerial;
        payload = builder.payload;
        listener = builder.listener;
        sync = builder.sync;
    }

    public static class Builder {
        private String vendor;
        private String cardCode;
        private String cardSerial;
        private String payload = "";
        private CardRequestListener listener;
        private boolean sync;

        public CardRequest build() {
            return new CardRequest(this);
        }

        public Builder setCardCode(String code) {
            this.cardCode = code;
            return this;
        }

        public Builder setCardSerial(String serial) {
            this.cardSerial = serial;
            return this;
        }

        public Builder setCardVendor(String vendor) {
            this.vendor = vendor;
            return this;
        }

        /**
         *
         * @param vendor CardVendor enum refer to vn.belretro.app360.sdk.payment.data.CardTransaction.CardVendor.
         */
        @Deprecated
        public Builder setCardVendor(CardTransaction.CardVendor vendor) {
            // Sends the enum constant's name in lower case, so a constant named ABC becomes the
            // vendor "abc".
            return setCardVendor(vendor.name().toLowerCase());
        }

        public Builder setListener(final CardRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        /**
         * Sets the sync flag sent with the card request.
         */
        public Builder setSync(boolean sync) {
            // Stays false when it is never called, and is sent as true or false.
            this.sync = sync;
            return this;
        }
    }
}
