/*
 * Forwards the result of a telco-less SMS request to the request's listener, which must be set
 * before execute.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.data.SmsTransaction;

class SmsNoVendorCallback extends TransactionCallback<SmsTransaction> {
    final SmsRequest request;

    SmsNoVendorCallback(SmsRequest request) {
        this.request = request;
    }
    @Override
    public void onFailure(Throwable throwable) {
        request.listener.onFailure(throwable);
    }

    @Override
    public void onSuccess(SmsTransaction smsTransaction) {
        request.listener.onSuccess(smsTransaction);
    }
}
