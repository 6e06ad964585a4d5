/*
 * Holds one match week of a player's figures from JSON: the week number, its points, and a list of
 * statistic items from the "stats" array of objects, each declared as PlayerStatisticsItem. It
 * uses the same keys as PlayerHistoryItem for these three fields but has no date, no price and no
 * ordering.
 */
package com.cytalix.app.components.api.widgets.players;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.util.List;

public class PlayerMatchWeek extends JSONSerializable {

    public int getMatchWeekPoints() {
        return mMatchWeekPoints;
    }

    public List<PlayerStatisticsItem> getPlayerStatistics() {
        return mPlayerStatistics;
    }

    public int getMatchWeek() {
        return mMatchWeek;
    }

    @JsonSerializableField(name = "matchweek", type = JsonSerializableField.Type.INT)
    private int mMatchWeek;

    @JsonSerializableField(name = "matchweekPoints", type = JsonSerializableField.Type.INT)
    private int mMatchWeekPoints;

    @JsonSerializableField(name = "stats", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = PlayerStatisticsItem.class)
    private List<PlayerStatisticsItem> mPlayerStatistics;

}
