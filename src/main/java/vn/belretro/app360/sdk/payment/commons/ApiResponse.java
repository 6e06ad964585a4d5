/*
 * Carries an HTTP-style status code and a message or response body; the code is fixed at
 * construction, while the message can be replaced through its setter.
 */
package vn.belretro.app360.sdk.payment.commons;

import java.io.Serializable;

public class ApiResponse implements Serializable{

    private String message;
    private int code;

    public ApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode(){
        return code;
    }
}
