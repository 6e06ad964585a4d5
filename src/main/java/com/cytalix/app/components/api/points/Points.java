/*
 * Holds four integer scores (average, best, gwrank and score) read through getters. TeamPoints
 * nests it under its points key.
 */
package com.cytalix.app.components.api.points;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Points extends JSONSerializable {
    @JsonSerializableField(name = "average", type = JsonSerializableField.Type.INT)
    private int mAverage;

    @JsonSerializableField(name = "best", type = JsonSerializableField.Type.INT)
    private int mBest;

    /**
     * The JSON key is lowercase gwrank, while the getter is getGwRank.
     */
    @JsonSerializableField(name = "gwrank", type = JsonSerializableField.Type.INT)
    private int mGwRank;

    @JsonSerializableField(name = "score", type = JsonSerializableField.Type.INT)
    private int mScore;

    public int getAverage() {
        return mAverage;
    }

    public int getBest() {
        return mBest;
    }

    public int getGwRank() {
        return mGwRank;
    }

    public int getScore() {
        return mScore;
    }
}
