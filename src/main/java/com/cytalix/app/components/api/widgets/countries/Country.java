/*
 * Holds one country record from JSON: a sort value, a numeric id, a name, image text and an
 * integer prefix, all read-only through getters. Each field's annotation names the JSON key and
 * value type it is tied to, and the sort value comes from the key "@sort" rather than a plain
 * name.
 */
package com.cytalix.app.components.api.widgets.countries;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Country extends JSONSerializable {

    public int getSort() {
        return mSort;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    public int getPrefix() {
        return mPrefix;
    }

    @JsonSerializableField(name = "@sort", type = JsonSerializableField.Type.INT)
    private int mSort;

    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.INT)
    private int mId;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @JsonSerializableField(name = "image", type = JsonSerializableField.Type.STRING)
    private String mImage;

    @JsonSerializableField(name = "prefix", type = JsonSerializableField.Type.INT)
    private int mPrefix;
}
