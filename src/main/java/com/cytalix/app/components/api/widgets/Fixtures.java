/*
 * Holds one fixtures payload: a list of GameWeek objects under the key games, the current game
 * week number, and next and previous strings. Each field's JsonSerializableField annotation names
 * its JSON key and type for the JSONSerializable base; the getters only return the fields, and
 * nothing in this class assigns them.
 */
package com.cytalix.app.components.api.widgets;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.fixtures.GameWeek;

import java.util.List;

/**
 * class: Fixtures
 * <p>
 * Models the gameweek, games, next & previous elements of fixtures
 */
public class Fixtures extends JSONSerializable {
    public List<GameWeek> getGames() {
        return mGames;
    }

    public int getGameWeek() {
        return mGameWeek;
    }

    public String getNext() {
        return mNext;
    }

    public String getPrevious() {
        return mPrevious;
    }

    /* Properties that need to be mapped to json fields */
    @JsonSerializableField(name = "games", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = GameWeek.class)
    private List<GameWeek> mGames;

    /**
     * A primitive int, so it reads 0 until assigned, and an absent value can't be told apart from
     * an explicit 0.
     */
    @JsonSerializableField(name = "gameweek", type = JsonSerializableField.Type.INT)
    private int mGameWeek;

    @JsonSerializableField(name = "next", type = JsonSerializableField.Type.STRING)
    private String mNext;

    @JsonSerializableField(name = "previous", type = JsonSerializableField.Type.STRING)
    private String mPrevious;
}
