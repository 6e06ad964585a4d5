/*
 * Holds a response's status text, which can be compared with STATUS_OK or STATUS_ERROR, and a map
 * of errors; JSONSerializable.deserialize fills both.
 */
package com.cytalix.app.components.api;

import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.util.HashMap;

public class Status extends JSONSerializable {

    public static final String STATUS_OK = "ok";
    public static final String STATUS_ERROR = "error";

    @JsonSerializableField(name = "status", type = JsonSerializableField.Type.STRING)
    private String mStatus;

    /**
     * arraytype is ignored for HASH_MAP; the map is null if errors arrives as a JSON array.
     */
    @JsonSerializableField(name = "errors", type = JsonSerializableField.Type.HASH_MAP, arraytype = JsonSerializableField.Type.STRING)
    private HashMap<String, String> mErrors;

    public String getStatus() {
        return mStatus;
    }

    public HashMap<String, String> getErrors() {
        return mErrors;
    }

}
