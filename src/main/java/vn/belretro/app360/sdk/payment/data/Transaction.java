/*
 * Parses a payment transaction from a JSON response and exposes its id, type, status, payload and
 * typed detail. getTransaction first reads the "data" object into a raw Transaction with Gson,
 * then reads its "details" object again into the card, SMS or bank detail class that "type"
 * selects and stores it with setDetail. The card, SMS and bank subclasses read all their values
 * through the detail field.
 */
package vn.belretro.app360.sdk.payment.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction<T> implements Serializable{

    @SerializedName("transaction_id")
    @Expose
    protected String transactionId;

    /**
     * Has no annotation, so Gson fills type and status from keys with those names.
     */
    private String type;

    protected String status;

    /**
     * Filled lazily by getStatus from the status string.
     */
    private TransactionStatus transactionStatus;

    /**
     * The JSON "state" value is kept here as the payload.
     */
    @SerializedName("state")
    @Expose
    protected String payload;

    @SerializedName("details")
    @Expose
    protected T detail;

    protected Extra extra;

    /**
     * Throws JSONException when the input is not a JSON object or lacks "data" or its "details".
     * It returns a plain Transaction, not one of the subclasses, so callers get the typed detail
     * through getDetail.
     */
    public static Transaction getTransaction(String json) throws JSONException {

        Gson gson = new Gson();
        JSONObject data = new JSONObject(json).getJSONObject("data");
        // T is erased here, so Gson first fills detail with its generic map for the details
        // object; the switch below replaces that map.
        Transaction transaction = gson.fromJson(data.toString(),Transaction.class);
        JSONObject jsonObject = new JSONObject(data.toString());
        JSONObject details = jsonObject.getJSONObject("details");

        // A missing type makes this switch throw NullPointerException; an unlisted type leaves
        // Gson's generic map in detail.
        switch (transaction.getType()){
            case "card":
                CardTransactionDetail cardTransactionDetail = gson.fromJson(details.toString(),
                        CardTransactionDetail.class);
                transaction.setDetail(cardTransactionDetail);
                break;
            case "sms":
                SmsTransactionDetail smsTransactionDetail = gson.fromJson(details.toString(),
                        SmsTransactionDetail.class);
                transaction.setDetail(smsTransactionDetail);
                break;
            case "bank":
                BankTransactionDetail bankTransactionDetail = gson.fromJson(details.toString(),
                        BankTransactionDetail.class);
                transaction.setDetail(bankTransactionDetail);
                break;
        }
        return transaction;
    }

    public T getDetail() {
        return detail;
    }

    public Extra getExtra(){
        return extra;
    }

    public String getPayload(){
        return payload;
    }

    /**
     * Parses the status string once and caches the result; a null or empty status gives null and
     * is not cached, so it is checked again on the next call.
     */
    public TransactionStatus getStatus(){
        if (transactionStatus != null) {
            return transactionStatus;
        } else if (TextUtils.isEmpty(status)) {
            return null;
        }
        transactionStatus = TransactionStatus.parseString(status);
        return transactionStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getType() {
        return type;
    }

    public void setDetail(T detail) {
        this.detail = detail;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Transaction[");
        sb.append("transactionId=").append(transactionId).append(",");
        sb.append("type=").append(type).append(",");
        sb.append("status=").append(status);
        sb.append("detail=").append(detail == null ? "null" : detail.toString());
        sb.append("]");
        return sb.toString();
    }


    /**
     * Contact and address fields, filled from an "extra" JSON object whose keys match the field
     * names.
     */
    public class Extra implements Serializable{

        private String name;

        private String address;

        private String phone;

        private String email;

        private String city;

        private String country;

        private String postalCode;

        private String note;

        private String reference;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getReference() {
            return reference;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }
    }
}
