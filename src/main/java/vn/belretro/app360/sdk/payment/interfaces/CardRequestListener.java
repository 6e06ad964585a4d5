package vn.belretro.app360.sdk.payment.interfaces;

import vn.belretro.app360.sdk.payment.data.CardTransaction;

public interface CardRequestListener extends TransactionHandler<CardTransaction> {
}
