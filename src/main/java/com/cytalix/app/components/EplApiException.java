/*
 * Carries an API error as a checked exception: the error name becomes the exception message, while
 * the code, status, error text (as details) and type are kept for callers.
 */
package com.cytalix.app.components;

public class EplApiException extends Exception {

    private static final long serialVersionUID = 1L;
    private int mCode, mStatus;
    private String mDetails, mType;

    public EplApiException(com.cytalix.app.components.api.Error errorMessage){
        super(errorMessage.getName());
        mCode = errorMessage.getCode();
        mStatus = errorMessage.getStatus();
        mDetails = errorMessage.getMessage();
        mType = errorMessage.getType();
    }

    /**
     * Builds the same fields from raw values when no Error object is at hand.
     */
    public EplApiException(int code, int status, String name, String message, String type){
        super(name);
        mCode = code;
        mStatus = status;
        mDetails = message;
        mType = type;
    }

    public int getCode() {
        return mCode;
    }

    public String getDetails() {
        return mDetails;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getType() {
        return mType;
    }
}
