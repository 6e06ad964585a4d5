/*
 * Parses an error body from a RawResponse into a code and a detail text; the constructor throws
 * JSONException when the body is not JSON or has no code.
 */
package vn.belretro.app360.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.app360.sdk.payment.commons.RawResponse;

public class ResponseException extends Exception {
    private String code;
    private String detail;

    public ResponseException(RawResponse response) throws JSONException {
        super();
        final JSONObject jObj = new JSONObject(response.getBody());
        this.code = jObj.getString("code");
        this.detail = readMessage(jObj);
    }

    private static String readMessage(final JSONObject jObj) throws JSONException {
        final String message;
        try {
            // The message may be plain text or a nested object; if reading it as a string throws,
            // the object's JSON text becomes the detail, and if that also fails the JSONException
            // propagates.
            message = jObj.getString("message");
        } catch (JSONException e) {
            return jObj.getJSONObject("message").toString();
        }

        return message;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
