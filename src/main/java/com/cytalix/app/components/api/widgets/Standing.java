/*
 * Holds one row of a standings table: an id, name, alias, games count, points, rank and a sort
 * value, each tied to its JSON key by its annotation. The numeric fields are primitive ints, so
 * they read 0 until assigned.
 */
package com.cytalix.app.components.api.widgets;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

/**
 * class: Standing
 * <p>
 * Models a single entry of a standings list
 */
public class Standing extends JSONSerializable{

    public String getAlias() {
        return mAlias;
    }

    public int getGames() {
        return mGames;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getPoints() {
        return mPoints;
    }

    public int getRank() {
        return mRank;
    }

    public int getSort() {
        return mSort;
    }

    /* Properties that need to be mapped to json fields */
    @JsonSerializableField(name = "alias", type = JsonSerializableField.Type.STRING)
    private String mAlias;

    @JsonSerializableField(name = "games", type = JsonSerializableField.Type.INT)
    private int mGames;

    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.INT)
    private int mId;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @JsonSerializableField(name = "points", type = JsonSerializableField.Type.INT)
    private int mPoints;

    @JsonSerializableField(name = "rank", type = JsonSerializableField.Type.INT)
    private int mRank;

    /**
     * This key starts with @, unlike every other key here, so the key and the field name differ;
     * getSort returns this value, which is kept apart from rank.
     */
    @JsonSerializableField(name = "@sort", type = JsonSerializableField.Type.INT)
    private int mSort;
}
