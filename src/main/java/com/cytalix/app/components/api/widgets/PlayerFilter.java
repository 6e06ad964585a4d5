package com.cytalix.app.components.api.widgets;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.players.FilterItem;

import java.util.List;

/**
 * class: PlayerFilter
 * <p>
 * Models the view, sort & maxprice arrays of the player filter
 */
public class PlayerFilter extends JSONSerializable {
    public List<FilterItem> getView() {
        return mView;
    }

    public List<FilterItem> getSort() {
        return mSort;
    }

    public List<FilterItem> getMaxPrice() {
        return mMaxPrice;
    }

    /**
     * toString method that dumps the contents of this object
     *
     * @return human readable string representation of the object
     */
    @Override
    public String toString() {
        // Each loop goes over a list directly, so a null view, sort or maxprice list throws a
        // NullPointerException here; an empty list just adds nothing.
        StringBuilder builder = new StringBuilder();

        // Lines come out grouped in the order view, sort, maxprice, each ending in a newline, e.g.
        // two view items give two "View: ..." lines first.
        for (FilterItem filterItem : mView) {
            builder.append("View: ");
            builder.append(filterItem);
            builder.append("\n");
        }

        for (FilterItem filterItem : mSort) {
            builder.append("Sort: ");
            builder.append(filterItem);
            builder.append("\n");
        }

        for (FilterItem filterItem : mMaxPrice) {
            builder.append("MaxPrice: ");
            builder.append(filterItem);
            builder.append("\n");
        }

        return builder.toString();
    }

    /* Properties that need to be mapped to json fields */
    @JsonSerializableField(name = "view", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = FilterItem.class)
    private List<FilterItem> mView;

    @JsonSerializableField(name = "sort", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = FilterItem.class)
    private List<FilterItem> mSort;

    /**
     * The JSON key is the lowercase "maxprice", while the getter is named getMaxPrice.
     */
    @JsonSerializableField(name = "maxprice", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = FilterItem.class)
    private List<FilterItem> mMaxPrice;
}
