/*
 * Holds whether the triple captain option is allowed and its price. Both are read from JSON by
 * annotated key and have no setters.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class TripleCaptain extends JSONSerializable {

    @JsonSerializableField(name = "allow", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mAllow;

    @JsonSerializableField(name = "price", type = JsonSerializableField.Type.DOUBLE)
    private double mPrice;

    public double getPrice() {
        return mPrice;
    }

    public boolean isAllow() {
        return mAllow;
    }
}
