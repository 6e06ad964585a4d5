package com.cytalix.app.components.api.widgets;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.countries.Country;

import java.util.List;

/**
 * class: CountryList
 * <p>
 * Models the active & items fields of a country list
 */
public class CountryList extends JSONSerializable {

    /**
     * Returns the value read from the "active" field, or 0 when the object was never filled in.
     */
    public int getActive() {
        return mActive;
    }

    public List<Country> getItems() {
        return mItems;
    }

    /* Properties that need to be mapped to json fields */
    @JsonSerializableField(name = "active", type = JsonSerializableField.Type.INT)
    private int mActive;

    /**
     * Each element of the "items" array is read as a JSON object into a Country, and the list
     * keeps the order of the array.
     */
    @JsonSerializableField(name = "items", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Country.class)
    private List<Country> mItems;
}
