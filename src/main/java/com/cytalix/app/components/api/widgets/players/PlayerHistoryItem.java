/*
 * Holds one past match week of a player read from JSON: date and game name as text, the week
 * number and its points, price, a selected-by count and a list of statistic items. Items compare
 * by match week, so a sorted list runs from the latest week down.
 */
package com.cytalix.app.components.api.widgets.players;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.util.List;

public class PlayerHistoryItem extends JSONSerializable implements Comparable<PlayerHistoryItem> {


    public String getDate() {
        return mDate;
    }

    public String getGameName() {
        return mGameName;
    }

    public int getMatchWeek() {
        return mMatchWeek;
    }

    public int getMatchWeekPoints() {
        return mMatchWeekPoints;
    }

    public List<PlayerStatisticsItem> getPlayerStatistics() {
        return mPlayerStatistics;
    }

    public double getPrice() {
        return mPrice;
    }

    public int getSelectedBy() {
        return mSelectedBy;
    }

    @JsonSerializableField(name = "date", type = JsonSerializableField.Type.STRING)
    private String mDate;

    @JsonSerializableField(name = "gameName", type = JsonSerializableField.Type.STRING)
    private String mGameName;

    @JsonSerializableField(name = "matchweek", type = JsonSerializableField.Type.INT)
    private int mMatchWeek;

    @JsonSerializableField(name = "matchweekPoints", type = JsonSerializableField.Type.INT)
    private int mMatchWeekPoints;

    /**
     * The "stats" array holds JSON objects, each declared to become a PlayerStatisticsItem.
     */
    @JsonSerializableField(name = "stats", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = PlayerStatisticsItem.class)
    private List<PlayerStatisticsItem> mPlayerStatistics;

    @JsonSerializableField(name = "price", type = JsonSerializableField.Type.DOUBLE)
    private double mPrice;

    @JsonSerializableField(name = "selected_by", type = JsonSerializableField.Type.INT)
    private int mSelectedBy;

    @Override
    public int compareTo(PlayerHistoryItem another) {
        // Reverses the natural order: comparing the week-3 item with the week-7 item gives 7 - 3 =
        // 4, so week 7 sorts first.
        return another.mMatchWeek - mMatchWeek;
    }
}
