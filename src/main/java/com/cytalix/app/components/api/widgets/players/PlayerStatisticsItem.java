/*
 * Holds one statistic line for a player from JSON: a title, an integer value and an integer score
 * under the keys "title", "value" and "score", all read-only. It is the element type of the stats
 * lists in PlayerHistoryItem and PlayerMatchWeek.
 */
package com.cytalix.app.components.api.widgets.players;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class PlayerStatisticsItem extends JSONSerializable {

    public int getScore() {
        return mScore;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getValue() {
        return mValue;
    }

    @JsonSerializableField(name = "score", type = JsonSerializableField.Type.INT)
    private int mScore;

    @JsonSerializableField(name = "title", type = JsonSerializableField.Type.STRING)
    private String mTitle;

    @JsonSerializableField(name = "value", type = JsonSerializableField.Type.INT)
    private int mValue;

}
