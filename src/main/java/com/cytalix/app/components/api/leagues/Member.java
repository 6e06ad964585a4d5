/*
 * Holds one member's integer id, name and @sort value as annotated fields read through getters.
 * The class offers no way to change them after they are filled.
 */
package com.cytalix.app.components.api.leagues;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Member extends JSONSerializable {
    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.INT)
    private int mId;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @JsonSerializableField(name = "@sort", type = JsonSerializableField.Type.INT)
    private int mSort;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getSort() {
        return mSort;
    }
}
