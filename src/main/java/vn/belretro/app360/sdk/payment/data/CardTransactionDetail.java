/*
 * Gson target for a card transaction's "details" object: card type, PIN and serial come from their
 * JSON keys, while description and status are filled from keys that match the field names.
 */
package vn.belretro.app360.sdk.payment.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardTransactionDetail implements Serializable{

    /**
     * CardTransaction.getCardVendor parses this into a CardVendor, and unknown values make that
     * call throw.
     */
    @SerializedName("card_type")
    @Expose
    private String cardType;

    private String description;

    @SerializedName("pin")
    @Expose
    private String pin;

    @SerializedName("serial")
    @Expose
    private String serial;

    private int status;

    public String getCardType() {
        return cardType;
    }

    public String getDescription() {
        return description;
    }

    public String getPin() {
        return pin;
    }

    public String getSerial() {
        return serial;
    }

    public int getStatus() {
        return status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Lists every field, including the PIN and the serial.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("CardTransactionDetail[");
        sb.append("cardType=").append(cardType).append(",");
        sb.append("pin=").append(pin).append(",");
        sb.append("serial=").append(serial).append(", ");
        sb.append("description=").append(description).append(", ");
        sb.append("status=").append(status).append("]");

       return sb.toString();
    }

}
