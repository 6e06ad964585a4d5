/*
 * Forwards the result of an SMS request that has a telco to the request's listener, which must be
 * set before execute.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.data.SmsTransaction;

class SmsVendorCallback extends TransactionCallback<SmsTransaction> {
    final SmsRequest request;

    SmsVendorCallback(SmsRequest request) {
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
