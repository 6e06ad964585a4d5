/*
 * Combines the data for one team's points view: the gameweek number, the available gameweek range
 * as a nested Gameweeks object, the players split into field and bench, the Points totals, and a
 * show-popup flag. None of the nested objects is created in this class, so each getter returns
 * null until its field is assigned.
 */
package com.cytalix.app.components.api.points;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class TeamPoints extends JSONSerializable {
    /**
     * The keys show-popup and field-bench contain hyphens, which the annotation names must match
     * exactly.
     */
    @JsonSerializableField(name = "show-popup", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mShowPopup;

    @JsonSerializableField(name = "available", type = JsonSerializableField.Type.JSON_OBJECT)
    private Gameweeks mAvailable;

    @JsonSerializableField(name = "gameweek", type = JsonSerializableField.Type.INT)
    private int mGameWeek;

    @JsonSerializableField(name = "field-bench", type = JsonSerializableField.Type.JSON_OBJECT)
    private Players mPlayers;

    @JsonSerializableField(name = "points", type = JsonSerializableField.Type.JSON_OBJECT)
    private Points mPoints;

    public boolean showPopup() {
        return mShowPopup;
    }

    public Gameweeks getAvailable() {
        return mAvailable;
    }

    public int getGameWeek() {
        return mGameWeek;
    }

    public Players getPlayers() {
        return mPlayers;
    }

    public Points getPoints() {
        return mPoints;
    }

    /**
     * Static nested class holding the max and min ints of the available range, read through
     * getters.
     */
    public static class Gameweeks extends JSONSerializable {
        @JsonSerializableField(name = "max", type = JsonSerializableField.Type.INT)
        private int mMax;

        @JsonSerializableField(name = "min", type = JsonSerializableField.Type.INT)
        private int mMin;

        public int getMax() {
            return mMax;
        }

        public int getMin() {
            return mMin;
        }
    }
}
