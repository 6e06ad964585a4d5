/*
 * Forwards a card transaction result from TransactionCallback to the request's listener, which
 * must be set on the builder before execute.
 */
package vn.belretro.app360.sdk.payment;

import vn.belretro.app360.sdk.payment.data.CardTransaction;

class CardRequestCallback extends TransactionCallback<CardTransaction> {
    final CardRequest request;

    CardRequestCallback(CardRequest request) {
        this.request = request;
    }
    @Override
    public void onFailure(Throwable throwable) {
        request.listener.onFailure(throwable);
    }

    @Override
    public void onSuccess(CardTransaction cardTransaction) {
        request.listener.onSuccess(cardTransaction);
    }
}
