/*
 * Maps JsonTransactionCallback outcomes onto StatusRequestListener: success goes to onFinish, and
 * any failure, including unparsable JSON, goes to onError.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.data.Transaction;

class StatusRequestCallback extends JsonTransactionCallback {
    final StatusRequest request;

    StatusRequestCallback(StatusRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Throwable throwable) {
        request.listener.onError(throwable);
    }

    @Override
    public void onSuccess(Transaction transaction) {
        request.listener.onFinish(transaction);
    }
}
