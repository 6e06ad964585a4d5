/*
 * Describes a single prize by description, label and @sort value, and exposes only getters.
 * PrizeLeague keeps a list of these under its prize key.
 */
package com.cytalix.app.components.api.leagues;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Prize extends JSONSerializable {
    @JsonSerializableField(name = "description", type = JsonSerializableField.Type.STRING)
    private String mDescription;

    @JsonSerializableField(name = "label", type = JsonSerializableField.Type.STRING)
    private String mLabel;

    @JsonSerializableField(name = "@sort", type = JsonSerializableField.Type.INT)
    private int mSort;

    public String getDescription() {
        return mDescription;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getSort() {
        return mSort;
    }
}
