/*
 * Describes one transfer chip read from JSON as a type string and a cost. The two constants are
 * known type strings, so callers can compare getType() against TYPE_TEAM_LIMIT or TYPE_BANK with
 * equals.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class TransferChip extends JSONSerializable {

    public static final String TYPE_TEAM_LIMIT = "teamlimit";

    public static final String TYPE_BANK = "bank";

    @JsonSerializableField(name = "type", type = JsonSerializableField.Type.STRING)
    private String mType;

    @JsonSerializableField(name = "cost", type = JsonSerializableField.Type.DOUBLE)
    private double mCost;

    public String getType() {
        return mType;
    }

    public double getCost() {
        return mCost;
    }
}
