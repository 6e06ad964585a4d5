package vn.belretro.app360.sdk.payment.commons;

/**
 * An ApiResponse whose message is the raw response body.
 */
public class RawResponse extends ApiResponse {

    public RawResponse(int code, String body) {
        super(code, body);
    }

    public String getBody() {
        return getMessage();
    }
}
