/*
 * Describes a player in a transfer by name and price. Through replacedBy it links to another
 * TransferPlayer that is decoded from a nested JSON object.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class TransferPlayer extends JSONSerializable {

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @JsonSerializableField(name = "price", type = JsonSerializableField.Type.DOUBLE)
    private double mPrice;

    /**
     * Has the same type as the enclosing class, so entries can nest one inside another; it is null
     * when no object was assigned.
     */
    @JsonSerializableField(name = "replacedBy", type = JsonSerializableField.Type.JSON_OBJECT)
    private TransferPlayer mReplacedBy;

    public String getName() {
        return mName;
    }

    public double getPrice() {
        return mPrice;
    }

    public TransferPlayer getReplacedBy() {
        return mReplacedBy;
    }
}
