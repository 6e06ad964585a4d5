package com.cytalix.app.components.api.widgets;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.matchdetails.DetailItem;

import java.util.List;

/**
 * class: MatchDetails
 * <p>
 * Models the home and away items of a match detail page
 */
public class MatchDetails extends JSONSerializable {
    /**
     * Returns the list as held; callers share it and see null if "home" was absent.
     */
    public List<DetailItem> getHome() {
        return mHome;
    }

    public List<DetailItem> getAway() {
        return mAway;
    }

    /* Properties that need to be mapped to json fields */
    @JsonSerializableField(name = "home", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = DetailItem.class)
    private List<DetailItem> mHome;

    /**
     * Home and away are separate arrays with the same DetailItem element type, so both sides are
     * read the same way.
     */
    @JsonSerializableField(name = "away", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = DetailItem.class)
    private List<DetailItem> mAway;
}
