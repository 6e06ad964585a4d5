/*
 * Forwards a bank transaction result from TransactionCallback to the request's listener, which
 * must be set on the builder before execute.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.data.BankTransaction;

class BankRequestCallback extends TransactionCallback<BankTransaction> {
    final BankRequest request;

    BankRequestCallback(BankRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Throwable throwable) {
        request.listener.onFailure(throwable);
    }

    @Override
    public void onSuccess(BankTransaction bankTransaction) {
        request.listener.onSuccess(bankTransaction);
    }
}
