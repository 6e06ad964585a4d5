/*
 * Holds a filter choice with a string id and a name, which can be filled from the JSON keys "id"
 * and "name" or set directly, plus a read-only sort value from "@sort".
 */
package com.cytalix.app.components.api.widgets.players;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class FilterItem extends JSONSerializable {

    public void setName(String name) {
        this.mName = name;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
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

    /**
     * Unlike Club and Player, the id here is kept as a string rather than an int.
     */
    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.STRING)
    private String mId;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @Override
    public String toString() {
        return mName;
    }

}
