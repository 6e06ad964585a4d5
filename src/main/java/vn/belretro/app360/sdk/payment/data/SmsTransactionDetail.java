/*
 * Gson target for an SMS transaction's "details" object.
 */
package vn.belretro.app360.sdk.payment.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SmsTransactionDetail implements Serializable {


    /**
     * telco, command, text, msisdn and ott have no annotation, so Gson fills them from keys with
     * the same names.
     */
    private String telco;

    private int amount;

    private String command;

    private String text;

    private String msisdn;

    private String ott;

    @SerializedName("services")
    @Expose
    private List<SmsTransaction.SmsService> services;

    /**
     * Filled from the JSON key "short_code".
     */
    @SerializedName("short_code")
    @Expose
    private String recipient;

    public int getAmount() {
        return amount;
    }

    public String getRecipient() {
        return recipient;
    }

    public List<SmsTransaction.SmsService> getServices() {
        return services;
    }

    /**
     * Prefers the text field; otherwise it joins command and ott with a space, e.g. command "ABC"
     * and ott "123" give "ABC 123", and a missing part prints as "null".
     */
    public String getSyntax(){
        return text != null ? text : String.format("%s %s", command, ott);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SmsTransactionDetail[");
        sb.append("text=").append(text).append(",");
        sb.append("services=").append(services).append("]");

        return sb.toString();
    }

}
