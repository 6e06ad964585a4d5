/*
 * Holds the data of one player page: the player's details as a single nested object, a news
 * string, and three lists of nested objects for history, the latest match week and upcoming
 * matches. Each field's annotation gives its JSON key and how its value is built. The getters
 * return the stored references directly, so callers share the same list objects rather than
 * copies.
 */
package com.cytalix.app.components.api.widgets;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.players.Match;
import com.cytalix.app.components.api.widgets.players.PlayerDetails;
import com.cytalix.app.components.api.widgets.players.PlayerHistoryItem;
import com.cytalix.app.components.api.widgets.players.PlayerMatchWeek;

import java.util.List;

/**
 * class: PlayerInfo
 * <p>
 * Models the history, news, latestMatchweek, player & upcomingMatches
 */
public class PlayerInfo extends JSONSerializable {
    public List<PlayerHistoryItem> getHistory() {
        return mHistory;
    }

    public List<PlayerMatchWeek> getLatestMatchWeek() {
        return mLatestMatchWeek;
    }

    public String getNews() {
        return mNews;
    }

    public PlayerDetails getPlayer() {
        return mPlayer;
    }

    public List<Match> getUpcomingMatches() {
        return mUpcomingMatches;
    }

    /* Properties that need to be mapped to json fields */
    @JsonSerializableField(name = "latestMatchweek", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = PlayerMatchWeek.class)
    private List<PlayerMatchWeek> mLatestMatchWeek;

    @JsonSerializableField(name = "history", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = PlayerHistoryItem.class)
    private List<PlayerHistoryItem> mHistory;

    @JsonSerializableField(name = "news", type = JsonSerializableField.Type.STRING)
    private String mNews;

    /**
     * Unlike the list fields, this annotation gives no arraytypeclass; the declared field type
     * PlayerDetails is the only place this class states what the nested object becomes.
     */
    @JsonSerializableField(name = "player", type = JsonSerializableField.Type.JSON_OBJECT)
    private PlayerDetails mPlayer;

    @JsonSerializableField(name = "upcomingMatches", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Match.class)
    private List<Match> mUpcomingMatches;
}
