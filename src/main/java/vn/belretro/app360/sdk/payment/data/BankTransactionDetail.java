/*
 * Gson target for a bank transaction's "details" object, holding the payment URL and the amount.
 */
package vn.belretro.app360.sdk.payment.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankTransactionDetail implements Serializable {

    @SerializedName("pay_url")
    @Expose
    private String payUrl;

    /**
     * Has no annotation, so Gson fills it from a key named "amount".
     */
    private int amount;

    public int getAmount() {
        return amount;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("BankTransactionDetail[");
        sb.append("payUrl=").append(payUrl).append(",");
        sb.append("amount=").append(amount).append("]");

        return sb.toString();
    }
}
