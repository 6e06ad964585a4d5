/*
 * Bank transaction whose accessors read its detail, returning 0 for the amount and null for the
 * URL when no detail is set.
 */
package vn.belretro.app360.sdk.payment.data;

import java.io.Serializable;

public class BankTransaction extends Transaction<BankTransactionDetail> implements Serializable{

    public int getAmount(){
        return detail == null ? 0 : detail.getAmount();
    }

    public String getPayUrl(){
        return detail == null ? null : detail.getPayUrl();
    }
}
