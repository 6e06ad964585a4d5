package vn.belretro.app360.sdk.payment.interfaces;

import vn.belretro.app360.sdk.payment.data.SmsTransaction;

public interface SmsRequestListener extends TransactionHandler<SmsTransaction> {
}
