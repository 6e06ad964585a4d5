/*
 * Holds an API error record whose fields the reflective JSONSerializable.deserialize fills by
 * matching each annotated field's key in a JSON object; the getters just return those values.
 */
package com.cytalix.app.components.api;

import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Error extends JSONSerializable {

    @JsonSerializableField(name="name", type=JsonSerializableField.Type.STRING)
    private String mName;

    /**
     * A missing key leaves 0, and a present value that cannot be read as an int is also stored as
     * 0; the same holds for code.
     */
    @JsonSerializableField(name="status", type=JsonSerializableField.Type.INT)
    private int mStatus;

    @JsonSerializableField(name="code", type=JsonSerializableField.Type.INT)
    private int mCode;

    @JsonSerializableField(name="type", type=JsonSerializableField.Type.STRING)
    private String mType;

    @JsonSerializableField(name="message", type=JsonSerializableField.Type.STRING)
    private String mMessage;

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getName() {
        return mName;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getType() {
        return mType;
    }

}
