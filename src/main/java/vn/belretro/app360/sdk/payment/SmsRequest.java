/*
 * Builds and sends an SMS payment. The Builder joins amounts into a comma-separated list, and
 * build logs a warning when no vendor is set. execute then uses the telco-less endpoint with
 * SmsNoVendorCallback when vendor is null, and otherwise submitSms with SmsVendorCallback. Either
 * callback hands the result to the listener.
 */
package vn.belretro.app360.sdk.payment;

import android.util.Log;

import vn.belretro.app360.sdk.payment.data.SmsTransaction;
import vn.belretro.app360.sdk.payment.interfaces.SmsRequestListener;
import vn.belretro.app360.sdk.payment.utils.Const;

public class SmsRequest {
    SmsRequestListener listener;

    private String vendor;
    private String amounts;
    private String payload;

    public void execute() {
        PaymentService service = PaymentServiceFactory.createService();
        // Only null selects the telco-less call; an empty vendor string still goes to submitSms.
        if (vendor == null) {
            service.submitSmsWithoutTelco(amounts, payload, new SmsNoVendorCallback(this));
        } else {
            service.submitSms(amounts, payload, vendor, new SmsVendorCallback(this));
        }
    }

    /**
     * Public, so callers can skip the Builder; the payload may then be null rather than the
     * builder's empty default.
     */
    public SmsRequest(String payload, String amounts, String vendor, SmsRequestListener listener) {
        this.payload = payload;
        this.listener = listener;
        this.amounts = amounts;
        this.vendor = vendor;
    }

    /**
     * Builder
     */
    public static class Builder {
        private String vendor;
        private String amounts;
        private String payload = "";
        private SmsRequestListener listener;

        public SmsRequest build() {
            if (vendor == null) {
                Log.w("App360Sdk", "Sms request initial with vendor name empty");
            }
            return new SmsRequest(payload, amounts, vendor == null ? null : vendor, listener);
        }

        /**
         * Set amounts. Passing null selects all amounts.
         */
        public Builder setAmounts(int... values) {
            // Only an explicitly null array reaches this branch, which sets a fixed default list.
            // Calling with no arguments passes an empty array, which gives an empty amounts
            // string.
            if (values == null) {
                this.amounts = "500,1000,2000,3000,4000,5000,10000,15000";
            } else {
                this.amounts = "";
                StringBuilder builder = new StringBuilder();
                // Joins the values without a trailing comma, so 500, 2000, 10000 gives
                // "500,2000,10000".
                for (int i = 0; i < values.length; i ++) {
                    builder.append(values[i]);
                    if (i < values.length - 1) {
                        builder.append(",");
                    }
                }

                this.amounts = builder.toString();
            }
            return this;
        }

        @Deprecated
        public Builder setAmounts(Const.SmsAmount... amounts) {
           if (amounts == null) {
                this.amounts = "500,1000,2000,3000,4000,5000,10000,15000";
            } else {
                int[] ams = new int[amounts.length];
                for (int i = 0; i < amounts.length; i ++) {
                    // Parses each constant's toString text as an integer; a text that is not a
                    // number throws NumberFormatException.
                    ams[i] = Integer.valueOf(amounts[i].toString());
                }
                setAmounts(ams);
            }
            return this;
        }

        public Builder setListener(final SmsRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder setSmsVendor(String vendor) {
            this.vendor = vendor;
            return this;
        }

        /**
         * Set telco to perform the payment with given vendor.
         * @param telco SMSVendor from vn.belretro.app360.sdk.payment.data.SmsTransaction.SMSVendor
         */
        @Deprecated
        public Builder setSmsVendor(SmsTransaction.SMSVendor telco) {
            // Sends the enum constant's name in lower case, the same form the string overload
            // expects.
            return setSmsVendor(telco.name().toLowerCase());
        }

    }
}
