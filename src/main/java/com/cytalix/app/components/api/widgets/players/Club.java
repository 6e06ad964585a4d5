/*
 * Holds a club read from JSON, with the sort value from "@sort", a numeric id from "id" and the
 * name from "name", each having a getter and no setter.
 */
package com.cytalix.app.components.api.widgets.players;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Club extends JSONSerializable {

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getSort() {
        return mSort;
    }

    @JsonSerializableField(name = "@sort", type = JsonSerializableField.Type.INT)
    private int mSort;

    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.INT)
    private int mId;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @Override
    public String toString() {
        // The text form is only the name, so a club without one prints as null.
        return mName;
    }

}
