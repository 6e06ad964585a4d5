package vn.belretro.app360.sdk.payment.utils;

public class Const {

    /**
     * The SMS amounts a request may offer; toString gives the amount.
     */
    public enum SmsAmount {
        AMOUNT_500(500), AMOUNT_1000(1000), AMOUNT_2000(2000), AMOUNT_3000(3000), AMOUNT_4000(4000),
        AMOUNT_5000(5000), AMOUNT_10000(10000), AMOUNT_15000(15000);

        private final int amount;

        SmsAmount(int amount) {
            this.amount = amount;
        }

        @Override
        public String toString() {
            return String.valueOf(amount);
        }
    }
}
