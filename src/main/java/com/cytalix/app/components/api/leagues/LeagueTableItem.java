/*
 * Describes one row of a league table: an entry's id, name, country value, current and last rank,
 * movement text, round score, total and a @sort value. Every field is private, with a getter and
 * no setter, so once filled the row is read-only through this class.
 */
package com.cytalix.app.components.api.leagues;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class LeagueTableItem extends JSONSerializable {
    @JsonSerializableField(name = "country", type = JsonSerializableField.Type.INT)
    private int mCountry;

    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.INT)
    private int mId;

    /**
     * The JSON key is rankLast, while the field and getter are named mLast and getLast. Renaming
     * one side does not rename the other.
     */
    @JsonSerializableField(name = "rankLast", type = JsonSerializableField.Type.INT)
    private int mLast;

    @JsonSerializableField(name = "movement", type = JsonSerializableField.Type.STRING)
    private String mMovement;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @JsonSerializableField(name = "rank", type = JsonSerializableField.Type.INT)
    private int mRank;

    @JsonSerializableField(name = "roundscore", type = JsonSerializableField.Type.INT)
    private int mRoundScore;

    @JsonSerializableField(name = "@sort", type = JsonSerializableField.Type.INT)
    private int mSort;

    @JsonSerializableField(name = "total", type = JsonSerializableField.Type.INT)
    private int mTotal;

    public int getCountry() {
        return mCountry;
    }

    public int getId() {
        return mId;
    }

    public int getLast() {
        return mLast;
    }

    public String getMovement() {
        return mMovement;
    }

    public String getName() {
        return mName;
    }

    public int getRank() {
        return mRank;
    }

    public int getRoundScore() {
        return mRoundScore;
    }

    public int getSort() {
        return mSort;
    }

    public int getTotal() {
        return mTotal;
    }
}
