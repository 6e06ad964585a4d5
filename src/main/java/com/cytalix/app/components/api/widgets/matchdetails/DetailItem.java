/*
 * Holds one titled entry of match details with a list of player names; the annotations tie the
 * title to the JSON key "title" and the list to the array "players", whose elements are strings.
 */
package com.cytalix.app.components.api.widgets.matchdetails;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.util.List;

public class DetailItem extends JSONSerializable {

    public String getTitle() {
        return mTitle;
    }

    public List<String> getPlayers() {
        return mPlayers;
    }

    @JsonSerializableField(name = "title", type = JsonSerializableField.Type.STRING)
    private String mTitle;

    @JsonSerializableField(name = "players", type = JsonSerializableField.Type.JSON_ARRAY,
            arraytype = JsonSerializableField.Type.STRING)
    private List<String> mPlayers;

}
