/*
 * Envelope returned by the enveloped payment endpoints, holding a status code, a message and a
 * typed transaction under "data". Gson fills it from the response body, and TransactionCallback
 * passes on only getData.
 */
package vn.belretro.app360.sdk.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import vn.belretro.app360.sdk.payment.data.Transaction;

public class ApiResponse<T extends Transaction> {
    private String code;
    private String message;

    @Expose
    @SerializedName("data")
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }
}
